/*
 * Scenario tests for felled trees once they move as physics bodies: landing, snapping, splitting,
 * floating, rolling, bridging, hitting players, blasts, rotting and bees. Each test builds a fresh
 * Game, places blocks and changes settings through text commands, fells a tree, advances ticks,
 * and then checks printed text such as the bodies listing, block queries and advancement lines.
 * The tick counts decide whether a tree is still falling or has settled when a check runs, so
 * changes to fall speed or tuning defaults can move these outcomes.
 */
package com.pedro.sabletrees;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** What happens to a tree once it falls as a Sable body, and to what it falls on. */
class BodyTest {
    @Test
    void landingShedsTheCanopy() {
        // oak takes the trunk's x, z and height, and fellNorth takes the same x and z, so this is
        // a 7-high oak felled toward negative z.
        Game game = new Game().oak(5, 5, 7);
        game.fellNorth(5, 5);
        // After 10 ticks the tree is still falling and its leaves are still on it; 140 more ticks
        // let it land, and once it has landed the listing has no leaves and shows the leafless
        // flag.
        assertTrue(game.run("tick 10", "bodies").contains("oak_leaves="), "leaves ride along while it falls");
        String landed = game.run("tick 140", "bodies");
        assertFalse(landed.contains("oak_leaves"), landed);
        assertTrue(landed.contains("sabletrees_leafless:true"), landed);
    }

    @Test
    void fallingTreeBreaksLeavesAndBambooInItsWay() {
        Game game = new Game().oak(5, 5, 7);
        // A bamboo row at z 2 and a leaf slab at z -2 to 0 stand in the northward fall path; the
        // bamboo must come back as an item and both spots must be air.
        game.run("fill 4 1 2 6 3 2 bamboo", "fill 3 2 -2 7 3 0 oak_leaves");
        game.fellNorth(5, 5);
        game.run("tick 150");
        assertTrue(game.run("entities").contains("minecraft:bamboo"));
        assertEquals("minecraft:air", game.run("block 5 1 2").trim());
        assertEquals("minecraft:air", game.run("block 5 2 -1").trim());
    }

    @Test
    void hardLandingSnapsAWideTrunk() {
        Game game = new Game();
        // A 2x2 dark oak trunk with bend and shear force at 1, so a hard landing breaks it: both
        // front logs are notched from the north and the back cut is made from the south.
        game.run("/sabletrees bend 1", "/sabletrees shearforce 1", "fill 3 5 3 8 8 8 oak_leaves", "fill 5 1 5 6 7 6 dark_oak_log",
                "player give iron_axe", "player tp 5.5 1 3.5", "player look 5.5 1.5 5", "player mine 5 1 5", "player mine 5 1 5",
                "player look 6.5 1.5 5", "player mine 6 1 5", "player mine 6 1 5", "player tp 5.5 1 8.5", "player mine 5 1 6");
        String fall = game.run("tick 100");
        assertTrue(fall.contains("[Snap]") && fall.contains("Trunk snapped"), fall);
        assertTrue(game.run("bodies").contains("split-from="));
    }

    @Test
    void splitPieceIsAdoptedAsATree() {
        Game game = new Game().oak(5, 5, 7);
        game.fellNorth(5, 5);
        // Mining a block of the landed body splits it; on the next tick both bodies must carry the
        // tree and born tags.
        game.run("tick 150", "player give iron_axe", "player mine 2000000 131 2000000");
        String adopted = game.run("tick 1");
        assertTrue(adopted.contains("Split piece adopted as tree (tracked: false)"), adopted);
        String bodies = game.run("bodies");
        assertEquals(2, bodies.lines().filter(l -> l.contains("sabletrees_tree:true") && l.contains("sabletrees_born:0")).count(), bodies);
    }

    @Test
    void treeFloatsInWaterAndCarriesALogDriver() {
        Game game = new Game();
        // A water layer with dirt kept under the trunk column so the tree can stand before the
        // cut; the body with six logs must float with its centre height between 0 and 1.
        game.run("fill -2 -1 -8 12 0 12 water", "setblock 5 0 5 dirt", "setblock 5 -1 5 dirt");
        game.oak(5, 5, 7).fellNorth(5, 5);
        String bodies = game.run("tick 700", "bodies");
        double[] pos = Game.numbers(bodies.lines().filter(l -> l.contains("oak_log=6")).findFirst().orElse(""), "pos=(");
        assertTrue(pos[1] > 0.0 && pos[1] < 1.0, "floats with its centre in the water: " + bodies);
        double[] log = game.bodyBlockHolding("oak_log");
        String ride = game.run(String.format("player tp %.2f %.2f %.2f", log[0], log[1] + 0.5, log[2]), "tick 20");
        assertTrue(ride.contains("[Log Driver]"), ride);
    }

    @Test
    void rollDampingStopsTheSpinOfALyingTree() {
        // The same blast hits a lying tree with roll damping 0 and with 50; the spin must stay
        // above 0.5 undamped and fall below 0.01 damped.
        double[] free = spinAfterBlast("/sabletrees rolldamp 0");
        double[] damped = spinAfterBlast("/sabletrees rolldamp 50");
        // Nested hypot gives the length of the w vector, e.g. (0.3, 0.4, 1.2) gives 1.3.
        double freeSpin = Math.hypot(free[0], Math.hypot(free[1], free[2]));
        double dampedSpin = Math.hypot(damped[0], Math.hypot(damped[1], damped[2]));
        assertTrue(dampedSpin < 0.01 && freeSpin > 0.5, freeSpin + " vs " + dampedSpin);
    }

    private static double[] spinAfterBlast(String setting) {
        Game game = new Game().oak(5, 5, 7);
        game.run(setting);
        game.fellNorth(5, 5);
        return Game.numbers(game.run("tick 150", "explode 10 1 0 3", "tick 6", "bodies"), "w=(");
    }

    @Test
    void treeFelledAcrossAGapBecomesABridge() {
        Game game = new Game();
        // Clears a trench under x 0 to 10 so the 9-high tree falling north lies across it; the
        // message must report a 3-block gap.
        game.run("fill 0 -2 -1 10 0 1 air");
        game.oak(5, 5, 9).fellNorth(5, 5);
        String settled = game.run("tick 300");
        assertTrue(settled.contains("Tree settled as a bridge (3 blocks over a gap)"), "an even-length trunk over 3: " + settled);
        double[] near = Game.numbers(game.run("block 2000000 128 2000000"), " at (");
        double[] far = Game.numbers(game.run("block 2000000 135 2000000"), " at (");
        // Standing on the near end and then the far end of the trunk counts as crossing the
        // bridge.
        game.run(String.format("player tp %.2f %.2f %.2f", near[0], near[1] + 0.5, near[2]), "tick 1");
        String crossed = game.run(String.format("player tp %.2f %.2f %.2f", far[0], far[1] + 0.5, far[2]), "tick 1");
        assertTrue(crossed.contains("[Bridging the Gap]"), crossed);
    }

    @Test
    void fallingTreeHurtsWhoItLandsOn() {
        Game game = new Game().oak(5, 5, 10);
        game.fellNorth(5, 5);
        // The player stands at z -1.5 in the fall line of a 10-high tree and takes falling_tree
        // damage but lives, so there is no Pancake.
        String hit = game.run("player tp 5.5 1 -1.5", "tick 120");
        assertTrue(hit.contains("took") && hit.contains("(falling_tree)"), hit);
        assertFalse(hit.contains("[Pancake]"), hit);
    }

    @Test
    void fastHitThatKillsMakesAPancake() {
        // With damage scaled by 0.5 the hit kills; with 0.1 it leaves a heart or less, which gives
        // Close Shave instead.
        String hit = hitBy12HighTree("/sabletrees damage 0.5");
        assertTrue(hit.contains("Dev was flattened by a falling tree"), hit);
        assertTrue(hit.contains("[Pancake]") && !hit.contains("[Close Shave]"), hit);
    }

    @Test
    void survivingWithAHeartOrLessIsACloseShave() {
        String hit = hitBy12HighTree("/sabletrees damage 0.1");
        assertTrue(hit.contains("[Close Shave]") && !hit.contains("flattened"), hit);
        assertTrue(hit.contains("Branch snapped") && !hit.contains("[Snap]"), "a one-log break is no snap: " + hit);
    }

    private static String hitBy12HighTree(String damage) {
        Game game = new Game().oak(5, 5, 12);
        game.run(damage);
        game.fellNorth(5, 5);
        return game.run("player tp 5.5 1 -3.5", "tick 150");
    }

    @Test
    void treeFallingFromACliffStartsAnAvalanche() {
        Game game = new Game();
        // A stone pillar up to y 34 holds an oak at y 35 to 41; notched from the north and cut
        // from the south, it falls off the edge onto a player below.
        game.run("fill 3 1 4 7 34 8 stone", "fill 3 39 3 7 42 7 oak_leaves", "fill 5 35 5 5 41 5 oak_log", "player give iron_axe",
                "player tp 5.5 35 3.5", "player look 5.5 35.5 5", "player mine 5 35 5",
                "player tp 5.5 35 7.5", "player look 5.5 35.5 6", "player mine 5 35 5");
        String hit = game.run("player tp 5.5 1 -1.5", "tick 200");
        assertTrue(hit.contains("[Avalanche]"), hit);
    }

    @Test
    void blastStripsLeavesFellsCaughtTreesAndThrowsBodies() {
        // The felled oak at x 15 already lies as a body when the blast at 7 1 5 with power 4 goes
        // off. Leaves 6 blocks away at z 11 are within twice the power (8) and go; those 9 away at
        // z 14 stay. The standing oak at x 5 is felled by the blast, which gives two bodies.
        Game game = new Game().oak(5, 5, 7).oak(15, 5, 7);
        game.run("setblock 7 1 11 oak_leaves", "setblock 7 1 14 oak_leaves");
        game.fellNorth(15, 5);
        game.run("tick 150");
        String blast = game.run("explode 7 1 5 4 player", "tick 5");
        assertTrue(blast.contains("1 tree pieces felled") && blast.contains("Blast threw"), blast);
        assertTrue(blast.contains("[Yeet]"), blast);
        assertEquals("minecraft:air", game.run("block 7 1 11").trim(), "leaves within twice the power are stripped");
        assertTrue(game.run("block 7 1 14").startsWith("minecraft:oak_leaves"), "leaves farther out stay");
        assertEquals(2, game.run("bodies").lines().count());
    }

    @Test
    void leavesOnAFallenBodyDecay() {
        Game game = new Game().oak(5, 5, 7);
        // With leaf shedding off the leaves survive the landing, so decay alone can remove them; 0
        // turns decay off and 0.5 s empties the canopy within 40 ticks.
        game.run("/sabletrees leafshed false");
        game.fellNorth(5, 5);
        assertTrue(game.run("tick 150", "bodies").contains("oak_leaves="));
        assertTrue(game.run("/sabletrees leafdecay 0", "tick 100", "bodies").contains("oak_leaves="), "0 turns decay off");
        String decayed = game.run("/sabletrees leafdecay 0.5", "tick 40", "bodies");
        assertFalse(decayed.contains("oak_leaves"), decayed);
        assertTrue(decayed.contains("sabletrees_leafless:true"), decayed);
    }

    @Test
    void bodyRotsUnlessWaxedThenDecomposes() {
        Game game = new Game().oak(5, 5, 7);
        // A body life of 1 minute lets 400 ticks rot the logs to stage 1; honeycomb holds that
        // stage, and using an axe afterwards lets the body decompose into bone meal.
        game.run("/sabletrees bodylife 1");
        game.fellNorth(5, 5);
        String rotting = game.run("tick 400", "bodies");
        assertTrue(rotting.contains("rotten_log=6") && rotting.contains("sabletrees_decay:1"), rotting);
        String waxed = game.run("player give honeycomb", "player use 2000000 128 2000000", "tick 400", "bodies");
        assertTrue(waxed.contains("sabletrees_waxed:true") && waxed.contains("sabletrees_decay:1"), waxed);
        String gone = game.run("player give iron_axe", "player use 2000000 128 2000000", "tick 400");
        assertTrue(gone.contains("Fallen tree decomposed"), gone);
        assertEquals("no bodies", game.run("bodies").trim());
        assertTrue(game.run("entities").contains("minecraft:bone_meal"));
    }

    @Test
    void beesLeaveTheirNestAndChaseTheFeller() {
        Game game = new Game().oak(5, 5, 7);
        // A nest in the canopy releases three bees that target the feller, and the nest rides
        // along on the body.
        game.run("setblock 6 3 5 bee_nest");
        game.fellNorth(5, 5);
        String bees = game.run("entities");
        assertEquals(3, bees.lines().filter(l -> l.startsWith("bee ") && l.contains("target=Dev")).count(), bees);
        assertTrue(game.run("bodies").contains("bee_nest=1"));
    }
}
