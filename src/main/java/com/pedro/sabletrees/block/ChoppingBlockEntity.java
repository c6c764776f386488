/*
 * Block entity for the chopping block that holds at most one log item stack, along with the
 * original state kept by its parent class, and persists the log under the "log" tag key. Every
 * change goes through setLog, which marks the entity for saving and syncs it.
 */
package com.pedro.sabletrees.block;

import com.pedro.sabletrees.ModContent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Guarda o stack de um log item em cima do bloco de corte.
 */
public class ChoppingBlockEntity extends OriginalBlockEntity {
    private ItemStack log = ItemStack.EMPTY;

    public ChoppingBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.CHOPPING_BLOCK_ENTITY.get(), pos, state);
    }

    public ItemStack getLog() {
        return log;
    }

    /**
     * The stack is stored as given, not copied, so callers pass their own copy or EMPTY.
     */
    public void setLog(ItemStack log) {
        this.log = log;
        setChanged();
        sync();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!log.isEmpty()) {
            tag.put("log", log.save(registries));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        log = tag.contains("log")
                ? ItemStack.parseOptional(registries, tag.getCompound("log"))
                : ItemStack.EMPTY;
        super.loadAdditional(tag, registries);
    }
}
