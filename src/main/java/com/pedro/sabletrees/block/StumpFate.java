package com.pedro.sabletrees.block;

import com.pedro.sabletrees.ModContent;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Decides and carries out what happens to the stumps of a felled trunk: whether they regrow, how
 * they rot, and how a tree grows back from them. All stumps of one trunk share the same outcome.
 */
public final class StumpFate {

    /** One trunk in this many regrows. */
    private static final int REGROW_ODDS = 4;

    private StumpFate() {}

    /**
     * Whether the stump's trunk regrows.
     *
     * Short stumps that are not {@code rooted} never do. Otherwise the outcome is a hash of the
     * group's corner and the world seed, so every stump of one trunk gets the same answer.
     */
    public static boolean willRegrow(ServerLevel level, BlockPos pos, BlockState state, boolean tall) {
        if (!tall && !state.getValue(NotchedLogBlock.ROOTED)) return false;
        BlockPos corner = corner(stumpGroup(level, pos));
        // Since the group's corner is hashed rather than pos, all four stumps of a 2x2 agree. The
        // answer stays fixed per world seed and position for as long as the group is unchanged.
        long h = (corner.asLong() ^ level.getSeed()) * 0x9E3779B97F4A7C15L;
        // The shift keeps 24 high bits, so the int is never negative; a remainder of 0 out of
        // REGROW_ODDS gives one trunk in four.
        return Math.floorMod((int) (h >>> 40), REGROW_ODDS) == 0;
    }

    /** Rot every stump of the trunk at {@code pos}. */
    static void rot(ServerLevel level, BlockPos pos, boolean tall) {
        for (BlockPos p : stumpGroup(level, pos)) {
            BlockState s = level.getBlockState(p);
            // A square group holds only notched logs, but a lone pos may not hold one.
            if (!(s.getBlock() instanceof NotchedLogBlock)) continue;
            if (tall) {
                rotTall(level, p);
            } else {
                // Keep the original block so the stump can be restored later
                BlockState original = original(level, p);
                level.setBlock(p, RottenStumpBlock.from(s), Block.UPDATE_ALL);
                OriginalBlockEntity.set(level, p, original);
            }
        }
    }

    /** Regrow the trunk at {@code pos} from its stumps. */
    static void regrow(ServerLevel level, BlockPos pos, RandomSource random, boolean tall) {
        List<BlockPos> group = stumpGroup(level, pos);
        if (tall) {
            regrowTall(level, group, random);
        } else {
            regrowBase(level, group, random);
        }
    }

    /** The 2x2 square of notched stumps containing {@code pos}, or {@code pos} alone. */
    private static List<BlockPos> stumpGroup(ServerLevel level, BlockPos pos) {
        // The four 2x2 squares that contain pos are tried in a fixed order, and the first made
        // wholly of notched logs wins. Its first element is always its lowest-x, lowest-z
        // position.
        for (int dx = -1; dx <= 0; dx++) {
            for (int dz = -1; dz <= 0; dz++) {
                List<BlockPos> square = List.of(pos.offset(dx, 0, dz), pos.offset(dx + 1, 0, dz),
                        pos.offset(dx, 0, dz + 1), pos.offset(dx + 1, 0, dz + 1));
                if (square.stream().allMatch(p -> level.getBlockState(p).getBlock() instanceof NotchedLogBlock)) {
                    return square;
                }
            }
        }
        return List.of(pos);
    }

    /** The position with the lowest x, then the lowest z: the same from any stump of the group. */
    private static BlockPos corner(List<BlockPos> group) {
        BlockPos best = group.get(0);
        for (BlockPos p : group) {
            if (p.getX() < best.getX() || (p.getX() == best.getX() && p.getZ() < best.getZ())) best = p;
        }
        return best;
    }

    private static final int GROWTH_EVENT = LevelEvent.PARTICLES_AND_SOUND_PLANT_GROWTH;

    /**
     * Place the sapling on every spot and grow it from the corner spot; returns whether the growth
     * took. Blocks that are not saplings get a bonemeal pass instead.
     */
    private static boolean growTree(ServerLevel level, List<BlockPos> spots, BlockState sapling, RandomSource random) {
        // The saplings are placed with UPDATE_CLIENTS only, so neighbours get no shape updates
        // while the group is filled.
        for (BlockPos p : spots) {
            level.setBlock(p, sapling, Block.UPDATE_CLIENTS);
        }
        BlockPos at = corner(spots);
        BlockState here = level.getBlockState(at);
        if (here.getBlock() instanceof SaplingBlock saplingBlock) {
            // Vanilla saplings at stage 0 only advance their stage, so stage 1 is set to make
            // advanceTree try the tree itself.
            saplingBlock.advanceTree(level, at, here.setValue(SaplingBlock.STAGE, 1), random);
        } else if (here.getBlock() instanceof BonemealableBlock bonemealable) {
            bonemealable.performBonemeal(level, random, at, here);
        }
        level.levelEvent(GROWTH_EVENT, at, 15);
        // Success means the corner no longer holds the sapling block; a block that is neither a
        // sapling nor bonemealable therefore always reports false.
        return !level.getBlockState(at).is(sapling.getBlock());
    }

    private static void regrowBase(ServerLevel level, List<BlockPos> group, RandomSource random) {
        // The sapling comes from the original log's namespace first, then from the stump's wood.
        BlockState sapling = sibling(original(level, group.get(0)), "_sapling",
                saplingOf(level.getBlockState(group.get(0)))).defaultBlockState();
        growTree(level, group, sapling, random);
    }

    // ------------------------------------------------------------------
    //  Decay
    // ------------------------------------------------------------------

    /** Advance the rot of the log column below {@code top} to {@code stage}. */
    static void decayColumn(ServerLevel level, BlockPos top, Wood wood, int stage) {
        rotColumn(level, top.below(), stage);
    }

    private static void rotTall(ServerLevel level, BlockPos top) {
        BlockState state = level.getBlockState(top);
        if (!(state.getBlock() instanceof NotchedLogBlock)) return;
        // This is read before the top is replaced, for the same reason as in rot.
        BlockState original = original(level, top);
        level.setBlock(top, rottenLog(original, RottenLogBlock.ROTTEN), Block.UPDATE_ALL);
        OriginalBlockEntity.set(level, top, original);
        rotColumn(level, top.below(), RottenLogBlock.ROTTEN);
    }

    public static BlockState rottenLog(BlockState original, int stage) {
        Direction.Axis axis = original.hasProperty(RotatedPillarBlock.AXIS)
                ? original.getValue(RotatedPillarBlock.AXIS) : Direction.Axis.Y;
        return ModContent.ROTTEN_LOG.get().defaultBlockState()
                .setValue(RottenLogBlock.WOOD, Wood.of(original))
                .setValue(RottenLogBlock.AXIS, axis)
                .setValue(RottenLogBlock.STAGE, stage);
    }

    /**
     * Rot the log column downward from {@code from}, at most 64 blocks. Logs already rotten only
     * ever advance in stage.
     */
    private static void rotColumn(ServerLevel level, BlockPos from, int stage) {
        BlockPos.MutableBlockPos cursor = from.mutable();
        // The walk goes down at most 64 blocks and stops at the first block that is not a column
        // log.
        for (int i = 0; i < 64 && NotchedLogBlock.isColumnLog(level.getBlockState(cursor)); i++) {
            BlockState current = level.getBlockState(cursor);
            BlockPos p = cursor.immutable();
            if (current.getBlock() instanceof RottenLogBlock) {
                // A stage is only ever raised. A log already rotten keeps its existing kept
                // original.
                if (current.getValue(RottenLogBlock.STAGE) < stage) {
                    level.setBlock(p, current.setValue(RottenLogBlock.STAGE, stage), Block.UPDATE_CLIENTS);
                }
            } else {
                level.setBlock(p, rottenLog(current, stage), Block.UPDATE_CLIENTS);
                // A plain log's state is kept so that reviveColumn can restore it.
                OriginalBlockEntity.set(level, p, current);
            }
            cursor.move(0, -1, 0);
        }
    }

    /**
     * Restore the rotten logs of a column to their kept originals, or to {@code fallback} where none
     * was kept.
     */
    private static void reviveColumn(ServerLevel level, BlockPos from, BlockState fallback) {
        BlockPos.MutableBlockPos cursor = from.mutable();
        for (int i = 0; i < 64 && NotchedLogBlock.isColumnLog(level.getBlockState(cursor)); i++) {
            BlockPos p = cursor.immutable();
            if (level.getBlockState(p).getBlock() instanceof RottenLogBlock) {
                // Without an OriginalBlockEntity, the fallback is placed. Column logs that are not
                // rotten are passed over unchanged.
                BlockState original = level.getBlockEntity(p) instanceof OriginalBlockEntity e
                        ? e.getOriginal() : fallback;
                level.setBlock(p, original, Block.UPDATE_CLIENTS);
            }
            cursor.move(0, -1, 0);
        }
    }

    // ------------------------------------------------------------------
    //  Regrowth
    // ------------------------------------------------------------------

    private static void regrowTall(ServerLevel level, List<BlockPos> tops, RandomSource random) {
        // The sapling, leaves and originals are all read while the tops are still notched. Once a
        // top is reset to its original, its NotchedLogBlockEntity is gone, and original would fall
        // back to oak.
        BlockState original = original(level, tops.get(0));
        BlockState sapling = sibling(original, "_sapling", saplingOf(level.getBlockState(tops.get(0)))).defaultBlockState();
        BlockState leavesFallback = sibling(original, "_leaves", leavesOf(level.getBlockState(tops.get(0)))).defaultBlockState();

        List<BlockState> originals = tops.stream().map(top -> original(level, top)).toList();
        for (int i = 0; i < tops.size(); i++) {
            reviveColumn(level, tops.get(i).below(), originals.get(i));
            level.setBlock(tops.get(i), originals.get(i), Block.UPDATE_ALL);
        }

        List<BlockPos> above = tops.stream().map(BlockPos::above).toList();
        // A tree is tried only if every spot above the tops is air; otherwise the crown is placed
        // directly.
        if (above.stream().allMatch(p -> level.getBlockState(p).isAir())) {
            // Grow a sapling on top of the stumps; put back any stump the growth replaced and clear
            // the saplings again if nothing grew.
            boolean grown = growTree(level, above, sapling, random);
            for (int i = 0; i < tops.size(); i++) {
                // Tree placement may overwrite a top, so any top no longer holding its original is
                // put back.
                if (!level.getBlockState(tops.get(i)).is(originals.get(i).getBlock())) {
                    level.setBlock(tops.get(i), originals.get(i), Block.UPDATE_ALL);
                }
            }
            if (grown) return;
            for (BlockPos p : above) level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }

        // No tree grew, so place a crown of leaves by hand
        sproutCrown(level, tops, leavesFallback, random);
    }

    /**
     * Raise each top by one log and place a rough ball of leaves, with random gaps, above the trunk.
     */
    private static void sproutCrown(ServerLevel level, List<BlockPos> tops, BlockState leavesState, RandomSource random) {
        BlockState leaves = leavesState;
        // One crown for the whole trunk, centred on it
        double cx = 0, cz = 0;
        int y = tops.get(0).getY();
        for (BlockPos top : tops) {
            BlockState log = level.getBlockState(top);
            // The restored top state is copied one block up, only where that block can be
            // replaced.
            if (level.getBlockState(top.above()).canBeReplaced()) level.setBlock(top.above(), log, Block.UPDATE_ALL);
            cx += top.getX() + 0.5;
            cz += top.getZ() + 0.5;
        }
        // The crown's centre is the mean of block centres: a single top at x 10 gives 10.5, and a
        // 2x2 at x 10 and 11 gives 11.0.
        cx /= tops.size();
        cz /= tops.size();
        // Leaves are set to DISTANCE 1 where they have that property.
        if (leaves.hasProperty(LeavesBlock.DISTANCE)) leaves = leaves.setValue(LeavesBlock.DISTANCE, 1);

        // The radius is 3.0 for a 2x2 trunk and 2.3 for a single one. Both round up to a scan
        // reach of 3 blocks.
        double radius = tops.size() > 1 ? 3.0 : 2.3;
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = 0; dy <= 3; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos p = BlockPos.containing(cx + dx, y + 1 + dy, cz + dz);
                    // The leaves fill four layers, y+1 to y+4, around a centre 1.2 above the
                    // lowest layer. Only air is filled.
                    double ox = p.getX() + 0.5 - cx, oy = dy - 1.2, oz = p.getZ() + 0.5 - cz;
                    if (ox * ox + oy * oy + oz * oz > radius * radius) continue;
                    if (random.nextFloat() < 0.15f) continue; // random gaps in the crown
                    if (level.getBlockState(p).isAir()) level.setBlock(p, leaves, Block.UPDATE_ALL);
                }
            }
        }
        level.levelEvent(GROWTH_EVENT, tops.get(0).above(), 15);
    }

    /**
     * Without a NotchedLogBlockEntity, the original counts as an oak log.
     */
    private static BlockState original(ServerLevel level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof NotchedLogBlockEntity e
                ? e.getOriginal() : Blocks.OAK_LOG.defaultBlockState();
    }

    /**
     * The block in the original's namespace named after its wood plus {@code suffix}, or
     * {@code fallback} if there is none.
     */
    private static Block sibling(BlockState original, String suffix, Block fallback) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(original.getBlock());
        // Only one prefix and the first matching suffix are removed: minecraft:stripped_spruce_log
        // becomes spruce, and with "_sapling" gives minecraft:spruce_sapling.
        String path = id.getPath().replaceFirst("^stripped_", "");
        for (String end : new String[]{"_log", "_stem", "_wood", "_hyphae"}) {
            if (path.endsWith(end)) {
                path = path.substring(0, path.length() - end.length());
                break;
            }
        }
        ResourceLocation candidate = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), path + suffix);
        // An id with no registered block yields the fallback.
        return BuiltInRegistries.BLOCK.getOptional(candidate).orElse(fallback);
    }

    private static Block saplingOf(BlockState notched) {
        Wood wood = notched.getValue(NotchedLogBlock.WOOD);
        // A sapling set on the Wood itself takes precedence over this table.
        if (wood.sapling().isPresent()) return wood.sapling().get();
        return switch (wood) {
            case SPRUCE -> Blocks.SPRUCE_SAPLING;
            case BIRCH -> Blocks.BIRCH_SAPLING;
            case JUNGLE -> Blocks.JUNGLE_SAPLING;
            case ACACIA -> Blocks.ACACIA_SAPLING;
            case DARK_OAK -> Blocks.DARK_OAK_SAPLING;
            case MANGROVE -> Blocks.MANGROVE_PROPAGULE;
            case CHERRY -> Blocks.CHERRY_SAPLING;
            case CRIMSON -> Blocks.CRIMSON_FUNGUS;
            case WARPED -> Blocks.WARPED_FUNGUS;
            default -> Blocks.OAK_SAPLING;
        };
    }

    private static Block leavesOf(BlockState notched) {
        return switch (notched.getValue(NotchedLogBlock.WOOD)) {
            case SPRUCE -> Blocks.SPRUCE_LEAVES;
            case BIRCH -> Blocks.BIRCH_LEAVES;
            case JUNGLE -> Blocks.JUNGLE_LEAVES;
            case ACACIA -> Blocks.ACACIA_LEAVES;
            case DARK_OAK -> Blocks.DARK_OAK_LEAVES;
            case MANGROVE -> Blocks.MANGROVE_LEAVES;
            case CHERRY -> Blocks.CHERRY_LEAVES;
            // Nether woods get wart blocks as their crown.
            case CRIMSON -> Blocks.NETHER_WART_BLOCK;
            case WARPED -> Blocks.WARPED_WART_BLOCK;
            default -> Blocks.OAK_LEAVES;
        };
    }

}
