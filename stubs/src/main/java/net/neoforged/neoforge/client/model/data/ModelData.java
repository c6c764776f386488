// Stand-in for NeoForge's ModelData: per-position values a model asks the level for before it renders.
package net.neoforged.neoforge.client.model.data;

import java.util.HashMap;
import java.util.Map;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Map.of());
    private final Map<ModelProperty<?>, Object> values;

    private ModelData(Map<ModelProperty<?>, Object> values) {
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(ModelProperty<T> property) {
        return (T) values.get(property);
    }

    public <T> ModelData with(ModelProperty<T> property, T value) {
        Map<ModelProperty<?>, Object> next = new HashMap<>(values);
        next.put(property, value);
        return new ModelData(next);
    }
}
