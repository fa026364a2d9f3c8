package com.lanvafen.event;

import com.lanvafen.data.VowData;
import com.lanvafen.data.VowDefinitions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Enforces all "party" (binding + linking) Binding Vow restrictions whenever something happens to
 * one of the two linked players:
 *   - NO_ATTACK: hitting your partner cancels the hit and reflects it plus the backlash onto you.
 *   - NO_LEAVE_RADIUS: a scheduled check breaks the vow and backlashes both players if they ever
 *     exceed the allowed distance apart or are in different dimensions (caught on a repeating
 *     tick, not the exact instant separated).
 *   - SHARED_PAIN: whenever either player takes damage, the other takes the same amount; a guard
 *     set keeps the mirrored hit from being mirrored again.
 *   - MUTUAL_AID: when one partner is hurt by anything other than the other partner, a nearby
 *     partner must deal damage to something within the grace window or take a backlash.
 */
public class PartyVowEnforcer {

    private static final int TICK_CHECK_INTERVAL_TICKS = 20; // ~1 second

    // Guard against the shared-pain mirror itself re-triggering this same handler infinitely.
    private static final Set<UUID> currentlyMirroring = new HashSet<>();

    /**
     * The accepter is expected to be the proposal's target, since only the proposer is looked up
     * to receive the message. The proposer must be online to get it.
     */
    public static void startVow(ServerPlayer accepter, VowData.Proposal proposal) {
        VowData data = VowData.get((ServerLevel) accepter.m_9236_());
        VowData.PartyVow vow = new VowData.PartyVow();
        vow.id = UUID.randomUUID();
        vow.playerA = proposal.proposer;
        vow.playerB = proposal.target;
        vow.restrictionId = proposal.param1;
        vow.backlashId = proposal.param2;
        vow.expiresAtTick = 0;
        data.partyVows.put(vow.id, vow);
        data.m_77762_();

        VowDefinitions.Restriction r = VowDefinitions.RESTRICTIONS.get(vow.restrictionId);
        Component msg = Component.m_237113_("Binding Vow sealed: " + r.displayName());
        accepter.m_213846_(msg);
        ServerPlayer other = accepter.m_20194_().m_6846_().m_11259_(proposal.proposer);
        if (other != null) other.m_213846_(msg);
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        ServerPlayer attacker = event.getSource().m_7639_() instanceof ServerPlayer p ? p : null;

        if (attacker != null) {
            // Dealing damage (regardless of target) counts as "acting", which clears any
            // pending mutual-aid response requirement for that player.
            clearMutualAidIfPending(attacker);
        }

        if (!(event.getEntity() instanceof ServerPlayer victim)) return;

        VowData data = VowData.get((ServerLevel) victim.m_9236_());
        Optional<VowData.PartyVow> vowOpt = data.findPartyVowFor(victim.m_20148_());
        if (vowOpt.isEmpty()) return;

        VowData.PartyVow vow = vowOpt.get();
        VowDefinitions.Restriction restriction = VowDefinitions.RESTRICTIONS.get(vow.restrictionId);
        // Vows whose restriction id is not in the catalog are ignored here and in the tick check.
        if (restriction == null) return;

        UUID partnerId = data.otherParty(vow, victim.m_20148_());

        switch (restriction.type()) {
            case NO_ATTACK -> handleNoAttack(event, victim, attacker, partnerId, data, vow);
            case SHARED_PAIN -> handleSharedPain(event, victim, partnerId);
            case MUTUAL_AID -> handleMutualAidTrigger(event, victim, attacker, partnerId, data, vow);
            default -> {} // NO_LEAVE_RADIUS is handled by the repeating ServerTick check instead
        }
    }

    private void handleNoAttack(LivingHurtEvent event, ServerPlayer victim, ServerPlayer attacker, UUID partnerId, VowData data, VowData.PartyVow vow) {
        // Only the partner's own hit breaks the vow. A hit by anyone else passes through
        // untouched.
        if (attacker == null || !attacker.m_20148_().equals(partnerId)) return;

        float originalAmount = event.getAmount();
        event.setCanceled(true); // your partner never actually loses the original intended hit

        // Fold the backlash into this same reflected damage event instead of firing a second,
        // separate damage event.
        VowDefinitions.Backlash backlash = VowDefinitions.BACKLASHES.get(vow.backlashId);
        // Example: a 6-point hit under major_strike reflects as 16. Under cursed_backfire it
        // reflects as 6, and the drain below removes 50 energy.
        double backlashDamage = backlash != null ? BacklashApplier.getDamageAmount(backlash) : 0;
        // Reflect the partner's damage back, with the backlash folded into this same hit.
        attacker.m_6469_(
            victim.m_9236_().m_269111_().m_269425_(),
            originalAmount + (float) backlashDamage
        );
        // Cursed-energy drain still needs its own separate BacklashApplier call - it's not actual HP
        // damage, so it can't be folded into the damage number above.
        if (backlash != null && backlashDamage == 0) {
            // Reached only for drain backlashes or damage backlashes whose amount is 0.
            BacklashApplier.apply(attacker, backlash);
        }

        // The vow ends on the first violation. The reflected hit has no attacking entity, so it
        // cannot re-enter the NO_ATTACK path.
        data.partyVows.remove(vow.id);
        data.m_77762_();

        attacker.m_213846_(Component.m_237113_("You broke your Binding Vow! The damage reflected back onto you."));
        victim.m_213846_(Component.m_237113_(attacker.m_7755_().getString() + " broke your Binding Vow - they took reflected damage."));
    }

    private void handleSharedPain(LivingHurtEvent event, ServerPlayer victim, UUID partnerId) {
        // The guard holds the player being hurt by the mirror. When that hit re-enters
        // onLivingHurt with the partner as victim, it stops here.
        if (currentlyMirroring.contains(victim.m_20148_())) return; // don't mirror-of-a-mirror
        ServerPlayer partner = victim.m_20194_().m_6846_().m_11259_(partnerId);
        // Skipped when the partner is offline, or when a vow pairs a player with themselves.
        if (partner == null || partner.m_20148_().equals(victim.m_20148_())) return;

        // Example: the victim takes a 5-point hit, so the partner is hurt for 5.
        currentlyMirroring.add(partner.m_20148_());
        try {
            partner.m_6469_(victim.m_9236_().m_269111_().m_269264_(), event.getAmount());
        } finally {
            currentlyMirroring.remove(partner.m_20148_());
        }
    }

    private void handleMutualAidTrigger(LivingHurtEvent event, ServerPlayer victim, ServerPlayer attacker, UUID partnerId, VowData data, VowData.PartyVow vow) {
        // An attack by the partner itself doesn't open an aid window.
        if (attacker != null && attacker.m_20148_().equals(partnerId)) return;

        ServerPlayer partner = victim.m_20194_().m_6846_().m_11259_(partnerId);
        if (partner == null) return;

        // A partner more than 20 blocks away (MUTUAL_AID_RANGE) gets no window at all.
        if (partner.m_20270_(victim) > VowDefinitions.MUTUAL_AID_RANGE) return; // too far away to ever realistically answer, so no window is opened

        VowDefinitions.Restriction restriction = VowDefinitions.RESTRICTIONS.get(vow.restrictionId);
        long deadlineTicks = (long) restriction.param() * 20L;

        // A new hit overwrites any open window and pushes the deadline later. A hit at tick 1000
        // sets 1100, and another at 1050 moves it to 1150.
        vow.pendingAidFrom = partner.m_20148_();
        vow.pendingAidDeadlineTick = victim.m_9236_().m_46467_() + deadlineTicks;
        data.m_77762_();

        partner.m_213846_(Component.m_237113_(victim.m_7755_().getString() + " is under attack! Assist within " + restriction.param() + "s or face the backlash."));
    }

    private void clearMutualAidIfPending(ServerPlayer maybeHelper) {
        VowData data = VowData.get((ServerLevel) maybeHelper.m_9236_());
        Optional<VowData.PartyVow> vowOpt = data.findPartyVowFor(maybeHelper.m_20148_());
        if (vowOpt.isEmpty()) return;

        VowData.PartyVow vow = vowOpt.get();
        // Only the designated helper closes the window. The victim hitting back does not.
        if (maybeHelper.m_20148_().equals(vow.pendingAidFrom)) {
            vow.pendingAidFrom = null;
            vow.pendingAidDeadlineTick = 0;
            data.m_77762_();
            maybeHelper.m_213846_(Component.m_237113_("You assisted in time - Mutual Aid vow upheld."));
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server.m_129921_() % TICK_CHECK_INTERVAL_TICKS != 0) return; // only bother checking on a ~1 second interval

        for (ServerLevel level : server.m_129785_()) {
            VowData data = VowData.get(level);
            // Unanswered proposals leave the saved data once they expire.
            data.removeExpiredProposals(level.m_46467_());
            // Ids are collected first and changed afterwards, because removing from partyVows
            // while iterating its values would throw ConcurrentModificationException.
            List<UUID> toBreak = new ArrayList<>();
            List<UUID> toPunishMutualAid = new ArrayList<>();

            for (VowData.PartyVow vow : data.partyVows.values()) {
                VowDefinitions.Restriction restriction = VowDefinitions.RESTRICTIONS.get(vow.restrictionId);
                if (restriction == null) continue;

                if (restriction.type() == VowDefinitions.RestrictionType.NO_LEAVE_RADIUS) {
                    ServerPlayer a = server.m_6846_().m_11259_(vow.playerA);
                    ServerPlayer b = server.m_6846_().m_11259_(vow.playerB);
                    // While either partner is offline the vow is neither checked nor broken.
                    if (a == null || b == null) continue; // can't check distance if either is offline
                    boolean tooFar = a.m_9236_() != b.m_9236_() || a.m_20270_(b) > restriction.param();
                    if (tooFar) toBreak.add(vow.id);
                } else if (restriction.type() == VowDefinitions.RestrictionType.MUTUAL_AID
                        && vow.pendingAidFrom != null
                        && level.m_46467_() >= vow.pendingAidDeadlineTick) {
                    toPunishMutualAid.add(vow.id);
                }
            }

            for (UUID id : toBreak) {
                VowData.PartyVow vow = data.partyVows.remove(id);
                // Skips ids already removed.
                if (vow == null) continue;
                data.m_77762_();

                ServerPlayer a = server.m_6846_().m_11259_(vow.playerA);
                ServerPlayer b = server.m_6846_().m_11259_(vow.playerB);
                VowDefinitions.Backlash backlash = VowDefinitions.BACKLASHES.get(vow.backlashId);
                Component msg = Component.m_237113_("Your Binding Vow broke - you went too far apart! Backlash triggered for both of you.");

                if (a != null) { a.m_213846_(msg); if (backlash != null) BacklashApplier.apply(a, backlash); }
                // Both partners are punished, whoever moved away.
                if (b != null) { b.m_213846_(msg); if (backlash != null) BacklashApplier.apply(b, backlash); }
            }

            for (UUID id : toPunishMutualAid) {
                VowData.PartyVow vow = data.partyVows.get(id);
                // Re-checked because the window may have closed since it was collected.
                if (vow == null || vow.pendingAidFrom == null) continue;

                ServerPlayer failedHelper = server.m_6846_().m_11259_(vow.pendingAidFrom);
                // The window is cleared before the online check, so an offline helper's window
                // closes with no punishment.
                vow.pendingAidFrom = null;
                vow.pendingAidDeadlineTick = 0;
                data.m_77762_();

                if (failedHelper == null) continue;
                // A fixed 6 damage, independent of the vow's backlashId. The vow itself stays
                // active.
                failedHelper.m_6469_(failedHelper.m_9236_().m_269111_().m_269425_(), 6f);
                failedHelper.m_213846_(Component.m_237113_("You failed to assist your partner in time - Mutual Aid backlash triggered."));
            }
        }
    }
}
