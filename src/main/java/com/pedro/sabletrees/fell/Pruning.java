package com.pedro.sabletrees.fell;

import com.pedro.sabletrees.SableTrees;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/**
 * Cutting a branch off a natural tree: when a log that is not part of the trunk breaks, the
 * log pieces next to the cut that no longer reach a trunk fall away as their own bodies.
 */
public final class Pruning {

    /** The cut position plus the dimension it happened in — tick processing is per-level, not global. */
    private record PendingPrune(ResourceKey<Level> dimension, BlockPos cut) {}

    /** Cuts waiting to be processed at the next tick of their level. */
    private static final Queue<PendingPrune> PENDING = new ConcurrentLinkedQueue<>();

    private Pruning() {}

    /**
     * A log broke. If it is a branch log still connected to the trunk of a natural tree, the cut
     * is queued so the pieces it cut loose fall at the next level tick.
     *
     * @return {@code false} if the log was a trunk log and the break is not ours to handle.
     */
    public static boolean onBranchBreak(final ServerLevel level, final BlockPos pos) {
        // Trunk logs return false, so the caller handles that break itself.
        if (TreeScanner.isTrunkLog(level, pos)) return false;

        // A player-placed log that broke is just gone — it was never part of any tree.
        final PlacedLogs placed = PlacedLogs.get(level);
        if (placed.contains(pos)) {
            // A broken player-placed log is unmarked and triggers no pruning.
            placed.unmark(pos);
            return true;
        }

        // The search starts at the broken position and excludes nothing. It stops growing past 256
        // logs, so a trunk farther away may not be found, and then nothing is pruned.
        final BlockPos trunk = findTrunk(level, connected(level, pos, null));
        if (trunk == null) {
            // Not connected to a trunk: nothing to prune.
            return true;
        }
        final TreeScanner.Tree tree = TreeScanner.scanFromBase(level, TreeScanner.findTrunkBase(level, trunk));
        // Only a branch of a naturally grown tree is pruned.
        if (tree.logs().isEmpty() || !TreeScanner.isNatural(level, tree)) {
            return true;
        }
        // The position is copied so a mutable caller position cannot change the queued cut. It is
        // handled at the next tick of this same dimension.
        PENDING.add(new PendingPrune(level.dimension(), pos.immutable()));
        return true;
    }

    /** Level tick: handles the cuts queued for this level. */
    static void tick(final ServerLevel level) {
        final Iterator<PendingPrune> iterator = PENDING.iterator();
        while (iterator.hasNext()) {
            final PendingPrune pending = iterator.next();
            // Cuts from other dimensions stay queued for their own level's tick.
            if (pending.dimension() != level.dimension()) continue;
            // The cut is removed before processing, so a cut that throws is not retried every
            // tick.
            iterator.remove();
            try {
                dropLoosePieces(level, pending.cut());
            } catch (final RuntimeException exception) {
                SableTrees.LOGGER.warn("[SableTrees] Pruning failed at {}: {}", pending.cut(), exception.toString());
            }
        }
    }

    /**
     * Finds every log piece touching the cut position and drops each one that no longer reaches
     * a trunk and holds no player-placed log.
     */
    private static void dropLoosePieces(final ServerLevel level, final BlockPos cut) {
        final Set<BlockPos> visited = new HashSet<>();
        final PlacedLogs placed = PlacedLogs.get(level);
        // All 26 neighbours and the cut itself are tried; only positions holding a log start a
        // piece.
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    final BlockPos neighbor = cut.offset(x, y, z);
                    if (visited.contains(neighbor) || !TreeScanner.isLog(level.getBlockState(neighbor))) continue;
                    final Set<BlockPos> piece = connected(level, neighbor, cut);
                    // The whole piece is marked visited, so a piece touching the cut at several
                    // neighbours is handled once.
                    visited.addAll(piece);
                    // Pieces still on a trunk, or holding player-placed logs, stay where they are.
                    if (findTrunk(level, piece) != null || piece.stream().anyMatch(placed::contains)) continue;
                    fallPiece(level, cut, piece);
                }
            }
        }
    }

    /** Drops one loose piece as its own fallen platform, hinged at its end next to the cut. */
    private static void fallPiece(
        final ServerLevel level,
        final BlockPos cut,
        final Set<BlockPos> piece
    ) {
        final TreeScanner.Tree tree = TreeScanner.treeFromLogs(level, piece);
        // The hinge is the log closest to the cut. On a tie, the first one met in set order is
        // kept.
        BlockPos base = piece.iterator().next();
        final Vector3d center = new Vector3d();
        for (final BlockPos logPos : piece) {
            center.add(logPos.getX() + 0.5, logPos.getY() + 0.5, logPos.getZ() + 0.5);
            if (logPos.distSqr(cut) < base.distSqr(cut)) base = logPos;
        }
        // The centre is the mean of the block centres.
        center.div(piece.size());

        // Horizontal direction from the cut towards the piece's center.
        final Vector3d direction = new Vector3d(center.x - (cut.getX() + 0.5), 0, center.z - (cut.getZ() + 0.5));
        // A piece centred straight above or below the cut gives a near-zero direction, so it falls
        // toward +X instead.
        if (direction.lengthSquared() < 1.0E-4) direction.set(1, 0, 0);
        direction.normalize();

        // The hinge stays at the piece's end nearest the cut.
        if (TreeFeller.fell(level, tree, base, direction, base.getX(), base.getZ(), true) != null) {
            SableTrees.LOGGER.info("[SableTrees] {}: branch pruned ({} logs, {} leaves)",
                cut, piece.size(), tree.leaves().size());
        }
    }

    // --- shape ---

    /**
     * Logs reachable from {@code start} through 3D adjacency (edges and corners included), never
     * stepping onto or across the excluded position. Stops growing once more than 256 are found.
     */
    private static Set<BlockPos> connected(
        final ServerLevel level,
        final BlockPos start,
        @Nullable final BlockPos excluded
    ) {
        final Set<BlockPos> reached = new HashSet<>();
        final ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
        reached.add(start.immutable());
        frontier.add(start.immutable());
        // The cap is checked only before expanding a position, so one expansion can push the
        // result past 256 by up to 26.
        while (!frontier.isEmpty() && reached.size() <= 256) {
            final BlockPos pos = frontier.poll();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        final BlockPos neighbor = pos.offset(dx, dy, dz);
                        // With no excluded position, neither check ever skips a neighbour.
                        if (neighbor.equals(excluded) || reached.contains(neighbor) || cutBetween(pos, neighbor, excluded)) continue;
                        if (TreeScanner.isLog(level.getBlockState(neighbor))) {
                            reached.add(neighbor);
                            frontier.add(neighbor);
                        }
                    }
                }
            }
        }
        return reached;
    }

    /**
     * Whether the excluded position lies inside the box spanned by the two positions, so a
     * diagonal step around the cut is not followed.
     */
    private static boolean cutBetween(final BlockPos a, final BlockPos b, @Nullable final BlockPos excluded) {
        // Example: from (0,0,0) to (1,1,0), a cut at (1,0,0) lies inside the box, so the diagonal
        // step is refused and no path bends around the cut.
        return excluded != null
            && excluded.getX() >= Math.min(a.getX(), b.getX()) && excluded.getX() <= Math.max(a.getX(), b.getX())
            && excluded.getY() >= Math.min(a.getY(), b.getY()) && excluded.getY() <= Math.max(a.getY(), b.getY())
            && excluded.getZ() >= Math.min(a.getZ(), b.getZ()) && excluded.getZ() <= Math.max(a.getZ(), b.getZ());
    }

    @Nullable
    private static BlockPos findTrunk(final ServerLevel level, final Set<BlockPos> logs) {
        for (final BlockPos pos : logs) {
            // Returns the first trunk log in set order, or null when none is a trunk log,
            // including an empty set.
            if (TreeScanner.isTrunkLog(level, pos)) return pos;
        }
        return null;
    }
}
