/*
 * Registers an operator-only /sabletrees command tree for changing the tuning values held in
 * static FellRules fields while the game runs. Each subcommand parses one typed argument, writes
 * it straight into its FellRules field, and then calls show, which reports every current value
 * back to the sender. Because the fields are static, a change takes effect for any code that reads
 * FellRules after the command runs. The show branch only reads the values and changes nothing.
 */
package com.pedro.sabletrees;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.pedro.sabletrees.fell.FellRules;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Live tuning for the felling response:
 *   /sabletrees <parametro> <valor>
 */
public final class SableTreesCommands {
    /**
     * Only static members are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private SableTreesCommands() {
    }

    /**
     * The dispatcher must be the server command dispatcher this tree is added to; each call adds
     * the whole sabletrees literal with all its children.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Permission level 2 is checked once on the root, so every subcommand below inherits it
        // and a sender below level 2 cannot run or see any of them.
        dispatcher.register(Commands.literal("sabletrees")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("show").executes(ctx -> {
                    show(ctx.getSource());
                    // Returning 1 reports one successful execution to Brigadier; every branch here
                    // returns 1.
                    return 1;
                }))
                .then(Commands.literal("leafbreak")
                        .then(Commands.argument("speed", DoubleArgumentType.doubleArg(0.0D, 20.0D))
                                .executes(ctx -> {
                                    // Brigadier rejects a value outside 0 to 20 before this lambda
                                    // runs, so the field only receives in-range values from here;
                                    // for example, "/sabletrees leafbreak 6.5" stores 6.5.
                                    FellRules.leafBreakVelocity = DoubleArgumentType.getDouble(ctx, "speed");
                                    // Every setter echoes the full state afterwards, so the sender
                                    // can confirm the new value next to the others.
                                    show(ctx.getSource());
                                    return 1;
                                })))
                .then(Commands.literal("push")
                        .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.0D, 5.0D))
                                .executes(ctx -> {
                                    // Valid range is 0 to 5; "/sabletrees push 0" stores 0.0.
                                    FellRules.notchPush = DoubleArgumentType.getDouble(ctx, "value");
                                    show(ctx.getSource());
                                    return 1;
                                })))
                .then(Commands.literal("rolldamp")
                        .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.0D, 50.0D))
                                .executes(ctx -> {
                                    // Accepts 0 to 50; this range is shared with waterdamp.
                                    FellRules.rollDamping = DoubleArgumentType.getDouble(ctx, "value");
                                    show(ctx.getSource());
                                    return 1;
                                })))
                .then(Commands.literal("leafshed")
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    // Brigadier's bool argument only accepts the literals true and
                                    // false, so the flag can never be left half-parsed.
                                    FellRules.leafShed = BoolArgumentType.getBool(ctx, "enabled");
                                    show(ctx.getSource());
                                    return 1;
                                })))
                .then(Commands.literal("shedspeed")
                        .then(Commands.argument("speed", DoubleArgumentType.doubleArg(0.0D, 30.0D))
                                .executes(ctx -> {
                                    // The 0 to 30 bound is independent of the leafshed flag, so
                                    // the speed can be set while shedding is off. show prints it
                                    // next to leafshed as the landing threshold.
                                    FellRules.shedMinSpeed = DoubleArgumentType.getDouble(ctx, "speed");
                                    show(ctx.getSource());
                                    return 1;
                                })))
                .then(Commands.literal("waterdamp")
                        .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.0D, 50.0D))
                                .executes(ctx -> {
                                    FellRules.waterDamping = DoubleArgumentType.getDouble(ctx, "value");
                                    show(ctx.getSource());
                                    return 1;
                                })))
                .then(Commands.literal("dominospeed")
                        .then(Commands.argument("speed", DoubleArgumentType.doubleArg(0.0D, 20.0D))
                                .executes(ctx -> {
                                    // Same 0 to 20 range as leafbreak, but it writes a separate
                                    // field.
                                    FellRules.dominoTriggerVelocity = DoubleArgumentType.getDouble(ctx, "speed");
                                    show(ctx.getSource());
                                    return 1;
                                })))
                .then(Commands.literal("shear")
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    // Toggling shear does not touch bend or shearforce, so their
                                    // last values survive a disable and re-enable.
                                    FellRules.shearEnabled = BoolArgumentType.getBool(ctx, "enabled");
                                    show(ctx.getSource());
                                    return 1;
                                })))
                .then(Commands.literal("bend")
                        .then(Commands.argument("value", DoubleArgumentType.doubleArg(1.0D, 1_000_000D))
                                .executes(ctx -> {
                                    // The lower bound of 1.0 keeps this value away from zero, and
                                    // values up to one million are accepted; show prints it
                                    // rounded, so 1234.6 appears as 1235.
                                    FellRules.bendStrength = DoubleArgumentType.getDouble(ctx, "value");
                                    show(ctx.getSource());
                                    return 1;
                                })))
                .then(Commands.literal("shearforce")
                        .then(Commands.argument("value", DoubleArgumentType.doubleArg(1.0D, 1_000_000D))
                                .executes(ctx -> {
                                    // Shares bend's 1 to 1,000,000 range and its rounded display.
                                    FellRules.shearStrength = DoubleArgumentType.getDouble(ctx, "value");
                                    show(ctx.getSource());
                                    return 1;
                                })))
                .then(Commands.literal("leafdecay")
                        .then(Commands.argument("seconds", DoubleArgumentType.doubleArg(0.0D, 3600.0D))
                                .executes(ctx -> {
                                    // Stored in seconds from 0 to 3600; show prints it with no
                                    // decimals, so 12.4 appears as "12 s".
                                    FellRules.leafDecaySeconds = DoubleArgumentType.getDouble(ctx, "seconds");
                                    show(ctx.getSource());
                                    return 1;
                                })))
                .then(Commands.literal("damage")
                        .then(Commands.argument("scale", DoubleArgumentType.doubleArg(0.0D, 10.0D))
                                .executes(ctx -> {
                                    // Scale from 0 to 10; show prints two decimals.
                                    FellRules.impactDamageScale = DoubleArgumentType.getDouble(ctx, "scale");
                                    show(ctx.getSource());
                                    return 1;
                                })))
                .then(Commands.literal("bodylife")
                        .then(Commands.argument("minutes", DoubleArgumentType.doubleArg(0.1D, 100_000D))
                                .executes(ctx -> {
                                    // The minimum of 0.1 keeps this value from being zero; 0.1
                                    // minutes is six seconds.
                                    FellRules.bodyLifetimeMinutes = DoubleArgumentType.getDouble(ctx, "minutes");
                                    show(ctx.getSource());
                                    return 1;
                                })))
                .then(Commands.literal("blast")
                        .then(Commands.argument("strength", DoubleArgumentType.doubleArg(0.0D, 200.0D))
                                .executes(ctx -> {
                                    // Range 0 to 200, shown with one decimal.
                                    FellRules.blastStrength = DoubleArgumentType.getDouble(ctx, "strength");
                                    show(ctx.getSource());
                                    return 1;
                                })))
                .then(Commands.literal("leafdrag")
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    // This is the last branch; the tree is closed and handed to
                                    // the dispatcher right after it.
                                    FellRules.leafDrag = BoolArgumentType.getBool(ctx, "enabled");
                                    show(ctx.getSource());
                                    return 1;
                                })))
        );
    }

    /**
     * Sends the current values to whoever ran the command, not to other players.
     */
    private static void show(CommandSourceStack source) {
        // The message is four format strings concatenated in the same order as the subcommands are
        // grouped. The supplier defers building the text until it is sent, and the false flag
        // keeps it from being broadcast to other operators.
        source.sendSuccess(() -> Component.literal(String.format(
                "[SableTrees] leafbreak = %.2f m/s (Sable padrão: 4.0) | leafdrag = %s | push = %.2f | rolldamp = %.1f | leafshed = %s (pouso > %.1f m/s)",
                FellRules.leafBreakVelocity, FellRules.leafDrag, FellRules.notchPush, FellRules.rollDamping,
                FellRules.leafShed, FellRules.shedMinSpeed) +
                String.format(" | waterdamp = %.1f | dominospeed = %.2f",
                        FellRules.waterDamping, FellRules.dominoTriggerVelocity) +
                String.format(" | shear = %s (bend %.0f, shearforce %.0f)",
                        FellRules.shearEnabled, FellRules.bendStrength, FellRules.shearStrength) +
                String.format(" | leafdecay = %.0f s | damage = %.2f | blast = %.1f | bodylife = %.0f min",
                        FellRules.leafDecaySeconds, FellRules.impactDamageScale,
                        FellRules.blastStrength, FellRules.bodyLifetimeMinutes)
        ), false);
    }
}
