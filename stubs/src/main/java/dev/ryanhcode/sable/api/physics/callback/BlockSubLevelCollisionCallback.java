// Stand-in for Sable's BlockSubLevelCollisionCallback: what a block says when a body touches it.
package dev.ryanhcode.sable.api.physics.callback;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public interface BlockSubLevelCollisionCallback {
    CollisionResult sable$onCollision(BlockPos hitBlockPos, @Nullable BlockPos otherHitBlockPos,
                                      Vector3d impactPosition, double impactVelocity);

    /** A velocity change to apply, and whether the body goes on through the block. */
    record CollisionResult(Vector3d velocityChange, boolean passThrough) {
        public static final CollisionResult NONE = new CollisionResult(new Vector3d(), false);
    }
}
