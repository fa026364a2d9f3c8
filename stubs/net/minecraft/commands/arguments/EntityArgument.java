// Stand-in for Minecraft's EntityArgument: a player argument, typed as an online player's name.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        ServerPlayer player = context.getSource().getServer().m_6846_().getPlayerByName(playerName);
        if (player == null) throw new CommandSyntaxException("No player named " + playerName + " is online");
        return player;
    }

    @Override
    public String parse(String word) {
        // Takes the word as the name; Minecraft's player argument also parses selectors such as
        // @p.
        return word;
    }
}
