// Stand-in for Minecraft's RegistryAccess: the registries of a running server, by key.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    /** The built-in registries are part of every registry access. */
    public RegistryAccess() {
        // Only these three registries and added ones exist here; the game's access holds many
        // more, and other keys throw.
        add(BuiltInRegistries.BLOCK);
        add(BuiltInRegistries.ITEM);
        add(BuiltInRegistries.BLOCK_ENTITY_TYPE);
    }

    public <T> void add(Registry<T> registry) {
        registries.put(registry.key(), registry);
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<T>) registry;
    }

    @Override
    public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<T> registry = registryOrThrow(key);
        return k -> registry.getOptional(k.location()).map(value -> new Holder<>(k, value));
    }
}
