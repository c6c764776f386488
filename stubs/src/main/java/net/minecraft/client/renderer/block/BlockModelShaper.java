// Stand-in for Minecraft's BlockModelShaper: the model location of a block state.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The variant comes from the state's toString text, not its property map.
 */
public class BlockModelShaper {
    public static ModelResourceLocation stateToModelLocation(BlockState state) {
        String text = state.toString();
        int bracket = text.indexOf('[');
        String variant = bracket < 0 ? "" : text.substring(bracket + 1, text.length() - 1);
        return new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), variant);
    }
}
