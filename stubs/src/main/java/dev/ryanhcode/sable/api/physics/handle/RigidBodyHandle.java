// Stand-in for Sable's RigidBodyHandle: velocities and impulses of one body.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.joml.Matrix3d;
import org.joml.Vector3d;

public final class RigidBodyHandle {
    private final ServerSubLevel body;

    private RigidBodyHandle(ServerSubLevel body) {
        this.body = body;
    }

    public static RigidBodyHandle of(ServerSubLevel body) {
        return body == null ? null : new RigidBodyHandle(body);
    }

    public boolean isValid() {
        return !body.isRemoved() && body.getMassTracker().getMass() > 0;
    }

    public Vector3d getLinearVelocity(Vector3d dest) {
        return dest.set(body.linearVelocity);
    }

    public Vector3d getAngularVelocity(Vector3d dest) {
        return dest.set(body.angularVelocity);
    }

    public void addLinearAndAngularVelocity(Vector3d linear, Vector3d angular) {
        body.linearVelocity.add(linear);
        body.angularVelocity.add(angular);
    }

    /** Applies an impulse given in the body frame at a plot point. */
    public void applyImpulseAtPoint(Vector3d plotPoint, Vector3d bodyImpulse) {
        double mass = body.getMassTracker().getMass();
        if (mass <= 0) return;
        var pose = body.logicalPose();
        applyWorldImpulse(pose.transformPosition(new Vector3d(plotPoint)), pose.orientation().transform(new Vector3d(bodyImpulse)),
                worldInverseInertia());
    }

    /** Applies a world-space impulse at a world point, given the body's world inverse inertia. */
    public void applyWorldImpulse(Vector3d worldPoint, Vector3d impulse, Matrix3d inverseInertia) {
        Vector3d arm = new Vector3d(worldPoint).sub(body.logicalPose().position());
        body.linearVelocity.add(new Vector3d(impulse).div(body.getMassTracker().getMass()));
        body.angularVelocity.add(new Matrix3d(inverseInertia).transform(arm.cross(impulse)));
    }

    /** The inverse inertia tensor turned into world space: R I^-1 R^T. */
    public Matrix3d worldInverseInertia() {
        Matrix3d rotation = new Matrix3d().set(body.logicalPose().orientation());
        Matrix3d inverse = new Matrix3d(body.getMassTracker().getInertia()).invert();
        return new Matrix3d(rotation).mul(inverse).mul(new Matrix3d(rotation).transpose());
    }
}
