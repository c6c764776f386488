package com.pedro.sabletrees.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block entity that keeps the original block state its block replaced, so drops, pick-block and
 * restoring use the original.
 */
public class OriginalBlockEntity extends BlockEntity {
    /**
     * Never null. Until an original is stored it reads as an oak log, the same fallback StumpFate
     * uses.
     */
    private BlockState original = Blocks.OAK_LOG.defaultBlockState();

    protected OriginalBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public BlockState getOriginal() {
        return original;
    }

    public void setOriginal(BlockState original) {
        this.original = original;
        setChanged();
    }

    /** Stores the original on the block entity at pos, if it keeps one; plot positions work too. */
    public static void set(ServerLevel level, BlockPos pos, BlockState original) {
        if (level.getBlockEntity(pos) instanceof OriginalBlockEntity entity) {
            entity.setOriginal(original);
        }
    }

    /** Sends this block entity's saved data to clients. */
    protected void sync() {
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    /** A block update carries the update tag to clients only through this packet. */
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("original", NbtUtils.writeBlockState(original));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("original")) {
            original = NbtUtils.readBlockState(registries.lookupOrThrow(Registries.BLOCK), tag.getCompound("original"));
        }
    }
}
