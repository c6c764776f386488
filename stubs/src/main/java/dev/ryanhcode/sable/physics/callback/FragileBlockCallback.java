// Stand-in for Sable's FragileBlockCallback: a fragile block breaks on an impact of 4 blocks/s or more and lets the body through.
package dev.ryanhcode.sable.physics.callback;

import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public final class FragileBlockCallback implements BlockSubLevelCollisionCallback {
    public static final FragileBlockCallback INSTANCE = new FragileBlockCallback();
    public static final double BREAK_VELOCITY = 4.0;

    private FragileBlockCallback() {
    }

    @Override
    public CollisionResult sable$onCollision(BlockPos hitBlockPos, @Nullable BlockPos otherHitBlockPos,
                                             Vector3d impactPosition, double impactVelocity) {
        SubLevelPhysicsSystem system = SubLevelPhysicsSystem.getCurrentlySteppingSystem();
        if (system == null || Math.abs(impactVelocity) < BREAK_VELOCITY) return CollisionResult.NONE;
        system.getLevel().destroyBlock(hitBlockPos, true);
        return new CollisionResult(new Vector3d(), true);
    }
}
