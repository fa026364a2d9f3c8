// Stand-in for Brigadier's CommandSyntaxException: a typed line that does not parse, or an argument
// that fails; its message is shown to the source that typed it.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
