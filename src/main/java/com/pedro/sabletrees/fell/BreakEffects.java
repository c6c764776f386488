package com.pedro.sabletrees.fell;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A per-tick budget for block break effects. Within the budget blocks are destroyed normally,
 * with particles and sound; past it they only drop their items and turn to air.
 */
public final class BreakEffects {

    private BreakEffects() {
    }

    private static final int MAX_PER_TICK = 16;
    /**
     * One counter is shared by every level. It keeps counting past the budget until resetBudget.
     */
    private static final AtomicInteger USED = new AtomicInteger();

    /** Resets the budget at the tick boundary. */
    static void resetBudget() {
        USED.set(0);
    }

    /** Takes one slot of this tick's budget; false once it is spent. */
    static boolean consume() {
        return USED.incrementAndGet() <= MAX_PER_TICK;
    }

    public static void destroy(ServerLevel level, BlockPos pos) {
        // This shares its budget with consume. Every call takes a slot, whether or not the slot is
        // within the budget.
        if (USED.incrementAndGet() <= MAX_PER_TICK) {
            level.destroyBlock(pos, true);
            return;
        }
        // Over budget: drop the items and clear the block without break effects.
        BlockState state = level.getBlockState(pos);
        Block.dropResources(state, level, pos);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }
}
