// Stand-in for Minecraft's ClickEvent: RUN_COMMAND runs its command as the player who clicks.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action { RUN_COMMAND }
}
