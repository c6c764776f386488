// Stand-in for Sable's helper: which body holds a plot position, plot-to-world projection, riding and point velocity.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public class SableHelper {
    public SubLevel getContaining(Level level, BlockPos pos) {
        return level instanceof ServerLevel server ? SubLevelContainer.getContainer(server).byPlotPosition(pos) : null;
    }

    public Vec3 projectOutOfSubLevel(Level level, Vec3 pos) {
        SubLevel body = getContaining(level, BlockPos.containing(pos));
        if (body == null) return pos;
        Vector3d w = body.logicalPose().transformPosition(new Vector3d(pos.x, pos.y, pos.z));
        return new Vec3(w.x, w.y, w.z);
    }

    /** The body whose block the player stands on, or null. */
    public SubLevel getTrackingSubLevel(ServerPlayer player) {
        for (ServerSubLevel body : SubLevelContainer.getContainer(player.serverLevel()).getAllSubLevels()) {
            if (body.isRemoved()) continue;
            Vector3d feet = body.logicalPose().transformPositionInverse(new Vector3d(player.getX(), player.getY() - 0.2, player.getZ()));
            BlockPos under = BlockPos.containing(feet.x, feet.y, feet.z);
            if (body.getPlot().blocks().contains(under)) return body;
        }
        return null;
    }

    /** The world velocity of a plot point of the body, in blocks/s. */
    public Vector3d getVelocity(Level level, ServerSubLevel body, Vector3d plotPoint, Vector3d dest) {
        var pose = body.logicalPose();
        Vector3d arm = pose.orientation().transform(new Vector3d(plotPoint).sub(pose.rotationPoint()));
        return dest.set(body.angularVelocity).cross(arm).add(body.linearVelocity);
    }
}
