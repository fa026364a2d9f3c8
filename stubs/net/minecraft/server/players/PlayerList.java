// Stand-in for Minecraft's PlayerList: the online players. A joining player's UUID comes from its
// name, as on an offline-mode server, so the same name is the same player after a restart.
package net.minecraft.server.players;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public ServerPlayer join(String name, double x, double y, double z) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server.m_129783_(), id, name);
        player.teleportTo(server.m_129783_(), x, y, z);
        players.add(player);
        return player;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer m_11259_(UUID id) {
        return players.stream().filter(player -> player.m_20148_().equals(id)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.m_7755_().getString().equals(name)).findFirst().orElse(null);
    }
}
