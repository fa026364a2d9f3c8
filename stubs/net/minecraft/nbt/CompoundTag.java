// Stand-in for Minecraft's CompoundTag: named values (UUID, string, long, boolean, nested tags).
// A missing key, or one holding another kind of value, reads as "", 0, false or an empty tag.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new HashMap<>();

    private <V> V get(String key, Class<V> type, V missing) {
        Object value = values.get(key);
        return type.isInstance(value) ? type.cast(value) : missing;
    }

    public void m_128362_(String key, UUID value) {
        values.put(key, value);
    }

    public UUID m_128342_(String key) {
        return get(key, UUID.class, null);
    }

    public boolean m_128403_(String key) {
        return values.get(key) instanceof UUID;
    }

    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    public String m_128461_(String key) {
        return get(key, String.class, "");
    }

    public void m_128356_(String key, long value) {
        values.put(key, value);
    }

    public long m_128454_(String key) {
        return get(key, Long.class, 0L);
    }

    public void m_128379_(String key, boolean value) {
        values.put(key, value);
    }

    public boolean m_128471_(String key) {
        return get(key, Boolean.class, false);
    }

    public void m_128365_(String key, Tag tag) {
        values.put(key, tag);
    }

    /** Only lists of compound tags (type 10) are kept here. */
    public ListTag m_128437_(String key, int type) {
        return get(key, ListTag.class, new ListTag());
    }

    public CompoundTag m_128469_(String key) {
        return get(key, CompoundTag.class, new CompoundTag());
    }

    public Set<String> m_128431_() {
        return values.keySet();
    }

    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }
}
