// Stand-in for Minecraft's Bee: its target, its anger and its hive.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Bee extends LivingEntity {
    private LivingEntity target;
    private UUID persistentAngerTarget;
    private int remainingPersistentAngerTime;

    /**
     * Takes only a level; Minecraft's Bee also takes its EntityType.
     */
    public Bee(Level level) {
        super(level, 0.7F, 0.6F, 10.0F);
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setPersistentAngerTarget(UUID target) {
        this.persistentAngerTarget = target;
    }

    /** Anger lasts 20 to 39 seconds, as vanilla's persistent anger does. */
    public void startPersistentAngerTimer() {
        // Gives 400 to 799 ticks, where vanilla draws 400 to 780.
        this.remainingPersistentAngerTime = 400 + level.random.nextInt(400);
    }

    public int getRemainingPersistentAngerTime() {
        return remainingPersistentAngerTime;
    }

    @Override
    public void tick() {
        super.tick();
        if (remainingPersistentAngerTime > 0 && --remainingPersistentAngerTime == 0) {
            persistentAngerTarget = null;
            target = null;
        }
    }
}
