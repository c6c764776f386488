// Stand-in for Sable's plot: a region of the level, far from the world's blocks, that holds one body's blocks.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

public class LevelPlot {
    /** Half the side of a plot's square region, in blocks. */
    public static final int HALF_SIZE = 512;
    private final BlockPos center;
    private final Set<BlockPos> blocks = ConcurrentHashMap.newKeySet();

    public LevelPlot(BlockPos center) {
        this.center = center;
    }

    public BlockPos getCenterBlock() {
        return center;
    }

    public boolean contains(BlockPos pos) {
        return Math.abs(pos.getX() - center.getX()) < HALF_SIZE && Math.abs(pos.getZ() - center.getZ()) < HALF_SIZE;
    }

    /** The positions of the body's blocks (every non-air block of the plot). */
    public Set<BlockPos> blocks() {
        return blocks;
    }

    /** The box around the body's blocks, or null when it has none. */
    public BoundingBox3ic getBoundingBox() {
        return BoundingBox3i.from(Set.copyOf(blocks));
    }
}
