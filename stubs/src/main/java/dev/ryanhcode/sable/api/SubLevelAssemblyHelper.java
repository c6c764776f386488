// Stand-in for Sable's SubLevelAssemblyHelper: turns world blocks into a body.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class SubLevelAssemblyHelper {
    private SubLevelAssemblyHelper() {
    }

    /** Moves the blocks into a plot whose centre block stands for base; null when there is nothing to move. */
    public static ServerSubLevel assembleBlocks(ServerLevel level, BlockPos base, Set<BlockPos> blocks, BoundingBox3i bounds) {
        if (blocks.isEmpty() || bounds == null) return null;
        return SubLevelContainer.getContainer(level).assemble(base, blocks, null);
    }
}
