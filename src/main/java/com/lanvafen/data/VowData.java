package com.lanvafen.data;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Root persistent store for all Binding Vow state. Stored as a SavedData on the overworld level
 * (the standard Forge way to persist custom world data across restarts). Holds every pending
 * proposal, active technique vow, party vow and self vow in the entire world.
 */
public class VowData extends SavedData {

    /**
     * Existing saved state is stored and looked up under this name, so renaming it leaves earlier
     * saves unread.
     */
    private static final String DATA_NAME = "bindingvows";

    /** A vow proposal waiting for a target's accept/decline. */
    public static final class Proposal {
        public UUID id;
        public UUID proposer;
        public UUID target;
        public String kind;
        public String param1;        // restriction id for party proposals
        public String param2;        // backlash id chosen by proposer
        public long expiresAtTick;

        public CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128362_("id", id);
            t.m_128362_("proposer", proposer);
            t.m_128362_("target", target);
            t.m_128359_("kind", kind);
            // A null param is written as "" so the key is always present. Load therefore gives
            // back "" rather than null for these two fields.
            t.m_128359_("param1", param1 == null ? "" : param1);
            t.m_128359_("param2", param2 == null ? "" : param2);
            t.m_128356_("expiresAtTick", expiresAtTick);
            return t;
        }

        public static Proposal load(CompoundTag t) {
            Proposal p = new Proposal();
            p.id = t.m_128342_("id");
            p.proposer = t.m_128342_("proposer");
            p.target = t.m_128342_("target");
            p.kind = t.m_128461_("kind");
            p.param1 = t.m_128461_("param1");
            p.param2 = t.m_128461_("param2");
            p.expiresAtTick = t.m_128454_("expiresAtTick");
            return p;
        }
    }

    /** An active vow on a single player's own technique. */
    public static final class TechniqueVow {
        public UUID player;
        public String backlashId;
        public String buffId;            // id into VowDefinitions.TECHNIQUE_BUFFS
        public long expiresAtTick;
        public UUID modifierUuid;        // tracked so the attribute modifier can be cleanly removed
        public String kind = "seal";
        public boolean domainPunishedThisActivation = false;

        public CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128362_("player", player);
            t.m_128359_("backlashId", backlashId);
            t.m_128359_("buffId", buffId);
            t.m_128356_("expiresAtTick", expiresAtTick);
            t.m_128362_("modifierUuid", modifierUuid);
            t.m_128359_("kind", kind);
            t.m_128379_("domainPunishedThisActivation", domainPunishedThisActivation);
            return t;
        }

        public static TechniqueVow load(CompoundTag t) {
            TechniqueVow v = new TechniqueVow();
            v.player = t.m_128342_("player");
            v.backlashId = t.m_128461_("backlashId");
            v.buffId = t.m_128461_("buffId");
            v.expiresAtTick = t.m_128454_("expiresAtTick");
            v.modifierUuid = t.m_128342_("modifierUuid");
            // The fallback matches the field initializer, so old and new saves agree on the
            // default kind.
            v.kind = t.m_128441_("kind") ? t.m_128461_("kind") : "seal"; // backwards-compat with saves predating this field
            v.domainPunishedThisActivation = t.m_128471_("domainPunishedThisActivation");
            return v;
        }
    }

    /** An active binding + linking vow between exactly two players. */
    public static final class PartyVow {
        public UUID id;
        public UUID playerA;
        public UUID playerB;
        public String restrictionId;
        public String backlashId;
        public long expiresAtTick;

        // Mutual Aid tracking - which partner must assist, and by which tick.
        public UUID pendingAidFrom;      // non-null while waiting for the *other* player to assist
        public long pendingAidDeadlineTick;

        public CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128362_("id", id);
            t.m_128362_("playerA", playerA);
            t.m_128362_("playerB", playerB);
            t.m_128359_("restrictionId", restrictionId);
            t.m_128359_("backlashId", backlashId);
            t.m_128356_("expiresAtTick", expiresAtTick);
            // This is written only when an aid window is open. Load restores it only if the key
            // exists, so null comes back as null.
            if (pendingAidFrom != null) t.m_128362_("pendingAidFrom", pendingAidFrom);
            // Always written. The enforcer resets it to 0 whenever it clears pendingAidFrom.
            t.m_128356_("pendingAidDeadlineTick", pendingAidDeadlineTick);
            return t;
        }

        public static PartyVow load(CompoundTag t) {
            PartyVow v = new PartyVow();
            v.id = t.m_128342_("id");
            v.playerA = t.m_128342_("playerA");
            v.playerB = t.m_128342_("playerB");
            v.restrictionId = t.m_128461_("restrictionId");
            v.backlashId = t.m_128461_("backlashId");
            v.expiresAtTick = t.m_128454_("expiresAtTick");
            // Without this presence check, a vow saved with no pending aid would load with a
            // non-null helper.
            if (t.m_128403_("pendingAidFrom")) v.pendingAidFrom = t.m_128342_("pendingAidFrom");
            v.pendingAidDeadlineTick = t.m_128454_("pendingAidDeadlineTick");
            return v;
        }
    }

    public final Map<UUID, Proposal> proposals = new HashMap<>();          // keyed by proposal id
    public final Map<UUID, TechniqueVow> techniqueVows = new HashMap<>();  // keyed by player UUID (one active self-vow per player)
    public final Map<UUID, PartyVow> partyVows = new HashMap<>();           // keyed by vow id
    public final Map<UUID, String> selfVows = new HashMap<>();             // keyed by player UUID
    
    public static VowData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(VowData::load, VowData::new, DATA_NAME);
    }

    public static VowData load(CompoundTag tag) {
        VowData data = new VowData();

        ListTag propList = tag.m_128437_("proposals", 10);
        for (int i = 0; i < propList.size(); i++) {
            Proposal p = Proposal.load(propList.m_128728_(i));
            // Entries are keyed by their own id. A duplicate id in the list keeps the last one
            // read.
            data.proposals.put(p.id, p);
        }

        ListTag techList = tag.m_128437_("techniqueVows", 10);
        for (int i = 0; i < techList.size(); i++) {
            TechniqueVow v = TechniqueVow.load(techList.m_128728_(i));
            // Keyed by player, so two saved vows for the same player collapse to the last one
            // read.
            data.techniqueVows.put(v.player, v);
        }

        ListTag partyList = tag.m_128437_("partyVows", 10);
        for (int i = 0; i < partyList.size(); i++) {
            PartyVow v = PartyVow.load(partyList.m_128728_(i));
            data.partyVows.put(v.id, v);
        }

        CompoundTag selfTag = tag.m_128469_("selfVows");
        for (String key : selfTag.m_128431_()) {
            // Keys are UUID strings written by the save method below. A malformed key makes
            // UUID.fromString throw, and the whole load fails.
            data.selfVows.put(UUID.fromString(key), selfTag.m_128461_(key));
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag propList = new ListTag();
        for (Proposal p : proposals.values()) propList.add(p.save());
        tag.m_128365_("proposals", propList);

        ListTag techList = new ListTag();
        for (TechniqueVow v : techniqueVows.values()) techList.add(v.save());
        tag.m_128365_("techniqueVows", techList);

        ListTag partyList = new ListTag();
        for (PartyVow v : partyVows.values()) partyList.add(v.save());
        tag.m_128365_("partyVows", partyList);

        CompoundTag selfTag = new CompoundTag();
        for (Map.Entry<UUID, String> e : selfVows.entrySet()) {
            // toString here pairs with UUID.fromString in load.
            selfTag.m_128359_(e.getKey().toString(), e.getValue());
        }
        tag.m_128365_("selfVows", selfTag);

        return tag;
    }

    /** Drops every proposal whose expiry tick has come, so it can't be answered and isn't saved. */
    public void removeExpiredProposals(long gameTime) {
        if (proposals.values().removeIf(p -> gameTime >= p.expiresAtTick)) m_77762_();
    }

    /** Finds the party vow a given player is part of, if any. */
    public Optional<PartyVow> findPartyVowFor(UUID player) {
        // If a player appears in more than one party vow, which one is returned depends on HashMap
        // iteration order.
        return partyVows.values().stream().filter(v -> v.playerA.equals(player) || v.playerB.equals(player)).findFirst();
    }

    /** The other participant of a party vow given one of them. */
    public UUID otherParty(PartyVow vow, UUID player) {
        // A player who is in neither slot still gets playerA back, so only pass a real
        // participant.
        return vow.playerA.equals(player) ? vow.playerB : vow.playerA;
    }
}
