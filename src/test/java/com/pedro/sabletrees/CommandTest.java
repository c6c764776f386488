/*
 * Checks the /sabletrees tuning command by printing all settings and by setting each value at the
 * edge of its range and just past it. An accepted value must show up in the reply, and a refused
 * value must return text that starts with [error].
 */
package com.pedro.sabletrees;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The /sabletrees tuning command: every setter, within its bounds. */
class CommandTest {
    @Test
    void showPrintsEverySetting() {
        String shown = new Game().run("/sabletrees show");
        for (String key : new String[]{"leafbreak = 0", "leafdrag = true", "push = 0", "rolldamp = 4", "leafshed = true",
                "waterdamp = 3", "dominospeed = 0", "shear = true", "leafdecay = 40 s", "damage = 0", "blast = 12", "bodylife = 720 min"}) {
            assertTrue(shown.contains(key), key + " in " + shown);
        }
    }

    @Test
    void eachSetterTakesValuesWithinItsBoundsOnly() {
        Game game = new Game();
        // Each row holds the setting, a value that must be accepted, a value that must be refused,
        // and text the accepted reply must contain. For example, leafbreak takes 20 but not 21,
        // and waterdamp takes 0 but not -1. bodylife takes 0.1, which is shown as 0 min, but
        // refuses 0.05. Boolean settings refuse words such as maybe and no, and also refuse 0.
        String[][] cases = {
                {"leafbreak", "20", "21", "leafbreak = 20"}, {"push", "5", "9", "push = 5"}, {"rolldamp", "50", "51", "rolldamp = 50"},
                {"shedspeed", "30", "31", "pouso > 30"}, {"waterdamp", "0", "-1", "waterdamp = 0"},
                {"dominospeed", "20", "21", "dominospeed = 20"}, {"bend", "1", "0.5", "(bend 1"}, {"shearforce", "1000000", "1000001", "shearforce 1000000)"},
                {"leafdecay", "3600", "3601", "leafdecay = 3600 s"}, {"damage", "10", "11", "damage = 10"},
                {"bodylife", "0.1", "0.05", "bodylife = 0 min"}, {"blast", "200", "201", "blast = 200"},
                {"leafshed", "false", "maybe", "leafshed = false"}, {"shear", "false", "0", "shear = false"},
                {"leafdrag", "false", "no", "leafdrag = false"}};
        for (String[] c : cases) {
            String set = game.run("/sabletrees " + c[0] + " " + c[1]);
            assertTrue(set.contains(c[3]), c[0] + ": " + set);
            String refused = game.run("/sabletrees " + c[0] + " " + c[2]);
            assertTrue(refused.startsWith("[error]"), c[0] + " " + c[2] + ": " + refused);
        }
    }
}
