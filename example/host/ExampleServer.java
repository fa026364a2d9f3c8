// The example: does the host's part by hand. It loads the mod as Forge does, runs a stand-in server on
// the world folder named as its argument, and reads lines from standard input:
//   join NAME X Y Z                 a player joins in the overworld at that place
//   NAME /COMMAND ...               NAME types that command (a line "/COMMAND ..." alone: the console)
//   tick N                          the server runs N ticks
//   hurt VICTIM ATTACKER|- AMOUNT   ATTACKER hits VICTIM ("-": damage with no attacker)
//   tp NAME X Y Z [overworld|the_nether]
//   effect NAME give|clear EFFECT [TICKS]   EFFECT: ability_disable, ability_damage_increase,
//                                           domain_expansion_own_domain
//   status NAME                     health, cursed energy, attributes and effects
// Every message a player gets is printed as "[NAME] text", with each click's command beside its text.
// At the end of input the server stops and saves into the world folder; the next start loads it.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import com.lanvafen.BindingVowsAddon;

import cursedfate.init.CursedfateModMobEffects;
import cursedfate.network.CursedfateModVariables;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ExampleServer {
    private static final Map<String, MobEffect> EFFECTS = Map.of(
        "ability_disable", CursedfateModMobEffects.ABILITY_DISABLE.get(),
        "ability_damage_increase", CursedfateModMobEffects.ABILITY_DAMAGE_INCREASE.get(),
        "domain_expansion_own_domain", CursedfateModMobEffects.DOMAIN_EXPANSION_OWN_DOMAIN.get());

    public static void main(String[] args) throws IOException {
        File world = new File(args.length > 0 ? args[0] : "world");
        new BindingVowsAddon();
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        MinecraftServer server = new MinecraftServer(world);
        Commands commands = new Commands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        System.out.println("Server started on " + world + " (game time " + server.m_129783_().m_46467_() + ")");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                run(server, commands, line.split("\\s+"), line);
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            for (ServerPlayer player : server.m_6846_().getPlayers()) print(player.m_7755_().getString(), player.messages);
            print("Server", server.messages);
        }
        server.save();
        System.out.println("Server stopped; saved to " + world);
    }

    private static void run(MinecraftServer server, Commands commands, String[] words, String line) {
        if (line.startsWith("/")) {
            commands.performPrefixedCommand(new CommandSourceStack(server, null), line);
            return;
        }
        switch (words[0]) {
            case "join" -> server.m_6846_().join(words[1], number(words[2]), number(words[3]), number(words[4]));
            case "tick" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) server.tick();
            }
            case "hurt" -> player(server, words[1]).m_6469_(
                new DamageSource(words[2].equals("-") ? null : player(server, words[2])), (float) number(words[3]));
            case "tp" -> player(server, words[1]).teleportTo(server.getLevel(words.length > 5 ? words[5] : "overworld"),
                number(words[2]), number(words[3]), number(words[4]));
            case "effect" -> {
                MobEffect effect = EFFECTS.get(words[3]);
                if (effect == null) throw new IllegalArgumentException("Unknown effect " + words[3] + "; one of " + EFFECTS.keySet());
                if (words[2].equals("give")) {
                    int ticks = words.length > 4 ? Integer.parseInt(words[4]) : 600;
                    player(server, words[1]).m_7292_(new MobEffectInstance(effect, ticks, 0, false, true, true));
                } else {
                    player(server, words[1]).removeEffect(effect);
                }
            }
            case "status" -> status(player(server, words[1]));
            default -> commands.performPrefixedCommand(new CommandSourceStack(server, player(server, words[0])),
                line.substring(words[0].length()).trim());
        }
    }

    private static void status(ServerPlayer player) {
        StringBuilder text = new StringBuilder(player.m_7755_().getString() + ": health " + player.m_21223_() + "/" + player.m_21233_());
        player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
            .ifPresent(variables -> text.append(", cursed energy ").append(variables.CursedEnegry));
        text.append(String.format(", attack damage %.4f, movement speed %.4f, armor toughness %.4f, effects:",
            player.m_21051_(Attributes.f_22281_).getValue(), player.m_21051_(Attributes.f_22279_).getValue(),
            player.m_21051_(Attributes.f_22285_).getValue()));
        for (MobEffectInstance effect : player.getActiveEffects()) {
            text.append(' ').append(effect.getEffect().id()).append(" ").append(effect.getAmplifier() + 1)
                .append(" (").append(effect.getDuration()).append(" ticks)");
        }
        System.out.println(text);
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.m_6846_().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name + " (join first)");
        return player;
    }

    private static double number(String word) {
        return Double.parseDouble(word);
    }

    private static void print(String name, java.util.List<Component> messages) {
        for (Component message : messages) System.out.println("[" + name + "] " + render(message).strip().replace("\n", "\n[" + name + "] "));
        messages.clear();
    }

    private static String render(Component component) {
        StringBuilder text = new StringBuilder(component.getContents());
        ClickEvent click = component.getStyle().clickEvent();
        if (click != null) text.append('(').append(click.value()).append(')');
        for (Component sibling : component.getSiblings()) text.append(render(sibling));
        return text.toString();
    }
}
