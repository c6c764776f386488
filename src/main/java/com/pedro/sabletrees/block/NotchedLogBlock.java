package com.pedro.sabletrees.block;

import com.mojang.serialization.MapCodec;
import com.pedro.sabletrees.ModContent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A notched log left behind by felling. Its block entity keeps the original log state, which is used
 * for drops and the pick-block item. As a stump it rots on random ticks and either regrows or
 * crumbles; an axe turns it into a {@link ChoppingBlock}, a shovel digs out its roots.
 */
public class NotchedLogBlock extends BaseEntityBlock {
    /**
     * The codec rebuilds the block from its properties alone; per-position data such as the
     * original log stays in the block entity.
     */
    public static final MapCodec<NotchedLogBlock> CODEC = simpleCodec(NotchedLogBlock::new);

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** The wood being worked. */
    public static final EnumProperty<Wood> WOOD = EnumProperty.create("wood", Wood.class);
    /** The stage of the notch cut. */
    public static final EnumProperty<NotchPart> PART = EnumProperty.create("part", NotchPart.class);
    /** Whether the stump still has roots; a shovel removes them. */
    public static final BooleanProperty ROOTED = BooleanProperty.create("rooted");
    /**
     * 0..3, how far the stump has rotted. Driven by {@link #randomTick}; on a {@link #TALL} stump it
     * also narrows the shape.
     */
    public static final IntegerProperty DECAY = IntegerProperty.create("decay", 0, 3);
    /**
     * Whether the stump stands on a column of logs rather than directly on the ground. Set by
     * {@link #randomTick}; a tall stump needs support below to survive.
     */
    public static final BooleanProperty TALL = BooleanProperty.create("tall");

    /**
     * Boxes per {@link NotchPart} for a north-facing block, in pixels.
     */
    private static final Map<NotchPart, double[][]> NORTH_BOXES = Map.of(
            NotchPart.SINGLE, new double[][] {
                    {0, 0, 0, 16, 8, 16},
                    {0, 8, 3, 16, 10, 16},
                    {0, 10, 6, 16, 12, 16},
                    {0, 12, 9, 16, 14, 16},
                    {0, 14, 11, 16, 16, 16}},
            NotchPart.DEEP_FRONT, new double[][] {
                    {0, 0, 0, 16, 8, 16},
                    {0, 8, 6, 16, 10, 16},
                    {0, 10, 13, 16, 12, 16}},
            NotchPart.DEEP_BACK, new double[][] {
                    {0, 0, 0, 16, 12, 16},
                    {0, 12, 3, 16, 14, 16},
                    {0, 14, 10, 16, 16, 16}});

    /** Shapes indexed by thinning step (0..3), part and facing; thin woods use half the width. */
    private static final List<Map<NotchPart, Map<Direction, VoxelShape>>> SHAPES = shapes(1.0);
    private static final List<Map<NotchPart, Map<Direction, VoxelShape>>> THIN_WOOD_SHAPES = shapes(0.5);

    /**
     * Rot count at which a stump crumbles. Decay is rot * 4 / 20, so DECAY steps up at rot 5, 10
     * and 15.
     */
    private static final int ROT_STAGES = 20;
    /**
     * Chance per random tick to advance rot. Rain multiplies it by 2.5: 0.22 becomes 0.55, and the
     * tall 0.11 becomes 0.275.
     */
    private static final float ROT_STEP_CHANCE = 0.22F;
    private static final float ROT_STEP_CHANCE_TALL = 0.11F;
    private static final float ROT_RAIN_FACTOR = 2.5F;
    /**
     * A regrowing stump regrows once the rot counter reaches 2. Each step needs a 1-in-7 roll and
     * enough light.
     */
    private static final int REGROW_STAGES = 2;
    private static final int REGROW_STEP_ODDS = 7;

    /**
     * Every orientation is a rotation of the north box list. {@code factor} scales the boxes around
     * the block centre on X and Z, and each thinning step narrows them by a further 10%; heights stay.
     */
    private static List<Map<NotchPart, Map<Direction, VoxelShape>>> shapes(double factor) {
        List<Map<NotchPart, Map<Direction, VoxelShape>>> list = new ArrayList<>();
        for (int decay = 0; decay <= 3; decay++) {
            // Each decay step removes another tenth of the width. Full wood at decay 2 gives f =
            // 0.8, so a 0..16 span becomes 1.6..14.4. Thin wood at decay 3 gives f = 0.35, so the
            // span becomes 5.2..10.8.
            double f = factor * (1 - 0.1 * decay);
            Map<NotchPart, Map<Direction, VoxelShape>> byPart = new EnumMap<>(NotchPart.class);
            for (NotchPart part : NotchPart.values()) {
                Map<Direction, VoxelShape> byDir = new EnumMap<>(Direction.class);
                for (Direction dir : Direction.Plane.HORIZONTAL) {
                    VoxelShape shape = Shapes.empty();
                    for (double[] b : NORTH_BOXES.get(part)) {
                        // Only X and Z are scaled around the centre (8). The Y values b[1] and
                        // b[4] pass through unchanged.
                        double[] s = {
                                8 + (b[0] - 8) * f, b[1], 8 + (b[2] - 8) * f,
                                8 + (b[3] - 8) * f, b[4], 8 + (b[5] - 8) * f};
                        shape = Shapes.or(shape, rotated(s, dir));
                    }
                    // Shapes are merged once at class load, so per-call lookups only index maps.
                    byDir.put(dir, shape.optimize());
                }
                byPart.put(part, byDir);
            }
            list.add(byPart);
        }
        return list;
    }

    private static VoxelShape shapeOf(BlockState state) {
        // Only tall stumps narrow as they rot; a ground stump keeps its full width at any DECAY.
        int decay = state.getValue(TALL) ? state.getValue(DECAY) : 0;
        List<Map<NotchPart, Map<Direction, VoxelShape>>> shapes = state.getValue(WOOD).isThin() ? THIN_WOOD_SHAPES : SHAPES;
        return shapes.get(decay).get(state.getValue(PART)).get(state.getValue(FACING));
    }

    /**
     * Rotates a north-facing box to the given facing. Each case keeps min below max, so the box
     * stays valid. NORTH and any vertical direction take the default.
     */
    private static VoxelShape rotated(double[] b, Direction dir) {
        double x1 = b[0], y1 = b[1], z1 = b[2], x2 = b[3], y2 = b[4], z2 = b[5];
        return switch (dir) {
            case SOUTH -> Block.box(16 - x2, y1, 16 - z2, 16 - x1, y2, 16 - z1);
            case EAST -> Block.box(16 - z2, y1, x1, 16 - z1, y2, x2);
            case WEST -> Block.box(z1, y1, 16 - x2, z2, y2, 16 - x1);
            default -> Block.box(x1, y1, z1, x2, y2, z2);
        };
    }

    public NotchedLogBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(WOOD, Wood.OAK)
                .setValue(PART, NotchPart.SINGLE)
                .setValue(ROOTED, false)
                .setValue(Roots.VARIANT, 0)
                .setValue(DECAY, 0)
                .setValue(TALL, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, WOOD, PART, ROOTED, Roots.VARIANT, DECAY, TALL);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeOf(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeOf(state);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NotchedLogBlockEntity(pos, state);
    }

    /**
     * A notched log is a stump when no log stands above it and it rests directly on solid ground that
     * is neither a log, leaves nor another notched log.
     */
    public static boolean isStump(BlockState state, BlockGetter level, BlockPos pos) {
        // A log or notched log above means this block is still inside a trunk.
        BlockState above = level.getBlockState(pos.above());
        if (above.is(BlockTags.LOGS) || above.getBlock() instanceof NotchedLogBlock) {
            return false;
        }
        BlockState below = level.getBlockState(pos.below());
        // The ground must be something solid: blocks without a collision shape do not count.
        return !below.isAir()
                && !isColumnLog(below)
                && !below.is(BlockTags.LEAVES)
                && !(below.getBlock() instanceof NotchedLogBlock)
                && !below.getCollisionShape(level, pos.below()).isEmpty();
    }

    /** The tall stump: no log above, standing on a column of logs that rests on solid ground. */
    public static boolean isTallStump(BlockState state, BlockGetter level, BlockPos pos) {
        BlockState above = level.getBlockState(pos.above());
        if (above.is(BlockTags.LOGS) || above.getBlock() instanceof NotchedLogBlock) {
            return false;
        }
        // The cursor starts one block below. A stump resting directly on the ground fails the
        // first check and returns here.
        BlockPos.MutableBlockPos cursor = pos.mutable().move(0, -1, 0);
        if (!isColumnLog(level.getBlockState(cursor))) {
            return false;
        }
        // The walk stops after 64 logs. On a longer column the cursor ends on a log, and that log
        // is then tested as the ground.
        for (int i = 0; i < 64 && isColumnLog(level.getBlockState(cursor)); i++) {
            cursor.move(0, -1, 0);
        }
        BlockState ground = level.getBlockState(cursor);
        return !ground.isAir()
                && !ground.is(BlockTags.LEAVES)
                && !ground.getCollisionShape(level, cursor).isEmpty();
    }

    /** Logs and rotten logs both count as part of a column. */
    public static boolean isColumnLog(BlockState state) {
        return state.is(BlockTags.LOGS) || state.getBlock() instanceof RottenLogBlock;
    }

    /**
     * How many times slower a stump breaks than its base speed: axes least, then pickaxes, anything
     * else most; stumps without roots break at three quarters of that.
     */
    static float stumpBreakFactor(boolean rooted, ItemStack tool) {
        // For example, an axe on a rooted stump gives 4, i.e. quarter speed. An unrooted stump
        // gives 3 for an axe, 1.5 for a pickaxe and 4.5 for anything else.
        float base = tool.is(ItemTags.AXES) ? 4.0f : tool.is(ItemTags.PICKAXES) ? 2.0f : 6.0f;
        return rooted ? base : base * 0.75f;
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        return true;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only ground stumps and tall stumps change; anything else stays as it is.
        boolean tall = !isStump(state, level, pos);
        if (tall && !isTallStump(state, level, pos)) {
            return;
        }
        // The rot counter lives in the block entity, so nothing happens without it.
        if (!(level.getBlockEntity(pos) instanceof NotchedLogBlockEntity entity)) {
            return;
        }
        // A stump that will regrow never rots. Because of short-circuiting, advanceRot runs only
        // when both the light and the 1-in-7 roll pass.
        if (StumpFate.willRegrow(level, pos, state, tall)) {
            // Regrowth needs enough light above the stump.
            if (level.getMaxLocalRawBrightness(pos.above()) >= 9
                    && random.nextInt(REGROW_STEP_ODDS) == 0
                    && entity.advanceRot() >= REGROW_STAGES) {
                StumpFate.regrow(level, pos, random, tall);
            }
            return;
        }
        float chance = tall ? ROT_STEP_CHANCE_TALL : ROT_STEP_CHANCE;
        // Rain speeds up rotting.
        if (level.isRainingAt(pos.above())) {
            chance *= ROT_RAIN_FACTOR;
        }
        if (random.nextFloat() >= chance) {
            return;
        }
        int rot = entity.advanceRot();
        // At 20 the stump is handed off to rot, and no DECAY update follows.
        if (rot >= ROT_STAGES) {
            StumpFate.rot(level, pos, tall);
            return;
        }
        // For example, rot 7 gives 28 / 20 = 1 and rot 19 gives 3. The min keeps the value within
        // DECAY's 0..3.
        int decay = Math.min(3, rot * 4 / ROT_STAGES);
        if (decay != state.getValue(DECAY)) {
            // TALL is written only when DECAY changes, so a tall stump needs support below only
            // from its first visible decay step. Only clients are updated here, not neighbours.
            level.setBlock(pos, state.setValue(DECAY, decay).setValue(TALL, tall), Block.UPDATE_CLIENTS);
            if (decay > 0 && tall) {
                StumpFate.decayColumn(level, pos, state.getValue(WOOD), decay);
            }
        }
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // A tall stump needs support from the column below.
        return !state.getValue(TALL) || RottenLogBlock.supports(level, pos.below());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only a change below can remove support. Removal is deferred to tick, one tick later.
        if (direction == Direction.DOWN && !state.canSurvive(level, pos)) {
            level.scheduleTick(pos, this, 1);
        }
        return state;
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Support is re-checked because it may have returned before the scheduled tick.
        if (!state.canSurvive(level, pos)) {
            // Drop what the original log would drop, then remove the block without its own drops.
            BlockState original = level.getBlockEntity(pos) instanceof NotchedLogBlockEntity entity
                    ? entity.getOriginal() : state;
            Block.dropResources(original, level, pos);
            // Passing false avoids a second set of drops on top of the ones above.
            level.destroyBlock(pos, false);
        }
    }

    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float base = super.getDestroyProgress(state, player, level, pos);
        // A notched log inside a trunk breaks at normal speed. Only stumps get the slowdown.
        if (!isStump(state, level, pos)) {
            return base;
        }
        return base / stumpBreakFactor(state.getValue(ROOTED), player.getMainHandItem());
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        if (!isStump(state, level, pos)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // A shovel on an unrooted stump falls through to the axe check and passes.
        if (stack.is(ItemTags.SHOVELS) && state.getValue(ROOTED)) {
            Roots.dig(level, pos, player, hand, stack);
            // The client reports success without changing anything; only the server rewrites the
            // state.
            if (!level.isClientSide) {
                level.setBlock(pos, state.setValue(ROOTED, false), Block.UPDATE_ALL);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!stack.is(ItemTags.AXES)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // The original is read before setBlock replaces this block and its entity.
            BlockState original = level.getBlockEntity(pos) instanceof NotchedLogBlockEntity notched
                    ? notched.getOriginal() : null;
            level.setBlock(pos, ModContent.CHOPPING_BLOCK.get().defaultBlockState()
                    .setValue(ChoppingBlock.WOOD, state.getValue(WOOD))
                    .setValue(ChoppingBlock.ROOTED, state.getValue(ROOTED))
                    .setValue(Roots.VARIANT, state.getValue(Roots.VARIANT)), Block.UPDATE_ALL);
            // The original is copied only if it was known and the new block has a chopping-block
            // entity.
            if (original != null && level.getBlockEntity(pos) instanceof ChoppingBlockEntity chopping) {
                chopping.setOriginal(original);
            }

            level.playSound(null, pos, SoundEvents.AXE_STRIP, SoundSource.BLOCKS, 1.0f, 0.8f);
            // Particles show the original log when known, otherwise this block.
            level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(original != null ? original : state));
            stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));

        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        // Without the block entity nothing drops, but exhaustion is still applied.
        if (blockEntity instanceof NotchedLogBlockEntity notched) {
            // Drops come from the original log, not from this block.
            Block.dropResources(notched.getOriginal(), level, pos, blockEntity, player, tool);
        }
        player.causeFoodExhaustion(0.005F);
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        if (level.getBlockEntity(pos) instanceof NotchedLogBlockEntity notched) {
            // Pick-block gives the original log's item, or an empty stack when there is no entity.
            return new ItemStack(notched.getOriginal().getBlock());
        }
        return ItemStack.EMPTY;
    }
}
