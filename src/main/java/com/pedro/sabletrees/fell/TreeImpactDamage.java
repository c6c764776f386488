/*
 * Scans every live sub-level tagged as a tree whose rigid body is moving fast enough and hurts the
 * living entities it strikes. For each such tree, a world-space box around the plot yields
 * candidate entities. contactEnergy then sums the kinetic energy of the nearby log and leaf blocks
 * closing on each entity. That energy, times the configured scale and capped, becomes damage of
 * the falling_tree type, and players it lands on can earn achievements based on the tree's
 * descent, the approach speed and their remaining health.
 */
package com.pedro.sabletrees.fell;

import com.pedro.sabletrees.SableTrees;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Falling trees hurt what they land on.
 *
 * <p>Every moving tree is checked against the living entities near it: the kinetic
 * energy of the tree blocks closing on an entity is dealt out as damage, scaled by
 * the configured factor and capped.
 */
public final class TreeImpactDamage {
    /**
     * Resolved through the level's damage-type registry in source(), where getHolderOrThrow throws
     * if no damage type is registered under this key.
     */
    public static final ResourceKey<DamageType> FALLING_TREE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath(SableTrees.MOD_ID, "falling_tree"));

    private TreeImpactDamage() {
    }

    static void tick(ServerLevel level) {
        double scale = FellRules.impactDamageScale;
        // A scale of zero or less turns impact damage off, so no sub-level is scanned at all.
        if (scale <= 0.0) {
            return;
        }
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return;
        }
        for (ServerSubLevel subLevel : container.getAllSubLevels()) {
            if (subLevel.isRemoved()) {
                continue;
            }
            CompoundTag data = subLevel.getUserDataTag();
            // Only sub-levels carrying the tree flag are checked, which is the flag TreeFeller
            // writes when it assembles a tree; other physics objects never cause this damage.
            if (data == null || !data.getBoolean(FallTracker.TREE_TAG) || !isMoving(subLevel)) {
                continue;
            }
            hitEntities(level, subLevel, scale);
        }
    }

    private static boolean isMoving(ServerSubLevel subLevel) {
        RigidBodyHandle handle = RigidBodyHandle.of(subLevel);
        if (handle == null || !handle.isValid()) {
            return false;
        }
        Vector3d lin = handle.getLinearVelocity(new Vector3d());
        Vector3d ang = handle.getAngularVelocity(new Vector3d());
        // Linear speed plus fifteen times the angular speed is compared to the threshold; for
        // example, a body with no linear motion spinning at 0.2 rad/s scores 3.0.
        return lin.length() + ang.length() * 15.0 >= FellRules.IMPACT_MIN_SPEED;
    }

    private static void hitEntities(ServerLevel level, ServerSubLevel subLevel, double scale) {
        BoundingBox3ic box = subLevel.getPlot().getBoundingBox();
        if (box == null || box.volume() <= 0) {
            return;
        }
        Pose3dc pose = subLevel.logicalPose();
        // A world-space box around the tree gives the candidate list; actual contact
        // is judged per entity against its own hitbox.
        AABB area = worldBounds(pose, box).inflate(1.0);
        // Dead entities are filtered out of the query so a corpse inside the box is not hit again.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
            // [0] the energy the hit carries, [1] the fastest approach speed.
            double[] contact = contactEnergy(level, subLevel, pose, box, entity);
            double energy = contact[0];
            if (energy <= 0.0) {
                continue;
            }
            // Damage is energy times scale, clamped to the maximum; for example, energy 12 at
            // scale 0.5 gives 6 unless the cap is lower, and any result under half a point is
            // dropped.
            float damage = (float) Math.min(FellRules.IMPACT_MAX_DAMAGE, energy * scale);
            if (damage < 0.5f) {
                continue;
            }
            // hurt reports whether the damage actually applied, and achievements are only
            // considered when it did.
            boolean landed = entity.hurt(source(level), damage);
            if (landed && entity instanceof ServerPlayer player) {
                // Checked before the death test, so a player killed by the hit can still earn this
                // one.
                if (FallTracker.descentOf(subLevel) >= Achievements.AVALANCHE_DROP) {
                    Achievements.award(player, Achievements.AVALANCHE);
                }
                // A killed player can only earn the pancake award, and only if the fastest block
                // met the speed threshold; continue skips the close-shave check.
                if (player.isDeadOrDying()) {
                    if (contact[1] >= Achievements.PANCAKE_SPEED) {
                        Achievements.award(player, Achievements.PANCAKE);
                    }
                    continue;
                }
                // A player who survives with health at or below the threshold earns the
                // close-shave award.
                if (player.getHealth() <= Achievements.CLOSE_SHAVE_HEALTH) {
                    Achievements.award(player, Achievements.CLOSE_SHAVE);
                }
            }
        }
    }

    /**
     * Kinetic energy of the tree blocks touching this entity — 0.5·m·v² summed over the
     * blocks near it that approach it at 2 m/s or more — and the fastest such approach speed.
     * Logs weigh 3, leaves 0.2.
     */
    private static double[] contactEnergy(ServerLevel level, ServerSubLevel subLevel, Pose3dc pose,
                                  BoundingBox3ic box, LivingEntity entity) {
        AABB hitbox = entity.getBoundingBox();
        // Blocks whose centers lie within this margin of the hitbox count as touching.
        AABB touch = hitbox.inflate(0.55);
        var c = hitbox.getCenter();
        Vector3d entityCenter = new Vector3d(c.x, c.y, c.z);
        // The entity's center is moved into plot space so the block search below can be centered
        // on plot coordinates.
        Vector3d local = pose.transformPositionInverse(new Vector3d(entityCenter));
        var dm = entity.getDeltaMovement();
        Vector3d entityVelocity = new Vector3d(dm.x, dm.y, dm.z).mul(20.0); // m/tick -> m/s

        // Search radius in blocks is half the larger of hitbox width and height, rounded up, plus
        // one; a 0.6 by 1.8 hitbox gives ceil(0.9)+1 = 2, a 5x5x5 cube.
        int reach = (int) Math.ceil(Math.max(hitbox.getXsize(), hitbox.getYsize()) * 0.5) + 1;
        double energy = 0.0;
        double approach = 0.0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int cx = (int) Math.floor(local.x);
        int cy = (int) Math.floor(local.y);
        int cz = (int) Math.floor(local.z);
        // Ranges are clamped to the plot box, so an entity lying outside it on some axis yields an
        // empty loop.
        for (int x = Math.max(box.minX(), cx - reach); x <= Math.min(box.maxX(), cx + reach); x++) {
            for (int y = Math.max(box.minY(), cy - reach); y <= Math.min(box.maxY(), cy + reach); y++) {
                for (int z = Math.max(box.minZ(), cz - reach); z <= Math.min(box.maxZ(), cz + reach); z++) {
                    BlockState state = level.getBlockState(pos.set(x, y, z));
                    double mass = TreeScanner.isLog(state) ? FellRules.LOG_MASS
                            : TreeScanner.isLeaf(state) ? FellRules.LEAF_MASS : 0.0;
                    if (mass <= 0.0) {
                        continue;
                    }
                    Vector3d blockLocal = new Vector3d(x + 0.5, y + 0.5, z + 0.5);
                    Vector3d blockWorld = pose.transformPosition(new Vector3d(blockLocal));
                    // The touch test is made in world space because the plot may be rotated, so
                    // plot-space distances do not match the entity's hitbox.
                    if (!touch.contains(blockWorld.x, blockWorld.y, blockWorld.z)) {
                        continue;
                    }
                    // The tree's velocity at this block minus the entity's own velocity, so an
                    // entity moving along with the tree takes less damage.
                    Vector3d v = Sable.HELPER.getVelocity(level, subLevel, blockLocal, new Vector3d())
                            .sub(entityVelocity);
                    // Approach speed is the relative velocity along the line from the
                    // block to the entity's center.
                    Vector3d toEntity = new Vector3d(entityCenter).sub(blockWorld);
                    // A block centered exactly on the entity's center has no direction to
                    // normalize, so it is skipped.
                    if (toEntity.lengthSquared() < 1.0e-6) {
                        continue;
                    }
                    double a = v.dot(toEntity.normalize());
                    // Receding blocks give a negative dot product and never count; a block of mass
                    // 3 approaching at 4 m/s adds 0.5·3·16 = 24.
                    if (a >= FellRules.IMPACT_MIN_SPEED) {
                        energy += 0.5 * mass * a * a;
                        approach = Math.max(approach, a);
                    }
                }
            }
        }
        return new double[]{energy, approach};
    }

    /**
     * All eight corners of the plot box are transformed and their extremes kept, so a rotated tree
     * still lies fully inside the axis-aligned result; bits 0, 1 and 2 of i pick min or max on x,
     * y and z.
     */
    private static AABB worldBounds(Pose3dc pose, BoundingBox3ic b) {
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        // Block (lx,ly,lz) occupies the cube with its minimum corner at (lx,ly,lz),
        // so the far corner is b.maxX()+1 etc.
        for (int i = 0; i < 8; i++) {
            Vector3d p = pose.transformPosition(new Vector3d(
                    (i & 1) == 0 ? b.minX() : b.maxX() + 1,
                    (i & 2) == 0 ? b.minY() : b.maxY() + 1,
                    (i & 4) == 0 ? b.minZ() : b.maxZ() + 1));
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            minZ = Math.min(minZ, p.z);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
            maxZ = Math.max(maxZ, p.z);
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * The source carries only the damage type and no causing entity, so the hurt is not attributed
     * to whoever felled the tree.
     */
    private static DamageSource source(ServerLevel level) {
        return new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(FALLING_TREE));
    }
}
