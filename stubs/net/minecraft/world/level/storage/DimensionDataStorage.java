// Stand-in for Minecraft's DimensionDataStorage: one SavedData instance per name, loaded from
// <folder>/<name>.dat where that file exists, else created; save() writes back the dirty ones.
package net.minecraft.world.level.storage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final File folder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(File folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, key -> {
            File file = file(key);
            return file.exists() ? load.apply(NbtIo.read(file)) : create.get();
        });
    }

    public void save() {
        cache.forEach((name, data) -> data.save(file(name)));
    }

    private File file(String name) {
        return new File(folder, name + ".dat");
    }
}
