// Stand-in for Minecraft's ItemTags: the vanilla item tags the mod asks about, as rules.
package net.minecraft.tags;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private ItemTags() {
    }

    private static String path(Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        return id == null ? "" : id.getPath();
    }

    private static TagKey<Item> tag(String name, java.util.function.Predicate<Item> rule) {
        return TagRegistry.define(TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name)), rule);
    }

    /**
     * Any id ending in _axe counts, of any namespace; Minecraft's tag holds only its own axes plus
     * those that tag files add.
     */
    public static final TagKey<Item> AXES = tag("axes", i -> path(i).endsWith("_axe"));
    public static final TagKey<Item> SHOVELS = tag("shovels", i -> path(i).endsWith("_shovel"));
    public static final TagKey<Item> PICKAXES = tag("pickaxes", i -> path(i).endsWith("_pickaxe"));
    public static final TagKey<Item> LOGS = tag("logs", i -> i instanceof BlockItem b
            && b.getBlock().defaultBlockState().is(BlockTags.LOGS));
}
