// Stand-in for Minecraft's LiquidBlock: still water, no collision, no loot, no outline (a ray passes unless it asks for fluids).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LiquidBlock extends Block {
    public static final MapCodec<LiquidBlock> CODEC = simpleCodec(LiquidBlock::new);

    public LiquidBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends LiquidBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }
}
