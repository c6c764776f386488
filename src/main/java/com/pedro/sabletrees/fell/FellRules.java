package com.pedro.sabletrees.fell;

/**
 * Tunable settings and fixed limits for felling, dominoes, leaves, branch breaking and tree
 * bodies.
 */
public final class FellRules {

    /**
     * No instances. Volatile settings changed on one thread are seen by the physics thread on its
     * next read.
     */
    private FellRules() {}

    /**
     * Inclusive limit, and shorter neighbours always qualify; e.g. a falling tree of height 10
     * topples neighbours up to 12 but not 13.
     */
    public static boolean canTopple(final int neighborHeight, final int fallingHeight) {
        return neighborHeight <= fallingHeight + SAME_SIZE_TOLERANCE;
    }

    /** Neighbors more than this many blocks taller than the felled tree can't be knocked over. */
    public static final int SAME_SIZE_TOLERANCE = 2;

    /** Cap on chained topples from a single physical tree. */
    public static final int MAX_TOPPLES_PER_FALL = 16;

    /** Trunk scan vertical cap. */
    public static final int MAX_TRUNK_SCAN = 32;

    /** Trunk + branch log scan cap for detection. */
    public static final int MAX_LOGS = 256;

    /** Leaf scan cap. */
    public static final int MAX_LEAVES = 1024;

    /** Attachment scan cap. */
    public static final int MAX_ATTACHMENTS = 512;

    /** Leaf detection radius around log bounds. */
    public static final int LEAF_RADIUS = 4;

    /** Minimum logs to treat as a tree. */
    public static final int MIN_LOGS = 2;

    /** Leaf break impact velocity (blocks/s). */
    public static volatile double leafBreakVelocity = 0.5;

    /** Leaf drag on/off. */
    public static volatile boolean leafDrag = true;

    /** Notch push (blocks/s). */
    public static volatile double notchPush = 0.4;

    /** Roll damping on trees tilted past {@link #LYING_TILT_DEG}. 0 disables. */
    public static volatile double rollDamping = 4.0;

    /** Tilt from vertical (degrees) beyond which a trunk counts as lying down. */
    public static final double LYING_TILT_DEG = 50.0;

    /** Shed the canopy's leaves when the tree lands. */
    public static volatile boolean leafShed = true;

    /** Minimum canopy point speed (blocks/s) before a sudden stop counts as a landing. */
    public static volatile double shedMinSpeed = 2.5;

    /** Speed must drop below this fraction of the previous speed to count as a landing. */
    public static final double SHED_DROP_RATIO = 0.4;

    /** Damping of vertical motion and spin for tree bodies in water. 0 disables. */
    public static volatile double waterDamping = 3.0;

    /** Min impact speed (blocks/s) for one log hitting another to domino trees. */
    public static volatile double dominoTriggerVelocity = 0.3;

    /** A trunk more tilted from vertical than this (degrees) is considered fallen. */
    public static final double UPRIGHT_TILT_DEG = 20.0;

    /** Initial impulse at the notch, scaled with mass. */
    public static final double INITIAL_IMPULSE_PER_MASS = 0.8;

    /** Base fraction of the felling impulse. */
    public static final double BASE_IMPULSE_FRACTION = 0.35;

    // ---- Branch shear breaking ----
    /** Shear breaking on/off. */
    public static volatile boolean shearEnabled = true;
    /** Bending strength of branch joints. */
    public static volatile double bendStrength = 3000.0;
    /** Shear strength of branch joints. */
    public static volatile double shearStrength = 2000.0;

    /** Trunk is harder to break than branches by this multiplier. */
    public static final double TRUNK_STRENGTH_FACTOR = 3.0;
    /**
     * Rough per-block masses; exact values don't matter, only that strain is a consistent unit.
     */
    public static final double LOG_MASS = 3.0;
    /**
     * A leaf weighs 1/15 of a log here, so a canopy of 15 leaves loads a joint like a single log.
     */
    public static final double LEAF_MASS = 0.2;

    public static final double GRAVITY = 11.0;

    /** Leaf decay time in seconds. */
    public static volatile double leafDecaySeconds = 40.0;

    /** Ticks between leaf decay passes. */
    public static final int LEAF_DECAY_INTERVAL = 20;

    /** Scale of impact damage dealt by falling trees. */
    public static volatile double impactDamageScale = 0.2;

    public static final double IMPACT_MIN_SPEED = 2.0;

    public static final float IMPACT_MAX_DAMAGE = 30.0f;

    /** Blast strength. */
    public static volatile double blastStrength = 12.0;

    /** Maximum leaf radius affected by a blast. */
    public static final double BLAST_LEAF_RADIUS_MAX = 8.0;

    public static final double BLAST_LIFT = 0.3;

    /** How many trees one blast may fell. */
    public static final int MAX_TREES_PER_BLAST = 8;

    /** Lifetime of a tree body before it is removed. */
    public static volatile double bodyLifetimeMinutes = 12 * 60; // 12 hours

    // Settling: the body counts as at rest when linear and angular velocity are negligible.
    public static final double SETTLE_SPEED = 0.15;         // blocks/s

    /** Consecutive still ticks after which a fall counts as settled. */
    public static final int SETTLE_TICKS = 40;

    /** A fall is considered over after this many ticks regardless of motion. */
    public static final int MAX_FALL_TICKS = 600;

}
