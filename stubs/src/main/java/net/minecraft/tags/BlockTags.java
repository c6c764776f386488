// Stand-in for Minecraft's BlockTags: the vanilla block tags the mod asks about, as rules.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;

public final class BlockTags {
    private BlockTags() {
    }

    private static String path(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return id == null || !id.getNamespace().equals("minecraft") ? "" : id.getPath();
    }

    private static TagKey<Block> tag(String name, java.util.function.Predicate<Block> rule) {
        return TagRegistry.define(TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name)), rule);
    }

    private static final Set<String> DIRT_LIKE = Set.of("dirt", "grass_block", "rooted_dirt", "podzol", "coarse_dirt");

    /**
     * Membership is judged from the block's id path; Minecraft reads tag files that list exact
     * blocks, so a block whose name fits can count here and not in the game.
     */
    public static final TagKey<Block> LOGS = tag("logs", b -> {
        String p = path(b);
        return p.endsWith("_log") || p.endsWith("_wood") || p.endsWith("_stem") || p.endsWith("_hyphae");
    });
    public static final TagKey<Block> LEAVES = tag("leaves", b -> b instanceof LeavesBlock);
    public static final TagKey<Block> DIRT = tag("dirt", b -> Set.of("dirt", "grass_block", "podzol", "coarse_dirt",
            "mycelium", "rooted_dirt", "moss_block", "mud", "muddy_mangrove_roots").contains(path(b)));
    public static final TagKey<Block> NYLIUM = tag("nylium", b -> path(b).endsWith("_nylium"));
    public static final TagKey<Block> WART_BLOCKS = tag("wart_blocks", b -> path(b).endsWith("wart_block"));
    // Vanilla's own blocks by sound; other namespaces add theirs through data/minecraft/tags files.
    public static final TagKey<Block> MINEABLE_WITH_AXE = tag("mineable/axe", b -> !path(b).isEmpty() && b.properties().isWood());
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = tag("mineable/shovel", b -> DIRT_LIKE.contains(path(b))
            || !path(b).isEmpty() && b.properties().isSoil());
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = tag("mineable/pickaxe", b -> path(b).contains("stone"));
}
