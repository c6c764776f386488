// Stand-in for Sable's mass tracker: mass, centre of mass and inertia of a body's blocks.
package dev.ryanhcode.sable.sublevel;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix3d;
import org.joml.Vector3d;

public class MassTracker {
    private double mass;
    private final Vector3d center = new Vector3d();
    private final Matrix3d inertia = new Matrix3d();

    /** Mass of one block: leaves are light, everything else weighs one. */
    public static double massOf(BlockState state) {
        return state.isAir() ? 0.0 : state.is(BlockTags.LEAVES) ? 0.2 : 1.0;
    }

    /** Recomputes mass, centre (plot space) and the inertia tensor about it, each block a unit cube. */
    public void update(Level level, Iterable<BlockPos> blocks) {
        double m = 0;
        Vector3d sum = new Vector3d();
        for (BlockPos p : blocks) {
            double bm = massOf(level.getBlockState(p));
            m += bm;
            sum.add((p.getX() + 0.5) * bm, (p.getY() + 0.5) * bm, (p.getZ() + 0.5) * bm);
        }
        mass = m;
        if (m > 0) center.set(sum.div(m));
        double xx = 0, yy = 0, zz = 0, xy = 0, xz = 0, yz = 0;
        for (BlockPos p : blocks) {
            double bm = massOf(level.getBlockState(p));
            double x = p.getX() + 0.5 - center.x, y = p.getY() + 0.5 - center.y, z = p.getZ() + 0.5 - center.z;
            double cube = bm / 6.0;
            xx += bm * (y * y + z * z) + cube;
            yy += bm * (x * x + z * z) + cube;
            zz += bm * (x * x + y * y) + cube;
            xy -= bm * x * y;
            xz -= bm * x * z;
            yz -= bm * y * z;
        }
        inertia.set(xx, xy, xz, xy, yy, yz, xz, yz, zz);
    }

    public double getMass() {
        return mass;
    }

    public Vector3d getCenterOfMass() {
        return center;
    }

    public Matrix3d getInertia() {
        return inertia;
    }
}
