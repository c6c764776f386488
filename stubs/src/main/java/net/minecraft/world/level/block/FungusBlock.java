// Stand-in for Minecraft's FungusBlock: bone meal grows a plain huge fungus of its wood.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.TreeGrower;

/**
 * Unlike Minecraft, there is no nylium check, and the 40% roll happens inside performBonemeal.
 */
public class FungusBlock extends Block implements BonemealableBlock {
    public static final MapCodec<FungusBlock> CODEC = simpleCodec(FungusBlock::new);

    public FungusBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends FungusBlock> codec() {
        return CODEC;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        if (random.nextFloat() < 0.4F) TreeGrower.grow(level, pos, this, random);
    }
}
