// Stand-in for Minecraft's AttributeInstance: a base value and modifiers by UUID. The value is
// (base + additions) x (1 + MULTIPLY_BASE amounts) x each (1 + MULTIPLY_TOTAL amount).
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(double base) {
        this.base = base;
    }

    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("A modifier with id " + modifier.id() + " is on this attribute already");
        }
    }

    public void m_22120_(UUID id) {
        modifiers.remove(id);
    }

    public double getValue() {
        double added = base, multiplyBase = 1, multiplyTotal = 1;
        for (AttributeModifier modifier : modifiers.values()) {
            switch (modifier.operation()) {
                case ADDITION -> added += modifier.amount();
                case MULTIPLY_BASE -> multiplyBase += modifier.amount();
                case MULTIPLY_TOTAL -> multiplyTotal *= 1 + modifier.amount();
            }
        }
        // Not clamped, unlike Minecraft, which keeps the value within the attribute's minimum and
        // maximum.
        return added * multiplyBase * multiplyTotal;
    }
}
