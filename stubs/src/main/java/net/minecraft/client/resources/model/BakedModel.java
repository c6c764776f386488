// Stand-in for Minecraft's BakedModel, with NeoForge's model data hook.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
    List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data);

    /** Data the model reads from the level at its position before rendering. */
    default ModelData getModelData(BlockGetter level, BlockPos pos, BlockState state, ModelData modelData) {
        return modelData;
    }
}
