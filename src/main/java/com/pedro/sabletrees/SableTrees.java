/*
 * Wires registries, compatibility hooks and event listeners, then turns axe breaks on natural
 * trunks into a two-step felling. A first break on a plain log cancels the break and carves a
 * notch facing the aimed side. A later break on the opposite face hands the scanned tree to
 * TreeFeller, which drops it toward the notch. Thin trunks and 2x2 trunks take separate paths, and
 * 2x2 notches can be deepened or redirected before the back cut. Logs placed by entities are
 * remembered on placement so breaking them stays an ordinary break, and left-clicks on a chopping
 * block are diverted into splitting.
 */
package com.pedro.sabletrees;

import com.mojang.logging.LogUtils;
import com.pedro.sabletrees.block.ChoppingBlock;
import com.pedro.sabletrees.block.ChoppingBlockEntity;
import com.pedro.sabletrees.block.NotchPart;
import com.pedro.sabletrees.block.NotchedLogBlock;
import com.pedro.sabletrees.block.NotchedLogBlockEntity;
import com.pedro.sabletrees.block.Roots;
import com.pedro.sabletrees.block.Wood;
import com.pedro.sabletrees.compat.Compat;
import com.pedro.sabletrees.fell.Achievements;
import com.pedro.sabletrees.fell.BlastHandler;
import com.pedro.sabletrees.fell.FallTracker;
import com.pedro.sabletrees.fell.FallingTree;
import com.pedro.sabletrees.fell.PlacedLogs;
import com.pedro.sabletrees.fell.Pruning;
import com.pedro.sabletrees.fell.TreeBodyDecay;
import com.pedro.sabletrees.fell.TreeFeller;
import com.pedro.sabletrees.fell.TreeScanner;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.neoforge.event.ForgeSablePrePhysicsTickEvent;
import dev.ryanhcode.sable.sublevel.plot.heat.SubLevelHeatMapManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.joml.Vector3d;
import org.slf4j.Logger;

/**
 * SableTrees - trees that can really be felled.
 * <p>
 * Notch a trunk, then back cut it from the opposite side and the tree falls as a Sable
 * physics body.
 */
@Mod(SableTrees.MOD_ID)
public class SableTrees {
    public static final String MOD_ID = "sabletrees";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Registration must run here so both deferred registers are on the mod bus before registry
     * events fire.
     */
    public SableTrees(IEventBus modEventBus) {
        ModContent.register(modEventBus);
        Compat.init(modEventBus);

        NeoForge.EVENT_BUS.addListener(SableTrees::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(SableTrees::onLeftClickBlock);
        NeoForge.EVENT_BUS.addListener(TreeBodyDecay::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(SableTrees::onBlockPlace);
        NeoForge.EVENT_BUS.addListener(SableTrees::onLevelTick);
        // Sable's pre-physics tick passes its physics system and time step straight to
        // FallTracker; the per-level post tick below drives the same tracker from the game side.
        NeoForge.EVENT_BUS.addListener((ForgeSablePrePhysicsTickEvent e) ->
                FallTracker.prePhysicsTick(e.getPhysicsSystem(), e.getTimeStep()));
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) ->
                SableTreesCommands.register(e.getDispatcher()));
        // FallTracker.onSplit is given to Sable's heat map manager as a split listener rather than
        // to the NeoForge bus.
        SubLevelHeatMapManager.addSplitListener(FallTracker::onSplit);
        NeoForge.EVENT_BUS.addListener(BlastHandler::onDetonate);

        LOGGER.info("[SableTrees] Loaded - physics tree felling with domino effect (prototype).");
    }

    /** Remember player-placed logs so house frames never count as trees. */
    private static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Only server levels are tracked, and only blocks the scanner treats as logs are marked,
        // so the set stays limited to log positions.
        if (event.getLevel() instanceof ServerLevel sl && TreeScanner.isLog(event.getPlacedBlock())) {
            PlacedLogs.get(sl).mark(event.getPos());
        }
    }

    private static void onLevelTick(LevelTickEvent.Post event) {
        // Runs after every server level tick; client levels are ignored.
        if (event.getLevel() instanceof ServerLevel sl) {
            FallTracker.tick(sl);
        }
    }

    /** Chopping block: an axe swing splits the laid log instead of breaking the block. */
    private static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Cheap exit for every left-click that is not on a chopping block.
        BlockState state = event.getLevel().getBlockState(event.getPos());
        if (!state.is(ModContent.CHOPPING_BLOCK.get())) {
            return;
        }
        if (event.getLevel() instanceof ServerLevel sl) {
            // Only the START action attempts a split, so holding the button does not repeat it;
            // cancelling stops the normal mining of the block.
            if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START
                    && ChoppingBlock.trySplit(sl, event.getPos(), event.getEntity())) {
                event.setCanceled(true);
            }
        } else if (event.getLevel().getBlockEntity(event.getPos()) instanceof ChoppingBlockEntity cb
                && !cb.getLog().isEmpty()
                && event.getEntity().getMainHandItem().is(ItemTags.AXES)) {
            event.setCanceled(true); // no breaking animation while cutting
        }
    }

    private static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockPos pos = event.getPos();
        // Sub-level blocks skip all notch, prune and fell logic.
        if (Sable.HELPER.getContaining(level, pos) != null) {
            return; // blocks inside a Sable sub-level break normally
        }
        BlockState state = event.getState();
        Player player = event.getPlayer();

        // a player-broken branch drops off the living trunk it was cut from
        if (TreeScanner.isLog(state) && Pruning.onBranchBreak(level, pos)) {
            return;
        }

        // A notched log is either part of a 2x2 trunk or a thin trunk awaiting its back cut.
        if (state.is(ModContent.NOTCHED_LOG.get())) {
            List<BlockPos> group = wideTrunkGroup(level, pos);
            if (group != null) {
                wideNotched(event, level, pos, state, player, group);
            } else {
                backCut(event, level, pos, state, player);
            }
            return;
        }
        // Any non-log block breaks normally.
        if (!TreeScanner.isLog(state)) {
            return;
        }

        List<BlockPos> group = wideTrunkGroup(level, pos);
        if (group != null) {
            widePlain(event, level, pos, state, player, group);
        } else {
            notch(event, level, pos, state, player);
        }
    }

    /**
     * The 2x2 square of logs or notched logs that contains pos, or null for a thin trunk.
     */
    private static List<BlockPos> wideTrunkGroup(ServerLevel level, BlockPos pos) {
        // Tries the four 2x2 squares that have pos at one corner, all at pos's height. For pos
        // (10,64,10), dx=-1 and dz=-1 covers x 9..10 and z 9..10. The first complete square in
        // loop order is returned, so a trunk wider than 2x2 can match more than one and the
        // (-1,-1) square wins.
        for (int dx = -1; dx <= 0; dx++) {
            for (int dz = -1; dz <= 0; dz++) {
                List<BlockPos> square = List.of(
                        pos.offset(dx, 0, dz), pos.offset(dx + 1, 0, dz),
                        pos.offset(dx, 0, dz + 1), pos.offset(dx + 1, 0, dz + 1));
                boolean all = true;
                for (BlockPos p : square) {
                    BlockState s = level.getBlockState(p);
                    if (!TreeScanner.isLog(s) && !s.is(ModContent.NOTCHED_LOG.get())) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return square;
                }
            }
        }
        return null;
    }

    /** Notch orientation of a group, or null while still fresh. */
    private static Direction groupFacing(ServerLevel level, List<BlockPos> group) {
        // Returns the FACING of the first notched log in list order, so the group's facing is
        // taken from whichever notch comes first.
        for (BlockPos p : group) {
            BlockState s = level.getBlockState(p);
            if (s.is(ModContent.NOTCHED_LOG.get())) {
                return s.getValue(NotchedLogBlock.FACING);
            }
        }
        return null;
    }

    /** Notches one log of a 2x2 trunk, keeping the facing of any notch already in the group. */
    private static void widePlain(BlockEvent.BreakEvent event, ServerLevel level, BlockPos pos,
            BlockState state, Player player, List<BlockPos> group) {
        PlacedLogs placed = PlacedLogs.get(level);
        // Unmarking and returning without cancelling lets the placed log break normally.
        if (placed.contains(pos)) { // player-built frame, not a tree
            placed.unmark(pos);
            return;
        }
        TreeScanner.Tree tree = TreeScanner.scanAboveCut(level, pos);
        // Empty or unnatural scans return without cancelling, so the log breaks normally.
        if (tree.logs().isEmpty() || !TreeScanner.isNatural(level, tree)) {
            return;
        }
        event.setCanceled(true);
        // A fresh group takes the aimed face; otherwise a new notch follows the existing one so
        // that all notches in the square agree.
        Direction facing = groupFacing(level, group);
        if (facing == null) {
            facing = aimedFace(pos, player);
        }
        // A notch may only face out of the square. With the square at x 9..10, a log at x=9 aimed
        // east is refused because x=10 is in the group.
        if (group.contains(pos.relative(facing))) {
            hint(player, "message.sabletrees.notch_front"); // only the front logs of the square can be notched
            return;
        }
        makeNotch(level, pos, state, facing, player);
        LOGGER.info("[SableTrees] {}: 2x2 front log notched facing {}", pos, facing);
    }

    /** Deepens, redirects or back cuts a notched 2x2 trunk depending on the aimed side. */
    private static void wideNotched(BlockEvent.BreakEvent event, ServerLevel level, BlockPos pos,
            BlockState state, Player player, List<BlockPos> group) {
        TreeScanner.Tree tree = TreeScanner.scanAboveCut(level, pos);
        if (tree.logs().isEmpty() || !TreeScanner.isNatural(level, tree)) {
            return;
        }
        event.setCanceled(true);
        Direction facing = state.getValue(NotchedLogBlock.FACING);
        Direction hit = aimedFace(pos, player);

        // Deepening carves the log directly behind pos inside the square. State is re-read on the
        // back position because makeNotch has just replaced it, while pos keeps its own notch with
        // PART set to DEEP_FRONT.
        if (hit == facing) {             // deepen the notch into the log behind it
            BlockPos back = pos.relative(facing.getOpposite());
            BlockState backState = level.getBlockState(back);
            if (group.contains(back) && TreeScanner.isLog(backState)) {
                makeNotch(level, back, backState, facing, player);
                level.setBlock(back, level.getBlockState(back).setValue(NotchedLogBlock.PART, NotchPart.DEEP_BACK), Block.UPDATE_ALL);
                level.setBlock(pos, state.setValue(NotchedLogBlock.PART, NotchPart.DEEP_FRONT), Block.UPDATE_ALL);
                LOGGER.info("[SableTrees] {}: 2x2 notch deepened into {}", pos, back);
            } else {
                // When the back log is already notched or outside the square, the hint tells the
                // player either to back cut (all four done) or to keep deepening.
                hint(player, allNotched(level, group) ? "message.sabletrees.notch_ready" : "message.sabletrees.notch_deepen");
            }
            return;
        }
        // A hit that is neither the notch face nor its opposite is a side hit, read as a request
        // to change the fall direction.
        if (hit != facing.getOpposite()) {
            // fell redirection: a side hit rebuilds the notch there, as long as no notch was deepened yet
            if (anyDeep(level, group)) {
                hint(player, "message.sabletrees.back_cut");
                return;
            }
            // The whole group reverts before the interior check, so an inward-facing side hit
            // leaves the square fully un-notched.
            restoreGroup(level, group);
            if (group.contains(pos.relative(hit))) {
                hint(player, "message.sabletrees.notch_front");
                return;
            }
            // Re-read because restoreGroup has just replaced the notched block at pos with its
            // original log.
            BlockState original = level.getBlockState(pos);
            makeNotch(level, pos, original, hit, player);
            hint(player, "message.sabletrees.notch_redirected");
            LOGGER.info("[SableTrees] {}: 2x2 notch redirected to {}", pos, hit);
            return;
        }
        // All four must be notched with a non-SINGLE part, which takes two deepenings: each front
        // log and the log behind it.
        if (!allNotched(level, group)) {
            hint(player, "message.sabletrees.notch_deepen");
            return;
        }

        // back cut: the whole 2x2 assembly falls as one body
        Vector3d dir = new Vector3d(facing.getStepX(), 0.0, facing.getStepZ());
        BlockPos base = lowestLogNear(tree, pos);
        // The event is already cancelled, so a null result leaves the notched trunk standing with
        // no tool wear.
        FallingTree fall = TreeFeller.fell(level, tree, base, dir, pos.getX(), pos.getZ(), true);
        if (fall == null) {
            LOGGER.info("[SableTrees] {}: Sable refused the assembly", pos);
            return;
        }
        level.playSound(null, pos, SoundEvents.AXE_STRIP, SoundSource.BLOCKS, 1.0F, 0.7F);
        damageTool(level, player, pos, state);
        Achievements.onPlayerFell(fall, player, true);
        TreeFeller.angerBees(fall, player);
        LOGGER.info("[SableTrees] {}: 2x2 felled toward {} ({} logs, {} leaves, height {})",
                pos, facing, tree.logs().size(), tree.leaves().size(), tree.height());
    }

    /**
     * False at the first block that is not a notched log or is still a shallow SINGLE notch.
     */
    private static boolean allNotched(ServerLevel level, List<BlockPos> group) {
        for (BlockPos p : group) {
            BlockState s = level.getBlockState(p);
            if (!s.is(ModContent.NOTCHED_LOG.get()) || s.getValue(NotchedLogBlock.PART) == NotchPart.SINGLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * True once any notched block has been deepened, which locks the fall direction.
     */
    private static boolean anyDeep(ServerLevel level, List<BlockPos> group) {
        for (BlockPos p : group) {
            BlockState s = level.getBlockState(p);
            if (s.is(ModContent.NOTCHED_LOG.get()) && s.getValue(NotchedLogBlock.PART) != NotchPart.SINGLE) {
                return true;
            }
        }
        return false;
    }

    /** Undoes every notch of the group back to its original log. */
    private static void restoreGroup(ServerLevel level, List<BlockPos> group) {
        // Only blocks that are still notched and carry their entity are reverted, using the log
        // state stored when the notch was carved.
        for (BlockPos p : group) {
            if (level.getBlockState(p).is(ModContent.NOTCHED_LOG.get())
                    && level.getBlockEntity(p) instanceof NotchedLogBlockEntity e) {
                level.setBlock(p, e.getOriginal(), Block.UPDATE_ALL);
            }
        }
    }

    /** Informs the player why an ability did something other than break the block. */
    private static void hint(Player player, String key) {
        // A null player (a break without one) gets no message; true sends it to the action bar
        // instead of chat.
        if (player != null) {
            player.displayClientMessage(Component.translatable(key), true);
        }
    }

    /** First notch on a thin trunk, facing the aimed side. */
    private static void notch(BlockEvent.BreakEvent event, ServerLevel level, BlockPos pos,
            BlockState state, Player player) {
        // logs placed by a player (houses, frames, bridges) are never trees
        PlacedLogs placed = PlacedLogs.get(level);
        // A marked position is forgotten and broken normally, so breaking it again is judged as a
        // possible tree.
        if (placed.contains(pos)) {
            placed.unmark(pos); // the frame is gone; forget it
            return;
        }

        TreeScanner.Tree tree = TreeScanner.scanAboveCut(level, pos);
        if (tree.logs().isEmpty() || !TreeScanner.isNatural(level, tree)) {
            LOGGER.info("[SableTrees] {}: not a natural tree above (logs={}, leaves={}), normal break",
                    pos, tree.logs().size(), tree.leaves().size());
            return;
        }
        // Cancelling only after the natural-tree check keeps the log in place as the notch.
        event.setCanceled(true);
        Direction face = aimedFace(pos, player);
        makeNotch(level, pos, state, face, player);
        LOGGER.info("[SableTrees] {}: notched facing {} ({} logs, {} leaves above)",
                pos, face, tree.logs().size(), tree.leaves().size());
    }

    /** Carves the notch block facing the given side and stores the original log on its block entity. */
    private static void makeNotch(ServerLevel level, BlockPos pos, BlockState original,
            Direction face, Player player) {
        // Besides the facing, the notch records the wood type, whether roots are present at this
        // spot, and a root variant derived from the position alone.
        BlockState notched = ModContent.NOTCHED_LOG.get().defaultBlockState()
                .setValue(NotchedLogBlock.FACING, face)
                .setValue(NotchedLogBlock.WOOD, Wood.of(original))
                .setValue(NotchedLogBlock.ROOTED, Roots.hasRoots(level, pos, original))
                .setValue(Roots.VARIANT, Roots.variant(pos));
        level.setBlock(pos, notched, Block.UPDATE_ALL);
        // The block entity only exists after setBlock has placed the notched block, so the
        // original log must be stored afterwards; restoreGroup later reads it back.
        if (level.getBlockEntity(pos) instanceof NotchedLogBlockEntity e) {
            e.setOriginal(original);
        }
        // Particles use the original log's id so the chips match the wood; pitch 0.9 here versus
        // 0.7 for a fell tells the two sounds apart.
        level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(original));
        level.playSound(null, pos, SoundEvents.AXE_STRIP, SoundSource.BLOCKS, 1.0F, 0.9F);
        damageTool(level, player, pos, original);
    }

    /** Back cut: hit opposite the notch and the tree falls toward the notch. */
    private static void backCut(BlockEvent.BreakEvent event, ServerLevel level, BlockPos pos,
            BlockState state, Player player) {
        TreeScanner.Tree tree = TreeScanner.scanAboveCut(level, pos);
        // Without a natural tree above, the event stays uncancelled and the notched log breaks
        // like a normal block.
        if (tree.logs().isEmpty() || !TreeScanner.isNatural(level, tree)) {
            return;
        }
        Direction notchFace = state.getValue(NotchedLogBlock.FACING);
        Direction hitFace = aimedFace(pos, player);
        // Cancelled before the face check so a wrong-side hit keeps the notch instead of breaking
        // it.
        event.setCanceled(true);
        if (hitFace != notchFace.getOpposite()) {
            hint(player, "message.sabletrees.back_cut");
            return;
        }
        // The tree falls toward the notch face; EAST gives (1, 0, 0).
        Vector3d dir = new Vector3d(notchFace.getStepX(), 0.0, notchFace.getStepZ());

        // The lowest log found becomes the fall base, not necessarily the cut block itself.
        BlockPos base = lowestLogNear(tree, pos);
        FallingTree fall = TreeFeller.fell(level, tree, base, dir, pos.getX(), pos.getZ(), true);
        if (fall == null) {
            LOGGER.info("[SableTrees] {}: Sable refused the assembly", pos);
            return;
        }
        level.playSound(null, pos, SoundEvents.AXE_STRIP, SoundSource.BLOCKS, 1.0F, 0.7F);
        damageTool(level, player, pos, state);
        Achievements.onPlayerFell(fall, player, false);
        TreeFeller.angerBees(fall, player);
        LOGGER.info("[SableTrees] {}: felled toward {} ({} logs, {} leaves, height {})",
                pos, notchFace, tree.logs().size(), tree.leaves().size(), tree.height());
    }

    /** The notch and the cut take regular axe wear. */
    private static void damageTool(ServerLevel level, Player player, BlockPos pos, BlockState state) {
        // mineBlock charges the held item the same wear as mining this state; creative players are
        // never charged.
        if (player != null && !player.isCreative()) {
            player.getMainHandItem().mineBlock(level, state, pos, player);
        }
    }

    /** Which horizontal face of the block the player aims at; nearest side as fallback. */
    private static Direction aimedFace(BlockPos pos, Player player) {
        if (player != null) {
            // Ray pick with the player's block reach, partial tick 1.0 and no fluids. The result
            // is used only if it hits this exact block on a horizontal face; top, bottom or other
            // hits fall back.
            HitResult hit = player.pick(player.blockInteractionRange(), 1.0F, false);
            if (hit instanceof BlockHitResult bhr
                    && bhr.getBlockPos().equals(pos)
                    && bhr.getDirection().getAxis().isHorizontal()) {
                return bhr.getDirection();
            }
        }
        return horizontalTowards(pos, player);
    }

    /**
     * Falls back to the dominant horizontal axis from the block centre to the player. A player at
     * centre offset (2, -0.5) gives dx=2, dz=-0.5, so EAST. A missing player yields NORTH.
     */
    private static Direction horizontalTowards(BlockPos pos, Player player) {
        if (player == null) {
            return Direction.NORTH;
        }
        Vec3 center = pos.getCenter();
        double dx = player.getX() - center.x;
        double dz = player.getZ() - center.z;
        // With the player almost exactly above the centre there is no usable offset, so the side
        // opposite the player's facing is used.
        if (dx * dx + dz * dz < 1.0e-6) { // standing on the log - go opposite to the look
            return player.getDirection().getOpposite();
        }
        return Direction.getNearest(dx, 0.0, dz);
    }

    /** Lowest trunk block, closest to the broken block among equals. */
    private static BlockPos lowestLogNear(TreeScanner.Tree tree, BlockPos cutPos) {
        // Keeps the lowest log, breaking height ties by squared distance to the cut; an empty log
        // list returns the block above the cut.
        BlockPos best = null;
        for (BlockPos l : tree.logs()) {
            if (best == null || l.getY() < best.getY()
                    || (l.getY() == best.getY() && l.distSqr(cutPos) < best.distSqr(cutPos))) {
                best = l;
            }
        }
        return best != null ? best : cutPos.above();
    }
}
