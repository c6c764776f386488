// Stand-in for Minecraft's LiquidBlock: still water, no collision, no loot.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

public class LiquidBlock extends Block {
    public static final MapCodec<LiquidBlock> CODEC = simpleCodec(LiquidBlock::new);

    public LiquidBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends LiquidBlock> codec() {
        return CODEC;
    }
}
