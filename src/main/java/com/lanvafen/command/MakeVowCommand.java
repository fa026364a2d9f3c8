/*
 * Builds the /makevow command tree and runs each branch against the per-level VowData store.
 * Technique branches validate their input and hand off straight to TechniqueVowTicker. The party
 * branch stores a Proposal with an expiry and sends the target clickable accept and decline links
 * that re-enter this same tree through respond; respond removes the proposal and starts the vow
 * via PartyVowEnforcer. end and list read the caller's party, technique and self entries from the
 * same VowData. Handlers return 0 when the source has no player or the input is rejected, and 1
 * otherwise.
 */
package com.lanvafen.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.lanvafen.data.VowData;
import com.lanvafen.data.VowDefinitions;
import com.lanvafen.event.PartyVowEnforcer;
import com.lanvafen.event.TechniqueVowTicker;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * /makevow ... command tree.
 *
 * Proposal flow:
 *   1. One player issues a proposal: /makevow party <player> <restriction_id> <backlash_id>
 *   2. The target gets a clickable chat message with Accept / Decline.
 *   3. Accept -> PartyVowEnforcer.startVow() starts the vow.
 *
 * Technique-side vows skip step 2 (no second player needed).
 */
public class MakeVowCommand {

    private static final long PROPOSAL_LIFETIME_TICKS = 20L * 60L; // 60 seconds

    /**
     * Brigadier runs the executes of the last node the input reached. So "party <target>
     * <restriction>" lands on the call with a null backlash, and adding a backlash word lands on
     * the four-argument call. accept and decline share respond and differ only in the accepted
     * flag.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("makevow")
                // === Proposal commands (caster side) ===
                .then(Commands.m_82127_("technique")
                    .then(Commands.m_82127_("seal")
                        .then(Commands.m_82129_("backlash", StringArgumentType.word())
                            .executes(ctx -> proposeTechniqueSeal(ctx.getSource(),
                                StringArgumentType.getString(ctx, "backlash")))))
                    .then(Commands.m_82127_("domain")
                        .executes(ctx -> proposeTechniqueDomain(ctx.getSource()))))
                .then(Commands.m_82127_("party")
                    .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("restriction", StringArgumentType.word())
                            // optional backlash arg (absent for SHARED_PAIN / MUTUAL_AID)
                            .then(Commands.m_82129_("backlash", StringArgumentType.word())
                                .executes(ctx -> proposeParty(ctx.getSource(),
                                    EntityArgument.m_91474_(ctx, "target"),
                                    StringArgumentType.getString(ctx, "restriction"),
                                    StringArgumentType.getString(ctx, "backlash"))))
                            .executes(ctx -> proposeParty(ctx.getSource(),
                                EntityArgument.m_91474_(ctx, "target"),
                                StringArgumentType.getString(ctx, "restriction"),
                                null)))))

                // === Accept/decline (target side) - clicked via message, shorthand here too ===
                .then(Commands.m_82127_("accept")
                    .then(Commands.m_82129_("id", StringArgumentType.word())
                        .executes(ctx -> respond(ctx.getSource(), StringArgumentType.getString(ctx, "id"), true))))
                .then(Commands.m_82127_("decline")
                    .then(Commands.m_82129_("id", StringArgumentType.word())
                        .executes(ctx -> respond(ctx.getSource(), StringArgumentType.getString(ctx, "id"), false))))

                // === Ending and listing ===
                .then(Commands.m_82127_("end")
                    .executes(ctx -> endVow(ctx.getSource())))
                .then(Commands.m_82127_("list")
                    .executes(ctx -> listVows(ctx.getSource())))
        );
    }

    /**
     * Rejects an unknown backlash id, listing the valid ones, or a caller whose UUID already has
     * an entry in techniqueVows. Otherwise the seal vow starts at once, with no proposal stored.
     */
    private static int proposeTechniqueSeal(CommandSourceStack source, String backlashId) {
        ServerPlayer player = source.m_230896_();
        if (player == null) return 0;
        if (!VowDefinitions.BACKLASHES.containsKey(backlashId)) {
            source.m_81352_(Component.m_237113_("Unknown backlash id: " + backlashId
                + ". Options: " + String.join(", ", VowDefinitions.BACKLASHES.keySet())));
            return 0;
        }
        VowData data = VowData.get((ServerLevel) player.m_9236_());
        if (data.techniqueVows.containsKey(player.m_20148_())) {
            source.m_81352_(Component.m_237113_("You already have an active Technique Vow."));
            return 0;
        }
        TechniqueVowTicker.startSealVow(player, backlashId);
        return 1;
    }

    /**
     * Makes the same one-technique-vow-per-player check as the seal path, but there is no backlash
     * to validate; startDomainBlockVow receives only the player.
     */
    private static int proposeTechniqueDomain(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        if (player == null) return 0;
        VowData data = VowData.get((ServerLevel) player.m_9236_());
        if (data.techniqueVows.containsKey(player.m_20148_())) {
            source.m_81352_(Component.m_237113_("You already have an active Technique Vow."));
            return 0;
        }
        TechniqueVowTicker.startDomainBlockVow(player);
        return 1;
    }

    /**
     * Checks run in this order: self-target, then restriction id, then backlash id. Nothing is
     * written to VowData until all of them pass, so a rejected proposal leaves the saved data
     * untouched.
     */
    private static int proposeParty(CommandSourceStack source, ServerPlayer target,
                                     String restrictionId, String backlashId) {
        ServerPlayer proposer = source.m_230896_();
        if (proposer == null) return 0;
        if (proposer.m_20148_().equals(target.m_20148_())) {
            source.m_81352_(Component.m_237113_("You can't make a party vow with yourself."));
            return 0;
        }
        if (!VowDefinitions.RESTRICTIONS.containsKey(restrictionId)) {
            source.m_81352_(Component.m_237113_("Unknown restriction id: " + restrictionId
                + ". Options: " + String.join(", ", VowDefinitions.RESTRICTIONS.keySet())));
            return 0;
        }
        VowDefinitions.Restriction r = VowDefinitions.RESTRICTIONS.get(restrictionId);

        // SHARED_PAIN and MUTUAL_AID are the only restriction types that take no backlash, and for
        // them any backlash word the caller typed is discarded below. For every other type, a
        // missing backlash (null from the shorter command path) or an unknown id is rejected.
        boolean needsBacklash = r.type() != VowDefinitions.RestrictionType.SHARED_PAIN
                             && r.type() != VowDefinitions.RestrictionType.MUTUAL_AID;
        if (needsBacklash) {
            if (backlashId == null || !VowDefinitions.BACKLASHES.containsKey(backlashId)) {
                source.m_81352_(Component.m_237113_("This restriction needs a backlash id. Options: "
                    + String.join(", ", VowDefinitions.BACKLASHES.keySet())));
                return 0;
            }
        } else {
            backlashId = ""; // ignored for ongoing-effect vows
        }

        // Repeated proposals between the same pair each get their own random id and their own map
        // entry. Nothing here checks for an existing proposal or vow between the two players.
        VowData data = VowData.get((ServerLevel) proposer.m_9236_());
        VowData.Proposal p = new VowData.Proposal();
        p.id = UUID.randomUUID();
        p.proposer = proposer.m_20148_();
        p.target = target.m_20148_();
        p.kind = "party";
        p.param1 = restrictionId;
        p.param2 = backlashId;
        // Expiry is stored as an absolute tick. If the value read here is 5000, expiresAtTick
        // becomes 5000 + 20*60 = 6200. respond passes the current value of the same call to
        // removeExpiredProposals before it looks an id up.
        p.expiresAtTick = proposer.m_9236_().m_46467_() + PROPOSAL_LIFETIME_TICKS;
        data.proposals.put(p.id, p);
        data.m_77762_();

        // The chat links carry only the first 8 characters of the UUID string, its first hex
        // group: for example, 3f2a9c1b from 3f2a9c1b-.... respond matches that text as a prefix.
        String shortId = p.id.toString().substring(0, 8);
        // The lookup is guarded by needsBacklash, the only case in which backlashId was checked
        // against BACKLASHES above.
        String backlashLabel = needsBacklash
            ? VowDefinitions.BACKLASHES.get(backlashId).displayName()
            : "none (ongoing effect)";

        proposer.m_213846_(Component.m_237113_("Vow proposed to " + target.m_7755_().getString()
            + ": " + r.displayName() + " (backlash: " + backlashLabel + ")")
            .m_130940_(ChatFormatting.GOLD));

        // A RUN_COMMAND click makes the target's client send this command text. Accept and Decline
        // therefore arrive as ordinary /makevow accept or decline calls, with the target as the
        // source.
        MutableComponent accept = Component.m_237113_("[Accept]").m_130938_(s -> s
            .m_131140_(ChatFormatting.GREEN)
            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/makevow accept " + shortId)));
        MutableComponent decline = Component.m_237113_("[Decline]").m_130938_(s -> s
            .m_131140_(ChatFormatting.RED)
            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/makevow decline " + shortId)));
        target.m_213846_(Component.m_237113_(proposer.m_7755_().getString() + " proposes a Binding Vow: ")
            .m_130940_(ChatFormatting.GOLD)
            .m_7220_(Component.m_237113_(r.displayName() + " ").m_130940_(ChatFormatting.WHITE))
            .m_7220_(Component.m_237113_("(backlash: " + backlashLabel + ") ").m_130940_(ChatFormatting.GRAY))
            .m_7220_(accept).m_7220_(Component.m_237113_(" ")).m_7220_(decline));

        return 1;
    }

    /**
     * Answers a proposal as the calling player. It purges expired entries, finds a proposal by id
     * prefix and checks that the caller is its target. It then removes the proposal before acting
     * on it.
     */
    private static int respond(CommandSourceStack source, String shortId, boolean accepted) {
        ServerPlayer player = source.m_230896_();
        if (player == null) return 0;
        VowData data = VowData.get((ServerLevel) player.m_9236_());
        // Expired proposals are gone: they can't be answered and leave the saved data.
        data.removeExpiredProposals(player.m_9236_().m_46467_());

        // Any prefix matches, not only the 8-character one from the links. If several proposals
        // match, findFirst takes whichever the map's value iteration yields first.
        VowData.Proposal match = data.proposals.values().stream()
            .filter(p -> p.id.toString().startsWith(shortId))
            .findFirst()
            .orElse(null);

        if (match == null) {
            source.m_81352_(Component.m_237113_("No pending vow proposal with that id (it may have expired)."));
            return 0;
        }
        // Any other player who types the id gets this error, and the proposal stays pending for
        // the real target.
        if (!match.target.equals(player.m_20148_())) {
            source.m_81352_(Component.m_237113_("That proposal isn't addressed to you."));
            return 0;
        }

        // The proposal is removed for both accept and decline, and before startVow runs, so a
        // second click on either link finds nothing.
        data.proposals.remove(match.id);
        data.m_77762_();

        if (!accepted) {
            player.m_213846_(Component.m_237113_("Vow declined.").m_130940_(ChatFormatting.GRAY));
            notifyOther(player, match.proposer,
                Component.m_237113_(player.m_7755_().getString() + " declined your binding vow.")
                    .m_130940_(ChatFormatting.RED));
            return 1;
        }

        // proposeParty sets kind to "party". A proposal of any other kind has already been removed
        // above and is answered with no further effect.
        if ("party".equals(match.kind)) {
            PartyVowEnforcer.startVow(player, match);
        }
        // technique proposals don't reach here - they're activated directly by the caster
        return 1;
    }

    /**
     * Finds the other player by UUID through the server's player list and sends the message only
     * if that lookup returns a player. For anyone not found it does nothing.
     */
    private static void notifyOther(ServerPlayer from, UUID otherUuid, Component message) {
        ServerPlayer other = from.m_20194_().m_6846_().m_11259_(otherUuid);
        if (other != null) other.m_213846_(message);
    }

    /**
     * Ends the caller's party vow, if findPartyVowFor returns one, and tells both sides. Technique
     * vows are only reported here, never removed. The method returns 1 for any player, even when
     * nothing was ended.
     */
    private static int endVow(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        if (player == null) return 0;
        VowData data = VowData.get((ServerLevel) player.m_9236_());
        boolean didSomething = false;

        // Either side can end a party vow; the other side is notified.
        Optional<VowData.PartyVow> partyVowOpt = data.findPartyVowFor(player.m_20148_());
        if (partyVowOpt.isPresent()) {
            VowData.PartyVow vow = partyVowOpt.get();
            data.partyVows.remove(vow.id);
            data.m_77762_();
            didSomething = true;
            player.m_213846_(Component.m_237113_("Party Vow ended."));
            // otherParty gives the UUID to notify from the vow and the caller's UUID; that player
            // hears of it only if notifyOther finds them.
            notifyOther(player, data.otherParty(vow, player.m_20148_()),
                Component.m_237113_(player.m_7755_().getString() + " ended the Binding Vow between you."));
        }

        // Technique vows can't be ended by command.
        if (data.techniqueVows.containsKey(player.m_20148_())) {
            // A caller holding both a party vow and a technique vow still has the party vow ended
            // above and then gets this message. The "no endable vow" line is sent only when
            // neither case applied.
            source.m_81352_(Component.m_237113_(
                "Technique Vows can't be manually ended - wait for it to expire, or trigger the backlash by removing the seal early."));
        } else if (!didSomething) {
            player.m_213846_(Component.m_237113_("You have no endable vow active."));
        }
        return 1;
    }

    /**
     * Builds one chat message from the caller's technique, party and self entries, in that order,
     * each ending in a newline. Party entries show the raw restriction and backlash ids. With no
     * entries the builder stays empty and the fallback line is sent instead.
     */
    private static int listVows(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        if (player == null) return 0;
        VowData data = VowData.get((ServerLevel) player.m_9236_());
        StringBuilder sb = new StringBuilder();
        VowData.TechniqueVow tv = data.techniqueVows.get(player.m_20148_());
        if (tv != null) sb.append("Technique Vow active (backlash: ").append(tv.backlashId).append(")\n");
        data.findPartyVowFor(player.m_20148_()).ifPresent(pv ->
            sb.append("Party Vow active: ").append(pv.restrictionId).append(" (backlash: ").append(pv.backlashId).append(")\n"));
        String selfVow = data.selfVows.get(player.m_20148_());
        if (selfVow != null) sb.append("Self Vow active: ").append(selfVow).append("\n");
        if (sb.isEmpty()) sb.append("No active vows.");
        player.m_213846_(Component.m_237113_(sb.toString()));
        return 1;
    }
}
