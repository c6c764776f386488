// Stand-in for Minecraft's LevelAccessor.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

/**
 * Has only scheduleTick; Minecraft's has many more methods.
 */
public interface LevelAccessor extends LevelReader {
    void scheduleTick(BlockPos pos, Block block, int delay);
}
