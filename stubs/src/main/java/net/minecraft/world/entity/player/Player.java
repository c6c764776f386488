// Stand-in for Minecraft's Player: hands, inventory, game mode, where it looks and what it reaches.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private ItemStack offhand = ItemStack.EMPTY;
    private float yRot;
    private float xRot;
    private boolean creative;
    private boolean spectator;
    private float foodExhaustion;

    protected Player(Level level) {
        super(level, 0.6F, 1.8F, 20.0F);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : offhand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setSelected(stack);
        else offhand = stack;
    }

    public boolean isCreative() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    public boolean isSpectator() {
        // Nothing sets this field, so it is always false in the stub.
        return spectator;
    }

    public void causeFoodExhaustion(float amount) {
        foodExhaustion += amount;
    }

    public double getEyeY() {
        return getY() + 1.62;
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    /** Turns the eyes toward a point. */
    public void lookAt(double x, double y, double z) {
        double dx = x - getX(), dy = y - getEyeY(), dz = z - getZ();
        this.yRot = (float) Math.toDegrees(Math.atan2(-dx, dz));
        this.xRot = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
    }

    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public double blockInteractionRange() {
        // Fixed at vanilla's default; the player's attribute and its modifiers are not read.
        return 4.5;
    }

    /** Casts a ray from the eyes along the look and returns the first block outline (or fluid, if asked for) it meets. */
    public HitResult pick(double range, float partialTick, boolean includeFluids) {
        Vec3 eye = getEyePosition();
        Vec3 look = getLookAngle();
        Vec3 previous = eye;
        // Samples the ray every 0.005 blocks rather than tracing it exactly as vanilla's clip
        // does, so the hit point lies just inside the box, not on its face.
        for (double t = 0.0; t <= range; t += 0.005) {
            Vec3 at = new Vec3(eye.x + look.x * t, eye.y + look.y * t, eye.z + look.z * t);
            BlockPos pos = BlockPos.containing(at);
            BlockState state = level.getBlockState(pos);
            // Any liquid block counts as a full cube here; vanilla uses the fluid's own height.
            VoxelShape shape = includeFluids && state.getBlock() instanceof LiquidBlock ? Shapes.block() : state.getShape(level, pos);
            for (AABB box : shape.toAabbs()) {
                AABB world = box.move(pos.getX(), pos.getY(), pos.getZ());
                if (world.contains(at.x, at.y, at.z)) {
                    return new BlockHitResult(at, faceEntered(world, previous), pos, false);
                }
            }
            previous = at;
        }
        Vec3 end = new Vec3(eye.x + look.x * range, eye.y + look.y * range, eye.z + look.z * range);
        return BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end));
    }

    private static Direction faceEntered(AABB box, Vec3 from) {
        if (from.x < box.minX) return Direction.WEST;
        if (from.x > box.maxX) return Direction.EAST;
        if (from.y < box.minY) return Direction.DOWN;
        if (from.y > box.maxY) return Direction.UP;
        if (from.z < box.minZ) return Direction.NORTH;
        return Direction.SOUTH;
    }

    /** A creative player is invulnerable to damage that does not bypass invulnerability, as all damage here. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        return !creative && super.hurt(source, amount);
    }

    /** Shows a message on the action bar (true) or in chat (false). */
    public abstract void displayClientMessage(Component message, boolean actionBar);

    public void drop(ItemStack stack) {
        // The item stays where it appears, with none of the throw motion or pickup delay that
        // vanilla sets.
        level.addFreshEntity(new ItemEntity(level, getX(), getEyeY() - 0.3, getZ(), stack));
    }

    public List<ItemStack> allItems() {
        return inventory.items;
    }
}
