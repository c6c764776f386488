package com.pedro.sabletrees.fell;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/** Turns a scanned tree into a physics object and sets it falling. */
public final class TreeFeller {
    private TreeFeller() {
    }

    @Nullable
    public static FallingTree fell(ServerLevel level, TreeScanner.Tree tree, BlockPos base, Vector3dc fallDirection, int cutX, int cutZ, boolean clean) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return null;
        }

        // Gather the logs and leaves; attachments hanging off the tree are broken.
        Set<BlockPos> blocks = new HashSet<>(tree.logs());
        blocks.addAll(tree.leaves());
        // Attachments are collected and broken while the tree still stands in the world.
        LeafShedder.breakAttachments(level, TreeScanner.collectAttachments(level, tree));

        // Bee nests ride along with the tree; their bees are released first.
        Set<BlockPos> beeNests = TreeScanner.collectBeeNests(level, tree);
        // Bees are released before the blocks are assembled, so releaseBees still finds the hives
        // at these world positions. Their bees stay in the world and do not ride along with the
        // tree.
        List<Bee> stirredBees = releaseBees(level, beeNests);
        blocks.addAll(beeNests);

        // A null bounds means there are no blocks, so there is nothing to fell.
        BoundingBox3i bounds = BoundingBox3i.from(blocks);
        if (bounds == null) {
            return null;
        }
        ServerSubLevel subLevel = SubLevelAssemblyHelper.assembleBlocks(level, base, blocks, bounds);
        if (subLevel == null || subLevel.isRemoved()) {
            return null;
        }

        // A clean cut pushes only at the crown; otherwise part of the push also goes to the base.
        if (clean) {
            applyImpulse(container, subLevel, fallDirection, FellRules.notchPush, 0.0);
        } else {
            applyImpulse(container, subLevel, fallDirection, FellRules.INITIAL_IMPULSE_PER_MASS, FellRules.BASE_IMPULSE_FRACTION);
        }

        // Any existing user data tag is kept and only extended. The tree flag is what
        // TreeImpactDamage.tick looks for.
        CompoundTag userData = subLevel.getUserDataTag() != null ? subLevel.getUserDataTag() : new CompoundTag();
        userData.putBoolean(FallTracker.TREE_TAG, true);
        // Game time at which the tree was felled.
        userData.putLong(TreeBodyDecay.BORN_TAG, level.getGameTime());
        subLevel.setUserDataTag(userData);

        FallingTree fall = new FallingTree(subLevel, fallDirection, tree.height(), cutX, cutZ);
        fall.releasedBees = stirredBees;
        // Leaf centroid of the standing tree, moved from world space relative to the base
        // into plot space relative to the plot's center block.
        if (!tree.leaves().isEmpty()) {
            BlockPos plotOrigin = subLevel.getPlot().getCenterBlock();
            Vector3d center = new Vector3d();
            for (BlockPos leaf : tree.leaves()) {
                center.add(leaf.getX() + 0.5, leaf.getY() + 0.5, leaf.getZ() + 0.5);
            }
            // For example, leaves at (0,5,0) and (2,5,0) average to (1.5,5.5,0.5). The base is
            // then subtracted and the plot's center block added.
            center.div(tree.leaves().size())
                    .sub(base.getX(), base.getY(), base.getZ())
                    .add(plotOrigin.getX(), plotOrigin.getY(), plotOrigin.getZ());
            fall.canopyPlot = center;
        }
        // The root's position in plot space.
        fall.rootPlot = subLevel.getPlot().getCenterBlock();
        // Map the joints between the tree's blocks for shearing.
        if (FellRules.shearEnabled) {
            // This needs rootPlot, so it must come after rootPlot is set.
            fall.joints = BranchStress.analyze(level, subLevel, fall.rootPlot);
        }
        FallTracker.register(fall);
        return fall;
    }

    /**
     * Empties every non-empty beehive in the given set and returns the bees that came out.
     */
    private static List<Bee> releaseBees(ServerLevel level, Set<BlockPos> nests) {
        List<Bee> released = new ArrayList<>();
        for (BlockPos nest : nests) {
            if (!(level.getBlockEntity(nest) instanceof BeehiveBlockEntity hive) || hive.isEmpty()) {
                continue;
            }
            // Compare the bees around the hive before and after emptying it.
            AABB around = new AABB(nest).inflate(2.0);
            // Bees already within two blocks of the hive are noted first, so only the bees that
            // emptyAllLivingFromHive adds are counted as released.
            Set<Bee> before = new HashSet<>(level.getEntitiesOfClass(Bee.class, around));
            hive.emptyAllLivingFromHive(null, level.getBlockState(nest), BeehiveBlockEntity.BeeReleaseStatus.EMERGENCY);
            for (Bee bee : level.getEntitiesOfClass(Bee.class, around)) {
                if (!before.contains(bee)) {
                    released.add(bee);
                }
            }
        }
        return released;
    }

    /** Points any living released bees at the player, unless the player is in creative or spectator mode. */
    public static void angerBees(FallingTree fall, @Nullable Player player) {
        if (player == null || player.isCreative() || player.isSpectator()) {
            return;
        }
        for (Bee bee : fall.releasedBees) {
            if (bee.isAlive()) {
                bee.setTarget(player);
                bee.setPersistentAngerTarget(player.getUUID());
                bee.startPersistentAngerTimer();
            }
        }
    }

    /**
     * Leaf centroid of a tree plot, in plot space, or null if it has no leaves.
     * Cost scales with the plot's bounding box.
     */
    @Nullable
    static Vector3d canopyCenter(ServerLevel level, ServerSubLevel subLevel) {
        // Every cell of the plot box is read, not just the tree's blocks.
        BoundingBox3ic box = subLevel.getPlot().getBoundingBox();
        if (box == null || box.volume() <= 0) {
            return null;
        }
        Vector3d sum = new Vector3d();
        int count = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int y = box.minY(); y <= box.maxY(); y++) {
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    if (TreeScanner.isLeaf(level.getBlockState(pos.set(x, y, z)))) {
                        sum.add(x + 0.5, y + 0.5, z + 0.5);
                        count++;
                    }
                }
            }
        }
        return count == 0 ? null : sum.div(count);
    }

    private static void applyImpulse(ServerSubLevelContainer container, ServerSubLevel subLevel,
                                     Vector3dc fallDirection, double pushScale, double stumpShare) {
        BoundingBox3ic box = subLevel.getPlot().getBoundingBox();
        if (box == null || box.volume() <= 0) {
            return;
        }
        double mass = subLevel.getMassTracker().getMass();

        // The main push is applied at the top center of the plot.
        Vector3d crown = new Vector3d((box.minX() + box.maxX() + 1.0) * 0.5, box.maxY() + 0.5, (box.minZ() + box.maxZ() + 1.0) * 0.5);
        // The push is scaled by mass, so the change in velocity is fallDirection times pushScale
        // whatever the tree weighs.
        Vector3d impulse = new Vector3d(fallDirection).mul(mass * pushScale);
        // The impulse is turned by the inverse of the current orientation, so it lines up with the
        // plot-space points it is applied at.
        var inverseOrientation = subLevel.logicalPose().orientation().transformInverse(impulse, new Vector3d());

        // Optionally a share of the push is also applied at the bottom center.
        Vector3d base = new Vector3d(crown.x, box.minY() + 0.5, crown.z);
        RigidBodyHandle handle = container.physicsSystem().getPhysicsHandle(subLevel);
        handle.applyImpulseAtPoint(crown, inverseOrientation);
        if (stumpShare > 0.0) {
            handle.applyImpulseAtPoint(base, new Vector3d(inverseOrientation).mul(stumpShare));
        }
    }
}
