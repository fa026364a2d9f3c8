package com.lanvafen.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Static catalog of every pickable Binding Vow option: backlashes, self-technique buffs, party
 * restrictions, and self-conditions.
 */
public class VowDefinitions {

    // --- Backlash: what the punishment does when a vow is broken ---
    public enum BacklashType { TRUE_DAMAGE, SELF_DAMAGE, CURSED_ENERGY_DRAIN }

    /**
     * For TRUE_DAMAGE and SELF_DAMAGE the amount is hit points. For CURSED_ENERGY_DRAIN it is
     * subtracted from cursed energy.
     */
    public record Backlash(String id, String displayName, BacklashType type, double amount) {}

    /**
     * Lookups go by id, and registering an id twice replaces the earlier entry.
     */
    public static final Map<String, Backlash> BACKLASHES = new HashMap<>();
    static {
        register(new Backlash("minor_strike", "Minor Backlash Strike", BacklashType.TRUE_DAMAGE, 4.0));
        register(new Backlash("major_strike", "Major Backlash Strike", BacklashType.TRUE_DAMAGE, 10.0));
        register(new Backlash("cursed_backfire", "Cursed Energy Backfire", BacklashType.CURSED_ENERGY_DRAIN, 50.0));
        register(new Backlash("severe_backfire", "Severe Cursed Energy Backfire", BacklashType.CURSED_ENERGY_DRAIN, 150.0));
        register(new Backlash("domain_violation", "Domain Violation", BacklashType.TRUE_DAMAGE, 10.0));
    }
    private static void register(Backlash b) { BACKLASHES.put(b.id(), b); }

    // --- Self-technique vow: locks one of YOUR OWN techniques/attributes, backlash on violating it ---
    public record TechniqueBuff(String id, String displayName, Attribute attribute, double amount, AttributeModifier.Operation op) {}

    public static final Map<String, TechniqueBuff> TECHNIQUE_BUFFS = new HashMap<>();
    static {
        // ADDITION adds a flat 4 to the attribute.
        registerBuff(new TechniqueBuff("melee_boost", "Melee Damage Boost", Attributes.f_22281_, 4.0, AttributeModifier.Operation.ADDITION));
        // MULTIPLY_TOTAL scales by 1 + amount: a base speed of 0.1 becomes 0.115.
        registerBuff(new TechniqueBuff("speed_boost", "Movement Speed Boost", Attributes.f_22279_, 0.15, AttributeModifier.Operation.MULTIPLY_TOTAL));
        registerBuff(new TechniqueBuff("toughness_boost", "Armor Toughness Boost", Attributes.f_22285_, 6.0, AttributeModifier.Operation.ADDITION));
    }
    private static void registerBuff(TechniqueBuff b) { TECHNIQUE_BUFFS.put(b.id(), b); }

    // --- Party vow restrictions ---
    public enum RestrictionType { NO_ATTACK, NO_TECHNIQUE_NEAR, NO_LEAVE_RADIUS, SHARED_PAIN, MUTUAL_AID }

    public record Restriction(String id, String displayName, RestrictionType type, double param) {}

    public static final Map<String, Restriction> RESTRICTIONS = new HashMap<>();
    static {
        // The enforcer reads param only for NO_LEAVE_RADIUS and MUTUAL_AID, so the 0 here and on
        // shared-pain is not used.
        registerRestriction(new Restriction("no-attack", "Cannot attack each other", RestrictionType.NO_ATTACK, 0));
        // The limit is compared against the partners' distance. Being in different levels breaks
        // the vow whatever this value is.
        registerRestriction(new Restriction("no-leave-16", "Cannot go more than 16 blocks apart", RestrictionType.NO_LEAVE_RADIUS, 16.0));
        registerRestriction(new Restriction("no-leave-32", "Cannot go more than 32 blocks apart", RestrictionType.NO_LEAVE_RADIUS, 32.0));
        registerRestriction(new Restriction("shared-pain", "Damage taken is shared between you both", RestrictionType.SHARED_PAIN, 0));
        // The enforcer casts this to long before multiplying by 20, so 5.0 gives 100 ticks and a
        // fractional part would be dropped.
        registerRestriction(new Restriction("mutual-aid", "Must assist your partner in combat", RestrictionType.MUTUAL_AID, 5.0)); // param = grace seconds before backlash
    }
    private static void registerRestriction(Restriction r) { RESTRICTIONS.put(r.id(), r); }
    /** How close two Binding Vow partners must be (in blocks) for Mutual Aid to be upheld when one is attacked. */
    public static final double MUTUAL_AID_RANGE = 20.0;

    // --- Role-playing self-vow conditions: self-imposed sustained buff/debuff multipliers ---
    public enum ConditionType { DAY_NIGHT, HEALTH_THRESHOLD, NEARBY_PLAYERS }

    /**
     * Every shown entry keeps penaltyMultiplier below 1 and bonusMultiplier above 1.
     */
    public record SelfCondition(String id, String displayName, ConditionType type, Attribute attribute, double penaltyMultiplier, double bonusMultiplier) {}

    public static final Map<String, SelfCondition> SELF_CONDITIONS = new HashMap<>();
    static {
        registerCondition(new SelfCondition("overtime", "Overtime", ConditionType.DAY_NIGHT, Attributes.f_22281_, 0.9, 1.2));
        registerCondition(new SelfCondition("berserker", "Berserker's Oath", ConditionType.HEALTH_THRESHOLD, Attributes.f_22281_, 0.85, 1.35));
        registerCondition(new SelfCondition("isolation", "Isolation", ConditionType.NEARBY_PLAYERS, Attributes.f_22281_, 0.85, 1.25));
    }
    private static void registerCondition(SelfCondition c) { SELF_CONDITIONS.put(c.id(), c); }

    /** How far away from all others a player must be to trigger "Isolation" mode. */
    public static final double ISOLATION_RANGE = 24.0;
}
