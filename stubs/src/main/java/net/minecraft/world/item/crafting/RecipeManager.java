// Stand-in for Minecraft's RecipeManager: the vanilla log-to-planks recipes of every wood.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class RecipeManager {
    private final List<RecipeHolder<CraftingRecipe>> crafting = new ArrayList<>();

    public RecipeManager() {
        // Holds only the planks recipes, unlike vanilla's manager, which is loaded with every
        // data-pack recipe.
        for (String w : Blocks.WOODS) planks(w, "_log", "_wood");
        for (String w : Blocks.STEMS) planks(w, "_stem", "_hyphae");
    }

    private void planks(String wood, String log, String all) {
        Set<Item> logs = new HashSet<>();
        for (String form : new String[]{wood + log, wood + all, "stripped_" + wood + log, "stripped_" + wood + all}) {
            logs.add(Items.get(form));
        }
        crafting.add(new RecipeHolder<>(ResourceLocation.withDefaultNamespace(wood + "_planks"),
                new ShapelessRecipe(logs, Items.get(wood + "_planks"), 4)));
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, CraftingInput input, Level level) {
        // Only crafting recipes exist here; vanilla also serves smelting, stonecutting and the
        // rest.
        if (type != RecipeType.CRAFTING) return Optional.empty();
        for (RecipeHolder<CraftingRecipe> holder : crafting) {
            if (holder.value().matches(input, level)) return Optional.of((RecipeHolder<T>) holder);
        }
        return Optional.empty();
    }
}
