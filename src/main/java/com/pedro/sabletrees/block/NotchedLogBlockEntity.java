package com.pedro.sabletrees.block;

import com.pedro.sabletrees.ModContent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity of the notched log: the original log it replaced, and the stump's rot counter.
 */
public class NotchedLogBlockEntity extends OriginalBlockEntity {
    /** Random-tick steps the stump has rotted (or grown back) so far. */
    private int rot;

    public NotchedLogBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.NOTCHED_LOG_ENTITY.get(), pos, state);
    }

    /** Raises the rot counter by one and returns the new value. */
    int advanceRot() {
        rot++;
        setChanged();
        return rot;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("rot", rot);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        rot = tag.getInt("rot");
    }
}
