// Stand-in for Sable's physics system: one plain rigid-body step a tick, with block contacts and their callbacks.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.block.BlockWithSubLevelCollisionCallback;
import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public class SubLevelPhysicsSystem {
    public static final double GRAVITY = 11.0;
    private static final double FRICTION = 0.8;
    private static final int ITERATIONS = 10;
    private static final double SLOP = 0.005;
    private static final double SLEEP = 0.1;
    /** Mass of a block of water, in the units of MassTracker: a log (1.0) floats with most of it under. */
    private static final double WATER_DENSITY = 1.6;
    private static final double WATER_DRAG = 0.5;
    private static final double[] SAMPLES = {0.02, 0.5, 0.98};
    private static volatile SubLevelPhysicsSystem stepping;
    private final ServerLevel level;
    private final ServerSubLevelContainer container;
    private final java.util.Map<ServerSubLevel, Matrix3d> inverseInertia = new java.util.IdentityHashMap<>();

    public SubLevelPhysicsSystem(ServerLevel level, ServerSubLevelContainer container) {
        this.level = level;
        this.container = container;
    }

    public static SubLevelPhysicsSystem getCurrentlySteppingSystem() {
        return stepping;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public RigidBodyHandle getPhysicsHandle(ServerSubLevel body) {
        return body.isRemoved() ? null : RigidBodyHandle.of(body);
    }

    /** One physics tick: the pre-physics event, then every body is stepped. */
    public void tick(double timeStep) {
        container.processChanges();
        stepping = this;
        try {
            NeoForge.EVENT_BUS.post(new ForgeSablePrePhysicsTickEvent(this, timeStep));
            for (ServerSubLevel body : container.getAllSubLevels()) {
                if (!body.isRemoved() && body.getMassTracker().getMass() > 0) step(body, timeStep);
            }
        } finally {
            stepping = null;
        }
        container.processChanges();
    }

    /** A body block touching a solid block of the world (other == null) or of another body. */
    private record Contact(BlockPos bodyBlock, BlockPos hitBlock, ServerSubLevel other, Vector3d point, Vector3d normal,
                           double depth, double[] impulse) {
    }

    private void step(ServerSubLevel body, double dt) {
        inverseInertia.clear();
        List<Contact> contacts = new ArrayList<>();
        Set<String> passed = new HashSet<>();
        Set<String> reported = new HashSet<>();
        for (Contact c : detect(body, predicted(body, dt))) {
            String pair = c.bodyBlock + "|" + c.hitBlock;
            if (passed.contains(pair)) continue;
            if (reported.add(pair)) {
                double speed = -relativeNormalSpeed(body, c);
                if (passesThrough(body, c, Math.max(0, speed))) {
                    passed.add(pair);
                    continue;
                }
            }
            contacts.add(c);
        }
        contacts.removeIf(c -> passed.contains(c.bodyBlock + "|" + c.hitBlock)
                || level.getBlockState(c.hitBlock).isAir() || level.getBlockState(c.bodyBlock).isAir());
        body.linearVelocity.y -= GRAVITY * dt;
        buoyancy(body, dt);
        for (int i = 0; i < ITERATIONS; i++) {
            for (Contact c : contacts) solve(body, c);
        }
        // A body on its supports that barely moves is at rest.
        if (!contacts.isEmpty() && body.linearVelocity.lengthSquared() < SLEEP * SLEEP && body.angularVelocity.lengthSquared() < SLEEP * SLEEP) {
            body.linearVelocity.zero();
            body.angularVelocity.zero();
        }
        integrate(body, dt);
        depenetrate(body);
    }

    /** Water lifts each block by the share of it that is under water, so logs float, and drags on it. */
    private void buoyancy(ServerSubLevel body, double dt) {
        for (BlockPos b : List.copyOf(body.getPlot().blocks())) {
            Vector3d center = body.logicalPose().transformPosition(new Vector3d(b.getX() + 0.5, b.getY() + 0.5, b.getZ() + 0.5));
            double bottom = center.y - 0.5;
            BlockPos under = BlockPos.containing(center.x, bottom, center.z);
            if (!level.getFluidState(under).is(net.minecraft.tags.FluidTags.WATER)) continue;
            double top = under.getY() + (level.getFluidState(under.above()).is(net.minecraft.tags.FluidTags.WATER) ? 2 : 1);
            double submerged = Math.min(1.0, top - bottom);
            Vector3d drag = pointVelocity(body, center).mul(-WATER_DRAG * submerged * dt);
            push(body, center, drag.add(0, WATER_DENSITY * GRAVITY * submerged * dt, 0));
        }
    }

    /** The pose the body would have after the step at its present velocity with this step's gravity. */
    private dev.ryanhcode.sable.companion.math.Pose3d predicted(ServerSubLevel body, double dt) {
        var next = new dev.ryanhcode.sable.companion.math.Pose3d();
        next.rotationPoint().set(body.logicalPose().rotationPoint());
        next.position().set(body.logicalPose().position()).fma(dt, body.linearVelocity).sub(0, GRAVITY * dt * dt, 0);
        next.orientation().set(body.logicalPose().orientation());
        rotate(next.orientation(), body.angularVelocity, dt);
        return next;
    }

    private static void rotate(Quaterniond q, Vector3d omega, double dt) {
        double speed = omega.length();
        if (speed < 1e-9) return;
        q.premul(new Quaterniond().fromAxisAngleRad(omega.x / speed, omega.y / speed, omega.z / speed, speed * dt)).normalize();
    }

    private List<Contact> detect(ServerSubLevel body, dev.ryanhcode.sable.companion.math.Pose3d pose) {
        List<Contact> out = new ArrayList<>();
        List<ServerSubLevel> others = container.getAllSubLevels();
        for (BlockPos b : List.copyOf(body.getPlot().blocks())) {
            if (level.getBlockState(b).getCollisionShape(level, b).isEmpty()) continue;
            for (double cx : SAMPLES) for (double cy : SAMPLES) for (double cz : SAMPLES) {
                Vector3d local = new Vector3d(b.getX() + cx, b.getY() + cy, b.getZ() + cz);
                Vector3d world = pose.transformPosition(new Vector3d(local));
                Vector3d now = body.logicalPose().transformPosition(new Vector3d(local));
                BlockPos hit = BlockPos.containing(world.x, world.y, world.z);
                if (container.byPlotPosition(hit) == null) {
                    double[] pen = penetration(hit, new Vector3d(world).sub(hit.getX(), hit.getY(), hit.getZ()),
                            new Vector3d(now).sub(hit.getX(), hit.getY(), hit.getZ()), null);
                    if (pen != null) out.add(new Contact(b, hit, null, now, new Vector3d(pen[0], pen[1], pen[2]), pen[3], new double[2]));
                }
                for (ServerSubLevel other : others) {
                    if (other == body || other.isRemoved()) continue;
                    Vector3d inOther = other.logicalPose().transformPositionInverse(new Vector3d(world));
                    BlockPos ob = BlockPos.containing(inOther.x, inOther.y, inOther.z);
                    if (!other.getPlot().blocks().contains(ob)) continue;
                    Vector3d before = other.logicalPose().transformPositionInverse(new Vector3d(now));
                    double[] pen = penetration(ob, inOther.sub(ob.getX(), ob.getY(), ob.getZ()), before.sub(ob.getX(), ob.getY(), ob.getZ()), other);
                    if (pen == null) continue;
                    Vector3d n = other.logicalPose().orientation().transform(new Vector3d(pen[0], pen[1], pen[2]));
                    out.add(new Contact(b, ob, other, now, n, pen[3], new double[2]));
                }
            }
        }
        return out;
    }

    /**
     * Normal (x, y, z) and depth of a point inside a solid block, through the open face it came in by (or else
     * its nearest open face); null when outside. Both points are relative to the block's corner.
     */
    private double[] penetration(BlockPos pos, Vector3d point, Vector3d before, ServerSubLevel owner) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return null;
        double x = point.x, y = point.y, z = point.z;
        for (AABB box : state.getCollisionShape(level, pos).toAabbs()) {
            if (!box.contains(x, y, z)) continue;
            double[] best = null;
            boolean bestCrossed = false;
            for (Direction d : Direction.values()) {
                double depth = switch (d) {
                    case UP -> box.maxY - y;
                    case DOWN -> y - box.minY;
                    case EAST -> box.maxX - x;
                    case WEST -> x - box.minX;
                    case SOUTH -> box.maxZ - z;
                    case NORTH -> z - box.minZ;
                };
                BlockPos n = pos.relative(d);
                boolean open = owner != null ? !owner.getPlot().blocks().contains(n)
                        : level.getBlockState(n).getCollisionShape(level, n).isEmpty() || container.byPlotPosition(n) != null;
                if (!open && box.maxX - box.minX >= 1 && box.maxY - box.minY >= 1 && box.maxZ - box.minZ >= 1) continue;
                boolean crossed = switch (d) {
                    case UP -> before.y >= box.maxY;
                    case DOWN -> before.y <= box.minY;
                    case EAST -> before.x >= box.maxX;
                    case WEST -> before.x <= box.minX;
                    case SOUTH -> before.z >= box.maxZ;
                    case NORTH -> before.z <= box.minZ;
                };
                if (best == null || crossed && !bestCrossed || crossed == bestCrossed && depth < best[3]) {
                    best = new double[]{d.getStepX(), d.getStepY(), d.getStepZ(), depth};
                    bestCrossed = crossed;
                }
            }
            return best;
        }
        return null;
    }

    /** Asks both blocks' callbacks about the contact; true when either lets the body through. */
    private boolean passesThrough(ServerSubLevel body, Contact c, double speed) {
        boolean through = false;
        BlockSubLevelCollisionCallback hitCallback = callbackOf(level.getBlockState(c.hitBlock));
        if (hitCallback != null) through |= hitCallback.sable$onCollision(c.hitBlock, c.bodyBlock, new Vector3d(c.point), speed).passThrough();
        BlockSubLevelCollisionCallback ownCallback = callbackOf(level.getBlockState(c.bodyBlock));
        if (ownCallback != null) through |= ownCallback.sable$onCollision(c.bodyBlock, c.hitBlock, new Vector3d(c.point), speed).passThrough();
        return through;
    }

    private static BlockSubLevelCollisionCallback callbackOf(BlockState state) {
        return state.getBlock() instanceof BlockWithSubLevelCollisionCallback block ? block.sable$getCallback() : null;
    }

    private static Vector3d pointVelocity(ServerSubLevel body, Vector3d point) {
        Vector3d arm = new Vector3d(point).sub(body.logicalPose().position());
        return new Vector3d(body.angularVelocity).cross(arm).add(body.linearVelocity);
    }

    private double relativeNormalSpeed(ServerSubLevel body, Contact c) {
        Vector3d v = pointVelocity(body, c.point);
        if (c.other != null) v.sub(pointVelocity(c.other, c.point));
        return v.dot(c.normal);
    }

    /** One sequential-impulse pass on a contact: no approach along the normal, friction along the surface. */
    private void solve(ServerSubLevel body, Contact c) {
        Vector3d n = c.normal;
        Vector3d v = pointVelocity(body, c.point);
        if (c.other != null) v.sub(pointVelocity(c.other, c.point));
        double vn = v.dot(n);
        double kn = effectiveMass(body, c.point, n) + (c.other != null ? effectiveMass(c.other, c.point, n) : 0);
        double lambda = -vn / kn;
        double total = Math.max(0, c.impulse[0] + lambda);
        lambda = total - c.impulse[0];
        c.impulse[0] = total;
        applyImpulse(body, c, new Vector3d(n).mul(lambda));
        Vector3d vt = pointVelocity(body, c.point);
        if (c.other != null) vt.sub(pointVelocity(c.other, c.point));
        vt.sub(new Vector3d(n).mul(vt.dot(n)));
        double speed = vt.length();
        if (speed < 1e-9) return;
        Vector3d t = vt.div(speed);
        double kt = effectiveMass(body, c.point, t) + (c.other != null ? effectiveMass(c.other, c.point, t) : 0);
        double friction = -speed / kt;
        double limit = FRICTION * c.impulse[0];
        double newTotal = Math.max(-limit, Math.min(limit, c.impulse[1] + friction));
        friction = newTotal - c.impulse[1];
        c.impulse[1] = newTotal;
        applyImpulse(body, c, new Vector3d(t).mul(friction));
    }

    /** World inverse inertia of a body; orientations do not change while one body's step is solved. */
    private Matrix3d inverseInertia(ServerSubLevel body) {
        return inverseInertia.computeIfAbsent(body, b -> RigidBodyHandle.of(b).worldInverseInertia());
    }

    private double effectiveMass(ServerSubLevel body, Vector3d point, Vector3d dir) {
        Vector3d arm = new Vector3d(point).sub(body.logicalPose().position());
        Matrix3d inverse = new Matrix3d(inverseInertia(body));
        Vector3d rn = new Vector3d(arm).cross(dir);
        return 1.0 / body.getMassTracker().getMass() + inverse.transform(rn).cross(arm).dot(dir);
    }

    private void applyImpulse(ServerSubLevel body, Contact c, Vector3d impulse) {
        push(body, c.point, impulse);
        if (c.other != null) push(c.other, c.point, new Vector3d(impulse).negate());
    }

    private void push(ServerSubLevel body, Vector3d point, Vector3d impulse) {
        RigidBodyHandle.of(body).applyWorldImpulse(point, impulse, inverseInertia(body));
    }

    private static void integrate(ServerSubLevel body, double dt) {
        body.logicalPose().position().fma(dt, body.linearVelocity);
        rotate(body.logicalPose().orientation(), body.angularVelocity, dt);
    }

    /** Moves the body straight out of the world blocks it still overlaps, but for a small slop. */
    private void depenetrate(ServerSubLevel body) {
        Vector3d push = new Vector3d();
        for (Contact c : detect(body, body.logicalPose())) {
            if (c.other != null || c.depth <= SLOP) continue;
            double along = push.dot(c.normal);
            if (along < c.depth - SLOP) push.fma(c.depth - SLOP - along, c.normal);
        }
        if (push.lengthSquared() > 0) body.logicalPose().position().add(push);
    }
}
