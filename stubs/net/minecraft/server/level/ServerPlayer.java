// Stand-in for Minecraft's ServerPlayer: keeps the messages it is sent, and carries every capability
// the host attaches to players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class ServerPlayer extends LivingEntity {
    private final Map<Capability<?>, Object> capabilities = new HashMap<>();
    /** The messages this player was sent, oldest first. */
    public final List<Component> messages = new ArrayList<>();

    public ServerPlayer(ServerLevel level, UUID id, String name) {
        super(level, id, name);
    }

    public void m_213846_(Component message) {
        messages.add(message);
    }

    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        return LazyOptional.of((T) capabilities.computeIfAbsent(capability, Capability::attach));
    }
}
