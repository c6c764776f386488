// Stand-in for Minecraft's Items: a block item for every block with one, the tools and the loose items the jobs use, from one table.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    private Items() {
    }

    private static final String[] TIERS = {"wooden", "stone", "iron", "golden", "diamond", "netherite"};
    private static final float[] SPEEDS = {2, 4, 6, 12, 8, 9};
    private static final int[] DURABILITY = {59, 131, 250, 32, 1561, 2031};

    private static final boolean BOOTSTRAPPED = bootstrap();

    private static Item register(String id, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), item);
    }

    private static boolean bootstrap() {
        register("air", new Item(64, 0));
        Blocks.AIR.getClass();
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            // Bedrock is left without an item here, although vanilla registers one.
            if (id.getPath().equals("air") || id.getPath().equals("water") || id.getPath().equals("bedrock")) continue;
            BuiltInRegistries.ITEM.register(id, new BlockItem(block));
        }
        for (int i = 0; i < TIERS.length; i++) {
            register(TIERS[i] + "_axe", new DiggerItem(BlockTags.MINEABLE_WITH_AXE, SPEEDS[i], DURABILITY[i]));
            register(TIERS[i] + "_shovel", new DiggerItem(BlockTags.MINEABLE_WITH_SHOVEL, SPEEDS[i], DURABILITY[i]));
            register(TIERS[i] + "_pickaxe", new DiggerItem(BlockTags.MINEABLE_WITH_PICKAXE, SPEEDS[i], DURABILITY[i]));
        }
        register("honeycomb", new Item(64, 0));
        register("stick", new Item(64, 0));
        register("apple", new Item(64, 0));
        register("bone_meal", new BoneMealItem());
        return true;
    }

    public static Item get(String id) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (item == null) throw new IllegalArgumentException("Unknown item " + id);
        return item;
    }

    public static final Item AIR = get("air");
    public static final Item HONEYCOMB = get("honeycomb");
    public static final Item BONE_MEAL = get("bone_meal");
    public static final Item RED_MUSHROOM = get("red_mushroom");
    public static final Item BROWN_MUSHROOM = get("brown_mushroom");
}
