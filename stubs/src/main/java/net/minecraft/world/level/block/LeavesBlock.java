// Stand-in for Minecraft's LeavesBlock: distance and persistence, and vanilla's base leaf loot.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;

/**
 * There is no waterlogged property and no decay, unlike Minecraft's leaves.
 */
public class LeavesBlock extends Block {
    public static final MapCodec<LeavesBlock> CODEC = simpleCodec(LeavesBlock::new);
    public static final IntegerProperty DISTANCE = BlockStateProperties.DISTANCE;
    public static final BooleanProperty PERSISTENT = BlockStateProperties.PERSISTENT;

    public LeavesBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(DISTANCE, 7).setValue(PERSISTENT, false));
    }

    @Override
    protected MapCodec<? extends LeavesBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(DISTANCE, PERSISTENT);
    }

    /** Without shears: a sapling 1 in 20 (jungle 1 in 40, mangrove none), 1 to 2 sticks 1 in 50, an apple 1 in 200 from oaks. */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // The tool in params is never read, so shears, silk touch and fortune change nothing here,
        // unlike Minecraft's leaf loot tables.
        RandomSource random = params.getLevel().random;
        String wood = BuiltInRegistries.BLOCK.getKey(this).getPath().replace("_leaves", "");
        List<ItemStack> drops = new ArrayList<>();
        if (!wood.equals("mangrove") && random.nextFloat() < (wood.equals("jungle") ? 0.025F : 0.05F)) {
            drops.add(new ItemStack(Items.get(wood + "_sapling")));
        }
        if (random.nextFloat() < 0.02F) drops.add(new ItemStack(Items.get("stick"), 1 + random.nextInt(2)));
        if ((wood.equals("oak") || wood.equals("dark_oak")) && random.nextFloat() < 0.005F) drops.add(new ItemStack(Items.get("apple")));
        return drops;
    }
}
