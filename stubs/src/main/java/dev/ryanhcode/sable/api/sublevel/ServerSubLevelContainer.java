// Stand-in for Sable's ServerSubLevelContainer: the bodies of a level, their plots, splits and physics.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.plot.heat.SubLevelHeatMapManager;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3d;

public class ServerSubLevelContainer extends SubLevelContainer {
    /** Plots start this far out, beyond the generated ground. */
    public static final int PLOT_ORIGIN = 2 * Level.GROUND_LIMIT;
    private static final int PLOT_Y = 128;
    private final ServerLevel level;
    private final List<ServerSubLevel> subLevels = new CopyOnWriteArrayList<>();
    private final Set<ServerSubLevel> changed = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final SubLevelPhysicsSystem physics;
    private int nextPlot;

    ServerSubLevelContainer(ServerLevel level) {
        this.level = level;
        this.physics = new SubLevelPhysicsSystem(level, this);
        level.addWatcher(this::onBlockChanged);
    }

    public ServerLevel getLevel() {
        return level;
    }

    public SubLevelPhysicsSystem physicsSystem() {
        return physics;
    }

    public List<ServerSubLevel> getAllSubLevels() {
        return List.copyOf(subLevels);
    }

    public SubLevel getSubLevel(UUID id) {
        for (ServerSubLevel s : subLevels) if (s.getUniqueId().equals(id)) return s;
        return null;
    }

    /** The live body whose plot region holds the position, or null. */
    public ServerSubLevel byPlotPosition(BlockPos pos) {
        if (Math.abs(pos.getX()) < PLOT_ORIGIN - LevelPlot.HALF_SIZE) return null;
        for (ServerSubLevel s : subLevels) if (!s.isRemoved() && s.getPlot().contains(pos)) return s;
        return null;
    }

    private void onBlockChanged(BlockPos pos, BlockState old, BlockState now) {
        ServerSubLevel body = byPlotPosition(pos);
        if (body == null) return;
        if (now.isAir()) body.getPlot().blocks().remove(pos);
        else body.getPlot().blocks().add(pos);
        changed.add(body);
    }

    private LevelPlot newPlot() {
        int index = nextPlot++;
        return new LevelPlot(new BlockPos(PLOT_ORIGIN + index * 2 * LevelPlot.HALF_SIZE, PLOT_Y, PLOT_ORIGIN));
    }

    /** Moves the blocks (relative to base) into a new plot and makes them one body. */
    public ServerSubLevel assemble(BlockPos base, Set<BlockPos> blocks, UUID splitFrom) {
        LevelPlot plot = newPlot();
        ServerSubLevel body = new ServerSubLevel(level, plot, splitFrom);
        subLevels.add(body);
        BlockPos center = plot.getCenterBlock();
        Map<BlockPos, BlockPos> moved = new HashMap<>();
        for (BlockPos from : blocks) {
            moved.put(from, center.offset(from.getX() - base.getX(), from.getY() - base.getY(), from.getZ() - base.getZ()));
        }
        move(moved);
        body.getMassTracker().update(level, plot.blocks());
        Vector3d com = body.getMassTracker().getCenterOfMass();
        body.logicalPose().rotationPoint().set(com);
        body.logicalPose().position().set(com).sub(center.getX(), center.getY(), center.getZ()).add(base.getX(), base.getY(), base.getZ());
        changed.remove(body);
        return body;
    }

    /** Copies blocks and their block entities to new positions, then clears the old ones. */
    private void move(Map<BlockPos, BlockPos> moved) {
        for (Map.Entry<BlockPos, BlockPos> e : moved.entrySet()) {
            BlockState state = level.getBlockState(e.getKey());
            if (state.isAir()) continue;
            level.setBlock(e.getValue(), state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            BlockEntity from = level.getBlockEntity(e.getKey());
            BlockEntity to = level.getBlockEntity(e.getValue());
            if (from != null && to != null) to.loadWithComponents(from.saveWithoutMetadata(level.registryAccess()), level.registryAccess());
            level.sendNewBlock(e.getValue()); // the new plot's chunk reaches clients
        }
        for (BlockPos from : moved.keySet()) level.setBlock(from, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public void removeSubLevel(ServerSubLevel body, SubLevelRemovalReason reason) {
        body.markRemoved();
        subLevels.remove(body);
        for (BlockPos p : List.copyOf(body.getPlot().blocks())) {
            level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
    }

    /** Updates the mass of changed bodies; a body whose blocks fell apart splits into one body per piece. */
    public void processChanges() {
        for (ServerSubLevel body : List.copyOf(changed)) {
            changed.remove(body);
            if (body.isRemoved()) continue;
            if (body.getPlot().blocks().isEmpty()) {
                removeSubLevel(body, SubLevelRemovalReason.REMOVED);
                continue;
            }
            List<Set<BlockPos>> pieces = pieces(body.getPlot().blocks());
            if (pieces.size() > 1) split(body, pieces);
            else rebalance(body);
        }
    }

    /** Keeps the world pose of the blocks while the centre of mass moves to the new blocks' centre. */
    private void rebalance(ServerSubLevel body) {
        Vector3d oldWorld = body.logicalPose().transformPosition(new Vector3d(body.logicalPose().rotationPoint()));
        body.getMassTracker().update(level, body.getPlot().blocks());
        Vector3d com = new Vector3d(body.getMassTracker().getCenterOfMass());
        Vector3d newWorld = body.logicalPose().transformPosition(new Vector3d(com));
        body.linearVelocity.add(new Vector3d(body.angularVelocity).cross(new Vector3d(newWorld).sub(oldWorld)));
        body.logicalPose().rotationPoint().set(com);
        body.logicalPose().position().set(newWorld);
    }

    private void split(ServerSubLevel parent, List<Set<BlockPos>> pieces) {
        pieces.sort(Comparator.comparingInt(Set::size));
        Set<BlockPos> kept = pieces.remove(pieces.size() - 1);
        for (Set<BlockPos> piece : pieces) {
            SubLevelHeatMapManager.notifySplit(level, BoundingBox3i.from(piece), piece);
        }
        for (Set<BlockPos> piece : pieces) {
            BlockPos base = piece.iterator().next();
            Vector3d worldBase = parent.logicalPose().transformPosition(new Vector3d(base.getX(), base.getY(), base.getZ()));
            Vector3d pointVelocity = new Vector3d(parent.angularVelocity)
                    .cross(new Vector3d(worldBase).sub(parent.logicalPose().position())).add(parent.linearVelocity);
            ServerSubLevel child = assemble(base, piece, parent.getUniqueId());
            // The piece keeps the parent's orientation about its own centre of mass.
            child.logicalPose().orientation().set(parent.logicalPose().orientation());
            Vector3d childCom = new Vector3d(child.logicalPose().rotationPoint());
            Vector3d relative = new Vector3d(childCom).sub(child.getPlot().getCenterBlock().getX(),
                    child.getPlot().getCenterBlock().getY(), child.getPlot().getCenterBlock().getZ());
            child.logicalPose().position().set(parent.logicalPose().orientation().transform(relative)).add(worldBase);
            child.linearVelocity.set(pointVelocity);
            child.angularVelocity.set(parent.angularVelocity);
        }
        rebalance(parent);
        if (kept.isEmpty()) removeSubLevel(parent, SubLevelRemovalReason.REMOVED);
    }

    /** Face-connected groups of the blocks. */
    private static List<Set<BlockPos>> pieces(Set<BlockPos> blocks) {
        List<Set<BlockPos>> out = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        for (BlockPos start : blocks) {
            if (!seen.add(start)) continue;
            Set<BlockPos> piece = new HashSet<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            piece.add(start);
            queue.add(start);
            while (!queue.isEmpty()) {
                BlockPos p = queue.poll();
                for (Direction d : Direction.values()) {
                    BlockPos n = p.relative(d);
                    if (blocks.contains(n) && seen.add(n)) {
                        piece.add(n);
                        queue.add(n);
                    }
                }
            }
            out.add(piece);
        }
        return out;
    }

    /** A short description of every body, for the console. */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        for (ServerSubLevel s : subLevels) {
            var pose = s.logicalPose();
            Vector3d up = pose.orientation().transform(new Vector3d(0, 1, 0));
            Map<String, Integer> kinds = new java.util.TreeMap<>();
            for (BlockPos p : s.getPlot().blocks()) {
                kinds.merge(net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(level.getBlockState(p).getBlock()).getPath(), 1, Integer::sum);
            }
            CompoundTag tag = s.getUserDataTag();
            lines.add(String.format("body %s plot=(%s) pos=(%.2f, %.2f, %.2f) tilt=%.1f v=(%.2f, %.2f, %.2f) w=(%.2f, %.2f, %.2f) tag=%s blocks=%s%s",
                    s.getUniqueId().toString().substring(0, 8), s.getPlot().getCenterBlock(), pose.position().x, pose.position().y, pose.position().z,
                    Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, up.y)))),
                    s.linearVelocity.x, s.linearVelocity.y, s.linearVelocity.z,
                    s.angularVelocity.x, s.angularVelocity.y, s.angularVelocity.z,
                    tag, kinds, s.getSplitFromSubLevel() != null ? " split-from=" + s.getSplitFromSubLevel().toString().substring(0, 8) : ""));
        }
        return lines;
    }
}
