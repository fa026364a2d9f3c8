// Stand-in for Minecraft's Entity: a UUID, a name, and a place in a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Holds level, UUID, name and position in plain fields; unlike Minecraft's Entity, only teleportTo
 * moves it, with no physics or rotation.
 */
public class Entity {
    private final UUID id;
    private final String name;
    private ServerLevel level;
    private double x, y, z;

    public Entity(ServerLevel level, UUID id, String name) {
        this.level = level;
        this.id = id;
        this.name = name;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Level m_9236_() {
        return level;
    }

    public UUID m_20148_() {
        return id;
    }

    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    public MinecraftServer m_20194_() {
        return level.m_7654_();
    }

    public float m_20270_(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
