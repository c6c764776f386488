// Stand-in for Minecraft's tree growers: a plain trunk and crown of the sapling's wood, 2x2 where four saplings stand in a square.
package net.minecraft.world.level.levelgen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FungusBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class TreeGrower {
    private TreeGrower() {
    }

    /** Grows the tree of the sapling (or fungus) block at pos; returns false when there is no room. */
    public static boolean grow(ServerLevel level, BlockPos pos, Block sapling, RandomSource random) {
        // Every tree gets this one fixed shape, where Minecraft's growers place configured
        // features with varied shapes.
        String path = BuiltInRegistries.BLOCK.getKey(sapling).getPath();
        String wood = path.equals("mangrove_propagule") ? "mangrove" : path.replaceFirst("_(sapling|fungus)$", "");
        // Minecraft grows fungi through FungusBlock's own feature, not a tree grower; here they
        // share this code.
        boolean nether = sapling instanceof FungusBlock;
        Block log = Blocks.get(wood + (nether ? "_stem" : "_log"));
        Block crown = nether ? Blocks.get(wood.equals("crimson") ? "nether_wart_block" : "warped_wart_block")
                : Blocks.get(wood + "_leaves");
        List<BlockPos> trunk = square(level, pos, sapling);
        // A 2x2 of any sapling grows wide here; in Minecraft only some trees have a 2x2 form.
        boolean wide = trunk.size() == 4;
        int height = (wide ? 8 : 5) + random.nextInt(3);
        for (BlockPos t : trunk) {
            for (int y = 1; y < height; y++) {
                if (!replaceable(level.getBlockState(t.offset(0, y, 0)))) return false;
            }
        }
        for (BlockPos t : trunk) {
            for (int y = 0; y < height; y++) level.setBlock(t.offset(0, y, 0), log.defaultBlockState(), Block.UPDATE_ALL);
        }
        BlockPos origin = trunk.get(0);
        int radius = wide ? 3 : 2;
        int top = origin.getY() + height - 1;
        BlockState leaves = crown.defaultBlockState();
        for (int y = top - 2; y <= top + 1; y++) {
            int r = y > top - 1 ? radius - 1 : radius;
            for (int dx = -r; dx <= r + (wide ? 1 : 0); dx++) {
                for (int dz = -r; dz <= r + (wide ? 1 : 0); dz++) {
                    boolean corner = Math.abs(dx - (wide ? 0.5 : 0)) + 0.5 > r && Math.abs(dz - (wide ? 0.5 : 0)) + 0.5 > r;
                    if (corner && random.nextInt(2) == 0) continue;
                    BlockPos p = new BlockPos(origin.getX() + dx, y, origin.getZ() + dz);
                    if (level.getBlockState(p).canBeReplaced()) level.setBlock(p, leaves, Block.UPDATE_ALL);
                }
            }
        }
        return true;
    }

    private static boolean replaceable(BlockState state) {
        return state.canBeReplaced() || state.getBlock() instanceof net.minecraft.world.level.block.LeavesBlock;
    }

    /** The 2x2 of this sapling containing pos, lowest corner first, or pos alone. */
    private static List<BlockPos> square(ServerLevel level, BlockPos pos, Block sapling) {
        for (int dx = -1; dx <= 0; dx++) {
            for (int dz = -1; dz <= 0; dz++) {
                List<BlockPos> square = new ArrayList<>();
                for (int i = 0; i < 4; i++) square.add(pos.offset(dx + (i & 1), 0, dz + (i >> 1)));
                if (square.stream().allMatch(p -> level.getBlockState(p).is(sapling))) return square;
            }
        }
        return List.of(pos);
    }
}
