/*
 * Tests block helpers directly, without starting a game: the break-time factor a stump gets from
 * its rooted state and the tool used, how Wood.of reads the wood type from logs, wood, stripped
 * wood and hyphae and falls back to oak on any other block, and whether Roots.variant changes
 * along x.
 */
package com.pedro.sabletrees.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Stump break factors, wood recognition and root variants. */
class BlockRulesTest {
    @Test
    void stumpsBreakSlowestWithoutTheRightToolAndFasterWithoutRoots() {
        ItemStack axe = new ItemStack(Items.get("iron_axe"));
        ItemStack pickaxe = new ItemStack(Items.get("stone_pickaxe"));
        ItemStack hand = ItemStack.EMPTY;
        // Rooted factors are axe 4, pickaxe 2 and empty hand 6; the unrooted values, 3 and 4.5,
        // are three quarters of those.
        assertEquals(4.0f, NotchedLogBlock.stumpBreakFactor(true, axe));
        assertEquals(2.0f, NotchedLogBlock.stumpBreakFactor(true, pickaxe));
        assertEquals(6.0f, NotchedLogBlock.stumpBreakFactor(true, hand));
        assertEquals(3.0f, NotchedLogBlock.stumpBreakFactor(false, axe));
        assertEquals(4.5f, NotchedLogBlock.stumpBreakFactor(false, hand));
    }

    @Test
    void woodIsReadFromAnyLogFormAndDefaultsToOak() {
        assertEquals(Wood.SPRUCE, Wood.of(Blocks.get("stripped_spruce_wood").defaultBlockState()));
        assertEquals(Wood.CRIMSON, Wood.of(Blocks.get("crimson_hyphae").defaultBlockState()));
        assertEquals(Wood.DARK_OAK, Wood.of(Blocks.get("dark_oak_log").defaultBlockState()));
        assertEquals(Wood.OAK, Wood.of(Blocks.STONE.defaultBlockState()));
        // The regex strips the namespace and any closing brace from the seed's text, leaving only
        // the block's path.
        assertEquals("mangrove_propagule", Wood.MANGROVE.seed().map(b -> b.toString()).orElse("").replaceAll(".*:|}", ""));
    }

    @Test
    void rootsVariantChangesWithXAlone() {
        Set<Integer> variants = new HashSet<>();
        // Samples x = 5, 20, 35, 50 and 65 with y and z fixed; two distinct variants are enough to
        // pass.
        for (int x = 5; x <= 65; x += 15) variants.add(Roots.variant(new BlockPos(x, 1, 5)));
        assertTrue(variants.size() > 1, "the same variant for every x: " + variants);
    }
}
