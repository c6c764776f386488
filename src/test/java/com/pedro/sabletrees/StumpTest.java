/*
 * Checks, one fresh Game per test, what felling and stump blocks leave behind: break times and
 * drops of a felled oak's stump, the shovel and axe steps that turn it into a chopping block,
 * rotting under fast random ticks, regrowth of rooted stumps and the chopping block's log
 * splitting. Each test drives the world only through console lines and reads results back as text
 * from the `block`, `entities`, `player`, `mine` and `use` output, so the asserts depend on the
 * exact wording and property order those commands print.
 */
package com.pedro.sabletrees;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Stumps, chopping blocks and rotten wood left behind by felling. */
class StumpTest {
    /**
     * Shared start for the stump tests: a 7-high oak at 5 5 (logs y=1..7 inside a leaf box from
     * y=5 to 8), notched from the north and back cut from the south at y=1, then 150 ticks before
     * the test looks at 5 1 5.
     */
    private static Game felled() {
        Game game = new Game().oak(5, 5, 7);
        game.fellNorth(5, 5);
        game.run("tick 150");
        return game;
    }

    @Test
    void stumpBreaksSlowerThanALog() {
        Game game = felled();
        // Stands two blocks north at z=3.5, the side fellNorth notched from, and aims at the
        // stump's middle.
        String stump = game.run("player tp 5.5 1 3.5", "player look 5.5 1.5 5", "player mine 5 1 5");
        assertTrue(stump.contains("rooted=true") && stump.contains("breaks in 40 ticks"), stump);
        // Expects a plain oak log item, not a stump item.
        assertTrue(game.run("entities").contains("1 minecraft:oak_log"), "the stump drops its original log");
    }

    @Test
    void pickBlockOnAStumpGivesItsOriginalLog() {
        // Creative mode enables pick-block; the bare `player` line at the end prints the hand so
        // the picked item can be checked.
        String player = felled().run("player creative", "player pick 5 1 5", "player");
        assertTrue(player.contains("hand 1 minecraft:oak_log"), player);
    }

    @Test
    void shovelDigsTheRootsAndAnAxeMakesAChoppingBlock() {
        Game game = felled();
        // The shovel digs out the roots; only then does the axe step on the next lines turn the
        // stump into a chopping block.
        game.run("player give iron_shovel", "player use 5 1 5");
        assertTrue(game.run("block 5 1 5").contains("rooted=false"));
        game.run("player give iron_axe", "player use 5 1 5");
        String block = game.run("block 5 1 5");
        // startsWith pins the block id and the full property list, so roots=0 and wood=oak must
        // survive the conversion.
        assertTrue(block.startsWith("sabletrees:chopping_block[rooted=false,roots=0,wood=oak]"), block);
        assertTrue(block.contains("original:{Name:\"minecraft:oak_log\""), block);
    }

    @Test
    void unrootedStumpRotsAway() {
        Game game = felled();
        // The roots are dug out first, and 4096 random ticks per tick make rotting visible within
        // the loop's 30 ticks.
        game.run("player give iron_shovel", "player use 5 1 5", "gamerule randomTickSpeed 4096");
        for (int i = 0; i < 6; i++) {
            String stump = game.run("tick 5", "block 5 1 5");
            // (?s) lets .* run across line breaks, so the rot count is found anywhere in the
            // multi-line block output.
            int rot = Integer.parseInt(stump.replaceAll("(?s).*rot:(\\d+).*", "$1"));
            // Decay is rot*4/20 in integer maths, capped at 3: rot 4 gives 0, rot 5 gives 1, rot
            // 12 gives 2, rot 15 or more gives 3. The trailing comma keeps decay=1 from matching a
            // longer value such as decay=12.
            assertTrue(stump.contains("decay=" + Math.min(3, rot * 4 / 20) + ","), "decay follows the rot count: " + stump);
        }
        String rotten = game.run("tick 200", "block 5 1 5");
        assertTrue(rotten.startsWith("sabletrees:rotten_stump[rooted=false,roots=0,wood=oak]"), rotten);
        assertTrue(rotten.contains("original:{Name:\"minecraft:oak_log\""), rotten);
    }

    @Test
    void tallStumpRotsItsLogColumn() {
        Game game = new Game();
        // Three oak logs under a notched log at y=4, then 230 ticks at the raised random tick
        // speed.
        game.run("fill 9 1 9 9 3 9 oak_log", "setblock 9 4 9 sabletrees:notched_log", "gamerule randomTickSpeed 4096", "tick 230");
        for (int y = 1; y <= 4; y++) {
            assertTrue(game.run("block 9 " + y + " 9").startsWith("sabletrees:rotten_log[axis=y,stage=4,wood=oak]"));
        }
        // Removing the block under y=1 leaves the whole rotten column without support; 10 ticks
        // are allowed for all four to break.
        game.run("setblock 9 0 9 air", "tick 10");
        for (int y = 1; y <= 4; y++) {
            assertEquals("minecraft:air", game.run("block 9 " + y + " 9").trim(), "unsupported rotten logs break");
        }
    }

    @Test
    void tallStumpWithoutSupportFalls() {
        Game game = new Game();
        // A tall notched log on two logs, then the log at y=2 is removed so it stands over air.
        game.run("fill 9 1 9 9 2 9 oak_log", "setblock 9 3 9 sabletrees:notched_log[tall=true]", "setblock 9 2 9 air", "tick 2");
        assertEquals("minecraft:air", game.run("block 9 3 9").trim());
        assertTrue(game.run("entities").contains("1 minecraft:oak_log"), "it drops its original");
    }

    @Test
    void rootedStumpsOfOneTrunkAllGrowBackOrAllRot() {
        Game game = new Game();
        // Two 2x2 groups of rooted stumps, one at x 9..10 and one at x 3..4, both on z 5..6.
        game.run("fill 9 1 5 10 1 6 sabletrees:notched_log[rooted=true]", "fill 3 1 5 4 1 6 sabletrees:notched_log[rooted=true]",
                "gamerule randomTickSpeed 4096", "tick 60");
        for (String p : new String[]{"9 1 5", "10 1 5", "9 1 6", "10 1 6"}) {
            assertTrue(game.run("block " + p).startsWith("minecraft:oak_log"), p);
        }
        // A log four blocks above the east group shows a whole tree grew, not just the stumps
        // turning back.
        assertTrue(game.run("block 9 5 5").startsWith("minecraft:oak_log"), "a wide tree grew from them");
        for (String p : new String[]{"3 1 5", "4 1 5", "3 1 6", "4 1 6"}) {
            String stump = game.run("block " + p);
            // Every stump of the west group must still be a notched log with a decay above 0, so
            // the group rotted as one rather than partly regrowing.
            assertTrue(stump.startsWith("sabletrees:notched_log") && !stump.contains("decay=0"), p + ": " + stump);
        }
    }

    @Test
    void choppingBlockSplitsALaidLogIntoPlanks() {
        Game game = new Game();
        game.run("setblock 1 1 3 sabletrees:chopping_block", "player give oak_log 2");
        // CONSUME from the use line means one of the two logs was laid on the block.
        assertTrue(game.run("player use 1 1 3").contains("CONSUME"));
        game.run("player give iron_axe");
        assertTrue(game.run("player mine 1 1 3").contains("[mine] click cancelled"), "the swing splits instead of breaking");
        // One log gives 6 planks, 4 planks times 1.5.
        assertTrue(game.run("entities").contains("item 6 minecraft:oak_planks"), "4 planks x 1.5");
        assertTrue(game.run("block 1 1 3").startsWith("sabletrees:chopping_block"));
        // With the laid log used up, the next swing is no longer cancelled and the block breaks
        // normally.
        assertTrue(game.run("player mine 1 1 3").contains("breaks in"), "with no log it breaks as a block");
    }

    @Test
    void emptyHandTakesTheLaidLogBack() {
        Game game = new Game();
        game.run("setblock 1 1 3 sabletrees:chopping_block", "player give spruce_log 1", "player use 1 1 3");
        assertTrue(game.run("block 1 1 3").contains("log:{count:1,id:\"minecraft:spruce_log\"}"));
        // Giving air empties the hand, so the use line takes the laid log back.
        game.run("player give air", "player use 1 1 3");
        assertTrue(game.run("player").contains("inventory [1 minecraft:spruce_log]"));
        assertFalse(game.run("block 1 1 3").contains("log:"));
    }

    @Test
    void rottenLogDropsItsOriginalUntilFullyRotten() {
        Game game = new Game();
        // A stage-2 rotten log at x=1 and a fully rotten stage-4 one at x=3, both mined with an
        // iron axe.
        game.run("setblock 1 1 1 sabletrees:rotten_log[stage=2]", "setblock 3 1 1 sabletrees:rotten_log[stage=4]",
                "player give iron_axe", "player mine 1 1 1", "player mine 3 1 1");
        String items = game.run("entities");
        assertTrue(items.contains("item 1 minecraft:oak_log at (1.50"), items);
        // No item at x 3.50: the stage-4 log drops nothing.
        assertFalse(items.contains("at (3.50"), items);
    }

    @Test
    void rottenStumpSometimesDropsASapling() {
        Game game = new Game();
        // 20 rotten stumps at even x from 0 to 38, each mined right after it is set.
        for (int x = 0; x < 40; x += 2) {
            game.run("setblock " + x + " 1 8 sabletrees:rotten_stump", "player mine " + x + " 1 8");
        }
        long saplings = game.run("entities").lines().filter(l -> l.contains("minecraft:oak_sapling")).count();
        // The drop is random, so only loose bounds are checked: at least one sapling and fewer
        // than 15 of 20.
        assertTrue(saplings > 0 && saplings < 15, saplings + " of 20");
    }
}
