// Stand-in for Sable's Pose3d: world position of the centre of mass, orientation, and the plot point they turn about.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class Pose3d implements Pose3dc {
    private final Vector3d position = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();
    private final Vector3d rotationPoint = new Vector3d();

    @Override
    public Vector3d position() {
        return position;
    }

    @Override
    public Quaterniond orientation() {
        return orientation;
    }

    /** The plot-space point the body turns about: its centre of mass. */
    public Vector3d rotationPoint() {
        return rotationPoint;
    }

    @Override
    public Vector3d transformPosition(Vector3d plot) {
        return orientation.transform(plot.sub(rotationPoint)).add(position);
    }

    @Override
    public Vector3d transformPositionInverse(Vector3d world) {
        return orientation.transformInverse(world.sub(position)).add(rotationPoint);
    }
}
