// Stand-in for Sable's Pose3dc: a read-only body pose mapping plot space to world space.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    Vector3dc position();

    Quaterniondc orientation();

    Vector3d transformPosition(Vector3d plot);

    Vector3d transformPositionInverse(Vector3d world);
}
