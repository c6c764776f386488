/*
 * Declares the mod's blocks and block entity types through two deferred registers keyed by the mod
 * id, and attaches both registers to the mod event bus in register. Block suppliers build their
 * properties lazily. Each block entity supplier calls get() on block holders, so it depends on
 * those blocks being registered first. Two notch-related blocks share wood-like properties, the
 * two rotted blocks share a softer, dirt-sounding set, and the two rotted variants share one block
 * entity type.
 */
package com.pedro.sabletrees;

import com.pedro.sabletrees.block.ChoppingBlock;
import com.pedro.sabletrees.block.ChoppingBlockEntity;
import com.pedro.sabletrees.block.NotchedLogBlock;
import com.pedro.sabletrees.block.NotchedLogBlockEntity;
import com.pedro.sabletrees.block.RottenBlockEntity;
import com.pedro.sabletrees.block.RottenLogBlock;
import com.pedro.sabletrees.block.RottenStumpBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** All blocks and block entities of the tree overhaul. */
public final class ModContent {
    /**
     * Entries added here are only created once register attaches this register to the mod event
     * bus.
     */
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(SableTrees.MOD_ID);
    /**
     * Block entity types are registered separately from the blocks but share the same mod-id
     * namespace.
     */
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, SableTrees.MOD_ID);

    /** The notch carved into a trunk. */
    public static final DeferredBlock<NotchedLogBlock> NOTCHED_LOG = BLOCKS.register(
            "notched_log", () -> new NotchedLogBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .instrument(NoteBlockInstrument.BASS)
                    .strength(2.0F)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
                    .noOcclusion()));

    /** A log laid on the ground, ready to be split with an axe. */
    public static final DeferredBlock<ChoppingBlock> CHOPPING_BLOCK = BLOCKS.register(
            "chopping_block", () -> new ChoppingBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .instrument(NoteBlockInstrument.BASS)
                    .strength(2.0F)
                    .sound(SoundType.WOOD)
                    .ignitedByLava()
                    .noOcclusion()));

    /** Rotted stump. */
    public static final DeferredBlock<RottenStumpBlock> ROTTEN_STUMP = BLOCKS.register(
            "rotten_stump", () -> new RottenStumpBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_BROWN)
                    .strength(0.6F)
                    .sound(SoundType.ROOTED_DIRT)
                    .noOcclusion()));

    /** Rotted fallen log. */
    public static final DeferredBlock<RottenLogBlock> ROTTEN_LOG = BLOCKS.register(
            "rotten_log", () -> new RottenLogBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_BROWN)
                    .strength(0.8F)
                    .sound(SoundType.ROOTED_DIRT)
                    .noOcclusion()));

    /**
     * Valid only on the notched log block; build(null) supplies no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NotchedLogBlockEntity>> NOTCHED_LOG_ENTITY =
            BLOCK_ENTITIES.register("notched_log", () -> BlockEntityType.Builder
                    .of(NotchedLogBlockEntity::new, NOTCHED_LOG.get()).build(null));

    /** One entity type for both rotted-log variants. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RottenBlockEntity>> ROTTEN_ENTITY =
            BLOCK_ENTITIES.register("rotten", () -> BlockEntityType.Builder
                    .of(RottenBlockEntity::new, ROTTEN_STUMP.get(), ROTTEN_LOG.get()).build(null));

    /**
     * The split state read by the left-click handler lives on this entity, so the type must stay
     * bound to the chopping block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChoppingBlockEntity>> CHOPPING_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("chopping_block", () -> BlockEntityType.Builder
                    .of(ChoppingBlockEntity::new, CHOPPING_BLOCK.get()).build(null));

    /**
     * Holder of static registry fields only; never instantiated.
     */
    private ModContent() {}

    /**
     * Must run during mod construction, before the registry events fire; otherwise nothing is
     * registered and none of the holders above ever resolve.
     */
    static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
    }
}
