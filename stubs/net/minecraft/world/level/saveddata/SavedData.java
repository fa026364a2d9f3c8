// Stand-in for Minecraft's SavedData: world data that is written to its file when it is dirty.
package net.minecraft.world.level.saveddata;

import java.io.File;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag tag);

    public void m_77762_() {
        dirty = true;
    }

    public void save(File file) {
        if (!dirty) return;
        NbtIo.write(m_7176_(new CompoundTag()), file);
        dirty = false;
    }
}
