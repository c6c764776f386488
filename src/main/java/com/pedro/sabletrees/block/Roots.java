package com.pedro.sabletrees.block;

import com.pedro.sabletrees.fell.TreeScanner;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Roots of natural tree trunks: which logs count as rooted, the roots model variant, and digging
 * roots out with a shovel.
 */
public final class Roots {
    /**
     * This sets the range of VARIANT (0..3). Changing it changes the state count of every block
     * that uses the property.
     */
    public static final int VARIANTS = 4;

    private Roots() {
    }

    public static final IntegerProperty VARIANT = IntegerProperty.create("roots", 0, VARIANTS - 1);

    /** A stable pseudo-random roots variant derived from the position. */
    public static int variant(BlockPos pos) {
        // The same position always yields the same variant. The multiply spreads the packed
        // coordinates, and the top two bits are taken: only the top bits depend on every coordinate.
        long h = pos.asLong();
        h *= 0x9E3779B97F4A7C15L;
        // floorMod keeps the result in 0..3 even when the int is negative.
        return Math.floorMod((int) (h >>> 62), VARIANTS);
    }

    /**
     * Sound, particles and shovel wear for digging out roots; does nothing on the client.
     */
    static void dig(Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack shovel) {
        if (level.isClientSide) {
            return;
        }
        level.playSound(null, pos, SoundEvents.ROOTED_DIRT_BREAK, SoundSource.BLOCKS, 1.0f, 0.9f);
        level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(Blocks.ROOTED_DIRT.defaultBlockState()));
        shovel.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
    }

    public static boolean isRootableLog(Block block) {
        // Pillar blocks named as logs or stems, excluding stripped variants.
        if (!(block instanceof RotatedPillarBlock)) {
            return false;
        }
        // This matches on the registry path alone, whatever the namespace.
        String path = BuiltInRegistries.BLOCK.getKey(block).getPath();
        return !path.startsWith("stripped_") && (path.endsWith("_log") || path.endsWith("_stem"));
    }

    /**
     * True when an upright rootable log stands on dirt or nylium, has the same log above it, and
     * belongs to a trunk that reaches natural foliage.
     */
    public static boolean hasRoots(BlockGetter level, BlockPos pos, BlockState state) {
        // Logs without an AXIS property pass the upright test.
        if (!isRootableLog(state.getBlock())
                || state.hasProperty(RotatedPillarBlock.AXIS) && state.getValue(RotatedPillarBlock.AXIS) != Direction.Axis.Y) {
            return false;
        }
        BlockState below = level.getBlockState(pos.below());
        // The cheap neighbour checks run first, so the canopy search runs only for plausible trunk
        // bases.
        return (below.is(BlockTags.DIRT) || below.is(BlockTags.NYLIUM))
                && level.getBlockState(pos.above()).is(state.getBlock())   // a real trunk
                && hasNaturalCanopy(level, pos, state.getBlock());
    }

    private static final int MAX_TRUNK = 64;

    /** Walks the connected logs from the base (up to {@link #MAX_TRUNK}) looking for natural foliage next to them. */
    private static boolean hasNaturalCanopy(BlockGetter level, BlockPos base, Block log) {
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        seen.add(base);
        queue.add(base);
        // The search stops once more than 64 logs are seen. A single pop can add up to 18, so seen
        // may overshoot slightly.
        while (!queue.isEmpty() && seen.size() <= MAX_TRUNK) {
            BlockPos p = queue.poll();
            for (Direction d : Direction.values()) {
                BlockState n = level.getBlockState(p.relative(d));
                if (isNaturalCanopy(n)) {
                    return true;
                }
            }
            for (int dx = -1; dx <= 1; dx++) {
                // dy runs only over 0 and 1, so the search never moves downward.
                for (int dy = 0; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos q = p.offset(dx, dy, dz);
                        // The search stays within 12 blocks of the base horizontally; vertical
                        // reach is bounded only by MAX_TRUNK.
                        if (Math.abs(q.getX() - base.getX()) > 12
                                || Math.abs(q.getZ() - base.getZ()) > 12 || seen.contains(q)) {
                            continue;
                        }
                        if (level.getBlockState(q).is(log)) {
                            seen.add(q);
                            queue.add(q);
                        }
                    }
                }
            }
        }
        return false;
    }

    /** Non-persistent leaves, wart blocks or other tree foliage. */
    private static boolean isNaturalCanopy(BlockState state) {
        if (state.getBlock() instanceof LeavesBlock) {
            // Leaves without a PERSISTENT property count as natural.
            return !state.hasProperty(LeavesBlock.PERSISTENT) || !state.getValue(LeavesBlock.PERSISTENT);
        }
        return state.is(BlockTags.WART_BLOCKS) || state.is(TreeScanner.TREE_FOLIAGE);
    }

}
