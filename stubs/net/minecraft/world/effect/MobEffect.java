// Stand-in for Minecraft's MobEffect: a kind of effect, by id.
package net.minecraft.world.effect;

public record MobEffect(String id) {
}
