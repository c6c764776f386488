// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

public final class SoundEvents {
    private SoundEvents() {
    }

    /**
     * Only four of Minecraft's sounds are defined here.
     */
    public static final SoundEvent AXE_STRIP = new SoundEvent("item.axe.strip");
    public static final SoundEvent WOOD_PLACE = new SoundEvent("block.wood.place");
    public static final SoundEvent WOOD_BREAK = new SoundEvent("block.wood.break");
    public static final SoundEvent ROOTED_DIRT_BREAK = new SoundEvent("block.rooted_dirt.break");
}
