// Stand-in for Minecraft's DamageSources: magic and generic damage, with no attacking entity.
package net.minecraft.world.damagesource;

public class DamageSources {
    public DamageSource m_269425_() {
        return new DamageSource(null);
    }

    public DamageSource m_269264_() {
        return new DamageSource(null);
    }
}
