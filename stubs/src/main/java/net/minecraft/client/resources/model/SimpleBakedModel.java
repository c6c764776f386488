// Stand-in for Minecraft's SimpleBakedModel: a cube whose six faces carry the model's name.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public record SimpleBakedModel(String name) implements BakedModel {
    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        List<BakedQuad> quads = new ArrayList<>();
        for (Direction d : Direction.values()) {
            // A null side gives all six faces here; the game gives only the unculled quads.
            if (side == null || side == d) quads.add(new BakedQuad(name, d));
        }
        return quads;
    }
}
