// Stand-in for Minecraft's Explosion: a centre, a radius, who caused it and the blocks it breaks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Vec3 center;
    private final float radius;
    private final LivingEntity source;
    private final boolean interactsWithBlocks;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Vec3 center, float radius, LivingEntity source, boolean interactsWithBlocks) {
        this.level = level;
        this.center = center;
        this.radius = radius;
        this.source = source;
        this.interactsWithBlocks = interactsWithBlocks;
    }

    /** The blocks within the blast sphere that its power, weakened with distance, can break. */
    public void explode() {
        // Entities are neither hurt nor pushed here, unlike vanilla's explode.
        if (!interactsWithBlocks) return;
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.containing(center);
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    BlockPos p = c.offset(x, y, z);
                    double d = Vec3.atCenterOf(p).distanceTo(center);
                    if (d > radius) continue;
                    BlockState state = level.getBlockState(p);
                    if (state.isAir()) continue;
                    float resistance = state.getBlock().properties().explosionResistance();
                    // Each block is judged alone against a fixed power that weakens with distance,
                    // where vanilla casts rays of random strength that the blocks in front weaken.
                    if (resistance >= 0 && (radius - d) * 4.0 > (resistance + 0.3) * 0.3 * 4.0 * 0.75) toBlow.add(p);
                }
            }
        }
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }

    public boolean interactsWithBlocks() {
        return interactsWithBlocks;
    }

    public Vec3 center() {
        return center;
    }

    public float radius() {
        return radius;
    }

    public LivingEntity getIndirectSourceEntity() {
        return source;
    }
}
