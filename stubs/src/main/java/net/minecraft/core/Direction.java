// Stand-in for Minecraft's Direction, with its axes and horizontal plane.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int x;
    private final int y;
    private final int z;

    Direction(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getStepX() {
        return x;
    }

    public int getStepY() {
        return y;
    }

    public int getStepZ() {
        return z;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    public Axis getAxis() {
        return x != 0 ? Axis.X : y != 0 ? Axis.Y : Axis.Z;
    }

    /** The direction whose step best matches the vector. */
    public static Direction getNearest(double dx, double dy, double dz) {
        Direction best = NORTH;
        // Starting below every dot product makes a zero vector give DOWN; the game starts at
        // Float.MIN_VALUE and gives NORTH.
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = dx * d.x + dy * d.y + dz * d.z;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    /** The horizontal direction of a yaw in degrees (0 = south, 90 = west). */
    public static Direction fromYRot(double yRot) {
        return Plane.HORIZONTAL.list.get(Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4));
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        public boolean isHorizontal() {
            return this != Y;
        }

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public enum Plane implements Iterable<Direction> {
        /**
         * Iterates south, west, north, east; the game's HORIZONTAL plane goes north, east, south,
         * west.
         */
        HORIZONTAL(List.of(SOUTH, WEST, NORTH, EAST));

        private final List<Direction> list;

        Plane(List<Direction> list) {
            this.list = list;
        }

        @Override
        public Iterator<Direction> iterator() {
            return list.iterator();
        }
    }
}
