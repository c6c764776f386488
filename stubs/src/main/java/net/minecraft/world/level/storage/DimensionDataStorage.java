// Stand-in for Minecraft's DimensionDataStorage: a level's saved data by name, kept as NBT when saved.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> saved.containsKey(n)
                ? factory.deserializer().apply(saved.get(n), registries)
                : factory.constructor().get());
    }

    /** Writes every dirty entry, as the game does when it saves the level. */
    public synchronized void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                saved.put(name, data.save(new CompoundTag(), registries));
                data.setDirty(false);
            }
        });
    }

    /** Forgets the loaded entries, so the next lookup reads what was saved. */
    public synchronized void unload() {
        cache.clear();
    }
}
