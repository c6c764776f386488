// Stand-in for Minecraft's PackSource.
package net.minecraft.server.packs.repository;

/**
 * Only a name here; Minecraft's PackSource decorates pack titles.
 */
public record PackSource(String name) {
    public static final PackSource DEFAULT = new PackSource("default");
    public static final PackSource BUILT_IN = new PackSource("built-in");
}
