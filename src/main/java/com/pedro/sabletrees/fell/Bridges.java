package com.pedro.sabletrees.fell;

import com.pedro.sabletrees.SableTrees;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Felled trees that settle across a gap become bridges. A registered bridge awards its feller
 * once they ride it from one side of the gap to the other.
 */
public final class Bridges {

    private Bridges() {
    }

    private static final int MIN_GAP = 3;
    private static final int GAP_DEPTH = 3;
    private static final int SUPPORT_DEPTH = 2;
    /**
     * When the list is full, the oldest bridge is dropped to make room.
     */
    private static final int MAX_BRIDGES = 32;

    private static final class Bridge {
        final UUID body;
        final UUID feller;
        final Vector3dc origin;
        final Vector3dc axis;
        final double gapStart;
        final double gapEnd;
        // Side of the gap the feller was last seen on while riding the bridge, or -1.
        int sideSeen = -1;

        Bridge(UUID body, UUID feller, Vector3dc origin, Vector3dc axis, double gapStart, double gapEnd) {
            this.body = body;
            this.feller = feller;
            this.origin = origin;
            this.axis = axis;
            this.gapStart = gapStart;
            this.gapEnd = gapEnd;
        }
    }

    /**
     * Guarded by synchronizing on the list itself in register and tick.
     */
    private static final List<Bridge> BRIDGES = new ArrayList<>();

    /**
     * Called when a fallen tree settles. Registers it as a bridge if, along its fall direction,
     * it spans a gap at least {@link #MIN_GAP} long with support on both ends.
     */
    static void onSettled(ServerLevel level, FallingTree fall) {
        // Without a feller there is nobody to award.
        if (fall.chain == null || fall.chain.feller == null || fall.subLevel.isRemoved()) {
            return;
        }
        BoundingBox3ic box = fall.subLevel.getPlot().getBoundingBox();
        if (box == null || box.volume() <= 0) {
            return;
        }
        Vector3d axis = new Vector3d(fall.direction.x(), 0, fall.direction.z());
        if (axis.lengthSquared() < 1.0e-6) {
            return; // straight up: no spans
        }
        axis.normalize();
        // Origin and axis are fixed at settle time, and later crossings are measured against them.
        // The origin is a block centre of the plot, so log offsets along the axis are whole numbers.
        Vector3d origin = fall.subLevel.logicalPose().transformPosition(new Vector3d(box.minX() + 0.5, box.minY() + 0.5, box.minZ() + 0.5));
        Map<Integer, boolean[]> spans = new TreeMap<>(); // t -> [supported, gap]
        Pose3d pose = fall.subLevel.logicalPose();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int y = box.minY(); y <= box.maxY(); y++) {
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    if (!TreeScanner.isLog(level.getBlockState(cursor.set(x, y, z)))) {
                        continue;
                    }
                    Vector3d world = pose.transformPosition(new Vector3d(x + 0.5, y + 0.5, z + 0.5));
                    // t is the rounded distance in blocks along the axis, and logs with the same t
                    // share one span. A span starts unsupported and counted as a gap until one of
                    // its logs finds ground.
                    int t = (int) Math.round(new Vector3d(world).sub(origin).dot(axis));
                    boolean[] span = spans.computeIfAbsent(t, k -> new boolean[]{false, true});
                    int depth = groundBelow(level, world);
                    // Ground 1-2 blocks down supports the span. Ground exactly 3 down makes the
                    // span neither supported nor a gap, which ends a run without registering.
                    if (depth <= SUPPORT_DEPTH) {
                        span[0] = true;
                    }
                    if (depth <= GAP_DEPTH) {
                        span[1] = false; // ground within reach: not a gap
                    }
                }
            }
        }
        Integer runStart = null;
        Integer supportBefore = null;
        // The TreeMap yields spans in ascending t.
        int prevT = Integer.MIN_VALUE;
        for (Map.Entry<Integer, boolean[]> e : spans.entrySet()) {
            int t = e.getKey();
            boolean supported = e.getValue()[0];
            boolean gap = e.getValue()[1] && !supported;
            if (t != prevT + 1) {
                runStart = null; // a hole in the trunk breaks the run
                supportBefore = null;
            }
            prevT = t;
            if (gap) {
                if (runStart == null && supportBefore != null) {
                    runStart = t;
                }
            } else {
                // Example: support at t 2, gaps at 3-5, support at 6. Then runStart is 3, the
                // length of 3 meets MIN_GAP, and the gap is stored as 2.5 to 5.5.
                if (supported && runStart != null && t - runStart >= MIN_GAP) {
                    register(new Bridge(fall.subLevel.getUniqueId(), fall.chain.feller, origin, axis,
                            runStart - 0.5, t - 0.5));
                    SableTrees.LOGGER.info("[SableTrees] Tree settled as a bridge ({} blocks over a gap)",
                            t - runStart);
                    return; // one bridge per fall
                }
                runStart = null;
                if (supported) {
                    supportBefore = t; // a gap only counts after a supported stretch
                }
            }
        }
    }

    private static int groundBelow(ServerLevel level, Vector3d world) {
        for (int d = 1; d <= GAP_DEPTH; d++) {
            BlockPos pos = BlockPos.containing(world.x, world.y - d, world.z);
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
                return d;
            }
        }
        // Means nothing solid within GAP_DEPTH blocks.
        return GAP_DEPTH + 1;
    }

    private static void register(Bridge bridge) {
        synchronized (BRIDGES) {
            if (BRIDGES.size() >= MAX_BRIDGES) {
                BRIDGES.remove(0);
            }
            BRIDGES.add(bridge);
        }
    }

    /** Server tick: tracks which side of each gap its feller rides on and awards a crossing once. */
    static void tick(ServerLevel level) {
        synchronized (BRIDGES) {
            if (BRIDGES.isEmpty()) {
                return;
            }
            Iterator<Bridge> it = BRIDGES.iterator();
            while (it.hasNext()) {
                Bridge bridge = it.next();
                ServerPlayer player = level.getServer().getPlayerList().getPlayer(bridge.feller);
                if (player == null || player.serverLevel() != level) {
                    continue; // offline or elsewhere
                }
                SubLevel riding = Sable.HELPER.getTrackingSubLevel(player);
                if (riding != null && riding.getUniqueId().equals(bridge.body)) {
                    // A removed body is only noticed while the feller is tracked on it.
                    if (riding instanceof ServerSubLevel body && body.isRemoved()) {
                        // The bridge is gone.
                        it.remove();
                        continue;
                    }
                    Vector3d rel = new Vector3d(player.getX(), player.getY(), player.getZ()).sub(bridge.origin);
                    double t = rel.dot(bridge.axis);
                    // 0 is before the gap, 1 past it and -1 over it. The player's world position
                    // is measured against the settle-time origin.
                    int side = t < bridge.gapStart ? 0 : t > bridge.gapEnd ? 1 : -1;
                    if (side < 0) {
                        continue; // on the span itself
                    }
                    // Seeing both sides during one ride awards once, then the bridge is dropped.
                    if (bridge.sideSeen >= 0 && bridge.sideSeen != side) {
                        Achievements.award(player, Achievements.BRIDGING_THE_GAP);
                        it.remove();
                    } else {
                        bridge.sideSeen = side;
                    }
                } else if (player.onGround()) {
                    // Back on solid ground off the bridge: forget the side seen.
                    bridge.sideSeen = -1;
                }
            }
        }
    }
}
