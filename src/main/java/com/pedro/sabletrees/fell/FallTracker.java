package com.pedro.sabletrees.fell;

import com.pedro.sabletrees.SableTrees;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Per-tick fall management.
 *
 * <p>Tracks active falls, adopts pieces split off our tree bodies, detects dominoes from log
 * hits between a falling tree and a standing one, and processes toppled-neighbor requests on the
 * next server tick (so the world is never mutated inside a physics callback). Also applies roll
 * and water damping and reports peak branch load to the server log.
 */
public final class FallTracker {

    /**
     * No instances; everything here is static and shared between the server tick and the physics
     * callbacks.
     */
    private FallTracker() {}

    /** A neighbor tree queued to be toppled on the next server tick. */
    private record PendingTopple(ResourceKey<Level> dimension, BlockPos base,
            org.joml.Vector3dc direction, @Nullable Achievements.Chain chain) {}
    /** Active falls keyed by sub-level UUID. */
    private static final Map<java.util.UUID, FallingTree> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Filled by onLogHit and drained by processPending at the start of the owning dimension's next
     * tick, so trees are only felled outside physics callbacks.
     */
    private static final Queue<PendingTopple> PENDING = new ConcurrentLinkedQueue<>();
    /** User-data flag marking a sub-level as one of our tree bodies. */
    static final String TREE_TAG = "sabletrees_tree";

    static void register(FallingTree fall) {
        // Keyed by sub-level UUID, so registering the same body again replaces its earlier state.
        ACTIVE.put(fall.subLevel.getUniqueId(), fall);
    }

    /** A split of one of our tree bodies: the sub-levels that existed before it, so the new pieces can be found. */
    private record PendingSplit(ResourceKey<Level> dimension,
            java.util.UUID parent, java.util.Set<java.util.UUID> before) {}
    /**
     * Each entry lives until a tick of its own dimension adopts it; a tick for another dimension
     * leaves it in the queue.
     */
    private static final Queue<PendingSplit> SPLITS = new ConcurrentLinkedQueue<>();

    /**
     * SERVER THREAD. Blocks are about to be split off a body; if that body is one of our trees,
     * record the current sub-levels so the resulting pieces can be adopted as trees on the next
     * tick.
     */
    public static void onSplit(final Level level, final dev.ryanhcode.sable.companion.math.BoundingBox3ic bounds,
            final Collection<BlockPos> blocks) {
        // With no blocks there is nothing to locate the parent body from.
        if (!(level instanceof ServerLevel server) || blocks.isEmpty()) return;
        // Only the first block decides which body is splitting.
        final SubLevel parent = Sable.HELPER.getContaining(server, blocks.iterator().next());
        if (!(parent instanceof ServerSubLevel parentServer) || !isOurTreeBody(parentServer)) return;
        final dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer container =
                dev.ryanhcode.sable.api.sublevel.SubLevelContainer.getContainer(server);
        if (container == null) return;
        final java.util.Set<java.util.UUID> before = new java.util.HashSet<>();
        // Snapshot of every sub-level that exists now; any UUID missing from it on the next tick
        // is a new piece.
        for (final ServerSubLevel s : container.getAllSubLevels()) before.add(s.getUniqueId());
        SPLITS.add(new PendingSplit(server.dimension(), parent.getUniqueId(), before));
    }

    /** SERVER THREAD. Register a body that was just blasted into a falling tree, with its own chain. */
    static void trackBlasted(final ServerLevel level, final ServerSubLevel subLevel, final Vec3 center,
            final @Nullable Achievements.Chain chain) {
        // A body that is already tracked keeps its state and chain, even if the blast passes a
        // different chain.
        if (ACTIVE.containsKey(subLevel.getUniqueId())) return; // already a tree
        final dev.ryanhcode.sable.companion.math.BoundingBox3ic bounds = subLevel.getPlot().getBoundingBox();
        // Inclusive span, e.g. minY 60 and maxY 71 give 12; with no bounds the height falls back
        // to 1.
        final int height = bounds != null ? bounds.maxY() - bounds.minY() + 1 : 1;
        final org.joml.Vector3d com = new org.joml.Vector3d(subLevel.logicalPose().position());
        // Horizontal direction away from the blast center, so the body falls away from it.
        final org.joml.Vector3d dir = new org.joml.Vector3d(com.x - center.x, 0, com.z - center.z);
        // If the center of mass sits within 0.01 blocks horizontally of the blast center, use +X
        // so normalize never divides by zero.
        if (dir.lengthSquared() < 1.0e-4) dir.set(1, 0, 0);
        dir.normalize();
        // No stump: far-away sentinel column.
        final FallingTree fall = new FallingTree(subLevel, dir, height, Integer.MIN_VALUE / 2, Integer.MIN_VALUE / 2);
        fall.canopyPlot = TreeFeller.canopyCenter(level, subLevel);
        // With no canopy, marking it as already shed makes the landing detector skip it.
        fall.shed = fall.canopyPlot == null;
        fall.rootPlot = subLevel.getPlot().getCenterBlock();
        if (FellRules.shearEnabled) fall.joints = BranchStress.analyze(level, subLevel, fall.rootPlot);
        fall.chain = chain;
        register(fall);
    }

    /** SERVER THREAD. Adopt any of our split-piece sub-levels as new falling trees. */
    private static void adoptSplits(final ServerLevel level) {
        if (SPLITS.isEmpty()) return;
        final dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer container =
                dev.ryanhcode.sable.api.sublevel.SubLevelContainer.getContainer(level);
        final Iterator<PendingSplit> it = SPLITS.iterator();
        while (it.hasNext()) {
            final PendingSplit split = it.next();
            // Splits from another dimension stay queued for that level's tick.
            if (split.dimension() != level.dimension()) continue;
            // Removed before the container check, so a split is dropped rather than retried when
            // there is no container.
            it.remove();
            if (container == null) continue;
            final FallingTree parentFall = ACTIVE.get(split.parent());
            for (final ServerSubLevel child : container.getAllSubLevels()) {
                // Bodies that existed before the split, the parent among them, are not pieces of
                // it.
                if (child.isRemoved() || split.before().contains(child.getUniqueId())) continue;
                // Already-tagged bodies are skipped, so their birth time is not overwritten.
                if (isOurTreeBody(child)) continue;
                final java.util.UUID from = child.getSplitFromSubLevel();
                // A piece recorded as split from a different body belongs to that split; a piece
                // with no recorded source is still taken.
                if (from != null && !from.equals(split.parent())) continue;
                // Reuses any existing user data so other keys on the piece survive.
                final CompoundTag data = child.getUserDataTag() != null
                        ? child.getUserDataTag() : new CompoundTag();
                // The tree tag lets isOurTreeBody recognise the piece even though it may never be
                // tracked as a fall.
                data.putBoolean(TREE_TAG, true);
                /* Split pieces keep the parent's birth time; an unknown parent gets the current time. */
                final ServerSubLevel parentBody = container.getSubLevel(split.parent()) instanceof ServerSubLevel p ? p : null;
                data.putLong(TreeBodyDecay.BORN_TAG, parentBody != null
                        ? TreeBodyDecay.bornOf(parentBody, level.getGameTime())
                        : level.getGameTime());
                child.setUserDataTag(data);
                SableTrees.LOGGER.info("[SableTrees] Split piece adopted as tree (tracked: {})", parentFall != null);
                // Pieces of an untracked parent are tagged, so water damping and log-driver checks
                // apply, but they get no fall state.
                if (parentFall != null) {
                    // The piece inherits the parent's lean, height and stump, so domino size and
                    // stump checks behave as they did for the parent.
                    final FallingTree fall = new FallingTree(child, parentFall.direction, parentFall.height,
                            parentFall.stumpX, parentFall.stumpZ);
                    // A copy, not a shared set: pieces skip trees the parent already toppled, but
                    // each piece then counts toward its own cap.
                    fall.toppledBases.addAll(parentFall.toppledBases);
                    fall.chain = parentFall.chain;
                    // Keeps descentOf measured from where the original tree was felled, not from
                    // where it split.
                    fall.startY = parentFall.startY;
                    fall.canopyPlot = TreeFeller.canopyCenter(level, child);
                    fall.shed = fall.canopyPlot == null;
                    fall.rootPlot = child.getPlot().getCenterBlock();
                    if (FellRules.shearEnabled) {
                        fall.joints = BranchStress.analyze(level, child, fall.rootPlot);
                    }
                    register(fall);
                }
            }
        }
    }

    /** THREAD-SAFE. True if either block belongs to a tree sub-level we track as falling. */
    public static boolean involvesFallingTree(ServerLevel level, BlockPos hitPos, @Nullable BlockPos otherHitPos) {
        return isOurTree(level, hitPos) || (otherHitPos != null && isOurTree(level, otherHitPos));
    }

    private static boolean isOurTree(ServerLevel level, BlockPos pos) {
        SubLevel subLevel = Sable.HELPER.getContaining(level, pos);
        if (subLevel == null) return false;
        // A tracked fall counts at once; otherwise the user-data tag decides.
        if (ACTIVE.containsKey(subLevel.getUniqueId())) return true;
        // Untracked tree body: identified by its user-data tag.
        return subLevel instanceof ServerSubLevel server
                && server.getUserDataTag() != null
                && server.getUserDataTag().getBoolean(TREE_TAG);
    }

    /**
     * SERVER THREAD. Called when two log blocks collide. If one belongs to an active falling tree
     * and the other to a standing tree of a similar size, queue the standing tree's trunk to be
     * converted into a fall next tick (never mid-callback).
     */
    public static void onLogHit(ServerLevel level, BlockPos hitPos, @Nullable BlockPos otherHitPos,
            double impactVelocity) {
        // A hit with no second block cannot tell which body did the hitting.
        if (otherHitPos == null) return;
        // Low-speed impacts do not domino trees.
        if (Math.abs(impactVelocity) < FellRules.dominoTriggerVelocity) return;

        // A hit block inside a sub-level is not a standing tree.
        if (Sable.HELPER.getContaining(level, hitPos) != null) return;

        SubLevel other = Sable.HELPER.getContaining(level, otherHitPos);
        if (other == null) return;
        // Only active falls cause dominoes; tagged bodies that have settled do not.
        FallingTree fall = ACTIVE.get(other.getUniqueId());
        if (fall == null) return;

        BlockPos base = TreeScanner.findTrunkBase(level, hitPos);
        // The neighbor touching our own stump isn't a separate tree.
        if (Math.abs(base.getX() - fall.stumpX) <= 1 && Math.abs(base.getZ() - fall.stumpZ) <= 1) return;

        // Packed block position; the same key is used in toppledBases and naturalByBase.
        long key = base.asLong();
        // Each base is toppled at most once per fall, and at most MAX_TOPPLES_PER_FALL bases in
        // total.
        if (fall.toppledBases.contains(key) || fall.toppledBases.size() >= FellRules.MAX_TOPPLES_PER_FALL) return;
        // A player-built log structure, not a tree: never domino it.
        if (PlacedLogs.get(level).contains(hitPos)) return;

        int neighborHeight = TreeScanner.measureTrunkHeight(level, base);
        // A falling trunk of height 10 can topple neighbours up to height 12.
        if (!FellRules.canTopple(neighborHeight, fall.height)) return;

        // The natural check is cached per base, so repeated hits on the same tree do not rescan
        // it; a false result is cached too.
        boolean natural = fall.naturalByBase.computeIfAbsent(key, k ->
                TreeScanner.isNatural(level, TreeScanner.scanFromBase(level, base)));
        if (!natural) return;

        // Marked before queuing, so further hits before the next tick do not queue the same base
        // twice.
        fall.toppledBases.add(key);
        PENDING.add(new PendingTopple(level.dimension(), base, fall.direction, fall.chain));
    }

    /**
     * cos 50° is about 0.643; an up-vector y below it means the trunk is tilted past 50°.
     */
    private static final double LYING_COS = Math.cos(Math.toRadians(FellRules.LYING_TILT_DEG));

    /**
     * PHYSICS THREAD, once per physics tick. Runs blast physics, damps trees floating in water,
     * watches canopies for the landing stop, measures branch stress, and damps out roll on trees
     * that are already near lying down so slopes don't send a felled trunk sliding forever.
     */
    public static void prePhysicsTick(final SubLevelPhysicsSystem system, final double timeStep) {
        // Blast physics and water damping run before the early return, so they still apply when no
        // fall is active.
        BlastHandler.prePhysicsTick(system);
        dampFloatingTrees(system, timeStep);
        if (ACTIVE.isEmpty()) return;
        detectLandings(system);
        measureBranchStress(system, timeStep);
        final double damping = FellRules.rollDamping;
        if (damping <= 0) return; // disabled
        // For example, a damping of 4.0 over a 0.05 s step gives 0.2, which removes 20% of the
        // spin; the cap at 1 keeps the spin from ever reversing.
        final double factor = Math.min(1.0, damping * timeStep); // implicit damping, unconditionally stable
        final ServerLevel level = system.getLevel();
        for (final FallingTree fall : ACTIVE.values()) {
            if (fall.subLevel.isRemoved() || fall.subLevel.getLevel() != level) continue;
            // The y of the rotated up vector is the cosine of the tilt from vertical.
            if (fall.subLevel.logicalPose().orientation().transform(new org.joml.Vector3d(0, 1, 0)).y
                    > LYING_COS) continue; // not lying yet: let it fall freely
            final var handle = system.getPhysicsHandle(fall.subLevel);
            final org.joml.Vector3d angular = handle.getAngularVelocity(new org.joml.Vector3d());
            // implicit roll damping: invariant to timestep size and mass.
            handle.addLinearAndAngularVelocity(new org.joml.Vector3d(), angular.mul(-factor));
        }
    }

    /** Slows tree bodies whose center is in water. Vertical motion and spin are damped
     *  implicitly (factor from waterDamping/sec over the real dt, capped at 1), so sinking can be
     *  arrested in one tick; horizontal motion is left alone. */
    private static void dampFloatingTrees(final SubLevelPhysicsSystem system, final double timeStep) {
        final double damping = FellRules.waterDamping;
        if (damping <= 0) return; // 0 disables
        final ServerLevel level = system.getLevel();
        final dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer container =
                dev.ryanhcode.sable.api.sublevel.SubLevelContainer.getContainer(level);
        if (container == null) return;
        // For example, 3.0 over a 0.05 s step gives 0.15; long steps are capped at a full stop.
        final double factor = Math.min(1.0, damping * timeStep); // 1.0 = arrest descent in one tick
        for (final ServerSubLevel s : container.getAllSubLevels()) {
            // Applies to every tagged tree body, settled or not, not only to active falls.
            if (s.isRemoved() || !isOurTreeBody(s)) continue;
            final var com = s.logicalPose().position();
            // Only the block containing the center of mass is tested.
            if (!level.getFluidState(BlockPos.containing(com.x(), com.y(), com.z()))
                    .is(net.minecraft.tags.FluidTags.WATER)) continue;
            final var handle = system.getPhysicsHandle(s);
            final org.joml.Vector3d lin = handle.getLinearVelocity(new org.joml.Vector3d());
            final org.joml.Vector3d ang = handle.getAngularVelocity(new org.joml.Vector3d());
            // Cancels only the y component of linear velocity, so horizontal drift on the current
            // continues.
            handle.addLinearAndAngularVelocity(
                    new org.joml.Vector3d(0, -lin.y * factor, 0), ang.mul(-factor));
        }
    }

    /** True if this body is one of our trees (active this session, or tagged in its user data). */
    private static boolean isOurTreeBody(final ServerSubLevel subLevel) {
        if (ACTIVE.containsKey(subLevel.getUniqueId())) return true;
        final CompoundTag data = subLevel.getUserDataTag();
        return data != null && data.getBoolean(TREE_TAG);
    }

    /** PHYSICS THREAD. Catches the lie-down: a canopy that was moving fast and suddenly slows
     *  has hit the ground, so the leaves are shed on the next server tick, before the trunk
     *  settles. Reads the body velocity directly. */
    private static void detectLandings(final SubLevelPhysicsSystem system) {
        if (!FellRules.leafShed) return;
        final ServerLevel level = system.getLevel();
        for (final FallingTree fall : ACTIVE.values()) {
            // Once a shed is pending or done, the stored velocities are left untouched.
            if (fall.shed || fall.shedPending || fall.canopyPlot == null) continue;
            if (fall.subLevel.isRemoved() || fall.subLevel.getLevel() != level) continue;
            final var handle = system.getPhysicsHandle(fall.subLevel);
            final org.joml.Vector3d linear = handle.getLinearVelocity(new org.joml.Vector3d());
            final org.joml.Vector3d angular = handle.getAngularVelocity(new org.joml.Vector3d());
            final org.joml.Vector3d canopyWorld = fall.subLevel.logicalPose()
                    .transformPosition(new org.joml.Vector3d(fall.canopyPlot));
            // Speed of the canopy point, so spin about the center of mass counts as well as
            // translation.
            final double speed = LeafShedder.pointVelocity(linear, angular,
                    fall.subLevel.logicalPose().position(), canopyWorld).length();
            // Landing signature = the sudden stop from a real fall. The previous speed must be high
            // enough that a slowly settling body never qualifies just because its velocity decayed.
            if (fall.lastCanopySpeed >= FellRules.shedMinSpeed
                    && speed < fall.lastCanopySpeed * FellRules.SHED_DROP_RATIO) {
                // The else branch is skipped here, so lastLinear and lastAngular keep the
                // pre-impact values; e.g. a drop from 5.0 to 1.9 is below 5.0 × 0.4 = 2.0 and
                // counts as a landing.
                fall.shedPending = true;
            } else {
                // Remember the last in-flight velocity; the shed uses it.
                fall.lastCanopySpeed = speed;
                // Only speeds that did not trigger a landing are stored.
                fall.lastLinear.set(linear);
                fall.lastAngular.set(angular);
            }
        }
    }

    /**
     * PHYSICS THREAD. Measures the load on each tree's branch joints. The actual breaks are
     * applied on the server thread in {@link #tick} (block edits and sub-level splits are
     * illegal mid-callback).
     */
    private static void measureBranchStress(final SubLevelPhysicsSystem system, final double timeStep) {
        if (!FellRules.shearEnabled) return;
        final ServerLevel level = system.getLevel();
        for (final FallingTree fall : ACTIVE.values()) {
            // The list is replaced on the server thread; a volatile read gets either the old list
            // or the new one.
            if (fall.joints.isEmpty()) continue; // not scanned yet, or no joints
            if (fall.subLevel.isRemoved() || fall.subLevel.getLevel() != level) continue; // not this dimension
            BranchStress.measure(fall, system.getPhysicsHandle(fall.subLevel), timeStep);
        }
    }

    public static void tick(ServerLevel level) {
        // Reset first, so every system below shares one fresh budget per tick.
        BreakEffects.resetBudget();
        adoptSplits(level); // before the fall loop, so split pieces get tracked this tick
        Pruning.tick(level);
        BlastHandler.tick(level);
        LeafDecay.tick(level);
        TreeImpactDamage.tick(level);
        checkLogDrivers(level);
        Bridges.tick(level);
        TreeBodyDecay.tick(level);
        // Queued topples are drained before the fall loop.
        processPending(level);

        Iterator<FallingTree> it = ACTIVE.values().iterator();
        while (it.hasNext()) {
            FallingTree fall = it.next();
            if (fall.subLevel.getLevel() != level) continue;          // owned by another dimension's tick
            if (fall.subLevel.isRemoved()) { it.remove(); continue; }
            // Age counts every tick, but the upright check below resets it, so MAX_FALL_TICKS runs
            // from when the trunk starts to lean.
            fall.age++;

            // Any applied break changes the tree's shape, so its joints need a fresh analysis.
            boolean reanalyze = BranchStress.applyBreaks(level, fall) > 0;

            // Lie-down detected by detectLandings on the physics thread: shed the canopy now.
            if (fall.shedPending && !fall.shed) {
                // shedPending stays set; together with shed it stops the detector from firing
                // again.
                fall.shed = true;
                LeafShedder.shed(level, fall.subLevel, fall.lastLinear, fall.lastAngular);
                reanalyze = true; // lighter branches
            }

            // Without a root plot there is nothing to analyse from, so the old joints stay.
            if (reanalyze && FellRules.shearEnabled && fall.rootPlot != null) {
                fall.joints = BranchStress.analyze(level, fall.subLevel, fall.rootPlot);
            }

            // A trunk that is still upright never settles or times out and stays tracked.
            if (isUpright(fall)) { fall.stillTicks = 0; fall.age = 0; continue; }
            fall.stillTicks = isStill(fall) ? fall.stillTicks + 1 : 0;
            // Settles after 40 consecutive still ticks, or 600 ticks after it started leaning,
            // whichever comes first.
            if (fall.stillTicks >= FellRules.SETTLE_TICKS || fall.age >= FellRules.MAX_FALL_TICKS) {
                // Safety net: shed any canopy the landing detector missed, with no velocity.
                if (FellRules.leafShed && !fall.shed && fall.canopyPlot != null
                        && !fall.subLevel.isRemoved()) {
                    fall.shed = true;
                    LeafShedder.shed(level, fall.subLevel, new org.joml.Vector3d(), new org.joml.Vector3d());
                }
                if (FellRules.shearEnabled && fall.peakStress > 0) {
                    // The peak is a ratio, e.g. 1.23 is logged as 123% of the limit.
                    SableTrees.LOGGER.info("[SableTrees] Fall settled: peak branch load {}% of limit",
                            Math.round(fall.peakStress * 100));
                }
                Bridges.onSettled(level, fall);
                // Removed only after Bridges.onSettled has seen the fall.
                it.remove();
            }
        }
    }

    /** How far a tree body has fallen, in blocks, measured from where it was felled.
     *  Only active trees count; any other body reads 0. */
    static double descentOf(final ServerSubLevel subLevel) {
        final FallingTree fall = ACTIVE.get(subLevel.getUniqueId());
        // Positive when the body is below where it started; a body that rose reads negative.
        return fall == null ? 0 : fall.startY - subLevel.logicalPose().position().y();
    }

    /**
     * SERVER THREAD, once a second. Awards the "log_driver" achievement to every player standing
     * on one of our tree bodies whose center is in water.
     */
    private static void checkLogDrivers(final ServerLevel level) {
        // Runs on game times that are multiples of 20, i.e. once a second at 20 ticks per second.
        if (level.getGameTime() % 20 != 0) return;
        for (final net.minecraft.server.level.ServerPlayer player : level.players()) {
            // Must be standing on the log, not swimming.
            if (!player.onGround() || player.isInWater()) continue;
            final SubLevel riding = Sable.HELPER.getTrackingSubLevel(player);
            if (!(riding instanceof ServerSubLevel s) || s.isRemoved() || !isOurTreeBody(s)) continue;
            // The tree body itself must be floating.
            final org.joml.Vector3dc com = s.logicalPose().position();
            if (level.getFluidState(BlockPos.containing(com.x(), com.y(), com.z()))
                    .is(net.minecraft.tags.FluidTags.WATER)) {
                Achievements.award(player, Achievements.LOG_DRIVER);
            }
        }
    }

    private static void processPending(ServerLevel level) {
        Iterator<PendingTopple> it = PENDING.iterator();
        while (it.hasNext()) {
            PendingTopple pending = it.next();
            // Topples for another dimension stay queued for that level's tick.
            if (pending.dimension() != level.dimension()) continue;   // owned by another dimension's tick
            // Removed before the attempt, so a topple that fails or is rejected is never retried.
            it.remove();
            try {
                // The base may have been broken or replaced since the hit was queued.
                if (!TreeScanner.isLog(level.getBlockState(pending.base()))) continue;
                TreeScanner.Tree tree = TreeScanner.scanFromBase(level, pending.base());
                // Checked again on a fresh scan, because the world may have changed since the hit.
                if (!TreeScanner.isNatural(level, tree)) continue;
                // The domino falls the way the hitting tree fell, and it is not a harvest.
                FallingTree neighbor = TreeFeller.fell(
                        level, tree, pending.base(), pending.direction(), pending.base().getX(), pending.base().getZ(), false);
                // A null result means nothing was felled, so the chain is not advanced.
                if (neighbor != null) {
                    neighbor.chain = pending.chain();
                    Achievements.onChainTopple(level, pending.chain());
                }
            } catch (RuntimeException e) {
                // Caught per entry, so one failed topple does not stop the rest of the queue or
                // the tick.
                SableTrees.LOGGER.warn("[SableTrees] Failed to topple neighboring tree at {}: {}", pending.base(), e.toString());
            }
        }
    }

    /**
     * cos 20° is about 0.940.
     */
    private static final double UPRIGHT_COS = Math.cos(Math.toRadians(FellRules.UPRIGHT_TILT_DEG));

    /** True while the trunk still points nearly straight up (has not fallen). */
    private static boolean isUpright(FallingTree fall) {
        org.joml.Vector3d up = fall.subLevel.logicalPose().orientation().transform(new org.joml.Vector3d(0, 1, 0));
        return up.y > UPRIGHT_COS;
    }

    /** True when the body has effectively stopped moving. */
    private static boolean isStill(FallingTree fall) {
        var handle = RigidBodyHandle.of(fall.subLevel);
        if (handle == null || !handle.isValid()) return true; // cannot tell — assume settled
        org.joml.Vector3d lin = handle.getLinearVelocity(new org.joml.Vector3d());
        org.joml.Vector3d ang = handle.getAngularVelocity(new org.joml.Vector3d());
        double s = FellRules.SETTLE_SPEED;
        // Squared lengths avoid a square root; 0.15 squared is 0.0225. Both linear and angular
        // speed use the same number.
        return lin.lengthSquared() < s * s && ang.lengthSquared() < s * s;
    }

}
