/*
 * Represents a rotted stump as a ten-pixel-high block whose state copies three display properties
 * from a notched stump, with a block entity created for each placement. from builds that state
 * from a stump, getShape picks a narrower box for thin woods, and getDrops adds an optional seed
 * to the normal loot.
 */
package com.pedro.sabletrees.block;

import com.mojang.serialization.MapCodec;
import com.pedro.sabletrees.ModContent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The rotten remains of a stump. It copies the wood, rooted and root variant of the stump it
 * replaces, and its block entity keeps the original block. Breaking it may drop the wood's seed.
 */
public class RottenStumpBlock extends Block implements EntityBlock {

    public static final MapCodec<RottenStumpBlock> CODEC = simpleCodec(RottenStumpBlock::new);

    public static final EnumProperty<Wood> WOOD = NotchedLogBlock.WOOD;
    public static final BooleanProperty ROOTED = NotchedLogBlock.ROOTED;

    /**
     * Ten pixels high over the full footprint. The thin version is an 8x8 column spanning 4 to 12
     * on both horizontal axes, centred in the block.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 10, 16);
    private static final VoxelShape THIN_SHAPE = Block.box(4, 0, 4, 12, 10, 12);

    /**
     * The chance per break, tested against the level's random. A roll below 0.15 adds one seed, so
     * roughly 15 breaks in 100 drop it, and only for woods whose seed() is present.
     */
    private static final float SAPLING_CHANCE = 0.15f;

    public RottenStumpBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Defaults to an unrooted oak stump with root variant 0.
        this.registerDefaultState(stateDefinition.any()
                .setValue(WOOD, Wood.OAK)
                .setValue(ROOTED, false)
                .setValue(Roots.VARIANT, 0));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RottenBlockEntity(pos, state);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WOOD, ROOTED, Roots.VARIANT);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
        return state.getValue(WOOD).isThin() ? THIN_SHAPE : SHAPE;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        List<ItemStack> drops = super.getDrops(state, params);
        Wood wood = state.getValue(WOOD);
        if (wood.seed().isPresent() && params.getLevel().random.nextFloat() < SAPLING_CHANCE) {
            // Copies the loot list before adding, so the list returned by super is never changed.
            drops = new ArrayList<>(drops);
            drops.add(new ItemStack(wood.seed().get()));
        }
        return drops;
    }

    /** Builds a rotten stump carrying the visual properties of {@code stump}. */
    public static BlockState from(BlockState stump) {
        // The given state must carry NotchedLogBlock's WOOD and ROOTED and Roots.VARIANT, or
        // getValue throws. WOOD and ROOTED are the same property objects in both blocks, so their
        // values carry over one to one.
        return ModContent.ROTTEN_STUMP.get().defaultBlockState()
                .setValue(WOOD, stump.getValue(NotchedLogBlock.WOOD))
                .setValue(ROOTED, stump.getValue(NotchedLogBlock.ROOTED))
                .setValue(Roots.VARIANT, stump.getValue(Roots.VARIANT));
    }
}
