package com.pedro.sabletrees.client;

import com.pedro.sabletrees.block.Roots;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

/**
 * A log model with roots: a rooted log draws the original plus the root model of its position's
 * variant; any other log draws the original alone.
 */
final class RootedLogModel implements BakedModel {
    /** The root variant to draw at this position, or absent for no roots. */
    private static final ModelProperty<Integer> ROOTS = new ModelProperty<>();

    private final BakedModel original;
    private final BakedModel[] roots;

    RootedLogModel(BakedModel original, BakedModel[] roots) {
        this.original = original;
        this.roots = roots;
    }

    @Override
    public ModelData getModelData(BlockGetter level, BlockPos pos, BlockState state, ModelData modelData) {
        ModelData data = original.getModelData(level, pos, state, modelData);
        return Roots.hasRoots(level, pos, state) ? data.with(ROOTS, Roots.variant(pos)) : data;
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data) {
        Integer variant = data.get(ROOTS);
        if (variant == null) {
            return original.getQuads(state, side, random, data);
        }
        List<BakedQuad> quads = new ArrayList<>(original.getQuads(state, side, random, data));
        quads.addAll(roots[variant].getQuads(state, side, random, data));
        return quads;
    }
}
