/*
 * Shared base for the hosted tests. A static block builds the add-on once, when the class is first
 * initialised. Before each test, start() opens a server on a fresh temporary world folder,
 * registers the commands through the Forge bus, and joins A at x 0 and B at x 5. Subclasses act
 * through type, tick, hit and seal, and read results back through said, clicks, data, attackDamage
 * and cursedEnergy. A player's messages keep piling up until a test clears them.
 */
package com.lanvafen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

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

/** The stand-in host as the example joins it: the mod built once, as Forge does, and a server per test with A and B on it. */
abstract class HostedTest {
    static {
        // Runs once per JVM, before any test, so every server started later shares whatever this
        // constructor set up.
        new BindingVowsAddon();
    }

    /**
     * JUnit gives each test an empty folder, so saved vow data cannot carry over between tests;
     * startServer reopens the same folder to act as a restart.
     */
    @TempDir
    File world;
    MinecraftServer server;
    Commands commands;
    ServerPlayer a, b;

    @BeforeEach
    void start() {
        startServer();
        a = join("A", 0);
        b = join("B", 5);
    }

    /** A new server on the world folder, as after a restart. */
    void startServer() {
        server = new MinecraftServer(world);
        commands = new Commands();
        // Without this post the dispatcher has no command trees, and every type call returns 0
        // with an "Unknown or incomplete command" message.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    ServerPlayer join(String name, double x) {
        return server.m_6846_().join(name, x, 64, 0);
    }

    int type(ServerPlayer player, String line) {
        // Returns the command's result, or 0 when the line does not parse; the error then goes to
        // the player's messages, or to server.messages when player is null.
        return commands.performPrefixedCommand(new CommandSourceStack(server, player), line);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    VowData data() {
        return VowData.get(server.m_129783_());
    }

    /** Proposes a party vow and has the target click Accept. */
    void seal(ServerPlayer proposer, ServerPlayer target, String restrictionAndBacklash) {
        type(proposer, "/makevow party " + target.m_7755_().getString() + " " + restrictionAndBacklash);
        // Runs the first click of the target's newest message, which is the Accept button, so
        // nothing may reach the target between the proposal and this line.
        type(target, clicks(target.messages.get(target.messages.size() - 1)).get(0));
    }

    static String said(ServerPlayer player) {
        return player.messages.stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    static List<String> clicks(Component message) {
        List<String> commands = new ArrayList<>();
        if (message.getStyle().clickEvent() != null) commands.add(message.getStyle().clickEvent().value());
        // Goes depth first, a component's own click before its siblings', so the list order is the
        // order of the buttons in the text.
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
        // NaN is kept when the player has no PLAYER_VARIABLES_CAPABILITY, so an assertion cannot
        // pass on a default 0.
        double[] energy = {Double.NaN};
        player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> energy[0] = v.CursedEnegry);
        return energy[0];
    }
}
