package com.lanvafen.event;

import com.lanvafen.data.VowData;
import com.lanvafen.data.VowDefinitions;

import cursedfate.init.CursedfateModMobEffects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Handles two technique vow types:
 *
 * 1) SEAL — applies AbilityDisable upfront, adds a temporary stat boost,
 *    and checks each second whether AbilityDisable has been cleared early.
 *    If cleared early -> vow broken, remove the boost, and backlash.
 *    If it expires naturally -> remove the boost, no backlash.
 *
 * 2) DOMAIN_BLOCK — grants a large ability-damage boost for the duration.
 *    Each time the player activates their own Domain while this vow is
 *    active, they take the backlash once.
 */
public class TechniqueVowTicker {

    private static final int CHECK_INTERVAL_TICKS = 20;

    // Vow duration: 5 minutes in ticks
    private static final long VOW_DURATION_TICKS = 20L * 60L * 5L; // 6000 ticks

    /**
     * Amplifiers are zero-based, so 9 is level X.
     */
    private static final int DOMAIN_BLOCK_BUFF_AMPLIFIER = 9;

    // ── Seal vow ─────────────────────────────────────────────────────────────

    public static void startSealVow(ServerPlayer player, String backlashId) {
        VowData data = VowData.get((ServerLevel) player.m_9236_());

        // A given backlash id maps to the same buff as long as TECHNIQUE_BUFFS iterates its keys
        // in the same order.
        String buffId = pickBuffFor(backlashId);
        VowDefinitions.TechniqueBuff buff = VowDefinitions.TECHNIQUE_BUFFS.get(buffId);

        // Add the temporary stat boost immediately
        UUID modifierUuid = UUID.randomUUID();
        AttributeInstance attrInstance = player.m_21051_(buff.attribute());
        if (attrInstance != null) {
            attrInstance.m_22118_(new AttributeModifier(
                    modifierUuid,
                    "bindingvows:technique_vow_buff",
                    buff.amount(),
                    buff.op()
            ));
        }

        // Apply AbilityDisable
        long expiresAt = player.m_9236_().m_46467_() + VOW_DURATION_TICKS;
        // The effect lasts VOW_DURATION_TICKS, the same span as expiresAt, so natural expiry and
        // the seal wearing off line up; 6000 fits an int.
        player.m_7292_(new MobEffectInstance(
                CursedfateModMobEffects.ABILITY_DISABLE.get(),
                (int) VOW_DURATION_TICKS, 0,
                false, true, true
        ));

        // Save the vow — kind = "seal"
        VowData.TechniqueVow vow = new VowData.TechniqueVow();
        vow.player = player.m_20148_();
        vow.backlashId = backlashId;
        vow.buffId = buffId;
        vow.expiresAtTick = expiresAt;
        vow.modifierUuid = modifierUuid;
        vow.kind = "seal";
        // One vow per player: put replaces any earlier vow of either kind.
        data.techniqueVows.put(player.m_20148_(), vow);
        data.m_77762_();

        player.m_213846_(Component.m_237113_(
                "Technique Vow sworn: your techniques are sealed for 5 minutes. "
                        + "In exchange: " + buff.displayName() + ". "
                        + "Break it early (by removing the seal) and you'll suffer the backlash."
        ));
    }

    private static String pickBuffFor(String backlashId) {
        // The buff doesn't need to match the backlash exactly.
        // Pick one based on the backlash id hash so the choice is consistent.
        List<String> ids = new ArrayList<>(VowDefinitions.TECHNIQUE_BUFFS.keySet());
        // An empty TECHNIQUE_BUFFS makes this modulo throw ArithmeticException. Example: hashCode
        // -7 with 3 buffs gives 7 % 3 = 1.
        int idx = Math.abs(backlashId.hashCode()) % ids.size();
        return ids.get(idx);
    }

    // ── Domain Block vow ─────────────────────────────────────────────────────

    public static void startDomainBlockVow(ServerPlayer player) {
        VowData data = VowData.get((ServerLevel) player.m_9236_());

        long expiresAt = player.m_9236_().m_46467_() + VOW_DURATION_TICKS;

        // Grant the large ability-damage boost by giving the effect directly
        player.m_7292_(new MobEffectInstance(
                CursedfateModMobEffects.ABILITY_DAMAGE_INCREASE.get(),
                (int) VOW_DURATION_TICKS,
                DOMAIN_BLOCK_BUFF_AMPLIFIER,
                false, true, true
        ));

        // Save the vow — kind = "domain"
        VowData.TechniqueVow vow = new VowData.TechniqueVow();
        vow.player = player.m_20148_();
        vow.backlashId = "domain_violation"; // always this for domain vows
        vow.buffId = ""; // not used
        vow.expiresAtTick = expiresAt;
        vow.modifierUuid = new UUID(0L, 0L); // not used
        vow.kind = "domain";
        vow.domainPunishedThisActivation = false;
        data.techniqueVows.put(player.m_20148_(), vow);
        data.m_77762_();

        player.m_213846_(Component.m_237113_(
                "Domain Block Vow sworn: your Domain Expansion is off-limits for 5 minutes. "
                        + "In exchange: a major ability damage boost. "
                        + "You CAN still use your Domain, but each time you do, you'll take a 10hp backlash."
        ));
    }

    // ── Per-second checker ───────────────────────────────────────────────────

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        ServerLifecycleHooks.getCurrentServer().m_129785_().forEach(level -> {
            if (level.m_46467_() % CHECK_INTERVAL_TICKS != 0) return;

            VowData data = VowData.get(level);
            // Ended vows are collected and removed after the loop, because removing from the map
            // while iterating entrySet would throw ConcurrentModificationException.
            List<UUID> toRemove = new ArrayList<>();

            for (Map.Entry<UUID, VowData.TechniqueVow> entry : data.techniqueVows.entrySet()) {
                VowData.TechniqueVow vow = entry.getValue();
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(vow.player);

                // Offline players keep their vow; one that expired meanwhile ends on the first
                // check after they return.
                if (player == null) continue;

                boolean expired = level.m_46467_() >= vow.expiresAtTick;

                // This branch always ends in continue, so domain vows never reach the seal checks.
                if ("domain".equals(vow.kind)) {
                    // ── Domain Block vow ─────────────────────────────────
                    if (expired) {
                        // Vow ended naturally: effect will wear off on its own, just notify
                        player.m_213846_(Component.m_237113_("Your Domain Block Vow has ended naturally."));
                        // No effect is removed here because the damage effect was given the same
                        // duration as the vow.
                        toRemove.add(entry.getKey());
                        continue;
                    }

                    // Check whether the player is currently in their own Domain
                    boolean inDomain = player.m_21023_(CursedfateModMobEffects.DOMAIN_EXPANSION_OWN_DOMAIN.get());
                    // The flag turns per-second polling into one backlash per activation. A Domain
                    // that starts and ends between two checks is never seen.
                    if (inDomain && !vow.domainPunishedThisActivation) {
                        // Punish once per activation by applying the backlash
                        VowDefinitions.Backlash backlash = VowDefinitions.BACKLASHES.get(vow.backlashId);
                        if (backlash != null) BacklashApplier.apply(player, backlash);
                        vow.domainPunishedThisActivation = true;
                        data.m_77762_();
                        player.m_213846_(Component.m_237113_(
                                "You activated your Domain under a Domain Block Vow - backlash triggered!"
                        ));
                    } else if (!inDomain && vow.domainPunishedThisActivation) {
                        // Domain has ended; reset so each new activation gets checked fresh
                        vow.domainPunishedThisActivation = false;
                        data.m_77762_();
                    }
                    continue;
                }

                // ── Seal vow ─────────────────────────────────────────────
                boolean sealBroken = !player.m_21023_(CursedfateModMobEffects.ABILITY_DISABLE.get());

                // Expiry is checked before sealBroken, so a seal that wore off at the expiry tick
                // ends without backlash.
                if (expired) {
                    endSealVow(player, vow, false);
                    toRemove.add(entry.getKey());
                } else if (sealBroken) {
                    endSealVow(player, vow, true);
                    toRemove.add(entry.getKey());
                }
            }

            if (!toRemove.isEmpty()) {
                toRemove.forEach(data.techniqueVows::remove);
                data.m_77762_();
            }
        });
    }

    private static void endSealVow(ServerPlayer player, VowData.TechniqueVow vow, boolean broken) {
        // Always remove the stat boost when the vow ends for any reason
        VowDefinitions.TechniqueBuff buff = VowDefinitions.TECHNIQUE_BUFFS.get(vow.buffId);
        // An unknown buffId leaves the modifier in place, but the backlash below still applies.
        if (buff != null) {
            AttributeInstance attrInstance = player.m_21051_(buff.attribute());
            if (attrInstance != null) {
                attrInstance.m_22120_(vow.modifierUuid);
            }
        }

        if (broken) {
            VowDefinitions.Backlash backlash = VowDefinitions.BACKLASHES.get(vow.backlashId);
            if (backlash != null) BacklashApplier.apply(player, backlash);
            player.m_213846_(Component.m_237113_("Your Technique Vow was broken! Backlash triggered."));
        } else {
            player.m_213846_(Component.m_237113_("Your Technique Vow has ended naturally."));
        }
    }
}
