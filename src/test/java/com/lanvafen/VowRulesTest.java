/*
 * Covers the rules the jobs rest on: how commands refuse bad input, when proposals expire and
 * leave the data, that the cursed energy drain stops at zero, that odd vow fields save and load
 * back, and that switching self vows leaves only one modifier. refused clears the player's
 * messages first, expects result 0 and checks how the reply begins, so each case is judged only on
 * its own reply.
 */
package com.lanvafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.lanvafen.data.VowData;

import cursedfate.init.CursedfateModMobEffects;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/** The rules and error paths the jobs rest on. */
class VowRulesTest extends HostedTest {
    private void refused(ServerPlayer player, String line, String message) {
        player.messages.clear();
        // The line is passed as the assertion message, so a failure names the command that did not
        // return 0.
        assertEquals(0, type(player, line), line);
        assertTrue(said(player).startsWith(message), said(player));
    }

    @Test
    void commandsRefuseBadRequests() {
        refused(a, "/makevow technique seal bogus", "Unknown backlash id: bogus.");
        // This domain vow is what makes the next seal refuse with "already have an active
        // Technique Vow".
        type(a, "/makevow technique domain");
        refused(a, "/makevow technique seal minor_strike", "You already have an active Technique Vow.");
        refused(a, "/makevow party A no-attack minor_strike", "You can't make a party vow with yourself.");
        refused(a, "/makevow party B bogus minor_strike", "Unknown restriction id: bogus.");
        refused(a, "/makevow party B no-attack", "This restriction needs a backlash id.");
        refused(a, "/makevow party Nobody shared-pain", "No player named Nobody is online");
        refused(a, "/selfvow bogus", "Unknown self-vow condition: bogus.");
        refused(a, "/makevow accept 0000", "No pending vow proposal with that id");
        type(a, "/makevow party B shared-pain");
        // The id exists, but A clicks its own proposal to B, so the sender is not the target.
        refused(a, clicks(b.messages.get(0)).get(0), "That proposal isn't addressed to you.");

        // From the console, with a null player, the command returns 0 and puts nothing in
        // server.messages.
        assertEquals(0, commands.performPrefixedCommand(new CommandSourceStack(server, null), "/makevow technique domain"));
        assertTrue(server.messages.isEmpty());
    }

    @Test
    void expiredProposalsCannotBeAnsweredAndLeaveTheData() {
        tick(5);
        type(a, "/makevow party B shared-pain");
        // After 1200 ticks the Accept click is refused as possibly expired, and no party vow
        // forms.
        tick(1200);
        refused(b, clicks(b.messages.get(0)).get(0), "No pending vow proposal with that id (it may have expired).");
        assertTrue(data().partyVows.isEmpty());

        type(a, "/makevow party B shared-pain");
        // A second proposal left for 1220 ticks drops out of the proposals map, so expiry clears
        // the data as well as refusing answers.
        tick(1220);
        assertTrue(data().proposals.isEmpty());
    }

    @Test
    void cursedEnergyDrainStopsAtZero() {
        // severe_backfire drains cursed energy from its starting 100 down to exactly 0.0, not
        // below, and m_21223_ stays at 20.
        type(a, "/makevow technique seal severe_backfire");
        a.removeEffect(CursedfateModMobEffects.ABILITY_DISABLE.get());
        tick(20);
        assertEquals(0.0, cursedEnergy(a));
        assertEquals(20f, a.m_21223_());
    }

    @Test
    void savedVowsLoadBackAsTheCommentsSay() {
        VowData data = new VowData();
        // Two mutual-aid vows are saved: one waiting on a helper with deadline 100, and one with a
        // null helper and deadline 0. This checks that a null UUID loads back as null.
        for (UUID helper : new UUID[] {UUID.randomUUID(), null}) {
            VowData.PartyVow vow = new VowData.PartyVow();
            vow.id = UUID.randomUUID();
            vow.playerA = a.m_20148_();
            vow.playerB = b.m_20148_();
            vow.restrictionId = "mutual-aid";
            vow.backlashId = "";
            vow.pendingAidFrom = helper;
            vow.pendingAidDeadlineTick = helper == null ? 0 : 100;
            data.partyVows.put(vow.id, vow);
        }
        // The tag that m_7176_ returns is handed to VowData.load, a full save-and-load round trip.
        VowData loaded = VowData.load(data.m_7176_(new CompoundTag()));
        for (VowData.PartyVow vow : data.partyVows.values()) {
            assertEquals(vow.pendingAidFrom, loaded.partyVows.get(vow.id).pendingAidFrom);
            assertEquals(vow.pendingAidDeadlineTick, loaded.partyVows.get(vow.id).pendingAidDeadlineTick);
        }

        // A technique vow tag with no kind key must load with kind "seal".
        CompoundTag beforeKind = new CompoundTag();
        beforeKind.m_128362_("player", a.m_20148_());
        beforeKind.m_128359_("backlashId", "minor_strike");
        VowData.TechniqueVow old = VowData.TechniqueVow.load(beforeKind);
        assertEquals("seal", old.kind);
    }

    @Test
    void switchingSelfVowsLeavesOneModifier() {
        type(a, "/selfvow overtime");
        tick(20);
        assertEquals(0.9, attackDamage(a), 1e-9);
        // Switching from overtime, at 0.9, removes the old modifier at once, back to 1.0. The new
        // 0.85 only shows after the next 20 ticks, and no stacked value appears in between.
        type(a, "/selfvow berserker");
        assertEquals(1.0, attackDamage(a), 1e-9);
        tick(20);
        assertEquals(0.85, attackDamage(a), 1e-9);
    }
}
