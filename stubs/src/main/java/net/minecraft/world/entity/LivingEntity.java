// Stand-in for Minecraft's LivingEntity: health, damage and death.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health;
    private final float maxHealth;
    private DamageSource lastDamageSource;
    private int invulnerableTime;
    private float lastHurt;

    protected LivingEntity(Level level, float width, float height, float maxHealth) {
        super(level, width, height);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(maxHealth, health));
    }

    /** Vanilla's hurt cooldown: for half a second after a hit only the part above that hit lands. */
    public boolean hurt(DamageSource source, float amount) {
        if (isDeadOrDying() || amount <= 0) return false;
        float dealt = amount;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = 20;
        }
        lastHurt = amount;
        lastDamageSource = source;
        // Damage lands whole here, with no armour, enchantment or effect reduction as in vanilla.
        setHealth(health - dealt);
        onHurt(source, dealt);
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void onHurt(DamageSource source, float amount) {
    }

    /**
     * Does nothing here; vanilla's death handling drops loot and credits the kill.
     */
    protected void die(DamageSource source) {
    }

    public Component getDeathMessage() {
        return lastDamageSource == null ? Component.literal(getName() + " died") : lastDamageSource.getLocalizedDeathMessage(this);
    }

    public String getName() {
        // Gives the class name, where vanilla gives a display-name component.
        return getClass().getSimpleName();
    }

    @Override
    public void tick() {
        if (invulnerableTime > 0) invulnerableTime--;
    }

    public boolean isDeadOrDying() {
        return health <= 0;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !isDeadOrDying();
    }
}
