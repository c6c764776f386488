/*
 * Tests the felling rules on a bare ServerLevel with blocks set by hand, with no game running.
 * column() builds a log column with rows of leaves above it, and TreeScanner.scanAboveCut collects
 * the logs and leaves over a cut for isNatural to judge by leaf count and by marks in PlacedLogs.
 * Further cases cover which leaves count as a tree's own, PlacedLogs marks surviving a save and
 * unload of the level's data storage, the topple size limit, and LeafShedder.pointVelocity with
 * worked vectors.
 */
package com.pedro.sabletrees.fell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** The felling rules on their own: tree recognition, placed logs, topple sizes and point speeds. */
class RulesTest {
    /**
     * Each call builds a new server and overworld level, so every test starts from an empty world.
     */
    private static ServerLevel level() {
        return new ServerLevel(new MinecraftServer(new RegistryAccess(), new ServerAdvancementManager()),
                ResourceKey.create(ResourceKey.createRegistryKey("dimension"), ResourceLocation.withDefaultNamespace("overworld")), 0L);
    }

    /**
     * Logs fill y=1..height at x z; leaves go in rows of three above the top, x-1 to x+1, at
     * y=height+1 and up. Example: leaves=2 puts them at (x-1, height+1) and (x, height+1).
     */
    private static void column(ServerLevel level, int x, int z, int height, int leaves) {
        for (int y = 1; y <= height; y++) level.setBlock(new BlockPos(x, y, z), Blocks.OAK_LOG.defaultBlockState(), Block.UPDATE_ALL);
        for (int i = 0; i < leaves; i++) {
            level.setBlock(new BlockPos(x - 1 + i % 3, height + 1 + i / 3, z), Blocks.OAK_LEAVES.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    @Test
    void naturalTreeNeedsLeavesForItsSizeAndNoPlacedLog() {
        ServerLevel level = level();
        column(level, 0, 0, 9, 2);
        TreeScanner.Tree tree = TreeScanner.scanAboveCut(level, new BlockPos(0, 0, 0));
        assertEquals(9, tree.logs().size());
        // Nine logs with two leaves fail the size rule; the leaf added at 1 11 0 and a rescan make
        // it natural.
        assertFalse(TreeScanner.isNatural(level, tree), "9 logs need 3 leaves");
        level.setBlock(new BlockPos(1, 11, 0), Blocks.OAK_LEAVES.defaultBlockState(), Block.UPDATE_ALL);
        tree = TreeScanner.scanAboveCut(level, new BlockPos(0, 0, 0));
        assertTrue(TreeScanner.isNatural(level, tree));
        // Marking one log as placed makes the same scanned tree unnatural again, even though its
        // leaves are enough.
        PlacedLogs.get(level).mark(new BlockPos(0, 5, 0));
        assertFalse(TreeScanner.isNatural(level, tree));
    }

    @Test
    void persistentLeavesAndNeighbourLeavesAreNotTheTreesOwn() {
        ServerLevel level = level();
        column(level, 0, 0, 5, 0);
        column(level, 3, 0, 5, 0);
        level.setBlock(new BlockPos(1, 5, 0), Blocks.OAK_LEAVES.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(new BlockPos(2, 5, 0), Blocks.OAK_LEAVES.defaultBlockState(), Block.UPDATE_ALL);
        // The column at x=0 gets a persistent leaf on top, and the leaf at 2 5 0 lies beside the
        // x=3 trunk; neither may be counted for the x=0 tree.
        level.setBlock(new BlockPos(0, 6, 0), Blocks.OAK_LEAVES.defaultBlockState()
                .setValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT, true), Block.UPDATE_ALL);
        TreeScanner.Tree tree = TreeScanner.scanAboveCut(level, new BlockPos(0, 0, 0));
        assertEquals(Set.of(new BlockPos(1, 5, 0)), tree.leaves());
    }

    @Test
    void placedLogsAreKeptInTheLevelsSavedData() {
        ServerLevel level = level();
        PlacedLogs.get(level).mark(new BlockPos(4, 70, -9));
        PlacedLogs.get(level).mark(new BlockPos(1, 2, 3));
        PlacedLogs.get(level).unmark(new BlockPos(1, 2, 3));
        // Saving and then unloading the data storage makes the next get read the marks back from
        // the saved data.
        level.getDataStorage().save();
        level.getDataStorage().unload();
        assertTrue(PlacedLogs.get(level).contains(new BlockPos(4, 70, -9)));
        assertFalse(PlacedLogs.get(level).contains(new BlockPos(1, 2, 3)));
    }

    @Test
    void toppleToleranceIsInclusive() {
        // For a limit of 10, 12 still topples and 13 does not; 1 shows small trees pass too.
        assertTrue(FellRules.canTopple(12, 10));
        assertFalse(FellRules.canTopple(13, 10));
        assertTrue(FellRules.canTopple(1, 10));
    }

    @Test
    void pointVelocityAddsSpinAboutTheCentreAndLeavesItsArgumentsAlone() {
        Vector3d linear = new Vector3d(1, 0, 0);
        Vector3d angular = new Vector3d(0, 2, 0);
        // The arm from the centre is (0,0,3), so the spin term is (0,2,0) x (0,0,3) = (6,0,0), and
        // adding the linear (1,0,0) gives (7,0,0).
        Vector3d v = LeafShedder.pointVelocity(linear, angular, new Vector3d(0, 0, 0), new Vector3d(0, 0, 3));
        assertEquals(new Vector3d(7, 0, 0), v);
        // Both inputs must be unchanged afterwards, so the method cannot use JOML's in-place add
        // or cross on its arguments.
        assertEquals(new Vector3d(1, 0, 0), linear);
        assertEquals(new Vector3d(0, 2, 0), angular);
    }
}
