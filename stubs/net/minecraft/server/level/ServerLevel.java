// Stand-in for Minecraft's ServerLevel: one dimension of the server, with its own data storage.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final String name;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, String name, DimensionDataStorage dataStorage) {
        this.server = server;
        this.name = name;
        this.dataStorage = dataStorage;
    }

    public String name() {
        return name;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        // Builds a fresh unmodifiable list each call; Minecraft returns the level's own live
        // player list.
        return server.m_6846_().getPlayers().stream().filter(player -> player.m_9236_() == this).toList();
    }
}
