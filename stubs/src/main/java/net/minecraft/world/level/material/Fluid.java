// Stand-in for Minecraft's Fluid: empty or water.
package net.minecraft.world.level.material;

public enum Fluid {
    EMPTY, WATER
}
