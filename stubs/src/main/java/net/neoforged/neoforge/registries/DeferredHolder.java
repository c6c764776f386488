// Stand-in for NeoForge's DeferredHolder: a registry entry that exists once its registry event has fired.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final ResourceLocation id;
    private T value;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    void bind(T value) {
        this.value = value;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public T get() {
        // Unlike NeoForge, which looks the id up in its registry when first accessed, a value
        // exists here only after bind is called.
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + registryKey.location() + " / " + id);
        return value;
    }
}
