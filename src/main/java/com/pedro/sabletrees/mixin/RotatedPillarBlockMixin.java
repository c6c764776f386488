/*
 * Gives rotated pillar blocks a Sable sub-level collision callback, but only those whose default
 * state carries the logs tag.
 */
package com.pedro.sabletrees.mixin;

import com.pedro.sabletrees.fell.LogCollisionCallback;

import dev.ryanhcode.sable.api.block.BlockWithSubLevelCollisionCallback;
import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Mixed in to every {@link RotatedPillarBlock}.
 */
@Mixin(RotatedPillarBlock.class)
public abstract class RotatedPillarBlockMixin implements BlockWithSubLevelCollisionCallback {

    @Override
    public BlockSubLevelCollisionCallback sable$getCallback() {
        // Casting through Object lets the mixin call Block methods on its target. Checking the
        // default state gives every state of a block the same answer, and non-log pillars get
        // null.
        return ((Block) (Object) this).defaultBlockState().is(BlockTags.LOGS) ? LogCollisionCallback.INSTANCE : null;
    }
}
