package com.pedro.sabletrees.fell;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The logs players placed in one level. They are never part of a tree. Kept in the level's saved
 * data; the set is concurrent, so the physics thread may read it.
 */
public final class PlacedLogs extends SavedData {
    private static final String NAME = "sabletrees_placed_logs";
    private static final SavedData.Factory<PlacedLogs> FACTORY =
            new SavedData.Factory<>(PlacedLogs::new, PlacedLogs::load, null);

    /** Packed block positions. */
    private final Set<Long> positions = ConcurrentHashMap.newKeySet();

    private PlacedLogs() {
    }

    /** The record of this level, created on first use. */
    public static PlacedLogs get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    private static PlacedLogs load(CompoundTag tag, HolderLookup.Provider registries) {
        PlacedLogs logs = new PlacedLogs();
        for (long packed : tag.getLongArray("positions")) {
            logs.positions.add(packed);
        }
        return logs;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLongArray("positions", positions.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }

    public void mark(BlockPos pos) {
        if (positions.add(pos.asLong())) setDirty();
    }

    public void unmark(BlockPos pos) {
        if (positions.remove(pos.asLong())) setDirty();
    }

    public boolean contains(BlockPos pos) {
        return positions.contains(pos.asLong());
    }
}
