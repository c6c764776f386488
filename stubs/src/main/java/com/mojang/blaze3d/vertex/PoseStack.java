// Stand-in for Mojang's blaze3d PoseStack: a stack of JOML pose matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Matrix4f());
    }

    public void pushPose() {
        stack.push(new Matrix4f(stack.peek()));
    }

    public void popPose() {
        stack.pop();
    }

    public void translate(double x, double y, double z) {
        stack.peek().translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        stack.peek().scale(x, y, z);
    }

    /**
     * Returns the bare matrix; Minecraft's last() returns a Pose holding a normal matrix too.
     */
    public Matrix4f last() {
        return stack.peek();
    }
}
