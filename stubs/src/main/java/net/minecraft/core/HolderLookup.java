// Stand-in for Minecraft's HolderLookup: the registries a save or load may consult.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
