package com.pedro.sabletrees.fell;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Makes the leaves of fallen tree bodies decay: every check, each leaf on a tree body is removed
 * with a small chance, dropping its drops at its world position. Once a body has no leaves left
 * it is marked leafless and no longer scanned.
 */
public final class LeafDecay {

    private static final String LEAFLESS_TAG = "sabletrees_leafless";
    /** Ticks between decay passes. */
    private static final int CHECK_INTERVAL = FellRules.LEAF_DECAY_INTERVAL;

    private LeafDecay() {}

    static void tick(final ServerLevel level) {
        final double seconds = FellRules.leafDecaySeconds;
        // Zero or a negative setting turns decay off. Passes run only on game ticks divisible by
        // 20.
        if (seconds <= 0 || level.getGameTime() % CHECK_INTERVAL != 0) return;

        final ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) return;

        // Per-pass chance, so a leaf lasts about 'seconds' on average.
        final double chance = CHECK_INTERVAL / (seconds * 20.0);

        // With leafDecaySeconds 60 the chance is 20 / 1200 = 1/60 per pass, one pass a second, so
        // a leaf lasts about 60 seconds. Below one second the chance exceeds 1 and every leaf goes
        // on the first pass.
        for (final ServerSubLevel subLevel : container.getAllSubLevels()) {
            if (subLevel.isRemoved()) continue;
            final CompoundTag data = subLevel.getUserDataTag();
            // Only bodies tagged as trees and not yet tagged leafless are scanned.
            if (data == null || !data.getBoolean(FallTracker.TREE_TAG) || data.getBoolean(LEAFLESS_TAG)) continue;

            if (!decay(level, subLevel, chance)) {
                // No leaf blocks left: record that so we also stop paying this per-block scan.
                data.putBoolean(LEAFLESS_TAG, true);
                // The changed tag is stored back on the sub-level.
                subLevel.setUserDataTag(data);
            }
        }
    }

    /**
     * Removes each leaf of the body with probability {@code chance}.
     * @return {@code true} if the body had any leaves (keep watching), {@code false} if it is leafless.
     */
    private static boolean decay(final ServerLevel level, final ServerSubLevel subLevel, final double chance) {

        final var bounds = subLevel.getPlot().getBoundingBox();
        // A missing or empty box counts as leafless, so the body is tagged and never scanned
        // again.
        if (bounds == null || bounds.volume() <= 0) return false;
        boolean any = false;
        int removed = 0;
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
            for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                    final BlockState state = level.getBlockState(pos.set(x, y, z));
                    if (!TreeScanner.isLeaf(state)) continue;
                    // Surviving leaves count too. A body is tagged leafless only on the first pass
                    // that finds no leaf at all, one pass after its last leaf goes.
                    any = true;
                    if (level.random.nextDouble() >= chance) continue;

                    // World position of the leaf, where its drops land.
                    final Vec3 worldAt = Sable.HELPER.projectOutOfSubLevel(level, Vec3.atCenterOf(pos));
                    final BlockPos worldPos = BlockPos.containing(worldAt);

                    final List<ItemStack> drops = Block.getDrops(state, level, worldPos, null);

                    // Flags 18 send the change to clients without neighbour shape updates. Shapes
                    // are refreshed once after the scan instead.
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 18);
                    removed++;
                    // Break particles and sound only play when BreakEffects allows it; drops
                    // always spawn.
                    if (BreakEffects.consume()) level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, worldPos, Block.getId(state));
                    for (final ItemStack drop : drops) Block.popResource(level, worldPos, drop);
                }
            }
        }
        // Shapes are refreshed only when at least one leaf was removed in this pass.
        if (removed > 0) LeafShedder.refreshShapes(level, bounds);
        return any;
    }
}
