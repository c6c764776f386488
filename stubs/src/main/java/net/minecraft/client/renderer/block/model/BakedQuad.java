// Stand-in for Minecraft's BakedQuad: one face of a model, named by the model it came from.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public record BakedQuad(String model, Direction face) {
}
