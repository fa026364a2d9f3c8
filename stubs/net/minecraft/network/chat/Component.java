// Stand-in for Minecraft's chat Component: text with a style and sibling components after it.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    /** This component's own text, without its siblings. */
    String getContents();

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of this component and its siblings. */
    default String getString() {
        StringBuilder text = new StringBuilder(getContents());
        for (Component sibling : getSiblings()) text.append(sibling.getString());
        return text.toString();
    }
}
