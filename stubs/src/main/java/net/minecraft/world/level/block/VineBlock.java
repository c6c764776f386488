// Stand-in for Minecraft's VineBlock: climbable, replaceable, no collision.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

/**
 * Unlike Minecraft's vine, this one has no face properties, shape or spreading.
 */
public class VineBlock extends Block {
    public static final MapCodec<VineBlock> CODEC = simpleCodec(VineBlock::new);

    public VineBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends VineBlock> codec() {
        return CODEC;
    }
}
