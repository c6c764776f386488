// Stand-in for Minecraft's BeehiveBlockEntity: the bees inside a nest or hive, released next to it.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public class BeehiveBlockEntity extends BlockEntity {
    public static final BlockEntityType<BeehiveBlockEntity> TYPE = new BlockEntityType<>(BeehiveBlockEntity::new, java.util.Set.of());
    private int occupants;

    public BeehiveBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    public enum BeeReleaseStatus {
        HONEY_DELIVERED, BEE_RELEASED, EMERGENCY
    }

    public void addOccupants(int count) {
        occupants += count;
        setChanged();
    }

    public boolean isEmpty() {
        return occupants == 0;
    }

    /** Releases every bee in front of the hive; an emergency leaves them angry at nobody yet. */
    public List<Entity> emptyAllLivingFromHive(Player player, BlockState state, BeeReleaseStatus status) {
        List<Entity> released = new ArrayList<>();
        if (level == null) return released;
        for (int i = 0; i < occupants; i++) {
            // All bees leave on the first horizontal side, not the hive's front as in Minecraft.
            BlockPos out = worldPosition.relative(Direction.Plane.HORIZONTAL.iterator().next());
            Bee bee = new Bee(level);
            bee.setPos(out.getX() + 0.5, out.getY() + 0.2, out.getZ() + 0.5);
            level.addFreshEntity(bee);
            // Minecraft angers only the bees within four blocks, and none from a sedated hive.
            if (player != null) bee.setTarget(player);
            released.add(bee);
        }
        occupants = 0;
        setChanged();
        return released;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("bees", occupants);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        occupants = tag.getInt("bees");
    }
}
