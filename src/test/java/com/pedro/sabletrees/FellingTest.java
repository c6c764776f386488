/*
 * Player-level felling tests: where the notch faces, back cuts, wide trunks, placed logs, pruning
 * and chains of toppling trees. Each test builds trees with Game, moves and aims the player, mines
 * blocks, and then checks block states, action-bar hints, advancements and the bodies listing.
 * Several expected counts follow from the stump rule: a felled trunk leaves its base blocks
 * standing, so a 7-high oak falls with 6 logs.
 */
package com.pedro.sabletrees;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Notching, back cuts, wide trunks, placed logs, pruning and dominoes, as a player does them. */
class FellingTest {
    @Test
    void startsWithTheModLoadedAndItsMixinsApplied() {
        Game game = new Game();
        assertTrue(game.startLog.contains("[SableTrees] Loaded"), game.startLog);
        for (String mixin : new String[]{"BambooStalkBlockMixin", "LeavesBlockMixin", "RotatedPillarBlockMixin"}) {
            assertTrue(game.startLog.contains("Mixin " + mixin + " applied"), game.startLog);
        }
    }

    @Test
    void notchFacesTheAimedSideNotTheNearestAndKeepsTheOriginalLog() {
        Game game = new Game().oak(5, 5, 7);
        // The player at x 6.2, z 7.5 is nearest the south side but aims at the east face, and the
        // notch must face east.
        game.run("player give iron_axe", "player tp 6.2 1 7.5", "player look 6 1.5 5.5", "player mine 5 1 5");
        String block = game.run("block 5 1 5");
        assertTrue(block.startsWith("sabletrees:notched_log[") && block.contains("facing=east"), block);
        assertTrue(block.contains("original:{Name:\"minecraft:oak_log\""), block);
    }

    @Test
    void backCutFellsTheTreeTowardTheNotch() {
        Game game = new Game().oak(5, 5, 7);
        // A vine and a cocoa pod on the trunk must break into items when it falls.
        game.run("setblock 4 3 5 vine", "setblock 6 2 5 cocoa");
        String cut = game.fellNorth(5, 5);
        String dropped = game.run("entities");
        assertTrue(dropped.contains("minecraft:vine") && dropped.contains("minecraft:cocoa"), "attachments break: " + dropped);
        assertTrue(cut.contains("Dev has made the advancement [Timber!]"), cut);
        String bodies = game.run("tick 150", "bodies");
        cut += bodies;
        double[] pos = Game.numbers(bodies, "pos=(");
        // After 150 ticks the body lies north of the stump at z below 3 and y below 2, tilted more
        // than 80 degrees.
        assertTrue(pos[2] < 3.0 && pos[1] < 2.0, bodies);
        assertTrue(Game.numbers(bodies, "tilt=")[0] > 80, bodies);
        assertTrue(game.run("block 5 1 5").startsWith("sabletrees:notched_log"), "the stump stays");
        assertFalse(cut.contains("bridge"), "flat ground makes no bridge");
    }

    @Test
    void netherStemFallsWithItsWartCrown() {
        Game game = new Game();
        game.run("fill 3 0 3 7 0 7 crimson_nylium", "fill 3 5 3 7 8 7 nether_wart_block", "fill 5 1 5 5 7 5 crimson_stem");
        String cut = game.fellNorth(5, 5);
        // The base stays as a stump, so the 7-block stem falls with 6 logs. The wart crown counts
        // as leaves: 5x5x4 = 100 blocks, minus the 3 stem blocks inside it, gives 97.
        assertTrue(cut.contains("felled toward NORTH (6 logs, 97 leaves"), cut);
        assertTrue(game.run("tick 10", "bodies").contains("nether_wart_block="), "the crown falls with it");
    }

    @Test
    void hitOnTheTopFaceNotchesTheSideThePlayerStandsOn() {
        Game game = new Game().oak(5, 5, 7);
        // The player stands west of the trunk and above it, hitting the top face; the notch takes
        // the side the player is on.
        game.run("player give iron_axe", "player tp 2.5 3 4.7", "player look 5.5 2 5.5", "player mine 5 1 5");
        assertTrue(game.run("block 5 1 5").contains("facing=west"));
    }

    @Test
    void hitOnTheWrongSideKeepsTheNotchAndHints() {
        Game game = new Game().oak(5, 5, 7);
        game.run("player give iron_axe", "player tp 5.5 1 3.5", "player look 5.5 1.5 5", "player mine 5 1 5");
        // A hit from the east after a north notch is not a back cut: it gives a hint, keeps the
        // notch and fells nothing.
        String hit = game.run("player tp 7.5 1 5.5", "player look 6 1.5 5.5", "player mine 5 1 5");
        assertTrue(hit.contains("[action bar] Back cut from the side opposite the notch."), hit);
        assertTrue(game.run("block 5 1 5").contains("facing=north"), "notch kept");
        assertEquals("no bodies", game.run("bodies").trim());
    }

    @Test
    void wideTrunkTakesAFrontNotchDeepenedOnBothLogsThenFalls() {
        Game game = new Game();
        game.run("fill 3 5 3 8 8 8 oak_leaves", "fill 5 1 5 6 7 6 dark_oak_log", "player give iron_axe", "player tp 5.5 1 3.5");
        // Hitting the rear log is refused, and a back cut before both front logs are deepened is
        // refused as well.
        String rear = game.run("player tp 6 1 3.5", "player look 6 1.5 5", "player mine 6 1 6");
        assertTrue(rear.contains("Only the front logs of a wide trunk can take the notch."), rear);
        String early = game.run("player tp 5.5 1 3.5", "player look 5.5 1.5 5", "player mine 5 1 5",
                "player tp 5.5 1 8.5", "player mine 5 1 5");
        assertTrue(early.contains("Deepen the notch first"), early);
        // The full sequence notches 5 1 5 twice and 6 1 5 twice, then makes the back cut from the
        // south. The body has 24 logs, which is 28 minus the 4 base logs left as stumps.
        String cut = game.run("player tp 5.5 1 3.5", "player look 5.5 1.5 5", "player mine 5 1 5",
                "player look 6.5 1.5 5", "player mine 6 1 5", "player mine 6 1 5",
                "player tp 5.5 1 8.5", "player look 5.5 1.5 7", "player mine 5 1 6");
        assertTrue(cut.contains("[Big Timber]"), cut);
        assertTrue(game.run("bodies").contains("dark_oak_log=24"));
    }

    @Test
    void sideHitRedirectsAnUndeepenedWideNotch() {
        Game game = new Game();
        game.run("fill 3 5 3 8 8 8 oak_leaves", "fill 5 1 5 6 7 6 dark_oak_log", "player give iron_axe",
                "player tp 5.5 1 3.5", "player look 5.5 1.5 5", "player mine 5 1 5");
        // Before deepening, a hit from the west turns the notch to face west.
        String side = game.run("player tp 3.5 1 5.5", "player look 5 1.5 5.5", "player mine 5 1 5");
        assertTrue(side.contains("[action bar] The notch now faces this side."), side);
        assertTrue(game.run("block 5 1 5").contains("facing=west"));
    }

    @Test
    void placedLogsNeverCountAsATree() {
        Game game = new Game();
        // Logs placed by the player with leaves above them are mined as plain logs and never
        // notched.
        game.run("player give oak_log 4", "player use 5 0 5 up", "player use 5 1 5 up", "player use 5 2 5 up",
                "player use 5 3 5 up", "fill 4 5 4 6 6 6 oak_leaves");
        String mined = game.run("player give iron_axe", "player tp 5.5 1 3.5", "player look 5.5 1.5 5", "player mine 5 1 5");
        assertTrue(mined.contains("[mine] broke minecraft:oak_log"), mined);
        assertEquals("minecraft:air", game.run("block 5 1 5").trim());
    }

    @Test
    void prunedBranchFallsAsItsOwnBody() {
        Game game = new Game().oak(5, 5, 7);
        // A 3-log branch runs along x at y 4; cutting its log at x 6 drops the other 2 as their
        // own body while the trunk stands.
        game.run("fill 6 4 5 8 4 5 oak_log[axis=x]");
        String cut = game.run("player give iron_axe", "player tp 6.5 1 6.5", "player mine 6 4 5", "tick 2");
        assertTrue(cut.contains("branch pruned (2 logs"), cut);
        assertTrue(game.run("bodies").contains("oak_log=2"));
        assertTrue(game.run("block 5 4 5").startsWith("minecraft:oak_log"), "the trunk stands");
    }

    @Test
    void fallingTreeTopplesSimilarNeighboursInAChain() {
        Game game = new Game();
        // Nine oaks, each 7 high and 6 apart along z from 5 to -43, so each fall reaches the next
        // tree.
        for (int z = 5; z >= -43; z -= 6) game.oak(5, z, 7);
        game.fellNorth(5, 5);
        String chain = game.run("tick 600");
        assertTrue(chain.contains("[Domino Effect]") && chain.contains("[Chain Reaction]"), chain);
        assertEquals("minecraft:air", game.run("block 5 3 -43").trim(), "the last tree of the line fell too");
    }

    @Test
    void toppledWideTrunkFallsWithAllItsBaseLogs() {
        Game game = new Game().oak(5, 5, 7);
        // A wide dark oak directly north in the fall path is toppled with all 28 logs (2x2x7),
        // including its base row.
        game.run("fill 3 5 -3 8 8 2 oak_leaves", "fill 5 1 -1 6 7 0 dark_oak_log");
        game.fellNorth(5, 5);
        assertTrue(game.run("tick 200", "bodies").contains("dark_oak_log=28"));
        for (String base : new String[]{"5 1 -1", "6 1 -1", "5 1 0", "6 1 0"}) {
            assertEquals("minecraft:air", game.run("block " + base).trim(), base);
        }
    }

    @Test
    void muchTallerNeighbourIsNotToppled() {
        // The neighbour at z -1 is 10 high against the felled tree's 7, so it stays standing and
        // only one body exists.
        Game game = new Game().oak(5, 5, 7).oak(5, -1, 10);
        game.fellNorth(5, 5);
        game.run("tick 200");
        assertEquals(1, game.run("bodies").lines().count());
        assertTrue(game.run("block 5 5 -1").startsWith("minecraft:oak_log"));
    }
}
