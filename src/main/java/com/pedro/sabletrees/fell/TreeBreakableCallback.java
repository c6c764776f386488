package com.pedro.sabletrees.fell;

import com.pedro.sabletrees.SableTrees;

import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/**
 * Collision callback for blocks a falling tree breaks through.
 *
 * <p>A contact that involves a falling tree destroys the hit block and lets the body pass
 * through it. Every other contact is returned as {@link CollisionResult#NONE}.
 */
public final class TreeBreakableCallback implements BlockSubLevelCollisionCallback {

    public static final TreeBreakableCallback INSTANCE = new TreeBreakableCallback();

    /** Result that lets the body pass through the broken block. */
    private static final CollisionResult BREAK = new CollisionResult(new Vector3d(), true);

    private TreeBreakableCallback() {}

    @Override
    public CollisionResult sable$onCollision(
        final BlockPos hitBlockPos,
        @Nullable final BlockPos otherHitBlockPos,
        final Vector3d impactPosition,
        final double impactVelocity
    ) {
        // Outside a physics step, or when no falling tree is involved, the contact stays solid.
        try {
            final SubLevelPhysicsSystem system = SubLevelPhysicsSystem.getCurrentlySteppingSystem();
            if (system != null) {
                final ServerLevel level = system.getLevel();
                if (FallTracker.involvesFallingTree(level, hitBlockPos, otherHitBlockPos)) {
                    // The block is destroyed before the pass-through result is returned.
                    BreakEffects.destroy(level, hitBlockPos);
                    return BREAK;
                }
            }
        } catch (final RuntimeException exception) {
            // A failure is logged and the contact falls through to NONE, so it stays solid.
            SableTrees.LOGGER.warn("[SableTrees] Breakable collision callback failed: {}", exception.toString());
        }

        return CollisionResult.NONE;
    }
}
