// Stand-in for the game server: an overworld and the_nether, a player list and a tick count. Each tick
// posts ServerTickEvent START, advances time and effects, then posts END. save() writes the world
// data and the game and day time into the world folder, from which a new server on it starts.
package net.minecraft.server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final File levelFile;
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList(this);
    private int tickCount;
    /** What the server console is told. */
    public final List<Component> messages = new ArrayList<>();

    public MinecraftServer(File worldFolder) {
        levelFile = new File(worldFolder, "level.dat");
        CompoundTag time = levelFile.exists() ? NbtIo.read(levelFile) : new CompoundTag();
        for (String name : new String[] {"overworld", "the_nether"}) {
            ServerLevel level = new ServerLevel(this, name, new DimensionDataStorage(new File(worldFolder, name + "/data")));
            level.gameTime = time.m_128454_("gameTime");
            level.dayTime = time.m_128454_("dayTime");
            levels.add(level);
        }
        ServerLifecycleHooks.handleServerAboutToStart(this);
    }

    public ServerLevel m_129783_() {
        return levels.get(0);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels;
    }

    public ServerLevel getLevel(String name) {
        return levels.stream().filter(level -> level.name().equals(name)).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("No level " + name));
    }

    public int m_129921_() {
        return tickCount;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        tickCount++;
        for (ServerLevel level : levels) {
            level.gameTime++;
            level.dayTime++;
        }
        playerList.getPlayers().forEach(LivingEntity::tickEffects);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    public void save() {
        CompoundTag time = new CompoundTag();
        time.m_128356_("gameTime", m_129783_().gameTime);
        time.m_128356_("dayTime", m_129783_().dayTime);
        NbtIo.write(time, levelFile);
        levels.forEach(level -> level.m_8895_().save());
    }
}
