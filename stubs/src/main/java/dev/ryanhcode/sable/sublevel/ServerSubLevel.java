// Stand-in for Sable's ServerSubLevel: a body on the server, with its user data and rigid body state.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;

public class ServerSubLevel extends SubLevel {
    private final MassTracker massTracker = new MassTracker();
    private final UUID splitFrom;
    private CompoundTag userData;
    /** World-space velocities: blocks/s and rad/s. */
    public final Vector3d linearVelocity = new Vector3d();
    public final Vector3d angularVelocity = new Vector3d();

    public ServerSubLevel(ServerLevel level, LevelPlot plot, UUID splitFrom) {
        super(level, plot);
        this.splitFrom = splitFrom;
    }

    public ServerLevel getLevel() {
        return (ServerLevel) level;
    }

    public CompoundTag getUserDataTag() {
        return userData;
    }

    public void setUserDataTag(CompoundTag tag) {
        this.userData = tag;
    }

    public MassTracker getMassTracker() {
        return massTracker;
    }

    public UUID getSplitFromSubLevel() {
        return splitFrom;
    }
}
