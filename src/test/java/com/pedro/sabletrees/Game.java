package com.pedro.sabletrees;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.fml.loading.Launcher;

/**
 * Test helper: a fresh game started the way the README's run command starts it, driven by the
 * same console lines a person would type. Each game has its own world.
 */
final class Game {
    private static final Pattern NUMBER = Pattern.compile("-?\\d+\\.\\d+");
    private final Consumer<String> console;
    final String startLog;

    Game(String... options) {
        PrintStream old = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            console = Launcher.start(List.of(options), line -> System.out.println(line));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            System.setOut(old);
        }
        startLog = log.toString();
    }

    /** Runs the console lines and returns what they printed, the log included. */
    String run(String... lines) {
        PrintStream old = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            for (String line : lines) console.accept(line);
        } finally {
            System.setOut(old);
        }
        return printed.toString();
    }

    /** An oak of the given height at x z: a log column from y=1 and a leaf crown around its top. */
    Game oak(int x, int z, int height) {
        run(String.format("fill %d %d %d %d %d %d oak_leaves", x - 2, height - 2, z - 2, x + 2, height + 1, z + 2),
                String.format("fill %d 1 %d %d %d %d oak_log", x, z, x, height, z));
        return this;
    }

    /** Notches the trunk at x 1 z from the north and back cuts it from the south, with an iron axe. */
    String fellNorth(int x, int z) {
        return run("player give iron_axe",
                String.format("player tp %d.5 1 %d.5", x, z - 2), String.format("player look %d.5 1.5 %d", x, z),
                String.format("player mine %d 1 %d", x, z),
                String.format("player tp %d.5 1 %d.5", x, z + 2), String.format("player look %d.5 1.5 %d", x, z + 1),
                String.format("player mine %d 1 %d", x, z));
    }

    /** World position of the plot's centre block of the first body holding this kind of block. */
    double[] bodyBlockHolding(String kind) {
        String line = run("bodies").lines().filter(l -> l.contains(kind + "=")).findFirst()
                .orElseThrow(() -> new AssertionError("No body holds " + kind));
        String plot = line.substring(line.indexOf("plot=(") + 6, line.indexOf(')'));
        return numbers(run("block " + plot), " at (");
    }

    /** The numbers that follow a label such as "pos=(" in a line of output. */
    static double[] numbers(String text, String label) {
        int at = text.indexOf(label);
        if (at < 0) throw new AssertionError("No '" + label + "' in:\n" + text);
        Matcher m = NUMBER.matcher(text.substring(at + label.length()));
        double[] out = new double[3];
        for (int i = 0; i < 3 && m.find(); i++) out[i] = Double.parseDouble(m.group());
        return out;
    }
}
