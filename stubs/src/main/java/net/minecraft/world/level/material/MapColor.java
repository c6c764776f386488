// Stand-in for Minecraft's MapColor.
package net.minecraft.world.level.material;

/**
 * Lacks the numeric id that Minecraft's MapColor carries.
 */
public record MapColor(int col) {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor TERRACOTTA_BROWN = new MapColor(0x4C3223);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor PLANT = new MapColor(0x007C00);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WATER = new MapColor(0x4040FF);
}
