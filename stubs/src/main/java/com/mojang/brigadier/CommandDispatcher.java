// Stand-in for Mojang's brigadier CommandDispatcher: walks the registered tree token by token.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Returns the builder itself, where Brigadier's register builds and returns a
     * LiteralCommandNode.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
        return command;
    }

    /** Runs one command line (without the leading slash) for the source. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] tokens = input.trim().split("\\s+");
        Map<String, Object> args = new HashMap<>();
        List<ArgumentBuilder<S, ?>> level = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String token : tokens) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            // The first child in registration order that accepts the token wins; Brigadier instead
            // prefers a literal that matches the token over argument children.
            for (ArgumentBuilder<S, ?> child : level) {
                if (!child.getRequirement().test(source)) continue;
                try {
                    if (child.accept(token, args)) {
                        next = child;
                        break;
                    }
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
            if (next == null) {
                throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command at '" + token + "'");
            }
            node = next;
            level = next.getChildren();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return node.getCommand().run(new CommandContext<>(source, args));
    }
}
