// Stand-in for Minecraft's ServerLevel: the server's world, with its ticks, weather, random ticks and explosions.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private boolean raining;
    private int randomTickSpeed = 3;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false, seed);
        this.server = server;
        this.seed = seed;
        this.dataStorage = new DimensionDataStorage(server.registryAccess());
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public long getSeed() {
        return seed;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    public void setRandomTickSpeed(int speed) {
        this.randomTickSpeed = speed;
    }

    @Override
    public boolean isRainingAt(BlockPos pos) {
        // Minecraft also asks whether the biome at the position has rain; here only the raining
        // flag, the sky and air count.
        return raining && canSeeSky(pos.below()) && getBlockState(pos).isAir();
    }

    /** One game tick: scheduled block ticks, random ticks, entities, then the time advances. */
    public void tick() {
        List<Object[]> due = new ArrayList<>();
        synchronized (scheduledTicks) {
            scheduledTicks.removeIf(t -> {
                if ((long) t[2] <= gameTime) {
                    due.add(t);
                    return true;
                }
                return false;
            });
        }
        for (Object[] t : due) {
            BlockPos pos = (BlockPos) t[0];
            BlockState state = getBlockState(pos);
            if (state.is((Block) t[1])) state.tick(this, pos, random);
        }
        // Each stored block gets randomTickSpeed tries per 4096 blocks, as one section of 16x16x16 would.
        if (randomTickSpeed > 0) {
            for (BlockPos pos : new ArrayList<>(changedPositions())) {
                BlockState state = getBlockState(pos);
                if (!state.isRandomlyTicking()) continue;
                int tries = randomTickSpeed >= 4096 ? randomTickSpeed / 4096 : (random.nextInt(4096) < randomTickSpeed ? 1 : 0);
                for (int i = 0; i < tries && getBlockState(pos) == state; i++) state.randomTick(this, pos, random);
            }
        }
        for (Entity e : getAllEntities()) {
            if (e.isRemoved()) removeEntity(e);
            else e.tick();
        }
        gameTime++;
    }

    /** An entity spawned inside a Sable body's plot (a drop of a body block) appears where that point is in the world. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        Vec3 at = dev.ryanhcode.sable.Sable.HELPER.projectOutOfSubLevel(this, entity.position());
        entity.setPos(at.x, at.y, at.z);
        return super.addFreshEntity(entity);
    }

    /** Builds an explosion; the caller fires its event and then destroys its blocks. */
    public Explosion makeExplosion(Vec3 center, float radius, LivingEntity source) {
        Explosion explosion = new Explosion(this, center, radius, source, true);
        explosion.explode();
        return explosion;
    }
}
