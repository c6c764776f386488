package com.pedro.sabletrees.fell;

import com.pedro.sabletrees.SableTrees;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * The plot-side structural view of a falling tree. The model is a breakability check, not a
 * bending simulation: every joint is weighed against the weight it carries, and it snaps once
 * the bending moment or shear force from a sudden change in velocity exceeds its strength.
 */
public final class BranchStress {

    private BranchStress() {
    }

    /** One potential break point: a single log or a horizontal layer of trunk logs. */
    static final class Joint {
        final List<BlockPos> cut;        // the log or layer that snaps
        final Set<BlockPos> segment;     // logs hanging past (beyond) the joint
        /**
         * Mass and comPlot describe the lighter side, which may be the root side. Segment is
         * always the side away from the root.
         */
        final double mass;
        final Vector3dc comPlot;         // centre of mass of the side the joint carries
        final double lever;              // distance from the cut to comPlot
        final double bendFactor;         // * FellRules.bendStrength -> moment the joint withstands
        final double shearFactor;        // * FellRules.shearStrength -> force the joint withstands
        /**
         * Velocity of comPlot from the previous measure call. It only has meaning once hasPrev is
         * set.
         */
        final Vector3d prevVelocity = new Vector3d();
        boolean hasPrev;

        Joint(List<BlockPos> cut, Set<BlockPos> segment, double mass, Vector3dc comPlot, double lever,
              double bendFactor, double shearFactor) {
            this.cut = cut;
            this.segment = segment;
            this.mass = mass;
            this.comPlot = comPlot;
            this.lever = lever;
            this.bendFactor = bendFactor;
            this.shearFactor = shearFactor;
        }
    }

    /**
     * 18 offsets: the 6 face and 12 edge neighbours. The block itself and corner-only diagonals
     * (all three axes changed) are left out, so logs touching only at a corner are not connected.
     */
    private static final int[][] NEIGHBORS = buildNeighbors();

    private static int[][] buildNeighbors() {
        List<int[]> out = new ArrayList<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    int n = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
                    if (n == 1 || n == 2) {
                        out.add(new int[]{dx, dy, dz});
                    }
                }
            }
        }
        return out.toArray(new int[0][]);
    }

    /**
     * Finds every plausible joint of the tree in the sub-level's plot. Logs connect through faces
     * and edges, so diagonal branches stay one piece.
     */
    static List<Joint> analyze(ServerLevel level, ServerSubLevel subLevel, BlockPos rootHint) {
        BoundingBox3ic box = subLevel.getPlot().getBoundingBox();
        // A missing or empty plot yields no joints.
        if (box == null || box.volume() <= 0) {
            return List.of();
        }

        Set<BlockPos> logs = new HashSet<>();
        List<BlockPos> leaves = new ArrayList<>();
        Map<BlockPos, BlockState> stateOf = new HashMap<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = box.minX(); x <= box.maxX(); x++) {
            for (int y = box.minY(); y <= box.maxY(); y++) {
                for (int z = box.minZ(); z <= box.maxZ(); z++) {
                    BlockState state = level.getBlockState(cursor.set(x, y, z));
                    if (TreeScanner.isLog(state)) {
                        BlockPos p = cursor.immutable();
                        logs.add(p);
                        stateOf.put(p, state);
                    } else if (TreeScanner.isLeaf(state)) {
                        leaves.add(cursor.immutable());
                    }
                }
            }
        }

        // Too few logs to have a joint, or too many to analyse.
        if (logs.size() < 2 || logs.size() > FellRules.MAX_LOGS) {
            return List.of();
        }

        // Logs not connected to the root through NEIGHBORS are dropped. They carry no mass and
        // form no cut.
        BlockPos root = pickRoot(logs, rootHint);
        logs = reachable(logs, root, List.of());
        if (logs.size() < 2) {
            return List.of();
        }

        // Each log weighs 3; each leaf adds 0.2 to its nearest log within reach.
        Map<BlockPos, Double> mass = new HashMap<>();
        Map<BlockPos, Vector3d> moment = new HashMap<>();
        for (BlockPos log : logs) {
            // The maps hold mass and mass-weighted centre, so moment / mass is a centre of mass.
            // Example: logs centred at y 0.5 and 1.5 give moment y 6 over mass 6, which is y 1.0.
            mass.put(log, FellRules.LOG_MASS);
            moment.put(log, center(log).mul(FellRules.LOG_MASS));
        }
        for (BlockPos leaf : leaves) {
            // Leaves more than 4 blocks (Chebyshev) from every connected log add no mass.
            BlockPos owner = nearestLog(leaf, logs);
            if (owner != null) {
                mass.merge(owner, FellRules.LEAF_MASS, Double::sum);
                moment.get(owner).add(center(leaf).mul(FellRules.LEAF_MASS));
            }
        }

        // Every log except the root is a single-log candidate, so the root always stays on the
        // base side.
        List<List<BlockPos>> cuts = new ArrayList<>();
        for (BlockPos log : logs) {
            if (!log.equals(root)) {
                cuts.add(List.of(log));
            }
        }

        // A multi-column trunk breaks as a whole layer: add each layer above the root up to the
        // first height with no trunk log at all.
        List<int[]> trunk = trunkFootprint(logs, root);
        if (trunk.size() > 1) {
            // This scans at most 32 layers. A one-log layer is already a single-log cut, so it is
            // skipped without ending the scan.
            for (int y = root.getY() + 1; y <= root.getY() + FellRules.MAX_TRUNK_SCAN; y++) {
                List<BlockPos> layer = new ArrayList<>();
                for (int[] column : trunk) {
                    BlockPos p = new BlockPos(column[0], y, column[1]);
                    if (logs.contains(p)) {
                        layer.add(p);
                    }
                }
                if (layer.size() > 1) {
                    cuts.add(layer);
                } else if (layer.isEmpty()) {
                    break;
                }
            }
        }

        // Branches: groups of logs off the trunk whose base touches the trunk with more than one log.
        Set<BlockPos> trunkLogs = new HashSet<>();
        for (BlockPos log : logs) {
            for (int[] column : trunk) {
                if (log.getX() == column[0] && log.getZ() == column[1]) {
                    trunkLogs.add(log);
                }
            }
        }
        // Set copies make the comparison order-independent, so a branch base equal to an existing
        // layer is not added twice.
        Set<Set<BlockPos>> tried = new HashSet<>();
        for (List<BlockPos> c : cuts) {
            tried.add(Set.copyOf(c));
        }
        // Each blob is a connected group of non-trunk logs. Its joint is every log touching the
        // trunk through a face or an edge. One-log joints are skipped here because they already
        // exist as single cuts.
        for (Set<BlockPos> blob : components(logs, trunkLogs)) {
            List<BlockPos> joint = new ArrayList<>();
            for (BlockPos p : blob) {
                if (contacts(p, trunkLogs) > 0) {
                    joint.add(p);
                }
            }
            if (joint.size() > 1 && tried.add(Set.copyOf(joint))) {
                cuts.add(joint);
            }
        }

        List<Joint> joints = new ArrayList<>();
        for (List<BlockPos> cut : cuts) {
            // The cut never holds the root. Single cuts skip it, layers start above it, and branch
            // cuts exclude the trunk columns, which always include the root's column.
            Set<BlockPos> base = reachable(logs, root, cut);
            // This also keeps swing non-empty, so swingMass is at least 3 and the division below
            // never divides by zero.
            if (base.size() + cut.size() >= logs.size()) {
                continue; // nothing hangs past this joint
            }
            Set<BlockPos> swing = new HashSet<>(logs);
            swing.removeAll(base);
            cut.forEach(swing::remove);

            double swingMass = 0.0;
            Vector3d swingMoment = new Vector3d();
            for (BlockPos p : swing) {
                swingMass += mass.get(p);
                swingMoment.add(moment.get(p));
            }
            Vector3d swingCom = swingMoment.div(swingMass);

            // The joint carries whichever side is lighter.
            double restMass = 0.0;
            Vector3d restMoment = new Vector3d();
            for (BlockPos p : base) {
                restMass += mass.get(p);
                restMoment.add(moment.get(p));
            }
            // Only the mass and centre switch sides. Swing stays the far side and becomes the
            // joint's segment.
            if (restMass > 0.0 && restMass < swingMass) {
                swingMass = restMass;
                swingCom = restMoment.div(restMass);
            }

            Vector3d cutCenter = new Vector3d();
            for (BlockPos p : cut) {
                cutCenter.add(center(p));
            }
            cutCenter.div(cut.size());
            // The lever is in plot block units, measured from the mean centre of the cut logs.
            double lever = swingCom.distance(cutCenter);

            // The species factor comes from the first cut log only.
            double species = woodFactor(stateOf.get(cut.get(0)));
            // The joint's section is the smaller contact area of the cut with either side.
            double area = Math.min(contacts(cut, base), contacts(cut, swing));
            if (area <= 0) {
                continue; // the cut touches nothing on one side
            }
            // The x3 applies only to single-log cuts in the root's column, or to cuts carrying
            // more than half the logs by count (not by mass). Layer and branch-base cuts keep 1.
            double bend = 1.0;
            if (cut.size() == 1) {
                BlockPos c = cut.get(0);
                boolean atRoot = c.getX() == root.getX() && c.getZ() == root.getZ();
                // A single log carrying more than half the tree counts as trunk too.
                boolean likeTrunk = swing.size() * 2 > logs.size();
                if (atRoot || likeTrunk) {
                    bend = FellRules.TRUNK_STRENGTH_FACTOR;
                }
            }

            // Bend strength grows with area^1.5 and shear strength with area. Example: area 4
            // gives bendFactor 8 x species and shearFactor 4 x species. Area 1 gives species x
            // bend for both.
            joints.add(new Joint(cut, swing, swingMass, swingCom, lever, species * bend * Math.pow(area, 1.5), species * bend * area));
        }
        return joints;
    }

    /** Face contacts of the cut with {@code side}; a log with only edge contacts counts half per edge. */
    private static double contacts(Collection<BlockPos> cut, Set<BlockPos> side) {
        double total = 0;
        for (BlockPos p : cut) {
            total += contacts(p, side);
        }
        return total;
    }

    private static double contacts(BlockPos p, Set<BlockPos> side) {
        int faces = 0;
        int edges = 0;
        for (int[] d : NEIGHBORS) {
            if (side.contains(p.offset(d[0], d[1], d[2]))) {
                if (Math.abs(d[0]) + Math.abs(d[1]) + Math.abs(d[2]) == 1) {
                    faces++;
                } else {
                    edges++;
                }
            }
        }
        // Edge contacts count only when there is no face contact. 1 face + 3 edges gives 1; 0
        // faces + 3 edges gives 1.5.
        return faces > 0 ? faces : edges * 0.5;
    }

    /** Components of {@code logs} connected through faces and edges, ignoring {@code excluded}. */
    private static List<Set<BlockPos>> components(Set<BlockPos> logs, Set<BlockPos> excluded) {
        List<Set<BlockPos>> out = new ArrayList<>();
        // Excluded logs are pre-marked as seen, so they never start or join a component. Every
        // other log lands in exactly one component.
        Set<BlockPos> seen = new HashSet<>(excluded);
        for (BlockPos start : logs) {
            if (!seen.add(start)) {
                continue;
            }
            Set<BlockPos> blob = new HashSet<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            blob.add(start);
            queue.add(start);
            while (!queue.isEmpty()) {
                BlockPos p = queue.poll();
                for (int[] d : NEIGHBORS) {
                    BlockPos n = p.offset(d[0], d[1], d[2]);
                    if (logs.contains(n) && seen.add(n)) {
                        blob.add(n);
                        queue.add(n);
                    }
                }
            }
            out.add(blob);
        }
        return out;
    }

    /** The most logs in any 2x2 square containing the root, at the root's height. */
    private static List<int[]> trunkFootprint(Set<BlockPos> logs, BlockPos root) {
        // Returns (x, z) columns. The root's own column is the default, and a square replaces it
        // only with strictly more logs. Ties keep the first square found, and the root column is
        // always included.
        List<int[]> best = List.of(new int[]{root.getX(), root.getZ()});
        for (int ox = -1; ox <= 0; ox++) {
            for (int oz = -1; oz <= 0; oz++) {
                List<int[]> square = new ArrayList<>();
                for (int dx = 0; dx <= 1; dx++) {
                    for (int dz = 0; dz <= 1; dz++) {
                        int x = root.getX() + ox + dx;
                        int z = root.getZ() + oz + dz;
                        if (logs.contains(new BlockPos(x, root.getY(), z))) {
                            square.add(new int[]{x, z});
                        }
                    }
                }
                if (square.size() > best.size()) {
                    best = square;
                }
            }
        }
        return best;
    }

    private static double woodFactor(BlockState state) {
        // This is a substring match on the registry path, so stripped logs and wood blocks of a
        // species get the same factor. Anything unmatched gets 1.0.
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        if (path.contains("dark_oak")) {
            return 1.3;
        }
        if (path.contains("acacia") || path.contains("mangrove")) {
            return 1.1;
        }
        if (path.contains("birch") || path.contains("cherry")) {
            return 0.8;
        }
        if (path.contains("crimson") || path.contains("warped")) {
            return 0.9;
        }
        return 1.0;
    }

    private static Vector3d center(BlockPos p) {
        return new Vector3d(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5);
    }

    /** Prefers the hint when it is a log; otherwise the lowest log, then nearest. */
    private static BlockPos pickRoot(Set<BlockPos> logs, BlockPos hint) {
        if (logs.contains(hint)) {
            return hint;
        }
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;
        for (BlockPos p : logs) {
            // Height dominates: a log one block lower wins unless its squared distance to the hint
            // is greater by 1000 or more. Returns null only for an empty set, which callers
            // exclude.
            double score = p.getY() * 1_000.0 + p.distSqr(hint);
            if (score < bestScore) {
                bestScore = score;
                best = p;
            }
        }
        return best;
    }

    @Nullable
    private static BlockPos nearestLog(BlockPos leaf, Set<BlockPos> logs) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos log : logs) {
            // The Chebyshev radius of 4 limits the candidates. The nearest is then picked by
            // squared distance, and ties go to the first log in set iteration order.
            int cheb = Math.max(Math.abs(log.getX() - leaf.getX()),
                    Math.max(Math.abs(log.getY() - leaf.getY()), Math.abs(log.getZ() - leaf.getZ())));
            if (cheb > FellRules.LEAF_RADIUS) {
                continue;
            }
            double d = log.distSqr(leaf);
            if (d < bestDist) {
                bestDist = d;
                best = log;
            }
        }
        return best;
    }

    /**
     * The result always includes root, even when it is in removed or absent from logs.
     */
    private static Set<BlockPos> reachable(Set<BlockPos> logs, BlockPos root, Collection<BlockPos> removed) {
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        seen.add(root);
        queue.add(root);
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            for (int[] d : NEIGHBORS) {
                BlockPos n = p.offset(d[0], d[1], d[2]);
                if (!removed.contains(n) && logs.contains(n) && seen.add(n)) {
                    queue.add(n);
                }
            }
        }
        return seen;
    }

    /**
     * Estimates each joint's stress from the change in velocity at its carried centre of mass
     * and queues the joints that exceed their strength.
     */
    static void measure(FallingTree fall, RigidBodyHandle handle, double timeStep) {
        List<Joint> joints = fall.joints;
        // A non-positive step would divide by zero below.
        if (joints.isEmpty() || timeStep <= 0) {
            return;
        }
        Pose3d pose = fall.subLevel.logicalPose();
        Vector3d linear = handle.getLinearVelocity(new Vector3d());
        Vector3d angular = handle.getAngularVelocity(new Vector3d());

        double bend = FellRules.bendStrength;
        double shear = FellRules.shearStrength;

        for (Joint joint : joints) {
            // comPlot is projected with the current pose on every call.
            Vector3d comWorld = pose.transformPosition(new Vector3d(joint.comPlot));
            Vector3d v = LeafShedder.pointVelocity(linear, angular, pose.position(), comWorld);
            // The first call for a joint only records a velocity, because stress needs two
            // samples.
            if (joint.hasPrev) {
                Vector3d accel = new Vector3d(v).sub(joint.prevVelocity).div(timeStep);
                // Adding 11 on y cancels a free-fall acceleration of -11. Subtracting 11 from the
                // length below brings a body at rest to zero as well. Example: (0, 100, 0) from a
                // sudden stop becomes (0, 111, 0), length 111, so decel is 100.
                accel.y += FellRules.GRAVITY;
                // Only the acceleration beyond gravity's counts as impact.
                double decel = Math.max(0.0, accel.length() - FellRules.GRAVITY);

                double force = joint.mass * decel;

                // Stress is a ratio to strength: the larger of moment (force x lever) and shear
                // force, each over its limit. A value of 1.0 or more means the joint fails.
                double stress = Math.max(
                        force * joint.lever / (bend * joint.bendFactor),
                        force / (shear * joint.shearFactor));
                if (stress > fall.peakStress) {
                    fall.peakStress = stress;
                }
                // A joint stays in the list and can exceed its limit on later steps too. The
                // contains check keeps it queued only once.
                if (stress >= 1.0 && !fall.pendingBreaks.contains(joint)) {
                    fall.pendingBreaks.add(joint);
                }
            }
            // Velocity is stored on every call, so each difference spans exactly one timeStep.
            joint.prevVelocity.set(v);
            joint.hasPrev = true;
        }
    }

    /**
     * Breaks the queued joints, skipping any whose cut lies inside another queued joint's hanging
     * segment, and destroys the cut logs with drops. Returns the number of joints broken.
     */
    static int applyBreaks(ServerLevel level, FallingTree fall) {
        List<Joint> queued = new ArrayList<>();
        Joint j;
        // The whole queue is drained. Joints skipped below are not queued again here.
        while ((j = fall.pendingBreaks.poll()) != null) {
            queued.add(j);
        }
        if (queued.isEmpty()) {
            return 0;
        }

        int broken = 0;
        for (Joint joint : queued) {
            boolean inner = false;
            for (Joint other : queued) {
                // A cut inside another breaking joint's segment falls away with that segment, so
                // only the joint closer to the root breaks.
                if (other != joint && joint.cut.stream().anyMatch(other.segment::contains)) {
                    inner = true;
                    break;
                }
            }
            if (inner) {
                continue;
            }
            // Coords are re-projected at break time: the sub-level moved while the tree fell.
            BlockPos firstWorld = null;
            for (BlockPos pos : joint.cut) {
                // Cut positions are plot coordinates. Logs already gone are skipped.
                BlockState state = level.getBlockState(pos);
                if (!TreeScanner.isLog(state)) {
                    continue;
                }
                Vec3 world = Sable.HELPER.projectOutOfSubLevel(level, Vec3.atCenterOf(pos));
                BlockPos worldPos = BlockPos.containing(world);
                List<ItemStack> drops = Block.getDrops(state, level, worldPos, null);
                // UPDATE_ALL updates neighbours and sends the change to clients. PARTICLES_DESTROY_BLOCK
                // plays the break particles and sound at the world position.
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, worldPos, Block.getId(state));
                for (ItemStack drop : drops) {
                    Block.popResource(level, worldPos, drop);
                }
                if (firstWorld == null) {
                    firstWorld = worldPos;
                }
            }
            // A joint whose logs were all already gone does not count as broken.
            if (firstWorld == null) {
                continue;
            }
            broken++;
            // Only multi-log cuts (trunk layers and branch bases) award "snap". All of them are
            // logged as "Trunk".
            if (joint.cut.size() > 1 && fall.chain != null) {
                Achievements.award(level, fall.chain.feller, Achievements.SNAP);
            }
            SableTrees.LOGGER.info("[SableTrees] {} snapped at {} ({} logs, mass {}, lever {} m)",
                    joint.cut.size() > 1 ? "Trunk" : "Branch", firstWorld, joint.segment.size(),
                    String.format("%.1f", joint.mass), String.format("%.1f", joint.lever));
        }
        return broken;
    }
}
