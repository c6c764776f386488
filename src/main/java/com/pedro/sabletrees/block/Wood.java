package com.pedro.sabletrees.block;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The woods a notched, chopped or rotten log can be made of. Each wood knows the mod it comes
 * from, whether its trunk is thin, and which block grows it back.
 */
public enum Wood implements StringRepresentable {
    OAK("minecraft", "oak_sapling", false),
    SPRUCE("minecraft", "spruce_sapling", false),
    BIRCH("minecraft", "birch_sapling", false),
    JUNGLE("minecraft", "jungle_sapling", false),
    ACACIA("minecraft", "acacia_sapling", false),
    DARK_OAK("minecraft", "dark_oak_sapling", false),
    MANGROVE("minecraft", "mangrove_propagule", false),
    CHERRY("minecraft", "cherry_sapling", false),
    CRIMSON("minecraft", "crimson_fungus", false),
    WARPED("minecraft", "warped_fungus", false);

    private final String modId;
    /** Path of the block that grows this wood: a sapling, propagule or fungus. */
    private final String seedPath;
    private final boolean thin;

    Wood(String modId, String seedPath, boolean thin) {
        this.modId = modId;
        this.seedPath = seedPath;
        this.thin = thin;
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String modId() {
        return modId;
    }

    /** Thin trunks get narrower shapes and a different rot tint. */
    public boolean isThin() {
        return thin;
    }

    /** The block that grows this wood, if its mod registered it. */
    public Optional<Block> seed() {
        return BuiltInRegistries.BLOCK.getOptional(ResourceLocation.fromNamespaceAndPath(modId, seedPath));
    }

    /** The wood's own "<name>_sapling" block, if its mod has one by that name. */
    public Optional<Block> sapling() {
        return BuiltInRegistries.BLOCK.getOptional(ResourceLocation.fromNamespaceAndPath(modId, getSerializedName() + "_sapling"));
    }

    /**
     * The wood of any log, wood, stem or hyphae, stripped or not, from any namespace, matched by
     * registry path. Anything unknown counts as oak.
     */
    public static Wood of(BlockState state) {
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().replaceFirst("^stripped_", "");
        for (String end : new String[]{"_log", "_wood", "_stem", "_hyphae"}) {
            if (path.endsWith(end)) {
                path = path.substring(0, path.length() - end.length());
                break;
            }
        }
        for (Wood wood : values()) {
            if (wood.getSerializedName().equals(path)) return wood;
        }
        return OAK;
    }
}
