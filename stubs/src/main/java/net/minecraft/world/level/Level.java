// Stand-in for Minecraft's Level: blocks, block entities and entities stored by position over flat generated ground.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unlike Minecraft's Level, blocks live in maps over flat ground made on each read, and block
 * entity data meant for clients is kept in a map instead of being sent.
 */
public abstract class Level implements LevelAccessor {
    protected static final Logger LOGGER = LoggerFactory.getLogger("Level");
    /** Generated ground (bedrock, dirt, grass) stops this far from the origin; plots lie beyond it. */
    public static final int GROUND_LIMIT = 1_000_000;
    public static final int MAX_BUILD_HEIGHT = 320;

    public final boolean isClientSide;
    public final RandomSource random;
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    protected final List<Entity> entities = new CopyOnWriteArrayList<>();
    /** Block entity data as clients last received it. */
    protected final Map<BlockPos, CompoundTag> clientBlockEntityData = new ConcurrentHashMap<>();
    private final List<BlockWatcher> watchers = new CopyOnWriteArrayList<>();
    protected final List<Object[]> scheduledTicks = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, long seed) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(seed);
    }

    /** Told of every block change, in the world or in a plot. */
    public interface BlockWatcher {
        void changed(BlockPos pos, BlockState old, BlockState now);
    }

    public void addWatcher(BlockWatcher watcher) {
        watchers.add(watcher);
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RegistryAccess registryAccess() {
        return new RegistryAccess();
    }

    protected BlockState generate(BlockPos pos) {
        // Minecraft reads this from chunks; here the ground is recomputed on each call and never
        // stored.
        if (Math.abs(pos.getX()) >= GROUND_LIMIT || Math.abs(pos.getZ()) >= GROUND_LIMIT) return Blocks.AIR.defaultBlockState();
        return switch (pos.getY()) {
            case 0 -> Blocks.GRASS_BLOCK.defaultBlockState();
            case -1 -> Blocks.DIRT.defaultBlockState();
            case -2 -> Blocks.BEDROCK.defaultBlockState();
            default -> Blocks.AIR.defaultBlockState();
        };
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : generate(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** The positions of every block placed or changed since the world was generated. */
    public java.util.Set<BlockPos> changedPositions() {
        return blocks.keySet();
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        BlockPos p = pos.immutable();
        BlockState old = getBlockState(p);
        if (old == state) return false;
        blocks.put(p, state);
        old.onRemove(this, p, state, false);
        BlockEntity existing = blockEntities.get(p);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            if (existing == null || !old.is(state.getBlock())) {
                BlockEntity created = entityBlock.newBlockEntity(p, state);
                if (created != null) {
                    created.setLevel(this);
                    blockEntities.put(p, created);
                }
            } else {
                existing.setBlockState(state);
            }
        } else if (existing != null) {
            removeBlockEntity(p);
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(p, old, state, flags);
        for (BlockWatcher watcher : watchers) watcher.changed(p, old, state);
        // UPDATE_NEIGHBORS causes no neighborChanged calls here, unlike Minecraft; neighbours only
        // get updateShape.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                BlockState ns = getBlockState(n);
                BlockState updated = ns.updateShape(d.getOpposite(), state, this, n, p);
                if (updated != ns) setBlock(n, updated, flags & ~Block.UPDATE_NEIGHBORS, recursionLeft - 1);
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // isMoving is ignored and the block always becomes air, whereas Minecraft leaves the
        // position's fluid in place.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));
        if (dropBlock) {
            Block.dropResources(state, this, pos, getBlockEntity(pos), entity, net.minecraft.world.item.ItemStack.EMPTY);
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
        clientBlockEntityData.remove(pos);
    }

    /**
     * Does nothing, whereas Minecraft marks the chunk unsaved.
     */
    public void blockEntityChanged(BlockPos pos) {
    }

    /** Sends the block to clients, with its block entity's update packet if it makes one. */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        BlockEntity be = getBlockEntity(pos);
        if (be != null && be.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) {
            clientBlockEntityData.put(pos.immutable(), packet.getTag());
        }
    }

    /** Clients see the block for the first time (its chunk is sent): its block entity's update tag goes along. */
    public void sendNewBlock(BlockPos pos) {
        BlockEntity be = getBlockEntity(pos);
        if (be != null) clientBlockEntityData.put(pos.immutable(), be.getUpdateTag(registryAccess()));
    }

    /** What clients last received for the block entity at pos, or null. */
    public CompoundTag getClientBlockEntityData(BlockPos pos) {
        return clientBlockEntityData.get(pos);
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        synchronized (scheduledTicks) {
            scheduledTicks.add(new Object[]{pos.immutable(), block, gameTime + delay});
        }
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getAllEntities() {
        return entities;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box) {
        return getEntitiesOfClass(clazz, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (clazz.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && predicate.test(clazz.cast(e))) {
                out.add(clazz.cast(e));
            }
        }
        return out;
    }

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only logs, whereas Minecraft plays the sound to nearby players.
        LOGGER.debug("sound {} at {} (volume {}, pitch {})", sound.id(), pos, volume, pitch);
    }

    public void levelEvent(int type, BlockPos pos, int data) {
        // Only logs, whereas Minecraft shows the event to clients.
        LOGGER.debug("level event {} at {} ({})", type, pos, data);
    }

    /** Whether nothing but air, fluid or plants without collision stands above pos. */
    public boolean canSeeSky(BlockPos pos) {
        BlockPos.MutableBlockPos cursor = pos.mutable();
        // Scans the column instead of reading Minecraft's sky light, counting any block without
        // collision as open.
        for (int y = pos.getY() + 1; y < MAX_BUILD_HEIGHT; y++) {
            BlockState s = getBlockState(cursor.set(pos.getX(), y, pos.getZ()));
            if (!s.isAir() && s.getBlock().properties().hasCollision()) return false;
        }
        return true;
    }

    /** Sky light: 15 where the sky is open, one less per step from an open neighbour, else 0. */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        // A fixed rule, not Minecraft's light engine, so sky darkening and block light play no
        // part.
        if (canSeeSky(pos.below())) return 15;
        for (Direction d : Direction.values()) {
            if (d != Direction.DOWN && getBlockState(pos.relative(d)).isAir() && canSeeSky(pos.relative(d))) return 14;
        }
        return 0;
    }

    public boolean isRainingAt(BlockPos pos) {
        // Always false, since there is no weather here, unlike Minecraft.
        return false;
    }
}
