// Stand-in for Minecraft's Attributes: attack damage, movement speed and armor toughness, with a
// player's base values.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute f_22281_ = new Attribute("attack_damage", 1.0);
    public static final Attribute f_22279_ = new Attribute("movement_speed", 0.1);
    public static final Attribute f_22285_ = new Attribute("armor_toughness", 0.0);
}
