package com.lanvafen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.lanvafen.data.VowData;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

/** The stand-in host as the example joins it: the mod built once, as Forge does, and a server per test. */
final class Host {
    static {
        new BindingVowsAddon();
    }

    final MinecraftServer server;
    final Commands commands = new Commands();

    Host(File world) {
        server = new MinecraftServer(world);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    ServerPlayer join(String name, double x) {
        return server.m_6846_().join(name, x, 64, 0);
    }

    int type(ServerPlayer player, String line) {
        return commands.performPrefixedCommand(new CommandSourceStack(server, player), line);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    VowData data() {
        return VowData.get(server.m_129783_());
    }

    /** Proposes a party vow from a to b and has b click Accept. */
    void seal(ServerPlayer a, ServerPlayer b, String restrictionAndBacklash) {
        type(a, "/makevow party " + b.m_7755_().getString() + " " + restrictionAndBacklash);
        type(b, clicks(b.messages.get(b.messages.size() - 1)).get(0));
    }

    static String said(ServerPlayer player) {
        return player.messages.stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    static List<String> clicks(Component message) {
        List<String> commands = new ArrayList<>();
        if (message.getStyle().clickEvent() != null) commands.add(message.getStyle().clickEvent().value());
        for (Component sibling : message.getSiblings()) commands.addAll(clicks(sibling));
        return commands;
    }

    static void hit(ServerPlayer victim, ServerPlayer attacker, float amount) {
        victim.m_6469_(new DamageSource(attacker), amount);
    }

    static double attackDamage(ServerPlayer player) {
        return player.m_21051_(Attributes.f_22281_).getValue();
    }

    static double cursedEnergy(ServerPlayer player) {
        double[] energy = {Double.NaN};
        player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> energy[0] = v.CursedEnegry);
        return energy[0];
    }
}
