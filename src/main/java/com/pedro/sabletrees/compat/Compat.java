package com.pedro.sabletrees.compat;

import com.pedro.sabletrees.SableTrees;

import net.neoforged.fml.ModList;

/**
 * Optional integrations, each enabled only when its target mod is loaded.
 */
public final class Compat {
    private Compat() {
    }

    public static void init(net.neoforged.bus.api.IEventBus modBus) {
        // The listener is registered only when Bountiful Fares is loaded. Otherwise its pack is
        // never offered.
        if (ModList.get().isLoaded(BountifulFaresCompat.MOD_ID)) {
            BountifulFaresCompat.init(modBus);
            SableTrees.LOGGER.info("[SableTrees] Compat enabled: {}", BountifulFaresCompat.MOD_ID);
        }
    }
}
