package com.pedro.sabletrees.fell;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * What a falling tree loses: the attachments hanging off it when it is cut, and its canopy when
 * it lands.
 */
final class LeafShedder {

    private LeafShedder() {}

    /** Breaks the vines, cocoa and other attachments at these world positions, with their drops. */
    static void breakAttachments(final ServerLevel level, final Set<BlockPos> attachments) {
        for (final BlockPos pos : attachments) {
            BreakEffects.destroy(level, pos);
        }
    }

    /** Velocity of a point of a body: linear + angular x (point - com). The arguments are left untouched. */
    static Vector3d pointVelocity(final Vector3dc linear, final Vector3dc angular, final Vector3dc com,
            final Vector3dc point) {
        return new Vector3d(angular).cross(new Vector3d(point).sub(com)).add(linear);
    }

    /**
     * Removes every leaf of a landed body. Each leaf's drops fly off from its world position with
     * the velocity that point had before the impact.
     */
    static void shed(final ServerLevel level, final ServerSubLevel subLevel, final Vector3d linear,
            final Vector3d angular) {
        final BoundingBox3ic bounds = subLevel.getPlot().getBoundingBox();
        if (bounds == null || bounds.volume() <= 0) return;
        final Pose3d pose = subLevel.logicalPose();
        int removed = 0;
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
            for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                    final BlockState state = level.getBlockState(pos.set(x, y, z));
                    if (!TreeScanner.isLeaf(state)) continue;
                    final Vector3d world = pose.transformPosition(new Vector3d(x + 0.5, y + 0.5, z + 0.5));
                    final BlockPos worldPos = BlockPos.containing(world.x, world.y, world.z);
                    final List<ItemStack> drops = Block.getDrops(state, level, worldPos, null);
                    // Flags 18: no neighbour shape updates until the whole canopy is gone.
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 18);
                    removed++;
                    if (BreakEffects.consume()) level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, worldPos, Block.getId(state));
                    // Blocks per second to blocks per tick.
                    final Vector3d v = pointVelocity(linear, angular, pose.position(), world).div(20.0);
                    for (final ItemStack drop : drops) {
                        final ItemEntity item = new ItemEntity(level, world.x, world.y, world.z, drop);
                        item.setDeltaMovement(new Vec3(v.x, v.y, v.z));
                        item.setDefaultPickUpDelay();
                        level.addFreshEntity(item);
                    }
                }
            }
        }
        if (removed > 0) refreshShapes(level, bounds);
    }

    /** Updates each block of the plot box against its neighbours, once, after removals with flag 18. */
    static void refreshShapes(final ServerLevel level, final BoundingBox3ic bounds) {
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
            for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                    final BlockState state = level.getBlockState(pos.set(x, y, z));
                    if (state.isAir()) continue;
                    final BlockPos at = pos.immutable();
                    BlockState updated = state;
                    for (final Direction d : Direction.values()) {
                        final BlockPos n = at.relative(d);
                        updated = updated.updateShape(d, level.getBlockState(n), level, at, n);
                    }
                    if (updated != state) level.setBlock(at, updated, Block.UPDATE_CLIENTS);
                }
            }
        }
    }
}
