// Stand-in for Minecraft's CocoaBlock: a pod hanging on a jungle log.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Only facing and age properties; no growth, shapes, survival check or bone meal.
 */
public class CocoaBlock extends Block {
    public static final MapCodec<CocoaBlock> CODEC = simpleCodec(CocoaBlock::new);

    public CocoaBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends CocoaBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.AGE_2);
    }
}
