package com.pedro.sabletrees.block;

import com.pedro.sabletrees.ModContent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity of the rotten log, keeping the original block state it replaced.
 */
public class RottenBlockEntity extends OriginalBlockEntity {
    /**
     * This binds to the registered rotten-log entity type; the superclass keeps the original
     * state.
     */
    public RottenBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.ROTTEN_ENTITY.get(), pos, state);
    }
}
