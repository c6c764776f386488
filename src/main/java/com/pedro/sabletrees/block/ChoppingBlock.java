/*
 * Implements a half-height chopping block that holds at most one log item on top, splits it into
 * planks when struck with an axe, and loses its roots when used with a shovel. useItemOn handles
 * the three hand interactions in a fixed order; the static trySplit is the separate split path,
 * which a caller invokes on the server with the player. The placed log and the original block
 * state live in the ChoppingBlockEntity, which all these methods read and write. Removal and
 * block-break logic make sure a stored log is dropped and that the loot comes from the original
 * block state.
 */
package com.pedro.sabletrees.block;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Bloco de corte:
 *  - colisao mais fina para madeiras finas;
 *  - um item tronco pode ser guardado em cima dele, e um machado parte o tronco em tabuas;
 *  - reage a pa enquanto enraizado (ROOTED).
 */
public class ChoppingBlock extends BaseEntityBlock {
    /**
     * Built from the properties-only constructor and returned by codec().
     */
    public static final MapCodec<ChoppingBlock> CODEC = simpleCodec(ChoppingBlock::new);

    /**
     * Uses the same property instances as NotchedLogBlock, so both blocks' states carry identical
     * WOOD and ROOTED keys.
     */
    public static final EnumProperty<Wood> WOOD = NotchedLogBlock.WOOD;
    public static final BooleanProperty ROOTED = NotchedLogBlock.ROOTED;

    /**
     * Full 16x16 footprint, half a block (8 of 16 pixels) tall.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 8, 16);
    /**
     * Centered 8x8 footprint at the same height, used for thin wood types.
     */
    private static final VoxelShape THIN_SHAPE = Block.box(4, 0, 4, 12, 8, 12);

    /**
     * Multiplicador sobre o que a receita de crafting rende pelo tronco.
     */
    private static final double YIELD_FACTOR = 1.5D;

    public ChoppingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every property listed in createBlockStateDefinition must get a default here: oak,
        // rooted, root variant 0.
        registerDefaultState(stateDefinition.any()
                .setValue(WOOD, Wood.OAK)
                .setValue(ROOTED, true)
                .setValue(Roots.VARIANT, 0));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be added, or the setValue calls in the constructor would fail
        // on an unknown property.
        builder.add(WOOD, ROOTED, Roots.VARIANT);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same shape is used for outline and, through the inherited behaviour, for collision,
        // so thin woods are also easier to walk around.
        return state.getValue(WOOD).isThin() ? THIN_SHAPE : SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChoppingBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Without the block entity there is no log slot, so every interaction falls back to the
        // default.
        if (!(level.getBlockEntity(pos) instanceof ChoppingBlockEntity chopping)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        // pá sobre a base enraizada: arranca as raízes
        if (stack.is(ItemTags.SHOVELS) && state.getValue(ROOTED)) {
            // Runs on both sides, while the state change below is done only on the server, which
            // then syncs it to clients.
            Roots.dig(level, pos, player, hand, stack);
            if (!level.isClientSide) {
                // Clearing ROOTED keeps the same block, so onRemove's same-block check stops the
                // stored log from popping out here.
                level.setBlock(pos, state.setValue(ROOTED, false), Block.UPDATE_ALL);
            }
            // Reports success on the client and consume on the server, so a handled click does not
            // also trigger the default interaction.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // tronco no topo
        if (stack.is(ItemTags.LOGS) && stack.getItem() instanceof BlockItem && chopping.getLog().isEmpty()) {
            if (!level.isClientSide) {
                // Stores a one-item copy, so the held stack is untouched until consume shrinks it
                // by one.
                chopping.setLog(stack.copyWithCount(1));
                stack.consume(1, player);
                level.playSound(null, pos, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 1.0F, 0.9F);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // mao vazia recolhe o tronco
        if (stack.isEmpty() && !chopping.getLog().isEmpty()) {
            if (!level.isClientSide) {
                // The live stored stack is handed to the inventory first, then the slot is
                // cleared; reversing the order would hand over an empty stack.
                player.getInventory().placeItemBackInInventory(chopping.getLog());
                chopping.setLog(ItemStack.EMPTY);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // Any other item, or a shovel on an unrooted block, gets the default behaviour.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * Cortar à mão: um machado parte o tronco pousado no bloco e larga o
     * resultado da receita de crafting do tronco, multiplicado por YIELD_FACTOR.
     */
    public static boolean trySplit(ServerLevel level, BlockPos pos, Player player) {
        // Only the main hand is checked, so an axe in the off hand does nothing.
        ItemStack axe = player.getMainHandItem();
        if (!axe.is(ItemTags.AXES) || !(level.getBlockEntity(pos) instanceof ChoppingBlockEntity chopping)) {
            return false;
        }
        ItemStack log = chopping.getLog();
        // An empty slot returns false without touching the axe or playing sounds.
        if (log.isEmpty()) {
            return false;
        }
        // Matches the log as if it were alone in a 1x1 crafting grid.
        CraftingInput input = CraftingInput.of(1, 1, List.of(log.copyWithCount(1)));
        Optional<RecipeHolder<CraftingRecipe>> recipe = level.getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, input, level);
        // With no matching recipe the log stays on the block and false is returned.
        if (recipe.isEmpty()) {
            return false;
        }
        ItemStack planks = recipe.get().value().assemble(input, level.registryAccess());
        // Math.round scales the result; a four-plank recipe gives round(6.0) = 6, and a one-item
        // result gives round(1.5) = 2.
        planks.setCount((int) Math.round(planks.getCount() * YIELD_FACTOR));
        // The slot is cleared only once a result is known, so failures never lose the log.
        chopping.setLog(ItemStack.EMPTY);
        // Spawned at the horizontal center, 0.75 above the base, which is above the half-height
        // top surface.
        ItemEntity drop = new ItemEntity(level, pos.getX() + 0.5D, pos.getY() + 0.75D,
                pos.getZ() + 0.5D, planks);
        drop.setDefaultPickUpDelay();
        level.addFreshEntity(drop);
        // Break particles appear one block up, where the log sits, and only for logs that are
        // block items.
        if (log.getItem() instanceof BlockItem blockItem) {
            level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos.above(), Block.getId(blockItem.getBlock().defaultBlockState()));
        }
        level.playSound(null, pos, SoundEvents.AXE_STRIP, SoundSource.BLOCKS, 1.0F, 1.2F);
        level.playSound(null, pos, SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 1.0F, 0.8F);
        // Creative players split without wearing the axe.
        if (!player.isCreative()) {
            axe.hurtAndBreak(1, player, LivingEntity.getSlotForHand(InteractionHand.MAIN_HAND));
        }
        // True tells the caller that a split happened and that the log, drop and durability were
        // handled.
        return true;
    }

    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state,
                              @Nullable BlockEntity blockEntity, ItemStack tool) {
        // Loot comes from the stored original state rather than this block; with no block entity
        // nothing drops.
        if (blockEntity instanceof ChoppingBlockEntity chopping) {
            Block.dropResources(chopping.getOriginal(), level, pos, blockEntity, player, tool);
        }
        // Applies the same small hunger cost a normal block break charges.
        player.causeFoodExhaustion(0.005F);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Fires only when the position becomes a different block, so state-only changes such as
        // un-rooting keep the log.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ChoppingBlockEntity chopping
                && !chopping.getLog().isEmpty()) {
            Block.popResource(level, pos, chopping.getLog());
        }
        // Runs after the log is read, because the inherited removal discards the block entity.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        if (level.getBlockEntity(pos) instanceof ChoppingBlockEntity chopping) {
            return new ItemStack(chopping.getOriginal().getBlock());
        }
        return ItemStack.EMPTY;
    }
}
