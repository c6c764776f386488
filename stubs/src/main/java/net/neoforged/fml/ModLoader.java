// Stand-in for NeoForge's mod loading: constructs the @Mod classes with their buses, registers subscribers and fires the registry events.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModLoader");
    private final List<IEventBus> modBuses = new ArrayList<>();

    /** Loads every mod the launcher found, for the given side. */
    @SuppressWarnings("unchecked")
    public ModLoader(Map<String, Object> launch, Dist dist) throws Exception {
        Set<String> ids = new HashSet<>((List<String>) launch.get("mods"));
        ids.add("minecraft");
        ids.add("neoforge");
        ModList.get().setLoaded(ids);
        LOGGER.info("Mods found: {}", ModList.get().ids());
        Map<String, IEventBus> byMod = new java.util.HashMap<>();
        for (String entry : (List<String>) launch.get("entrypoints")) {
            IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            Class<?> main = Class.forName(entry, true, getClass().getClassLoader());
            main.getConstructor(IEventBus.class).newInstance(bus);
            modBuses.add(bus);
            byMod.put(main.getAnnotation(net.neoforged.fml.common.Mod.class).value(), bus);
            LOGGER.info("Constructed mod {}", entry);
        }
        for (String subscriber : (List<String>) launch.get("subscribers")) {
            String[] parts = subscriber.split("\\|");
            if (!List.of(parts[1].split(",")).contains(dist.name())) continue;
            Class<?> c = Class.forName(parts[0], true, getClass().getClassLoader());
            EventBusSubscriber at = c.getAnnotation(EventBusSubscriber.class);
            if (at.bus() == EventBusSubscriber.Bus.MOD) byMod.get(at.modid()).register(c);
            else NeoForge.EVENT_BUS.register(c);
            LOGGER.info("Registered event subscriber {}", parts[0]);
        }
        // Only these three registries get a RegisterEvent here, where NeoForge posts one for every
        // registry.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE)) {
            postModBus(new RegisterEvent(registry));
        }
    }

    /** Posts a mod-bus event to every mod. */
    public <T extends Event> T postModBus(T event) {
        for (IEventBus bus : modBuses) bus.post(event);
        return event;
    }
}
