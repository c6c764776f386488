// Stand-in for Minecraft's ShapelessRecipe: any of the accepted items, alone in the grid, gives the result.
package net.minecraft.world.item.crafting;

import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Minecraft's version takes a result stack and a list of ingredients, each needing its own stack.
 */
public record ShapelessRecipe(Set<Item> ingredient, Item result, int count) implements CraftingRecipe {
    @Override
    public boolean matches(CraftingInput input, Level level) {
        ItemStack only = null;
        for (ItemStack stack : input.items()) {
            if (stack.isEmpty()) continue;
            if (only != null) return false;
            only = stack;
        }
        return only != null && ingredient.contains(only.getItem());
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return new ItemStack(result, count);
    }
}
