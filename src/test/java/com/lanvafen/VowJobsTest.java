/*
 * Checks each player-facing job end to end: command registration, technique seal and domain vows,
 * party proposals with their Accept and Decline clicks, ending and listing vows, the four party
 * restrictions, self vows, and survival across a restart. Each test types commands as A or B and
 * advances ticks. It then asserts on m_21223_, attribute values, active effects, the gathered chat
 * text and the VowData maps. m_21223_ starts at 20, so each expected figure is 20 less the shared
 * or backlash amounts the test provokes.
 */
package com.lanvafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lanvafen.data.VowDefinitions;

import cursedfate.init.CursedfateModMobEffects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/** One test a job, through the mod as the host joins it. */
class VowJobsTest extends HostedTest {
    @Test
    void modRegistersItsCommandsAndListeners() {
        // A line that fails to parse returns 0, so 1 shows the mod's tree reached the dispatcher
        // through HostedTest's RegisterCommandsEvent.
        assertEquals(1, type(a, "/makevow list"));
        assertEquals(1, type(a, "/selfvow clear"));
        assertEquals("No active vows.\nSelf Vow cleared.", said(a));
    }

    @Test
    void techniqueSealBuffsAndEndsNaturally() {
        assertEquals(1, type(a, "/makevow technique seal minor_strike"));
        // The buff is found through the stored buffId, so the test holds for whichever buff the
        // seal picks.
        VowDefinitions.TechniqueBuff buff = VowDefinitions.TECHNIQUE_BUFFS.get(data().techniqueVows.get(a.m_20148_()).buffId);
        AttributeInstance attribute = a.m_21051_(buff.attribute());
        // Sealing must move the attribute off its default and apply ABILITY_DISABLE; both are
        // checked again once the vow runs out.
        assertNotEquals(buff.attribute().defaultValue(), attribute.getValue());
        assertTrue(a.m_21023_(CursedfateModMobEffects.ABILITY_DISABLE.get()));

        // After 6000 ticks the attribute is back to default within 1e-9 and m_21223_ is still 20,
        // so a natural end carries no backlash.
        tick(6000);
        assertEquals(buff.attribute().defaultValue(), attribute.getValue(), 1e-9);
        assertEquals(20f, a.m_21223_());
        assertTrue(said(a).endsWith("Your Technique Vow has ended naturally."));
        assertTrue(data().techniqueVows.isEmpty());
    }

    @Test
    void techniqueSealBrokenEarlyTakesBuffAndBacklash() {
        type(a, "/makevow technique seal minor_strike");
        VowDefinitions.TechniqueBuff buff = VowDefinitions.TECHNIQUE_BUFFS.get(data().techniqueVows.get(a.m_20148_()).buffId);
        // Removing ABILITY_DISABLE by hand counts as breaking the seal: within 20 ticks the buff
        // is gone and m_21223_ falls from 20 to 16, the 4 that minor_strike costs.
        a.removeEffect(CursedfateModMobEffects.ABILITY_DISABLE.get());
        tick(20);
        assertEquals(buff.attribute().defaultValue(), a.m_21051_(buff.attribute()).getValue(), 1e-9);
        assertEquals(16f, a.m_21223_());
        assertTrue(said(a).endsWith("Your Technique Vow was broken! Backlash triggered."));
    }

    @Test
    void techniqueDomainCostsTenOncePerActivation() {
        type(a, "/makevow technique domain");
        // Amplifier 9 means level 10 of ABILITY_DAMAGE_INCREASE, given as soon as the domain vow
        // is made.
        assertTrue(a.getActiveEffects().stream().anyMatch(effect -> effect.getAmplifier() == 9
            && effect.getEffect() == CursedfateModMobEffects.ABILITY_DAMAGE_INCREASE.get()));
        // Each application of DOMAIN_EXPANSION_OWN_DOMAIN is one activation. The first, run out
        // over 100 ticks, takes m_21223_ from 20 to 10. The second takes it from 10 to 0 within 20
        // ticks, so the cost is ten a charge, not ten a tick.
        a.m_7292_(new MobEffectInstance(CursedfateModMobEffects.DOMAIN_EXPANSION_OWN_DOMAIN.get(), 100, 0, false, true, true));
        tick(100);
        assertEquals(10f, a.m_21223_());
        a.m_7292_(new MobEffectInstance(CursedfateModMobEffects.DOMAIN_EXPANSION_OWN_DOMAIN.get(), 100, 0, false, true, true));
        tick(20);
        assertEquals(0f, a.m_21223_());
        // The vow still ends with the natural-end message even though m_21223_ is at 0.
        tick(6000);
        assertTrue(said(a).endsWith("Your Domain Block Vow has ended naturally."));
    }

    @Test
    void partyProposalShowsAcceptAndDeclineToTarget() {
        assertEquals(1, type(a, "/makevow party B no-attack minor_strike"));
        // The proposal key is a UUID, and its first eight characters are the short id the buttons
        // carry.
        String id = data().proposals.keySet().iterator().next().toString().substring(0, 8);
        // Accept comes first and Decline second; seal and the decline test pick them by these
        // indexes.
        assertEquals(List.of("/makevow accept " + id, "/makevow decline " + id), clicks(b.messages.get(0)));
        assertTrue(said(b).startsWith("A proposes a Binding Vow: Cannot attack each other (backlash: Minor Backlash Strike)"));
        assertTrue(said(a).startsWith("Vow proposed to B"));
    }

    @Test
    void acceptSealsTheVowForBoth() {
        seal(a, b, "no-attack minor_strike");
        assertTrue(said(a).endsWith("Binding Vow sealed: Cannot attack each other"));
        assertTrue(said(b).endsWith("Binding Vow sealed: Cannot attack each other"));
        // findPartyVowFor works from A's side, and the vow stores the accepting target B as
        // playerB.
        assertEquals(b.m_20148_(), data().findPartyVowFor(a.m_20148_()).orElseThrow().playerB);
        assertTrue(data().proposals.isEmpty());
    }

    @Test
    void declineTellsTheProposerAndLeavesNoVow() {
        type(a, "/makevow party B no-attack minor_strike");
        // Index 1 is the Decline click.
        assertEquals(1, type(b, clicks(b.messages.get(0)).get(1)));
        assertTrue(said(a).endsWith("B declined your binding vow."));
        assertTrue(data().partyVows.isEmpty());
        assertTrue(data().proposals.isEmpty());
    }

    @Test
    void endStopsAPartyVowAndTellsThePartner() {
        seal(a, b, "shared-pain");
        type(a, "/makevow end");
        assertTrue(said(a).endsWith("Party Vow ended."));
        assertTrue(said(b).endsWith("A ended the Binding Vow between you."));
        assertTrue(data().partyVows.isEmpty());
    }

    @Test
    void listShowsTechniquePartyAndSelfVows() {
        type(a, "/makevow technique seal major_strike");
        seal(a, b, "no-leave-32 minor_strike");
        type(a, "/selfvow overtime");
        // Cleared so that only the list output is compared, without the sealing messages.
        a.messages.clear();
        type(a, "/makevow list");
        // Each active vow kind gives one line ending in a newline, in the order technique, party,
        // self.
        assertEquals("Technique Vow active (backlash: major_strike)\nParty Vow active: no-leave-32 (backlash: minor_strike)\n"
            + "Self Vow active: overtime\n", said(a));
    }

    @Test
    void noAttackReflectsTheHitWithBacklashAndEnds() {
        seal(a, b, "no-attack minor_strike");
        // A hits B for 6: B stays at 20 and A drops to 10, which is the 6 turned back plus the 4
        // that minor_strike takes elsewhere in this file.
        hit(b, a, 6);
        assertEquals(20f, b.m_21223_());
        assertEquals(10f, a.m_21223_());
        assertTrue(data().partyVows.isEmpty());
        assertTrue(said(a).endsWith("You broke your Binding Vow! The damage reflected back onto you."));
    }

    @Test
    void noLeaveBreaksOnDistanceOrDimension() {
        seal(a, b, "no-leave-16 minor_strike");
        tick(20);
        assertEquals(1, data().partyVows.size());
        // B moves to x 30, 30 blocks from A at x 0 and past the 16 limit; each pays minor_strike's
        // 4, from 20 to 16.
        b.teleportTo(server.m_129783_(), 30, 64, 0);
        tick(20);
        assertTrue(data().partyVows.isEmpty());
        assertEquals(16f, a.m_21223_());
        assertEquals(16f, b.m_21223_());

        // With a 32 limit and B at x 0, the change of dimension alone breaks the vow; each drops
        // another 4, from 16 to 12.
        seal(a, b, "no-leave-32 minor_strike");
        b.teleportTo(server.getLevel("the_nether"), 0, 64, 0);
        tick(20);
        assertTrue(data().partyVows.isEmpty());
        assertEquals(12f, a.m_21223_());
        assertEquals(12f, b.m_21223_());
    }

    @Test
    void sharedPainIsMirroredOnce() {
        seal(a, b, "shared-pain");
        // A hit with no source player still mirrors: A takes 5 and B takes the same 5 once, so
        // both end at 15 with no echo back to A.
        a.m_6469_(new DamageSource(null), 5);
        assertEquals(15f, a.m_21223_());
        assertEquals(15f, b.m_21223_());
    }

    @Test
    void mutualAidIsUpheldByAssistingAndCostsSixWhenMissed() {
        ServerPlayer enemy = join("C", 10);
        seal(a, b, "mutual-aid");
        // C's hit on A starts a 5-second window for B; B's hit on C inside it upholds the vow, and
        // 120 ticks later B is still at 20.
        hit(a, enemy, 2);
        assertTrue(said(b).endsWith("A is under attack! Assist within 5.0s or face the backlash."));
        hit(enemy, b, 1);
        assertTrue(said(b).endsWith("You assisted in time - Mutual Aid vow upheld."));
        tick(120);
        assertEquals(20f, b.m_21223_());

        // With no help this time, B loses 6 once the window passes, from 20 to 14.
        hit(a, enemy, 2);
        tick(120);
        assertEquals(14f, b.m_21223_());
        assertTrue(said(b).endsWith("You failed to assist your partner in time - Mutual Aid backlash triggered."));
    }

    @Test
    void selfVowGivesPenaltyThenBonus() {
        assertEquals(1, type(a, "/selfvow berserker"));
        // While the condition is unmet, attackDamage reads 0.85; after A takes 10 damage, the next
        // 20 ticks turn it into a 1.35 bonus.
        tick(20);
        assertEquals(0.85, attackDamage(a), 1e-9);
        a.m_6469_(new DamageSource(null), 10);
        tick(20);
        assertEquals(1.35, attackDamage(a), 1e-9);
    }

    @Test
    void selfVowClearRemovesTheModifierAtOnce() {
        type(a, "/selfvow isolation");
        tick(20);
        assertEquals(0.85, attackDamage(a), 1e-9);
        type(a, "/selfvow clear");
        assertEquals(1.0, attackDamage(a), 1e-9);
        assertTrue(data().selfVows.isEmpty());
    }

    @Test
    void vowsOutliveARestart() {
        // C and D exist only to hold a party vow that must persist; D is not needed after the
        // restart, so only A, B and C rejoin.
        ServerPlayer c = join("C", 0), d = join("D", 5);
        type(a, "/makevow party B no-attack minor_strike");
        // The Accept command is kept across the restart to show that the pending proposal outlives
        // it too.
        String accept = clicks(b.messages.get(0)).get(0);
        type(a, "/makevow technique seal minor_strike");
        type(a, "/selfvow overtime");
        seal(c, d, "shared-pain");
        // save writes the vow data into the temporary folder, and startServer reads it back into a
        // new server.
        server.save();

        startServer();
        a = join("A", 0);
        b = join("B", 5);
        c = join("C", 0);
        type(a, "/makevow list");
        // A's proposal was still pending, so A's list shows no party vow.
        assertEquals("Technique Vow active (backlash: minor_strike)\nSelf Vow active: overtime\n", said(a));
        type(c, "/makevow list");
        // shared-pain has no backlash id, so the list prints nothing between the parentheses.
        assertEquals("Party Vow active: shared-pain (backlash: )\n", said(c));
        // The old Accept click still seals after the restart, so proposals are saved and loaded
        // too.
        assertEquals(1, type(b, accept));
        assertTrue(said(b).endsWith("Binding Vow sealed: Cannot attack each other"));
    }
}
