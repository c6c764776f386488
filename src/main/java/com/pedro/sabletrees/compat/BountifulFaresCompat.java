/*
 * When initialised with the mod event bus, registers a listener that adds a client resource pack
 * bundled inside this mod for the bountifulfares integration. Compat calls init only when that mod
 * is loaded.
 */
package com.pedro.sabletrees.compat;

import com.pedro.sabletrees.SableTrees;

import net.minecraft.resources.ResourceLocation;

/**
 * Bountiful Fares integration: adds the bundled compat resource pack on top
 * of the client resources.
 */
public final class BountifulFaresCompat {
    public static final String MOD_ID = "bountifulfares";

    private BountifulFaresCompat() {
    }

    static void init(net.neoforged.bus.api.IEventBus modBus) {
        modBus.addListener(BountifulFaresCompat::addResourcePack);
    }

    private static void addResourcePack(net.neoforged.neoforge.event.AddPackFindersEvent event) {
        // The pack is a built-in source placed at Position.TOP, so its assets override the same
        // paths in packs below it.
        event.addPackFinders(
                ResourceLocation.fromNamespaceAndPath(SableTrees.MOD_ID, "resourcepacks/compat_bountifulfares"),
                net.minecraft.server.packs.PackType.CLIENT_RESOURCES,
                net.minecraft.network.chat.Component.literal("Sable Trees × Bountiful Fares"),
                net.minecraft.server.packs.repository.PackSource.BUILT_IN,
                true,
                net.minecraft.server.packs.repository.Pack.Position.TOP);
    }
}
