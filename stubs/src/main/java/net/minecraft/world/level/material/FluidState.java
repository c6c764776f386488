// Stand-in for Minecraft's FluidState.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagRegistry;

public record FluidState(Fluid fluid) {
    public boolean is(TagKey<Fluid> tag) {
        return TagRegistry.is(tag, fluid, f -> null);
    }

    public boolean isEmpty() {
        return fluid == Fluid.EMPTY;
    }
}
