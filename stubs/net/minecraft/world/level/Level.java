// Stand-in for Minecraft's Level: game time and day time (both advance one a tick), its players and
// its damage sources.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSources;

public abstract class Level {
    public long gameTime;
    public long dayTime;
    private final DamageSources damageSources = new DamageSources();

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    public abstract List<ServerPlayer> m_6907_();
}
