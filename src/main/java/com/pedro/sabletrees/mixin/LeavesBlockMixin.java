/*
 * Makes every leaves block implement Sable's sub-level collision callback interface, so the lookup
 * for its callback yields the shared LeafCollisionCallback instance.
 */
package com.pedro.sabletrees.mixin;

import com.pedro.sabletrees.fell.LeafCollisionCallback;

import dev.ryanhcode.sable.api.block.BlockWithSubLevelCollisionCallback;
import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;

import net.minecraft.world.level.block.LeavesBlock;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Mixed in to every {@link LeavesBlock}.
 */
@Mixin(LeavesBlock.class)
public abstract class LeavesBlockMixin implements BlockWithSubLevelCollisionCallback {

    @Override
    public BlockSubLevelCollisionCallback sable$getCallback() {
        // All leaves blocks share this one instance, whatever their type or state.
        return LeafCollisionCallback.INSTANCE;
    }

}
