/*
 * Defines /selfvow <condition> and /selfvow clear, which keep each player's single self-vow
 * condition id in VowData.selfVows, keyed by player UUID. Setting a condition validates the id
 * against SELF_CONDITIONS, replaces any earlier entry and asks SelfVowTicker to clear the replaced
 * condition at once. Clearing removes the entry and does the same for the condition removed.
 */
package com.lanvafen.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.lanvafen.data.VowData;
import com.lanvafen.data.VowDefinitions;
import com.lanvafen.event.SelfVowTicker;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * /selfvow - the self-imposed Self Vow side.
 * Only one active at a time per player.
 */
public class SelfVowCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("selfvow")
                .then(Commands.m_82129_("condition", StringArgumentType.word())
                    .executes(ctx -> setVow(ctx.getSource(), StringArgumentType.getString(ctx, "condition"))))
                .then(Commands.m_82127_("clear")
                    .executes(ctx -> clearVow(ctx.getSource())))
        );
    }

    private static int setVow(CommandSourceStack source, String conditionId) {
        ServerPlayer player = source.m_230896_();
        // A source with no player gets 0 and no message.
        if (player == null) return 0;
        if (!VowDefinitions.SELF_CONDITIONS.containsKey(conditionId)) {
            source.m_81352_(Component.m_237113_("Unknown self-vow condition: " + conditionId
                + ". Options: " + String.join(", ", VowDefinitions.SELF_CONDITIONS.keySet())));
            return 0;
        }
        VowData data = VowData.get((ServerLevel) player.m_9236_());
        // put overwrites any earlier condition, keeping at most one self vow per player; the
        // replaced condition's modifier goes with it, as on clear.
        String previous = data.selfVows.put(player.m_20148_(), conditionId);
        data.m_77762_();
        // clearImmediately is only called when the condition actually changes. Replacing a with b
        // clears a, while setting a again leaves it untouched.
        if (previous != null && !previous.equals(conditionId)) {
            SelfVowTicker.clearImmediately(player, previous);
        }
        player.m_213846_(Component.m_237113_("Self Vow active: "
            + VowDefinitions.SELF_CONDITIONS.get(conditionId).displayName()));
        return 1;
    }

    private static int clearVow(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        if (player == null) return 0;
        VowData data = VowData.get((ServerLevel) player.m_9236_());
        // Clearing with no self vow set still reports success and returns 1; only the
        // SelfVowTicker call is skipped.
        String previous = data.selfVows.remove(player.m_20148_());
        data.m_77762_();
        if (previous != null) {
            SelfVowTicker.clearImmediately(player, previous);
        }
        player.m_213846_(Component.m_237113_("Self Vow cleared."));
        return 1;
    }
}
