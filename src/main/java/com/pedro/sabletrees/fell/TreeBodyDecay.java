package com.pedro.sabletrees.fell;

import com.pedro.sabletrees.ModContent;
import com.pedro.sabletrees.SableTrees;
import com.pedro.sabletrees.block.OriginalBlockEntity;
import com.pedro.sabletrees.block.RottenLogBlock;
import com.pedro.sabletrees.block.RottenStumpBlock;
import com.pedro.sabletrees.block.StumpFate;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.joml.Vector3dc;

/**
 * Lifetime and decomposition of fallen trees.
 *
 * <p>Every {@link #CHECK_INTERVAL} ticks each unwaxed tree body ages: as it grows older its
 * logs are {@link #decayLogs rotted} in stages. Once {@link FellRules#bodyLifetimeMinutes} have
 * passed the body decomposes: {@link RottenStumpBlock} break particles, bone meal and now and
 * then a mushroom appear at its position, its blocks are cleared and the sub-level is removed.
 *
 * <p><b>Wax.</b> A honeycomb used on a tree body {@link #isWaxed waxes} it, and waxed bodies
 * never decay; an axe removes the wax again.
 */
public final class TreeBodyDecay {

    /** {@code userDataTag} key: the {@code gameTime} a body was born at. */
    static final String BORN_TAG = "sabletrees_born";
    /** {@code userDataTag} key: present and true while the tree is waxed against decay. */
    static final String WAXED_TAG = "sabletrees_waxed";

    /** The last applied decay stage, so each stage acts exactly once. */
    private static final String STAGE_TAG = "sabletrees_decay";

    /**
     * 200 ticks is ten seconds at 20 ticks per second.
     */
    private static final int CHECK_INTERVAL = 200;

    private TreeBodyDecay() {}

    static void markBorn(final ServerSubLevel subLevel, final long gameTime) {
        // A new tag is made when none exists, so it has to be stored back.
        final CompoundTag data = subLevel.getUserDataTag() != null ? subLevel.getUserDataTag() : new CompoundTag();
        data.putLong(BORN_TAG, gameTime);
        subLevel.setUserDataTag(data);
    }

    static long bornOf(final ServerSubLevel subLevel, final long fallback) {
        final CompoundTag data = subLevel.getUserDataTag();
        // The fallback is returned when there is no tag or no birth time.
        return data != null && data.contains(BORN_TAG) ? data.getLong(BORN_TAG) : fallback;
    }

    /** A waxed tree never decays. */
    static boolean isWaxed(final ServerSubLevel subLevel) {
        final CompoundTag data = subLevel.getUserDataTag();
        return data != null && data.getBoolean(WAXED_TAG);
    }

    static void setWaxed(final ServerSubLevel subLevel, final boolean waxed) {
        final CompoundTag data = subLevel.getUserDataTag() != null ? subLevel.getUserDataTag() : new CompoundTag();
        data.putBoolean(WAXED_TAG, waxed);
        subLevel.setUserDataTag(data);
    }

    /**
     * Waxing: a honeycomb used on a fallen tree's body waxes it, an axe strips the wax off.
     * The clicked position is matched to the sub-level that contains it.
     */
    public static void onRightClickBlock(final PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof final ServerLevel level)) return;

        // Only clicks on blocks inside a sub-level are considered.
        if (!(Sable.HELPER.getContaining(level, event.getPos()) instanceof final ServerSubLevel body)) return;

        final CompoundTag data = body.getUserDataTag();
        if (data == null || !data.getBoolean(FallTracker.TREE_TAG)) return;

        final ItemStack stack = event.getItemStack();
        final boolean waxed = data.getBoolean(WAXED_TAG);
        // A honeycomb on a waxed body or an axe on an unwaxed one is left uncancelled, so normal
        // item use goes ahead.
        if (stack.is(Items.HONEYCOMB) && !waxed) {
            setWaxed(body, true);
            level.levelEvent(LevelEvent.PARTICLES_AND_SOUND_WAX_ON, event.getPos(), 0); // wax particles
            stack.consume(1, event.getEntity());
        } else if (stack.is(ItemTags.AXES) && waxed) {
            setWaxed(body, false);
            level.levelEvent(LevelEvent.PARTICLES_WAX_OFF, event.getPos(), 0); // scrape particles
            stack.hurtAndBreak(1, event.getEntity(), LivingEntity.getSlotForHand(event.getHand()));
        } else {
            return;
        }
        // Cancelling keeps the item's normal use from also running, for example an axe stripping
        // the log.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /** Level tick: advance decay and decompose trees whose time is up. */
    static void tick(final ServerLevel level) {
        final long now = level.getGameTime();
        if (now % CHECK_INTERVAL != 0) return;

        final var container = SubLevelContainer.getContainer(level);
        if (container == null) return;

        // With 30 minutes this is 36000 ticks. The floor of 1 keeps the stage division defined; a
        // setting of zero or below expires every dated body on its next check.
        final long lifetimeTicks = Math.max(1, (long) (FellRules.bodyLifetimeMinutes * 60.0 * 20.0));
        final List<ServerSubLevel> expired = new ArrayList<>();
        for (final ServerSubLevel subLevel : container.getAllSubLevels()) {
            final CompoundTag data = subLevel.getUserDataTag();
            if (subLevel.isRemoved() || data == null || !data.getBoolean(FallTracker.TREE_TAG)) continue;

            // Bodies without a birth time get one now.
            if (!data.contains(BORN_TAG)) {
                // The first check only dates the body, so its age counts from this check.
                markBorn(subLevel, now);
                continue;
            }
            // Waxing leaves the birth time unchanged, so age keeps growing. A long-waxed body can
            // expire on its first check after the wax is removed.
            if (data.getBoolean(WAXED_TAG)) continue; // waxed bodies don't decay

            final long age = now - data.getLong(BORN_TAG);
            if (age >= lifetimeTicks) {
                expired.add(subLevel);
                continue;
            }
            // Rot stage 0..3, growing with the body's age.
            final int stage = (int) Math.min(3, (age * 4) / lifetimeTicks);
            // A missing stage reads as 0, so stage 0 never rots anything. If a check jumps several
            // stages, only the highest is applied.
            if (stage > data.getInt(STAGE_TAG)) {
                decayLogs(level, subLevel, stage);
                data.putInt(STAGE_TAG, stage);
                subLevel.setUserDataTag(data);
            }
        }

        // Expired bodies are removed after the loop, not while iterating the container's
        // sub-levels.
        for (final ServerSubLevel subLevel : expired) decompose(level, container, subLevel);
    }

    /**
     * Rots every log on the body to at least the given stage. Logs that turn rotten for the
     * first time keep their original state in an {@link OriginalBlockEntity}.
     */
    private static void decayLogs(final ServerLevel level, final ServerSubLevel subLevel, final int stage) {
        final var bounds = subLevel.getPlot().getBoundingBox();
        if (bounds == null || bounds.volume() <= 0) return;

        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
            for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                    final BlockState state = level.getBlockState(pos.set(x, y, z));
                    final BlockState next;
                    if (state.getBlock() instanceof RottenLogBlock) {
                        // The stage only ever rises; a log already past the target stage keeps its
                        // own stage.
                        next = state.setValue(RottenLogBlock.STAGE, Math.max(stage, state.getValue(RottenLogBlock.STAGE)));
                    } else if (TreeScanner.isLog(state)) {
                        next = StumpFate.rottenLog(state, stage);
                    } else {
                        continue; // anything that is not a log is left alone
                    }
                    if (!next.equals(state)) {
                        final BlockPos isolated = pos.immutable();
                        // Flags 18 send the change to clients without neighbour shape updates.
                        level.setBlock(isolated, next, 18);
                        // Remember the log a newly rotten log replaced.
                        if (!(state.getBlock() instanceof RottenLogBlock)) {
                            // Only the first rot records the original, so later stages keep the
                            // log state from before any rot.
                            OriginalBlockEntity.set(level, isolated, state);
                        }
                    }
                }
            }
        }
    }

    /**
     * End of life: rotten-stump break particles, bone meal and sometimes a mushroom at the
     * body's position, then every block of the body cleared without drops and the sub-level removed.
     */
    private static void decompose(
        final ServerLevel level,
        final ServerSubLevelContainer container,
        final ServerSubLevel subLevel
    ) {
        final Vector3dc origin = subLevel.logicalPose().position();
        final BlockPos at = BlockPos.containing(origin.x(), origin.y(), origin.z());
        // The effects play at the body's pose position, not at its plot blocks.
        level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, at, Block.getId(ModContent.ROTTEN_STUMP.get().defaultBlockState()));

        // One to three bone meal.
        Block.popResource(level, at, new ItemStack(Items.BONE_MEAL, 1 + level.random.nextInt(3)));
        // A mushroom drops 30% of the time, red in a third of those cases (10% overall) and brown
        // otherwise (20%).
        if (level.random.nextFloat() < 0.3f) {
            Block.popResource(level, at, new ItemStack(level.random.nextInt(3) == 0 ? Items.RED_MUSHROOM : Items.BROWN_MUSHROOM));
        }

        final var bounds = subLevel.getPlot().getBoundingBox();
        if (bounds != null && bounds.volume() > 0) {
            final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
                for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                    for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                        // Clearing to air spawns no drops. The blocks are cleared before the
                        // sub-level is removed.
                        if (!level.getBlockState(pos.set(x, y, z)).isAir()) {
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 18);
                        }
                    }
                }
            }
        }
        container.removeSubLevel(subLevel, SubLevelRemovalReason.REMOVED);
        SableTrees.LOGGER.info("[SableTrees] Fallen tree decomposed at {}", at);
    }
}
