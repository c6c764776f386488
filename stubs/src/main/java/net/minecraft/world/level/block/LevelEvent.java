// Stand-in for Minecraft's LevelEvent ids.
package net.minecraft.world.level.block;

/**
 * Only four of vanilla's event ids.
 */
public final class LevelEvent {
    private LevelEvent() {
    }

    public static final int PARTICLES_DESTROY_BLOCK = 2001;
    public static final int PARTICLES_AND_SOUND_PLANT_GROWTH = 1505;
    public static final int PARTICLES_AND_SOUND_WAX_ON = 3003;
    public static final int PARTICLES_WAX_OFF = 3004;
}
