// Stand-in for Minecraft's Attribute: an id and the base value a player has.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String id, double defaultValue) {
}
