// Stand-in for Minecraft's CommandSourceStack: who typed a command, a player or the server console
// (then m_230896_ is null); a failure is sent to it.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer m_230896_() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void m_81352_(Component message) {
        if (player != null) player.m_213846_(message);
        else server.messages.add(message);
    }
}
