// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and its jobs need, registered from one table.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;

/**
 * Unlike Minecraft's Blocks, it registers only a subset, from one table run by the BOOTSTRAPPED
 * initialiser, which must stay above the get() fields; get throws IllegalArgumentException for an
 * unregistered id.
 */
public final class Blocks {
    private Blocks() {
    }

    /** The overworld woods; each has a log, wood, stripped forms, leaves, sapling and planks. */
    public static final List<String> WOODS = List.of("oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry");
    /** The nether woods; each has a stem, hyphae, stripped forms, fungus, wart block and planks. */
    public static final List<String> STEMS = List.of("crimson", "warped");

    private static final boolean BOOTSTRAPPED = bootstrap();

    private static Block register(String id, Function<Properties, Block> factory, Properties properties) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), factory.apply(properties));
    }

    private static Properties wood() {
        return Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava();
    }

    private static boolean bootstrap() {
        register("air", Block::new, Properties.of().air().noCollission().replaceable().noLootTable());
        register("stone", Block::new, Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).requiresCorrectToolForDrops());
        register("bedrock", Block::new, Properties.of().strength(-1.0F, 3600000.0F).noLootTable());
        register("dirt", Block::new, Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL));
        register("grass_block", Block::new, Properties.of().mapColor(MapColor.PLANT).strength(0.6F).sound(SoundType.GRASS));
        register("rooted_dirt", Block::new, Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.ROOTED_DIRT));
        // Plain blocks with no random ticks, unlike Minecraft's spreading nylium.
        register("crimson_nylium", Block::new, Properties.of().strength(0.4F).requiresCorrectToolForDrops());
        register("warped_nylium", Block::new, Properties.of().strength(0.4F).requiresCorrectToolForDrops());
        register("water", LiquidBlock::new, Properties.of().mapColor(MapColor.WATER).noCollission().replaceable().noLootTable().strength(100.0F));
        register("bamboo", BambooStalkBlock::new, Properties.of().strength(1.0F).sound(SoundType.BAMBOO).noOcclusion());
        register("bee_nest", BeehiveBlock::new, Properties.of().strength(0.3F).sound(SoundType.WOOD));
        register("beehive", BeehiveBlock::new, Properties.of().strength(0.6F).sound(SoundType.WOOD));
        // Uses the grass sound and lacks random ticks, unlike Minecraft's vine.
        register("vine", VineBlock::new, Properties.of().noCollission().replaceable().strength(0.2F).sound(SoundType.GRASS));
        register("cocoa", CocoaBlock::new, Properties.of().strength(0.2F, 3.0F).sound(SoundType.WOOD).noOcclusion().randomTicks());
        // Plain blocks here, without the growth or spreading of Minecraft's mushrooms.
        register("red_mushroom", Block::new, Properties.of().noCollission().replaceable());
        register("brown_mushroom", Block::new, Properties.of().noCollission().replaceable());
        for (String w : WOODS) {
            register(w + "_log", RotatedPillarBlock::new, wood());
            register(w + "_wood", RotatedPillarBlock::new, wood());
            register("stripped_" + w + "_log", RotatedPillarBlock::new, wood());
            register("stripped_" + w + "_wood", RotatedPillarBlock::new, wood());
            // Planks share the log properties, so their explosion resistance is 2 rather than
            // Minecraft's 3.
            register(w + "_planks", Block::new, wood());
            // No random ticks, so these leaves never decay, unlike Minecraft's.
            register(w + "_leaves", LeavesBlock::new, Properties.of().mapColor(MapColor.PLANT).strength(0.2F).sound(SoundType.GRASS).noOcclusion());
            // The propagule is a plain sapling here, without Minecraft's hanging and age states.
            register(w.equals("mangrove") ? "mangrove_propagule" : w + "_sapling", SaplingBlock::new,
                    Properties.of().mapColor(MapColor.PLANT).noCollission().randomTicks().sound(SoundType.GRASS));
        }
        for (String w : STEMS) {
            Properties stem = Properties.of().strength(2.0F).sound(SoundType.NETHER_STEM);
            register(w + "_stem", RotatedPillarBlock::new, stem);
            register(w + "_hyphae", RotatedPillarBlock::new, stem);
            register("stripped_" + w + "_stem", RotatedPillarBlock::new, stem);
            register("stripped_" + w + "_hyphae", RotatedPillarBlock::new, stem);
            register(w + "_planks", Block::new, Properties.of().strength(2.0F).sound(SoundType.NETHER_STEM));
            register(w + "_fungus", FungusBlock::new, Properties.of().noCollission().sound(SoundType.GRASS));
            register(w.equals("crimson") ? "nether_wart_block" : "warped_wart_block", Block::new,
                    Properties.of().strength(1.0F).sound(SoundType.WART_BLOCK));
        }
        return true;
    }

    public static Block get(String id) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(id));
        if (block == null) throw new IllegalArgumentException("Unknown block " + id);
        return block;
    }

    public static final Block AIR = get("air");
    public static final Block STONE = get("stone");
    public static final Block BEDROCK = get("bedrock");
    public static final Block DIRT = get("dirt");
    public static final Block GRASS_BLOCK = get("grass_block");
    public static final Block ROOTED_DIRT = get("rooted_dirt");
    public static final Block WATER = get("water");
    public static final Block BAMBOO = get("bamboo");
    public static final Block BEE_NEST = get("bee_nest");
    public static final Block VINE = get("vine");
    public static final Block OAK_LOG = get("oak_log");
    public static final Block OAK_SAPLING = get("oak_sapling");
    public static final Block SPRUCE_SAPLING = get("spruce_sapling");
    public static final Block BIRCH_SAPLING = get("birch_sapling");
    public static final Block JUNGLE_SAPLING = get("jungle_sapling");
    public static final Block ACACIA_SAPLING = get("acacia_sapling");
    public static final Block DARK_OAK_SAPLING = get("dark_oak_sapling");
    public static final Block MANGROVE_PROPAGULE = get("mangrove_propagule");
    public static final Block CHERRY_SAPLING = get("cherry_sapling");
    public static final Block CRIMSON_FUNGUS = get("crimson_fungus");
    public static final Block WARPED_FUNGUS = get("warped_fungus");
    public static final Block OAK_LEAVES = get("oak_leaves");
    public static final Block SPRUCE_LEAVES = get("spruce_leaves");
    public static final Block BIRCH_LEAVES = get("birch_leaves");
    public static final Block JUNGLE_LEAVES = get("jungle_leaves");
    public static final Block ACACIA_LEAVES = get("acacia_leaves");
    public static final Block DARK_OAK_LEAVES = get("dark_oak_leaves");
    public static final Block MANGROVE_LEAVES = get("mangrove_leaves");
    public static final Block CHERRY_LEAVES = get("cherry_leaves");
    public static final Block NETHER_WART_BLOCK = get("nether_wart_block");
    public static final Block WARPED_WART_BLOCK = get("warped_wart_block");
}
