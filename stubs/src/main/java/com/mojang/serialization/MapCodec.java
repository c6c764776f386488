// Stand-in for Mojang's serialization MapCodec: here it only rebuilds a value from its factory.
package com.mojang.serialization;

import java.util.function.Function;

public class MapCodec<A> {
    private final Function<?, A> factory;

    public MapCodec(Function<?, A> factory) {
        this.factory = factory;
    }

    public Function<?, A> factory() {
        return factory;
    }
}
