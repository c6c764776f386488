/*
 * Wraps a baked log model so that a block accepted by Roots.hasRoots is drawn with one extra root
 * model over its usual quads. getModelData runs per position first and stores the variant index
 * from Roots.variant in the model data. getQuads later reads that index back and, when it is
 * present, returns the wrapped model's quads followed by those of roots[variant]. Without the
 * index the wrapper returns exactly what the wrapped model returns.
 */
package com.pedro.sabletrees.client;

import com.pedro.sabletrees.block.Roots;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.Nullable;

/**
 * A log model with roots: a rooted log draws the original plus the root model of its position's
 * variant; any other log draws the original alone.
 */
final class RootedLogModel extends BakedModelWrapper<BakedModel> {
    /** The root variant to draw at this position, or absent for no roots. */
    private static final ModelProperty<Integer> ROOTS = new ModelProperty<>();

    /**
     * Indexed by the values Roots.variant returns, so every index it can produce must fall inside
     * this array, or getQuads throws.
     */
    private final BakedModel[] roots;

    RootedLogModel(BakedModel original, BakedModel[] roots) {
        super(original);
        this.roots = roots;
    }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData modelData) {
        // Starts from the wrapped model's data so whatever it attached is kept; derive copies it
        // before ROOTS is added.
        ModelData data = originalModel.getModelData(level, pos, state, modelData);
        return Roots.hasRoots(level, pos, state) ? data.derive().with(ROOTS, Roots.variant(pos)).build() : data;
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random,
            ModelData data, @Nullable RenderType renderType) {
        // Null when getModelData attached no ROOTS, which is the no-roots case.
        Integer variant = data.get(ROOTS);
        if (variant == null) {
            return originalModel.getQuads(state, side, random, data, renderType);
        }
        // A new list is built so addAll never writes into the list the wrapped model returned.
        List<BakedQuad> quads = new ArrayList<>(originalModel.getQuads(state, side, random, data, renderType));
        quads.addAll(roots[variant].getQuads(state, side, random, data, renderType));
        return quads;
    }
}
