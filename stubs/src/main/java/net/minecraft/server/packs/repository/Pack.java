// Stand-in for Minecraft's Pack: a resource pack offered to the game.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public record Pack(ResourceLocation location, PackType type, Component title, PackSource source, boolean required, Position position) {
    public enum Position {
        TOP, BOTTOM
    }
}
