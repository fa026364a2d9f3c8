package com.lanvafen.event;

import com.lanvafen.data.VowDefinitions;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.server.level.ServerPlayer;

/** Central place for "punish the player who broke their vow" logic. Applies damage via
 * Minecraft's own damage system for TRUE_DAMAGE/SELF_DAMAGE, or drains Cursedfate's
 * cursed-energy capability directly for CURSED_ENERGY_DRAIN. */
public class BacklashApplier {

    /** Static damage value for any non-CURSED_ENERGY_DRAIN backlash - lets callers fold this into a
     * single damage event rather than stacking a second, separate one. Returns 0 for
     * CURSED_ENERGY_DRAIN since that's not a hit point damage value at all. */
    public static double getDamageAmount(VowDefinitions.Backlash backlash) {
        return switch (backlash.type()) {
            // SELF_DAMAGE is treated exactly like TRUE_DAMAGE here and in apply.
            case TRUE_DAMAGE, SELF_DAMAGE -> backlash.amount();
            // PartyVowEnforcer takes a 0 here to mean "not HP damage" and calls apply separately.
            // Damage backlashes therefore need a nonzero amount.
            case CURSED_ENERGY_DRAIN -> 0.0;
        };
    }

    public static void apply(ServerPlayer player, VowDefinitions.Backlash backlash) {
        switch (backlash.type()) {
            case TRUE_DAMAGE, SELF_DAMAGE -> {
                // magic damage: no attacking entity to attribute it to
                player.m_6469_(player.m_9236_().m_269111_().m_269425_(), (float) backlash.amount());
            }
            case CURSED_ENERGY_DRAIN -> {
                // A player without the capability gets no drain and no error.
                player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .ifPresent(cap -> {
                            // Clamped at zero: 30 energy with a 50 drain leaves 0, not -20.
                            cap.CursedEnegry = Math.max(0, cap.CursedEnegry - backlash.amount());
                            cap.syncPlayerVariables(player);
                        });
            }
        }
    }
}
