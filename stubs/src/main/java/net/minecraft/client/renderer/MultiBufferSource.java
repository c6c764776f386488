// Stand-in for Minecraft's MultiBufferSource: collects what is drawn into it.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/**
 * The game's is an interface handing out vertex buffers per render type; this one only records
 * each draw.
 */
public class MultiBufferSource {
    public record Drawn(BlockState state, Matrix4f pose) {
    }

    private final List<Drawn> drawn = new ArrayList<>();

    public void add(BlockState state, Matrix4f pose) {
        drawn.add(new Drawn(state, new Matrix4f(pose)));
    }

    public List<Drawn> drawn() {
        return drawn;
    }
}
