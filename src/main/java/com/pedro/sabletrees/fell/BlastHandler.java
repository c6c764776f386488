/*
 * Handles explosions in two phases. During detonation, onDetonate scans around the blast, adds
 * leaves within leafRadius and logs within fellRadius to the explosion's affected blocks, and
 * records the logs of each natural tree caught in range in the PENDING queue. On that dimension's
 * next tick, tick fells whatever survived of those trees and moves the blast to THROWS.
 * prePhysicsTick then waits THROW_DELAY_STEPS physics steps before pushing tree bodies in range
 * away from the center. Both queues are concurrent and each is filtered by dimension, so each
 * level only consumes its own entries.
 */
package com.pedro.sabletrees.fell;

import com.pedro.sabletrees.SableTrees;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Explosions strip nearby leaves, destroy logs close to the blast, fell what
 * is left of caught natural trees, and then throw tree bodies in range away
 * from the blast.
 */
public final class BlastHandler {
    /**
     * One Chain is shared by every fall and throw of a single blast, so topples and the yeet award
     * all credit whoever set the blast off.
     */
    private record PendingBlast(ResourceKey<net.minecraft.world.level.Level> dimension, Vec3 center, float power,
                                List<Set<BlockPos>> trees, Achievements.Chain chain) {
        // trees: the logs of each caught tree
    }

    /**
     * Filled from the detonate event and drained by tick. Entries for other dimensions stay queued
     * until their own level ticks.
     */
    private static final Queue<PendingBlast> PENDING = new ConcurrentLinkedQueue<>();

    private BlastHandler() {
    }

    /**
     * Adds leaves in reach and logs close to the blast (in the world and in
     * tree bodies) to the affected blocks, and queues the caught natural trees
     * for felling.
     */
    public static void onDetonate(net.neoforged.neoforge.event.level.ExplosionEvent.Detonate event) {
        // Nothing happens on the client, or when blast strength is configured to zero or less.
        if (!(event.getLevel() instanceof ServerLevel level) || FellRules.blastStrength <= 0) return;
        net.minecraft.world.level.Explosion explosion = event.getExplosion();
        // Explosions that do not break blocks leave trees untouched as well.
        if (!explosion.interactsWithBlocks()) return;
        Vec3 center = explosion.center();
        float power = explosion.radius();
        // For a power 4 blast: leafRadius is min(BLAST_LEAF_RADIUS_MAX, 8), fellRadius is 3 and
        // throwRadius is 12. The scanned cube therefore spans 12 blocks each way, and corners
        // beyond 12 are skipped by the distance check.
        double leafRadius = Math.min(FellRules.BLAST_LEAF_RADIUS_MAX, power * 2);
        double fellRadius = power * 0.75;
        double throwRadius = power * 3.0;
        List<BlockPos> affected = event.getAffectedBlocks();
        // marked mirrors the affected list as a set, so each position is appended at most once,
        // however many checks reach it.
        Set<BlockPos> marked = new HashSet<>(affected);
        BlockPos centerBlock = BlockPos.containing(center);
        int scan = (int) Math.ceil(throwRadius);
        // Trunk bases are stored as packed longs, so a tree reached through many of its logs is
        // scanned only once.
        Set<Long> checkedBases = new HashSet<>();
        List<Set<BlockPos>> trees = new ArrayList<>();
        PlacedLogs placed = PlacedLogs.get(level);
        for (int x = -scan; x <= scan; x++) {
            for (int y = -scan; y <= scan; y++) {
                for (int z = -scan; z <= scan; z++) {
                    BlockPos pos = centerBlock.offset(x, y, z);
                    double distance = Vec3.atCenterOf(pos).distanceTo(center);
                    if (distance > throwRadius) continue;
                    BlockState state = level.getBlockState(pos);
                    if (TreeScanner.isLeaf(state)) {
                        if (distance <= leafRadius && marked.add(pos)) {
                            affected.add(pos);
                        }
                    } else if (TreeScanner.isLog(state) && trees.size() < FellRules.MAX_TREES_PER_BLAST
                            && !placed.contains(pos)) {
                        // scan each tree once from its trunk base; player-placed
                        // logs and non-natural trees are skipped
                        BlockPos base = TreeScanner.findTrunkBase(level, pos);
                        if (checkedBases.add(base.asLong())) {
                            TreeScanner.Tree survivor = TreeScanner.scanFromBase(level, base);
                            // Empty scans and trees that fail the natural check are dropped. Once
                            // MAX_TREES_PER_BLAST trees are kept, no further logs are scanned.
                            if (!survivor.logs().isEmpty() && TreeScanner.isNatural(level, survivor)) {
                                trees.add(survivor.logs());
                                checkedBases.add(base.asLong());
                            }
                        }
                    }
                }
            }
        }
        // logs of caught trees close to the blast are destroyed outright
        for (Set<BlockPos> tree : trees) {
            // Distance is measured from each log's center. With fellRadius 3, a log centered 2.9
            // blocks away is destroyed, while one at 3.1 survives and is felled in tick.
            for (BlockPos pos : tree) {
                if (Vec3.atCenterOf(pos).distanceTo(center) <= fellRadius && marked.add(pos)) {
                    affected.add(pos);
                }
            }
        }
        // tree bodies lose the leaves and logs in range, measured in world space
        var container = dev.ryanhcode.sable.api.sublevel.SubLevelContainer.getContainer(level);
        if (container != null) {
            for (var body : container.getAllSubLevels()) {
                // Each body is scanned in its own plot coordinates, and every block center is
                // moved into world space with the body's pose before it is compared with the blast
                // center.
                if (body.isRemoved() || !isTreeBody(body)) continue;
                var bounds = body.getPlot().getBoundingBox();
                // Bodies with no bounds or an empty plot have nothing to scan.
                if (bounds == null || bounds.volume() <= 0) continue;
                var pose = body.logicalPose();
                BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
                for (int x = bounds.minX(); x <= bounds.maxX(); x++)
                    for (int y = bounds.minY(); y <= bounds.maxY(); y++)
                        for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                            BlockState state = level.getBlockState(probe.set(x, y, z));
                            boolean leaf = TreeScanner.isLeaf(state);
                            if (!leaf && !TreeScanner.isLog(state)) continue;
                            org.joml.Vector3d w = pose.transformPosition(
                                    new org.joml.Vector3d(x + 0.5, y + 0.5, z + 0.5));
                            double dist = w.distance(center.x, center.y, center.z);
                            if (dist <= (leaf ? leafRadius : fellRadius)) {
                                // The probe is reused for each block, so an immutable copy is what
                                // gets stored.
                                BlockPos immutable = probe.immutable();
                                if (marked.add(immutable)) affected.add(immutable);
                            }
                        }
            }
        }
        // A Chain is created even without a player igniter. Its feller is then null, and the award
        // helpers return without awarding.
        LivingEntity igniter = explosion.getIndirectSourceEntity();
        Achievements.Chain chain = new Achievements.Chain(
                igniter instanceof net.minecraft.world.entity.player.Player player ? player.getUUID() : null);
        PENDING.add(new PendingBlast(level.dimension(), center, power, trees, chain));
    }

    /**
     * Fells the queued trees of this dimension and queues their throw for a
     * later physics step.
     */
    static void tick(ServerLevel level) {
        // Removing through the iterator lets this level take only its own blasts and leave the
        // rest in the queue.
        Iterator<PendingBlast> pending = PENDING.iterator();
        while (pending.hasNext()) {
            PendingBlast blast = pending.next();
            if (blast.dimension() != level.dimension()) continue;
            pending.remove();
            // If felling fails, the error is logged and the throw is still queued, so bodies in
            // range are pushed anyway.
            try {
                fellTrees(level, blast);
            } catch (RuntimeException e) {
                SableTrees.LOGGER.warn("[SableTrees] Blast handling failed: {}", e.toString());
            }
            // The counter is a one-element array because record fields are final; prePhysicsTick
            // decrements it in place.
            THROWS.add(new PendingThrow(blast, new int[] {THROW_DELAY_STEPS}));
        }
    }

    /** Physics steps to wait between felling and throwing. */
    private static final int THROW_DELAY_STEPS = 2;

    private record PendingThrow(PendingBlast blast, int[] stepsLeft) {
    }

    private static final Queue<PendingThrow> THROWS = new ConcurrentLinkedQueue<>();

    /**
     * Returning early keeps the usual empty case cheap on each physics step.
     */
    static void prePhysicsTick(dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem physicsSystem) {
        if (THROWS.isEmpty()) return;
        ServerLevel level = physicsSystem.getLevel();
        Iterator<PendingThrow> throwing = THROWS.iterator();
        while (throwing.hasNext()) {
            PendingThrow pending = throwing.next();
            if (pending.blast().dimension() != level.dimension()) continue;
            // This is a post-decrement. With a delay of 2, the entry is skipped on two steps (2 to
            // 1, then 1 to 0) and thrown on the third step, when the value read is 0.
            if (pending.stepsLeft()[0]-- > 0) continue;
            throwing.remove();
            try {
                throwBodies(level, pending.blast(), physicsSystem);
            } catch (RuntimeException e) {
                SableTrees.LOGGER.warn("[SableTrees] Blast throw failed: {}", e.toString());
            }
        }
    }

    /**
     * Fells the logs of each caught tree that survived the blast, one fall per
     * connected piece, tipped away from the blast.
     */
    private static void fellTrees(ServerLevel level, PendingBlast blast) {
        int felled = 0;
        for (Set<BlockPos> survivors : blast.trees()) {
            // keep only the logs still standing
            Set<BlockPos> remaining = new HashSet<>();
            for (BlockPos pos : survivors) {
                if (TreeScanner.isLog(level.getBlockState(pos))) remaining.add(pos);
            }
            // each connected piece falls from its lowest log, horizontally away from the blast
            for (Set<BlockPos> tree : pieces(remaining)) {
                BlockPos low = lowest(tree);
                org.joml.Vector3d direction = new org.joml.Vector3d(low.getX() + 0.5 - blast.center().x, 0,
                        low.getZ() + 0.5 - blast.center().z);
                // A log directly above or below the blast has no horizontal offset. In that case
                // the x axis is used, so normalize never divides by a near-zero length.
                if (direction.lengthSquared() < 1.0E-4) direction.set(1, 0, 0);
                direction.normalize();
                // The piece is rebuilt into a Tree from its remaining logs only, so a trunk split
                // by the blast falls as separate pieces.
                TreeScanner.Tree scan = TreeScanner.treeFromLogs(level, tree);
                FallingTree fall = TreeFeller.fell(level, scan, low,
                        direction, low.getX(), low.getZ(), false);
                // A null result means nothing fell, so that piece is neither chained nor counted.
                if (fall != null) {
                    fall.chain = blast.chain();
                    felled++;
                }
            }
        }
        if (felled > 0) {
            SableTrees.LOGGER.info("[SableTrees] Blast at {} (power {}): {} tree pieces felled",
                    BlockPos.containing(blast.center()), blast.power(), felled);
        }
    }

    /** Pushes every log of tree bodies in range away from the blast, tilted slightly upward. */
    private static void throwBodies(ServerLevel level, PendingBlast blast,
                                    dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem physicsSystem) {
        var container = dev.ryanhcode.sable.api.sublevel.SubLevelContainer.getContainer(level);
        if (container == null) return;
        Vec3 center = blast.center();
        // This is the same throw radius onDetonate scanned with, rebuilt from the stored power.
        double radius = blast.power() * 3.0;
        double speed = FellRules.blastStrength * blast.power();
        int thrown = 0;
        for (var body : container.getAllSubLevels()) {
            if (body.isRemoved() || !isTreeBody(body)) continue;
            var bounds = body.getPlot().getBoundingBox();
            if (bounds == null || bounds.volume() <= 0) continue;
            var pose = body.logicalPose();
            var handle = physicsSystem.getPhysicsHandle(body);
            // Bodies without a valid physics handle cannot take impulses, so they are skipped.
            if (handle == null || !handle.isValid()) continue;
            boolean hit = false;
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            for (int x = bounds.minX(); x <= bounds.maxX(); x++)
                for (int y = bounds.minY(); y <= bounds.maxY(); y++)
                    for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                        if (!TreeScanner.isLog(level.getBlockState(cursor.set(x, y, z)))) continue;
                        org.joml.Vector3d local = new org.joml.Vector3d(x + 0.5, y + 0.5, z + 0.5);
                        org.joml.Vector3d world = pose.transformPosition(new org.joml.Vector3d(local));
                        org.joml.Vector3d outward = new org.joml.Vector3d(world).sub(center.x, center.y, center.z);
                        double distance = outward.length();
                        if (distance > radius) continue;
                        if (distance < 0.001) outward.set(0, 1, 0);
                        // The direction is normalized, lifted by BLAST_LIFT and normalized again,
                        // so it stays unit length but tilts upward.
                        outward.normalize().add(0, FellRules.BLAST_LIFT, 0).normalize();
                        // The impulse falls off with distance, and distances under 1 are treated
                        // as 1. With blastStrength 1 and power 4, speed is 4, so a log 6 blocks
                        // away gets 4*3/6 = 2, and one 0.5 away gets 12.
                        org.joml.Vector3d impulse = outward.mul(speed * 3 / Math.max(distance, 1.0));
                        // The impulse is computed in world space and rotated into the body's frame
                        // with the inverse orientation, matching the local point it is applied at.
                        handle.applyImpulseAtPoint(local,
                                pose.orientation().transformInverse(impulse, new org.joml.Vector3d()));
                        hit = true;
                    }
            // Each body that was hit is counted and tracked once, however many of its logs were
            // pushed.
            if (hit) {
                FallTracker.trackBlasted(level, body, center, blast.chain());
                thrown++;
            }
        }
        if (thrown > 0) {
            SableTrees.LOGGER.info("[SableTrees] Blast threw {} tree bodies", thrown);
            // The yeet award goes to the chain's feller, and only when at least one body was
            // thrown.
            Achievements.award(level, blast.chain().feller, Achievements.YEET);
        }
    }

    private static boolean isTreeBody(dev.ryanhcode.sable.sublevel.ServerSubLevel body) {
        net.minecraft.nbt.CompoundTag tag = body.getUserDataTag();
        // A body counts as a tree only when its user data carries the tree flag; a missing tag
        // means it is not a tree.
        return tag != null && tag.getBoolean(FallTracker.TREE_TAG);
    }

    // splits logs into connected groups, diagonals included
    private static List<Set<BlockPos>> pieces(Set<BlockPos> logs) {
        // This is a breadth-first flood fill over all 26 neighbours. seen spans every piece, so
        // each log joins exactly one piece, and logs touching only at a corner end up together.
        List<Set<BlockPos>> result = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        for (BlockPos start : logs) {
            if (!seen.add(start)) continue;
            Set<BlockPos> piece = new HashSet<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            piece.add(start);
            queue.add(start);
            while (!queue.isEmpty()) {
                BlockPos pos = queue.poll();
                for (int x = -1; x <= 1; x++)
                    for (int y = -1; y <= 1; y++)
                        for (int z = -1; z <= 1; z++) {
                            BlockPos next = pos.offset(x, y, z);
                            if (!logs.contains(next) || !seen.add(next)) continue;
                            piece.add(next);
                            queue.add(next);
                        }
            }
            result.add(piece);
        }
        return result;
    }

    /**
     * Returns the first log found at the minimum height, so ties depend on set iteration order. An
     * empty set would give null, but pieces never produces an empty piece.
     */
    private static BlockPos lowest(Set<BlockPos> logs) {
        BlockPos best = null;
        for (BlockPos pos : logs) {
            if (best == null || pos.getY() < best.getY()) best = pos;
        }
        return best;
    }

}
