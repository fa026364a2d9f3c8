// Stand-in for Minecraft's chat Style: a colour and a click event.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, null);

    public Style m_131140_(ChatFormatting color) {
        return new Style(color, clickEvent);
    }

    public Style m_131142_(ClickEvent clickEvent) {
        return new Style(color, clickEvent);
    }
}
