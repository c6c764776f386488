// Stand-in for Sable's entry point: the helper the mod asks about bodies.
package dev.ryanhcode.sable;

public final class Sable {
    private Sable() {
    }

    public static final SableHelper HELPER = new SableHelper();
}
