// Stand-in for Minecraft's MultiPartBakedModel: the parts a blockstate file applies to a state, drawn together.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public record MultiPartBakedModel(List<BakedModel> parts) implements BakedModel {
    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        List<BakedQuad> quads = new ArrayList<>();
        for (BakedModel part : parts) quads.addAll(part.getQuads(state, side, random));
        return quads;
    }
}
