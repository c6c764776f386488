/*
 * Client-side checks of block tints, the chopping block renderer, root models on logs and stumps,
 * and the offered resource packs. Each test sets up blocks through Game commands and compares the
 * text printed by its client commands. Tint values are exact six-digit hex strings, so any change
 * to a rot colour breaks these checks.
 */
package com.pedro.sabletrees;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The client side: tints, the chopping block renderer, root models and the compat pack. */
class ClientTest {
    @Test
    void rottenAndNotchedBlocksTakeTheirTints() {
        Game game = new Game();
        game.run("setblock 1 1 1 sabletrees:rotten_log[stage=2]", "setblock 2 1 1 sabletrees:rotten_log[stage=4]",
                "setblock 3 1 1 sabletrees:notched_log[decay=3]", "setblock 4 1 1 sabletrees:rotten_stump");
        // The tint darkens with the rot stage: stage 2 and stage 4 give different colours, and the
        // rotten stump shares the stage-4 colour.
        assertTrue(game.run("client color 1 1 1").startsWith("tint B3A88E"));
        assertTrue(game.run("client color 2 1 1").startsWith("tint 7A7058"));
        assertTrue(game.run("client color 3 1 1").startsWith("tint 968A6F"));
        assertTrue(game.run("client color 4 1 1").startsWith("tint 7A7058"));
    }

    @Test
    void choppingBlockDrawsItsLogAtHalfSizeOnTop() {
        Game game = new Game();
        game.run("setblock 1 1 3 sabletrees:chopping_block");
        // An empty chopping block draws nothing; after an oak log is used on it, the log is drawn
        // at half scale, offset 0.25 to centre it on x and z, and raised to 0.5 to sit on top.
        assertEquals("rendered nothing", game.run("client render 1 1 3").trim());
        game.run("player give oak_log", "player use 1 1 3");
        assertEquals("drew minecraft:oak_log[axis=y] at (0.25, 0.50, 0.25) scale (0.50, 0.50, 0.50)", game.run("client render 1 1 3").trim());
    }

    @Test
    void rootedNaturalLogsGetOneRootModel() {
        Game game = new Game().oak(5, 5, 7);
        game.run("setblock 9 1 9 oak_log");
        // Only the bottom log of a natural tree gets a root model; a lone log and the log above
        // the base draw the plain model.
        String rooted = game.run("client model 5 1 5");
        assertTrue(rooted.startsWith("RootedLogModel") && rooted.contains("[minecraft:oak_log#axis=y, sabletrees:block/roots_"), rooted);
        assertTrue(game.run("client model 9 1 9").contains("draws [minecraft:oak_log#axis=y]"));
        assertTrue(game.run("client model 5 2 5").contains("draws [minecraft:oak_log#axis=y]"), "only the base has roots");
    }

    @Test
    void rootedStumpDrawsItsRootsUntilAShovelDigsThemOut() {
        Game game = new Game().oak(5, 5, 7);
        game.fellNorth(5, 5);
        // The stump keeps its roots after the fall, and a shovel used on it after 150 ticks
        // removes them.
        String rooted = game.run("client model 5 1 5");
        assertTrue(rooted.contains("draws [sabletrees:block/notched_log_oak, sabletrees:block/roots_"), rooted);
        game.run("tick 150", "player give iron_shovel", "player use 5 1 5");
        assertTrue(game.run("client model 5 1 5").contains("draws [sabletrees:block/notched_log_oak]"));
    }

    @Test
    void compatPackIsOfferedOnlyWithBountifulFares() {
        // Without the bountifulfares flag no mod packs are offered.
        assertEquals("no mod packs", new Game().run("client packs").trim());
        assertTrue(new Game("--bountifulfares").run("client packs").contains("sabletrees:resourcepacks/compat_bountifulfares"));
    }
}
