// Stand-in for Minecraft's BoneMealItem: grows a bonemealable block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BoneMealItem extends Item {
    public BoneMealItem() {
        super(64, 0);
    }

    /** Uses one bone meal on the block; false when the block does not grow. */
    public static boolean applyBonemeal(ItemStack stack, ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BonemealableBlock growable)) return false;
        growable.performBonemeal(level, level.random, pos, state);
        level.levelEvent(1505, pos, 15);
        stack.shrink(1);
        return true;
    }
}
