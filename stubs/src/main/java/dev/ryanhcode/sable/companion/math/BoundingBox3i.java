// Stand-in for Sable's BoundingBox3i.
package dev.ryanhcode.sable.companion.math;

import java.util.Collection;

import net.minecraft.core.BlockPos;

public record BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) implements BoundingBox3ic {
    /** The box around the blocks, or null when there are none. */
    public static BoundingBox3i from(Collection<BlockPos> blocks) {
        if (blocks.isEmpty()) return null;
        int x1 = Integer.MAX_VALUE, y1 = Integer.MAX_VALUE, z1 = Integer.MAX_VALUE;
        int x2 = Integer.MIN_VALUE, y2 = Integer.MIN_VALUE, z2 = Integer.MIN_VALUE;
        for (BlockPos p : blocks) {
            x1 = Math.min(x1, p.getX());
            y1 = Math.min(y1, p.getY());
            z1 = Math.min(z1, p.getZ());
            x2 = Math.max(x2, p.getX());
            y2 = Math.max(y2, p.getY());
            z2 = Math.max(z2, p.getZ());
        }
        return new BoundingBox3i(x1, y1, z1, x2, y2, z2);
    }
}
