// Stand-in for Minecraft's SoundType.
package net.minecraft.world.level.block;

/**
 * Holds only a name, where Minecraft's holds volume, pitch and sounds.
 */
public record SoundType(String name) {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType ROOTED_DIRT = new SoundType("rooted_dirt");
    public static final SoundType NETHER_STEM = new SoundType("nether_stem");
    public static final SoundType BAMBOO = new SoundType("bamboo");
    public static final SoundType WART_BLOCK = new SoundType("wart_block");
}
