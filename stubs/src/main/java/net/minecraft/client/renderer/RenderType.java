// Stand-in for Minecraft's RenderType: the layer a model's quads are drawn in (only a parameter type here).
package net.minecraft.client.renderer;

public class RenderType {
}
