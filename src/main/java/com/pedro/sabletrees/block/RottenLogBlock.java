/*
 * Models a log that rots in stages. Its block state holds the wood, a rot stage from 1 to 4 and an
 * axis, and every placement creates a block entity that holds the block it replaced. getShape
 * picks a precomputed box from the stage, the axis and whether the wood is thin. getDrops returns
 * the replaced block's drops until the log reaches the last stage, and the block's own loot after
 * that. Upright logs check for support below in canSurvive; updateShape schedules a one-tick delay
 * when the block beneath changes, and tick destroys the log with drops if support is still
 * missing.
 */
package com.pedro.sabletrees.block;

import com.mojang.serialization.MapCodec;

import dev.ryanhcode.sable.Sable;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A rotting log. The original block is preserved in the {@link RottenBlockEntity}; {@code stage}
 * drives the shape and the drops. {@code axis} mirrors the original so a fallen log collides in
 * whichever direction it lies.
 */
public class RottenLogBlock extends Block implements EntityBlock {
    public static final MapCodec<RottenLogBlock> CODEC = simpleCodec(RottenLogBlock::new);

    public static final EnumProperty<Wood> WOOD = NotchedLogBlock.WOOD;
    /**
     * Stage values run from 1 to 4. The shape arrays have 5 slots so that a stage can be used
     * directly as the index, which leaves slot 0 empty.
     */
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 1, 4);
    /**
     * The final stage. Below it, getDrops hands out the replaced block's drops instead of the
     * block's own loot.
     */
    public static final int ROTTEN = 4;
    public static final EnumProperty<Direction.Axis> AXIS =
            BlockStateProperties.AXIS;

    /** Collision shapes indexed by [axis][stage]. Thinner trunks scale the cross-section in. */
    private static final VoxelShape[][] SHAPES = new VoxelShape[3][5];
    private static final VoxelShape[][] THIN_SHAPES = new VoxelShape[3][5];
    /**
     * Indexed by stage; index 0 is never read because the static loop starts at 1. Stage 1 gives
     * an inset of 8 - 4.0 = 4, an 8-pixel-wide core, while stages 2 to 4 give 8 - 3.6 = 4.4, a
     * core 7.2 pixels wide.
     */
    private static final double[] THIN_SCALE = {1.0, 1.0, 0.9, 0.9, 0.9};

    static {
        for (int stage = 1; stage <= 4; stage++) {
            // Full-size logs lose 0.8 pixel per side each stage: stage 1 has an inset of 0.8 and
            // is 14.4 wide, and stage 4 has an inset of 3.2 and is 9.6 wide.
            fill(SHAPES, stage, stage * 0.8);
            fill(THIN_SHAPES, stage, 8.0 - 4.0 * THIN_SCALE[stage]);
        }
    }

    /**
     * Each axis keeps the full 16-pixel length along itself and insets only the two crosswise
     * dimensions, so the box lies along the log.
     */
    private static void fill(VoxelShape[][] shapes, int stage, double inset) {
        shapes[Direction.Axis.Y.ordinal()][stage] = Block.box(inset, 0, inset, 16 - inset, 16, 16 - inset);
        shapes[Direction.Axis.X.ordinal()][stage] = Block.box(0, inset, inset, 16, 16 - inset, 16 - inset);
        shapes[Direction.Axis.Z.ordinal()][stage] = Block.box(inset, inset, 0, 16 - inset, 16 - inset, 16);
    }

    public RottenLogBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default is an upright oak log at the final stage.
        this.registerDefaultState(stateDefinition.any()
                .setValue(WOOD, Wood.OAK)
                .setValue(STAGE, 4)
                .setValue(AXIS, Direction.Axis.Y));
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
        builder.add(WOOD, STAGE, AXIS);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
        VoxelShape[][] shapes = state.getValue(WOOD).isThin() ? THIN_SHAPES : SHAPES;
        // The axis ordinal picks the row (X 0, Y 1, Z 2 in Direction.Axis order) and the stage
        // picks the column. For example, a Z-axis stage-2 full log reads SHAPES[2][2], an inset of
        // 1.6.
        return shapes[state.getValue(AXIS).ordinal()][state.getValue(STAGE)];
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Both conditions must hold. At stage 4, or when the loot context carries no
        // RottenBlockEntity, the block's own loot table is used instead.
        if (state.getValue(STAGE) < ROTTEN
                && params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof RottenBlockEntity rotten) {
            return rotten.getOriginal().getDrops(params);
        }
        return super.getDrops(state, params);
    }

    /** True if the block at {@code below} can hold a rotting log's end. */
    static boolean supports(LevelReader level, BlockPos below) {
        BlockState state = level.getBlockState(below);
        // Support is either a column log, as NotchedLogBlock judges it, or any block with a sturdy
        // top face.
        return NotchedLogBlock.isColumnLog(state) || state.isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Upright logs need support below, except inside a Sable sub-level
        if (state.getValue(AXIS) == Direction.Axis.Y
                && (!(level instanceof Level l) || Sable.HELPER.getContaining(l, pos) == null)) {
            // Only the Y axis needs support, and horizontal logs always survive. A reader that is
            // not a full Level cannot be asked about Sable, so support is required there.
            return supports(level, pos.below());
        }
        return true;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Lost support below: break on the next tick
        if (direction == Direction.DOWN && !state.canSurvive(level, pos)) {
            // The one-tick delay lets the destruction happen in tick rather than inside the
            // neighbour update. Only changes from below trigger it, and the state is returned
            // unchanged.
            level.scheduleTick(pos, this, 1);
        }
        return state;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Support is checked again because it may have come back during the delay. destroyBlock
        // with true drops items, which go through getDrops.
        if (!state.canSurvive(level, pos)) {
            level.destroyBlock(pos, true);
        }
    }
}
