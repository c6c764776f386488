// Stand-in for Sable's SubLevelHeatMapManager: who is told before a body splits.
package dev.ryanhcode.sable.sublevel.plot.heat;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class SubLevelHeatMapManager {
    private static final List<SplitListener> LISTENERS = new CopyOnWriteArrayList<>();

    private SubLevelHeatMapManager() {
    }

    @FunctionalInterface
    public interface SplitListener {
        void onSplit(Level level, BoundingBox3ic bounds, Collection<BlockPos> blocks);
    }

    public static void addSplitListener(SplitListener listener) {
        LISTENERS.add(listener);
    }

    /** Tells every listener that these plot blocks are about to be split off their body. */
    public static void notifySplit(Level level, BoundingBox3ic bounds, Collection<BlockPos> blocks) {
        for (SplitListener listener : LISTENERS) listener.onSplit(level, bounds, blocks);
    }
}
