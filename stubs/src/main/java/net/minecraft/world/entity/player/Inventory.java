// Stand-in for Minecraft's Inventory: 36 slots, the selected one held in the main hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>();
    public int selected;
    private final Player player;

    public Inventory(Player player) {
        this.player = player;
        for (int i = 0; i < 36; i++) items.add(ItemStack.EMPTY);
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    public void setSelected(ItemStack stack) {
        items.set(selected, stack);
    }

    /** Merges the stack into matching stacks, then empty slots; what does not fit is dropped. */
    public void placeItemBackInInventory(ItemStack stack) {
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack slot = items.get(i);
            if (!slot.isEmpty() && ItemStack.isSameItem(slot, stack) && slot.getCount() < slot.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.copy());
                stack.setCount(0);
            }
        }
        if (!stack.isEmpty()) player.drop(stack.copy());
    }
}
