// Stand-in for Minecraft's FluidTags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    private FluidTags() {
    }

    /**
     * Minecraft's tag holds still and flowing water; this rule matches Fluid.WATER alone.
     */
    public static final TagKey<Fluid> WATER = TagRegistry.define(
            TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace("water")), f -> f == Fluid.WATER);
}
