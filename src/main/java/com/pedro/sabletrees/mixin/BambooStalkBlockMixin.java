/*
 * Makes every bamboo stalk block implement Sable's sub-level collision callback interface, so the
 * lookup for its callback yields the shared TreeBreakableCallback instance.
 */
package com.pedro.sabletrees.mixin;

import com.pedro.sabletrees.fell.TreeBreakableCallback;

import dev.ryanhcode.sable.api.block.BlockWithSubLevelCollisionCallback;
import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;

import net.minecraft.world.level.block.BambooStalkBlock;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Mixed in to every {@link BambooStalkBlock}.
 */
@Mixin(BambooStalkBlock.class)
public abstract class BambooStalkBlockMixin implements BlockWithSubLevelCollisionCallback {

    @Override
    public BlockSubLevelCollisionCallback sable$getCallback() {
        // The same singleton is returned for every bamboo block and state.
        return TreeBreakableCallback.INSTANCE;
    }

}
