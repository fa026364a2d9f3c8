package com.lanvafen.event;

import com.lanvafen.data.VowData;
import com.lanvafen.data.VowDefinitions;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Evaluates each player's self-vow once per second and applies a transient
 * attribute modifier: the bonus while the condition holds, the penalty otherwise.
 */
public class SelfVowTicker {

    /**
     * Twenty ticks between checks gives the once-per-second evaluation described above.
     */
    private static final int CHECK_INTERVAL_TICKS = 20;

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both START and END phases; keeping only END runs the check once
        // per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;

        ServerLifecycleHooks.getCurrentServer().m_129785_().forEach(level -> {
            // Each level is gated by its own m_46467_() value, so a level evaluates only on
            // multiples of 20.
            if (level.m_46467_() % CHECK_INTERVAL_TICKS != 0) return;

            VowData data = VowData.get(level);
            for (Map.Entry<UUID, String> entry : data.selfVows.entrySet()) {
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(entry.getKey());
                // A vow whose player m_11259_ does not return is skipped but kept in selfVows.
                if (player == null) continue;

                VowDefinitions.SelfCondition cond = VowDefinitions.SELF_CONDITIONS.get(entry.getValue());
                if (cond == null) continue;

                applyCondition(player, cond);
            }
        });
    }

    private static void applyCondition(ServerPlayer player, VowDefinitions.SelfCondition cond) {
        boolean conditionTrue = switch (cond.type()) {
            // True when no other players are within 24 blocks
            case NEARBY_PLAYERS -> noOtherPlayersNearby(player);
            // True when it's night
            case DAY_NIGHT -> isNightTime(player);
            // True when health is 50% or below
            case HEALTH_THRESHOLD -> player.m_21223_() <= player.m_21233_() * 0.5f;
        };

        // Under MULTIPLY_TOTAL the amount is multiplier - 1.0: a bonus of 1.25 becomes +0.25, a
        // penalty of 0.8 becomes -0.2.
        double multiplier = conditionTrue ? cond.bonusMultiplier() : cond.penaltyMultiplier();

        AttributeInstance attrInstance = player.m_21051_(cond.attribute());
        if (attrInstance == null) return;

        // Use a deterministic UUID per player+condition so we can remove old ones cleanly
        UUID modifierUuid = deterministicUuid(player.m_20148_(), cond.id());
        // The same UUID is reused every pass, so this m_22120_ before m_22118_ leaves one modifier
        // per player and condition instead of stacking one per second.
        attrInstance.m_22120_(modifierUuid);

        attrInstance.m_22118_(new AttributeModifier(
                modifierUuid,
                "bindingvows:selfvow_" + cond.id(),
                multiplier - 1.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL
        ));
    }

    /** True when no other players within 24 blocks */
    private static boolean noOtherPlayersNearby(ServerPlayer player) {
        return player.m_9236_().m_6907_().stream()
                .noneMatch(other -> other != player && other.m_20270_(player) <= VowDefinitions.ISOLATION_RANGE);
    }

    private static boolean isNightTime(ServerPlayer player) {
        long dayTime = player.m_9236_().m_46468_() % 24000L;
        // Both bounds are inclusive: a value of 37000 reduces to 13000 and counts as night.
        return dayTime >= 13000 && dayTime <= 23000;
    }

    private static UUID deterministicUuid(UUID player, String conditionId) {
        // Name-based UUID of "<player uuid>:<condition id>"; equal inputs always give the same
        // UUID, which lets clearImmediately recompute it without storing it.
        return UUID.nameUUIDFromBytes((player.toString() + ":" + conditionId).getBytes());
    }

    /** Called when the vow is removed to clean up the modifier immediately. */
    public static void clearImmediately(ServerPlayer player, String conditionId) {
        VowDefinitions.SelfCondition cond = VowDefinitions.SELF_CONDITIONS.get(conditionId);
        if (cond == null) return;
        AttributeInstance attrInstance = player.m_21051_(cond.attribute());
        if (attrInstance != null) {
            attrInstance.m_22120_(deterministicUuid(player.m_20148_(), conditionId));
        }
    }
}
