// Stand-in for Minecraft's StateDefinition: every combination of the block's property values, one state each.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final List<Property<?>> properties;
    private final List<S> states = new ArrayList<>();
    private final Map<List<Object>, S> byValues = new HashMap<>();

    @SuppressWarnings("unchecked")
    private StateDefinition(Block owner, List<Property<?>> properties) {
        this.properties = properties;
        List<List<Object>> combos = new ArrayList<>();
        combos.add(List.of());
        for (Property<?> p : properties) {
            List<List<Object>> next = new ArrayList<>();
            for (List<Object> combo : combos) {
                for (Object v : p.getPossibleValues()) {
                    List<Object> c = new ArrayList<>(combo);
                    c.add(v);
                    next.add(c);
                }
            }
            combos = next;
        }
        for (List<Object> combo : combos) {
            BlockState state = new BlockState(owner, (StateDefinition<Block, BlockState>) this, List.copyOf(combo));
            states.add((S) state);
            byValues.put(state.valueList(), (S) state);
        }
    }

    public S any() {
        return states.get(0);
    }

    public List<S> getPossibleStates() {
        return states;
    }

    public List<Property<?>> getProperties() {
        return properties;
    }

    S lookup(List<Object> values) {
        return byValues.get(values);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new HashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /**
         * Only a repeated name is rejected here; Minecraft also rejects badly formed names and
         * properties with fewer than two values.
         */
        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                if (properties.put(p.getName(), p) != null) throw new IllegalArgumentException("Duplicate property " + p);
            }
            return this;
        }

        @SuppressWarnings("unchecked")
        public StateDefinition<O, S> create() {
            List<Property<?>> sorted = new ArrayList<>(properties.values());
            sorted.sort(Comparator.comparing(Property::getName));
            return new StateDefinition<>((Block) owner, sorted);
        }
    }
}
