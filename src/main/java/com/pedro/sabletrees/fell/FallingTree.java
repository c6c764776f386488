package com.pedro.sabletrees.fell;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/** A live falling tree: the sub-level plus the state we measure each tick. Mutable on purpose. */
public final class FallingTree {
    final ServerSubLevel subLevel;
    final org.joml.Vector3dc direction;   // horizontal unit vector the trunk leans toward
    final int height;                 // trunk height in blocks, for same-size chain checks
    final int stumpX, stumpZ;         // original stump column
    /**
     * Packed block positions of bases already toppled; split pieces receive a copy.
     */
    final Set<Long> toppledBases = ConcurrentHashMap.newKeySet();
    /**
     * Cache of the natural check, keyed the same way as toppledBases.
     */
    final java.util.Map<Long, Boolean> naturalByBase = new ConcurrentHashMap<>();
    /**
     * Reset to 0 while the trunk is still upright.
     */
    int age;                          // ticks in flight
    int stillTicks;                   // consecutive ticks at rest (lie-down detection)
    /** Canopy center in plot coords, or null when the tree has no canopy. No canopy => nothing
     *  ever sheds. */
    org.joml.Vector3d canopyPlot;
    /**
     * Written only while no landing has been detected, so after a landing it holds the last
     * in-flight value.
     */
    double lastCanopySpeed;                  // canopy point speed last observed (physics thread)
    final org.joml.Vector3d lastLinear = new org.joml.Vector3d();   // body velocity at last observation,
    final org.joml.Vector3d lastAngular = new org.joml.Vector3d();  //   captured while still falling
    /** Set by the physics-thread landing detector; honoured on the server tick. */
    volatile boolean shedPending;
    /**
     * Set only on the server thread; starts true when there is no canopy.
     */
    boolean shed;
    /** Plot position the branch analysis uses as the tree's root. */
    @org.jetbrains.annotations.Nullable net.minecraft.core.BlockPos rootPlot;
    /** Branch joints. Replaced on the server tick; read by the physics-thread stress measurement.
     *  {@code volatile} so a fresh list written here is visible there. */
    volatile java.util.List<BranchStress.Joint> joints = java.util.List.of();
    /** Joints judged broken, waiting to be applied by {@link BranchStress#applyBreaks} on the
     *  server thread. */
    final Queue<BranchStress.Joint> pendingBreaks = new ConcurrentLinkedQueue<>();
    /** Diagnostic: the worst force-vs-strength ratio seen so far. */
    volatile double peakStress;
    /** The chain this fall belongs to (null = standalone). */
    Achievements.Chain chain;
    java.util.List<net.minecraft.world.entity.animal.Bee> releasedBees = java.util.List.of();
    /**
     * Not final: split pieces overwrite it with the parent's value so descent keeps its origin.
     */
    double startY;

    FallingTree(final ServerSubLevel subLevel, final org.joml.Vector3dc direction, final int height, final int stumpX, final int stumpZ) {
        this.subLevel = subLevel;
        // Copied so that later changes to the caller's vector do not alter the lean.
        this.direction = new org.joml.Vector3d(direction);
        this.height = height;
        this.stumpX = stumpX;
        this.stumpZ = stumpZ;
        this.startY = subLevel.logicalPose().position().y(); // descent = startY - current y
    }
}
