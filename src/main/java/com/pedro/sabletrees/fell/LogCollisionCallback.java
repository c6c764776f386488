/*
 * Passes log contacts from the physics step on to the fall tracking, along with the stepping
 * system's level, both hit positions and the impact speed. The contact itself is always left to
 * the physics engine.
 */
package com.pedro.sabletrees.fell;

import com.pedro.sabletrees.SableTrees;

import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/**
 * Collision callback for logs.
 *
 * <p>{@link #sable$onCollision} reports every hit to {@link FallTracker#onLogHit} and leaves the
 * collision itself unchanged.
 */
public final class LogCollisionCallback implements BlockSubLevelCollisionCallback {

    public static final LogCollisionCallback INSTANCE = new LogCollisionCallback();

    private LogCollisionCallback() {}

    @Override
    public CollisionResult sable$onCollision(
        final BlockPos hitBlockPos,
        @Nullable final BlockPos otherHitBlockPos,
        final Vector3d impactPosition,
        final double impactVelocity
    ) {
        try {
            // With no physics system stepping there is no level to report against, so the hit goes
            // unrecorded.
            final SubLevelPhysicsSystem system = SubLevelPhysicsSystem.getCurrentlySteppingSystem();
            if (system != null) {
                FallTracker.onLogHit(system.getLevel(), hitBlockPos, otherHitBlockPos, impactVelocity);
            }
        } catch (final RuntimeException exception) {
            // A runtime exception from the tracker is only logged and not rethrown, so the contact
            // still resolves normally.
            SableTrees.LOGGER.warn("[SableTrees] Log collision callback failed: {}", exception.toString());
        }

        return CollisionResult.NONE;
    }
}
