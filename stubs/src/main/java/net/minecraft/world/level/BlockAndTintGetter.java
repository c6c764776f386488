// Stand-in for Minecraft's BlockAndTintGetter: a block getter that models and tints read from.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
