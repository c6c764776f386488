package com.pedro.sabletrees.fell;

import com.pedro.sabletrees.SableTrees;
import com.pedro.sabletrees.block.NotchedLogBlock;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Finds a connected tree (logs + nearby leaves) starting from a cut point or
 * a base log. Logs that aren't connected to the seeds won't be included.
 */
public final class TreeScanner {
    private TreeScanner() {
    }

    public static boolean isLog(BlockState state) {
        return state.is(BlockTags.LOGS);
    }

    public static boolean isLeaf(BlockState state) {
        if (!(state.getBlock() instanceof LeavesBlock)) {
            // Foliage that isn't a LeavesBlock can still be declared as foliage via data.
            return state.is(TREE_FOLIAGE);
        }
        // Persistent (player-placed) leaves belong to the world, never to a tree.
        return !state.hasProperty(LeavesBlock.PERSISTENT) || !state.getValue(LeavesBlock.PERSISTENT);
    }

    public static boolean isVine(BlockState state) {
        return state.getBlock() instanceof VineBlock;
    }

    /**
     * Beehives directly touching the tree's logs or leaves.
     */
    public static Set<BlockPos> collectBeeNests(ServerLevel level, Tree tree) {
        Set<BlockPos> nests = new HashSet<>();
        Set<BlockPos> body = new HashSet<>(tree.logs());
        body.addAll(tree.leaves());
        for (BlockPos p : body) {
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                // Only face neighbours are checked, so a hive that touches the tree only at an
                // edge or corner is not found.
                if (!body.contains(n) && level.getBlockState(n).getBlock() instanceof BeehiveBlock) {
                    nests.add(n.immutable());
                }
            }
        }
        return nests;
    }

    // Non-leaf blocks that count as foliage...
    public static final TagKey<Block> TREE_FOLIAGE =
            TagKey.create(Registries.BLOCK,
                    ResourceLocation.fromNamespaceAndPath(SableTrees.MOD_ID, "tree_foliage"));
    // ...and declared attachments, datapack-extensible like foliage is.
    public static final TagKey<Block> TREE_ATTACHMENTS =
            TagKey.create(Registries.BLOCK,
                    ResourceLocation.fromNamespaceAndPath(SableTrees.MOD_ID, "tree_attachments"));

    /**
     * Vines / cocoa / data-declared attachments adjacent to the tree's body,
     * with vines flood-filled along vine-to-vine contact (capped) so strands
     * hanging below the trunk are found too.
     */
    public static Set<BlockPos> collectAttachments(ServerLevel level, Tree tree) {
        Set<BlockPos> found = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> body = new HashSet<>(tree.logs());
        body.addAll(tree.leaves());
        for (BlockPos p : body) {
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                BlockState s = level.getBlockState(n);
                if (body.contains(n) || (!isVine(s) && !(s.getBlock() instanceof CocoaBlock)
                        && !s.is(TREE_ATTACHMENTS))) {
                    continue;
                }
                // Only vines are queued, so cocoa and tagged attachments never extend the search.
                if (found.add(n) && isVine(s)) {
                    queue.add(n);
                }
            }
        }
        // The cap is checked once per polled vine, so found can pass 512 by a few entries. The
        // first pass above is not capped at all.
        while (!queue.isEmpty() && found.size() < FellRules.MAX_ATTACHMENTS) {
            BlockPos v = queue.poll();
            for (Direction d : Direction.values()) {
                if (d == Direction.UP) {
                    continue; // strands only hang downward
                }
                BlockPos n = v.relative(d);
                if (body.contains(n) || !isVine(level.getBlockState(n))) {
                    continue;
                }
                if (found.add(n)) {
                    queue.add(n);
                }
            }
        }
        return found;
    }

    /** Scans the logs above a cut block. */
    public static Tree scanAboveCut(ServerLevel level, BlockPos cutPos) {
        Set<BlockPos> seeds = new HashSet<>();
        // Seed the 3x3 area one and two blocks above the cut; flood fill then
        // recovers every segment connected to any seed.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                for (int y = 1; y <= 2; y++) {
                    BlockPos seed = cutPos.offset(x, y, z);
                    if (isLog(level.getBlockState(seed))) {
                        seeds.add(seed.immutable());
                    }
                }
            }
        }
        // A minY of cut + 1 excludes the cut block itself and everything under it.
        return scan(level, seeds, cutPos.getY() + 1);
    }

    /** Scans a tree starting from its base log. */
    public static Tree scanFromBase(ServerLevel level, BlockPos base) {
        Set<BlockPos> seeds = new HashSet<>();
        seeds.add(base.immutable());
        return scan(level, seeds, base.getY());
    }

    private static Tree scan(ServerLevel level, Set<BlockPos> seeds, int minY) {
        Set<BlockPos> logs = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>(seeds);
        int lowest = Integer.MAX_VALUE;
        int highest = Integer.MIN_VALUE;

        while (!queue.isEmpty()) {
            BlockPos pos = queue.removeFirst();
            // Positions below minY are never taken, so a scan above a cut never walks back down
            // through the cut block or the stump.
            if (pos.getY() < minY || logs.contains(pos)) {
                continue;
            }
            logs.add(pos);
            // Hitting the cap returns the same empty sentinel as finding nothing, and its height()
            // is 0.
            if (logs.size() > FellRules.MAX_LOGS) {
                return new Tree(Set.of(), Set.of(), 0, -1); // trees larger than this are left alone
            }
            lowest = Math.min(lowest, pos.getY());
            highest = Math.max(highest, pos.getY());

            // All 26 neighbours are checked, so logs that touch only diagonally still join the
            // tree.
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        if (x == 0 && y == 0 && z == 0) {
                            continue;
                        }
                        BlockPos next = pos.offset(x, y, z);
                        if (next.getY() < minY || logs.contains(next)) {
                            continue;
                        }
                        if (isLog(level.getBlockState(next))) {
                            queue.add(next.immutable());
                        }
                    }
                }
            }
        }
        if (logs.isEmpty()) {
            return new Tree(Set.of(), Set.of(), 0, -1);
        }

        // Trunks that touch merge into one flood fill. Keep the seeds' trunk;
        // any other grounded trunk is severed instead of dragged along.
        logs = keepOwnTrunk(level, logs, seeds);
        // keepOwnTrunk may drop logs, so the bounds are recomputed from the logs that remain.
        lowest = Integer.MAX_VALUE;
        highest = Integer.MIN_VALUE;
        for (BlockPos log : logs) {
            lowest = Math.min(lowest, log.getY());
            highest = Math.max(highest, log.getY());
        }

        Set<BlockPos> leaves = collectLeaves(level, logs);
        return new Tree(logs, leaves, lowest, highest);
    }

    /** A touching trunk gets cut off only when its root is grounded: an air gap
     *  means already-floating debris, which still counts as part of the tree. */
    private static Set<BlockPos> keepOwnTrunk(ServerLevel level, Set<BlockPos> logs, Set<BlockPos> seeds) {
        // Pre-check: unless a non-seed log rests on solid ground, there is nothing to split off.
        Set<BlockPos> foreignRoots = new HashSet<>();
        for (BlockPos log : logs) {
            // Seeds are excluded, so a grounded seed never counts as a foreign root, and neither do
            // the grounded logs right beside a seed at its height: a wide trunk's other base logs.
            if (!seeds.contains(log) && isGroundedRoot(level, log) && seeds.stream().noneMatch(s -> s.getY() == log.getY()
                    && Math.abs(s.getX() - log.getX()) <= 1 && Math.abs(s.getZ() - log.getZ()) <= 1)) {
                foreignRoots.add(log);
            }
        }
        if (foreignRoots.isEmpty()) {
            return logs; // no touching trunks: the common case stays unchanged
        }
        // Multi-source BFS: ownership flows from the seed trunk, severed foreign
        // trunks form their own groups, and equal-distance contact stays with us.
        Map<BlockPos, Boolean> owner = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        for (BlockPos seed : seeds) {
            // A seed that is missing from logs does not become a source.
            if (logs.contains(seed)) {
                owner.put(seed, Boolean.TRUE);
                queue.add(seed);
            }
        }
        for (BlockPos root : foreignRoots) {
            if (owner.putIfAbsent(root, Boolean.FALSE) == null) {
                queue.add(root);
            }
        }
        // Seeds are queued before foreign roots, so this FIFO order lets the seed trunk claim any
        // log that both sides reach in the same number of steps.
        while (!queue.isEmpty()) {
            BlockPos pos = queue.removeFirst();
            Boolean mine = owner.get(pos);
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        BlockPos next = pos.offset(x, y, z);
                        if (logs.contains(next) && !owner.containsKey(next)) {
                            owner.put(next, mine);
                            queue.add(next);
                        }
                    }
                }
            }
        }
        // Only logs reached from a seed stay, and groups claimed by foreign roots are severed.
        // Every stored value is TRUE or FALSE, so the unboxing below cannot throw.
        Set<BlockPos> own = new HashSet<>();
        for (var e : owner.entrySet()) {
            if (e.getValue()) {
                own.add(e.getKey());
            }
        }
        return own;
    }

    /** A log counts as a grounded root when it rests on solid terrain — air,
     *  logs, leaves or notched logs below don't count as ground. */
    public static boolean isGroundedRoot(BlockGetter level, BlockPos log) {
        BlockPos below = log.below();
        BlockState state = level.getBlockState(below);
        if (state.isAir() || isLog(state) || state.getBlock() instanceof LeavesBlock
                || state.getBlock() instanceof NotchedLogBlock) {
            return false;
        }
        // Any block with a collision box counts as ground, so plants without collision below a log
        // do not root it.
        return !state.getCollisionShape(level, below).isEmpty();
    }

    /** Builds a tree from an existing log set. */
    public static Tree treeFromLogs(ServerLevel level, Set<BlockPos> logs) {
        int lowest = Integer.MAX_VALUE;
        int highest = Integer.MIN_VALUE;
        for (BlockPos p : logs) {
            lowest = Math.min(lowest, p.getY());
            highest = Math.max(highest, p.getY());
        }
        return new Tree(logs, collectLeaves(level, logs), lowest, highest);
    }

    private static Set<BlockPos> collectLeaves(ServerLevel level, Set<BlockPos> logs) {
        // Leaves sit at most ~4 blocks out; search that neighborhood around the log bounding box.
        // A leaf is claimed only if no foreign log is closer than the nearest own log.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (BlockPos log : logs) {
            minX = Math.min(minX, log.getX());
            maxX = Math.max(maxX, log.getX());
            minY = Math.min(minY, log.getY());
            maxY = Math.max(maxY, log.getY());
            minZ = Math.min(minZ, log.getZ());
            maxZ = Math.max(maxZ, log.getZ());
        }
        int r = FellRules.LEAF_RADIUS;

        Set<BlockPos> leaves = new HashSet<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = minX - r; x <= maxX + r; x++) {
            // The search never goes below the lowest log. It reaches 4 blocks above the highest
            // log and 4 blocks out sideways.
            for (int y = minY; y <= maxY + r; y++) {
                for (int z = minZ - r; z <= maxZ + r; z++) {
                    cursor.set(x, y, z);
                    if (!isLeaf(level.getBlockState(cursor))) {
                        continue;
                    }
                    int own = nearestOwnLog(cursor, logs, r);
                    // Ties go to this tree, because the foreign search covers only distance own -
                    // 1, so a foreign log must be strictly closer. A leaf 3 from our nearest log
                    // is dropped if a foreign log is 2 away, and kept if it is 3 away.
                    if (own < 0 || hasForeignLogWithin(level, cursor, logs, own - 1)) {
                        continue;
                    }
                    leaves.add(cursor.immutable());
                    // The size check runs after the add, so up to 1025 leaves can be returned.
                    if (leaves.size() > FellRules.MAX_LEAVES) {
                        return leaves;
                    }
                }
            }
        }
        return leaves;
    }

    private static int nearestOwnLog(BlockPos pos, Set<BlockPos> logs, int radius) {
        int best = -1;
        for (BlockPos log : logs) {
            // Distance is Chebyshev (the largest axis difference), which matches the cube that
            // hasForeignLogWithin scans.
            int d = Math.max(Math.abs(log.getX() - pos.getX()),
                    Math.max(Math.abs(log.getY() - pos.getY()), Math.abs(log.getZ() - pos.getZ())));
            if (d <= radius && (best < 0 || d < best)) {
                best = d;
            }
        }
        return best;
    }

    private static boolean hasForeignLogWithin(ServerLevel level, BlockPos pos, Set<BlockPos> logs, int radius) {
        // Radius 0 means our nearest log is adjacent, so no foreign log can be closer.
        if (radius < 1) {
            return false;
        }
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    cursor.set(pos.getX() + x, pos.getY() + y, pos.getZ() + z);
                    // The mutable cursor matches stored positions because BlockPos equality and
                    // hashing use coordinates only.
                    if (logs.contains(cursor)) {
                        continue;
                    }
                    if (isLog(level.getBlockState(cursor))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Heuristic for a natural tree: at least two logs, enough leaves for its
     * size, and no player-placed logs.
     */
    public static boolean isNatural(ServerLevel level, Tree tree) {
        int logs = tree.logs().size();
        if (logs < FellRules.MIN_LOGS) {
            return false;
        }
        // Required leaves scale with the log count, between 2 and 6.
        int requiredLeaves = Math.min(6, Math.max(2, logs / 3));
        if (tree.leaves().size() < requiredLeaves) {
            return false;
        }
        PlacedLogs placed = PlacedLogs.get(level);
        for (BlockPos log : tree.logs()) {
            if (placed.contains(log)) {
                return false;
            }
        }
        return true;
    }

    /** True when the log's column below (logs or notched logs) roots on the ground. */
    public static boolean isTrunkLog(ServerLevel level, BlockPos pos) {
        BlockPos.MutableBlockPos cursor = pos.mutable();
        for (int i = 0; i < 64; i++) {
            BlockState below = level.getBlockState(cursor.below());
            // Notched logs are passed through here, so a trunk with a notch still reaches its
            // ground.
            if (isLog(below) || below.getBlock() instanceof NotchedLogBlock) {
                cursor.move(Direction.DOWN);
                continue;
            }
            return isGroundedRoot(level, cursor.immutable());
        }
        return true; // very deep columns count as grounded
    }

    /** Walks down the log column to its lowest log, at most 32 blocks. */
    public static BlockPos findTrunkBase(ServerLevel level, BlockPos logPos) {
        BlockPos.MutableBlockPos cursor = logPos.mutable();
        // Unlike in isTrunkLog, a notched log stops this walk. If nothing below is a log, the
        // start position is returned unchanged, whether or not it is a log itself.
        for (int i = 0; i < FellRules.MAX_TRUNK_SCAN && isLog(level.getBlockState(cursor.below())); i++) {
            cursor.move(Direction.DOWN);
        }
        return cursor.immutable();
    }

    /**
     * Consecutive logs straight up from the base, capped at 32 — the trunk's height.
     */
    public static int measureTrunkHeight(ServerLevel level, BlockPos base) {
        int height = 0;
        BlockPos.MutableBlockPos cursor = base.mutable();
        // The base itself counts, so a base that is not a log gives 0.
        while (height < FellRules.MAX_TRUNK_SCAN && isLog(level.getBlockState(cursor))) {
            height++;
            cursor.move(Direction.UP);
        }
        return height;
    }

    public record Tree(Set<BlockPos> logs, Set<BlockPos> leaves, int minY, int maxY) {
        public int height() {
            // The empty sentinel (0, -1) gives 0, and minY 64 with maxY 70 gives 7.
            return maxY - minY + 1;
        }
    }
}
