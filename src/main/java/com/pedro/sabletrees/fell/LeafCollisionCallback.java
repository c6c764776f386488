package com.pedro.sabletrees.fell;

import com.pedro.sabletrees.SableTrees;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;
import dev.ryanhcode.sable.physics.callback.FragileBlockCallback;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/**
 * Decides what happens to {@link TreeScanner#isLeaf leaves} a falling tree runs into.
 *
 * <ul>
 *   <li><b>Leaves in the world</b> are destroyed on any contact and the tree passes through them.</li>
 *   <li><b>Leaves on a sub-level</b> are destroyed only by an impact of at least
 *       {@link FellRules#leafBreakVelocity}; slower contacts are solid while {@link FellRules#leafDrag}
 *       is on and pass through otherwise.</li>
 * </ul>
 *
 * A hit block that is not a leaf stays a solid contact. Contacts that involve no falling tree are
 * left to Sable's {@link FragileBlockCallback}.
 */
public final class LeafCollisionCallback implements BlockSubLevelCollisionCallback {

    /**
     * Single shared instance; the constructor is private, so this is the only one.
     */
    public static final LeafCollisionCallback INSTANCE = new LeafCollisionCallback();

    /** Result that lets the body pass through the hit block. */
    private static final CollisionResult PASS_THROUGH = new CollisionResult(new Vector3d(), true);

    private LeafCollisionCallback() {}

    @Override
    public CollisionResult sable$onCollision(
        final BlockPos hitBlockPos,
        @Nullable final BlockPos otherHitBlockPos,
        final Vector3d impactPosition,
        final double impactVelocity
    ) {
        try {
            // Outside a physics step there is no system and no level, so the contact goes straight
            // to Sable's fragile-block rule.
            final SubLevelPhysicsSystem system = SubLevelPhysicsSystem.getCurrentlySteppingSystem();
            if (system != null) {
                final ServerLevel level = system.getLevel();

                // Only contacts involving a falling tree are handled here.
                if (FallTracker.involvesFallingTree(level, hitBlockPos, otherHitBlockPos)) {
                    // During a tree contact a non-leaf stays solid and is never passed on to
                    // FragileBlockCallback.
                    if (!TreeScanner.isLeaf(level.getBlockState(hitBlockPos))) return CollisionResult.NONE;

                    // A leaf in the world breaks at any speed; a leaf on a sub-level breaks only on a
                    // hard enough hit, and otherwise is solid only while leaf drag is on.
                    final boolean world = Sable.HELPER.getContaining(level, hitBlockPos) == null;

                    // The magnitude is compared, so an impact velocity of -5 counts the same as 5.
                    if (world || Math.abs(impactVelocity) >= FellRules.leafBreakVelocity) {
                        BreakEffects.destroy(level, hitBlockPos);
                        return PASS_THROUGH;
                    }
                    // A sub-level leaf hit too softly is not destroyed, whichever result is
                    // returned.
                    return FellRules.leafDrag ? CollisionResult.NONE : PASS_THROUGH;
                }
            }
        } catch (final RuntimeException exception) {
            // A failure makes the contact solid and skips Sable's fragile-block rule for this
            // contact.
            SableTrees.LOGGER.warn("[SableTrees] Leaf collision callback failed: {}", exception.toString());
            return CollisionResult.NONE;
        }

        // Nothing to do with trees: leave every other contact to Sable's own rules.
        return FragileBlockCallback.INSTANCE.sable$onCollision(hitBlockPos, otherHitBlockPos, impactPosition, impactVelocity);
    }
}
