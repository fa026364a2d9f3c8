// Stand-in for Minecraft's LivingEntity: 20 health, attributes and effects. Hurting it posts
// LivingHurtEvent; unless that is cancelled, health drops by the event's amount (not below 0).
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LivingEntity extends Entity {
    private float health = 20f;
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();

    public LivingEntity(ServerLevel level, UUID id, String name) {
        super(level, id, name);
    }

    public boolean m_6469_(DamageSource source, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        // Health drops by the event's amount with no armor, invulnerability ticks or death, unlike
        // Minecraft's hurt.
        health = Math.max(0f, health - event.getAmount());
        return true;
    }

    public float m_21223_() {
        return health;
    }

    public float m_21233_() {
        // Fixed at 20, where Minecraft reads the max health attribute.
        return 20f;
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, key -> new AttributeInstance(key.defaultValue()));
    }

    public boolean m_7292_(MobEffectInstance effect) {
        // Replaces any existing effect outright.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public void removeEffect(MobEffect effect) {
        effects.remove(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    public void tickEffects() {
        effects.values().removeIf(effect -> !effect.tick());
    }
}
