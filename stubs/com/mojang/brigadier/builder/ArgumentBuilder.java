// Stand-in for Brigadier's literal and argument builders, which here are the command tree's nodes too:
// a literal (no type) matches its own name, an argument parses one word with its type.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArgumentBuilder<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final List<ArgumentBuilder<S>> children = new ArrayList<>();
    private Command<S> command;

    public ArgumentBuilder(String name, ArgumentType<?> type) {
        this.name = name;
        this.type = type;
    }

    /** Literals go before arguments, so a literal that matches a word is taken first. */
    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
        children.add(child.type == null ? 0 : children.size(), child);
        return this;
    }

    public ArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    /** The command of the node that words[i..] end on below this node, or null; parsed values go into arguments. */
    public Command<S> find(String[] words, int i, Map<String, Object> arguments) throws CommandSyntaxException {
        if (i == words.length) return command;
        CommandSyntaxException failure = null;
        for (ArgumentBuilder<S> child : children) {
            if (child.type == null) {
                if (child.name.equals(words[i])) return child.find(words, i + 1, arguments);
                continue;
            }
            try {
                arguments.put(child.name, child.type.parse(words[i]));
                Command<S> found = child.find(words, i + 1, arguments);
                if (found != null) return found;
            } catch (CommandSyntaxException e) {
                failure = e;
            }
            arguments.remove(child.name);
        }
        if (failure != null) throw failure;
        return null;
    }
}
