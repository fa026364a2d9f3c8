// Stand-in for a Forge Capability: a key to data attached to an entity. The host attaches a fresh
// instance from the given factory to every player, as the mod that owns the capability does.
package net.minecraftforge.common.capabilities;

import java.util.function.Supplier;

public class Capability<T> {
    private final Supplier<T> factory;

    public Capability(Supplier<T> factory) {
        this.factory = factory;
    }

    public T attach() {
        return factory.get();
    }
}
