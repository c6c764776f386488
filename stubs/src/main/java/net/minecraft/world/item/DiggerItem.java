// Stand-in for Minecraft's DiggerItem: axes, shovels and pickaxes, fast on the blocks they mine.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class DiggerItem extends Item {
    private final TagKey<Block> mineable;
    private final float speed;

    public DiggerItem(TagKey<Block> mineable, float speed, int durability) {
        super(1, durability);
        this.mineable = mineable;
        this.speed = speed;
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return state.is(mineable) ? speed : 1.0F;
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // Tier is ignored here, unlike vanilla, where a wooden pickaxe cannot drop diamond ore.
        return state.is(mineable);
    }
}
