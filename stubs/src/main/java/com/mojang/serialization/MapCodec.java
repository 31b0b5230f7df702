// Stand-in for Mojang's DataFixerUpper (Minecraft 1.21.1): a map codec; only the unit codec is used, and nothing decodes.
package com.mojang.serialization;

import java.util.function.Supplier;

public abstract class MapCodec<A> {
    public static <A> MapCodec<A> unit(Supplier<A> defaultValue) {
        return new MapCodec<>() {
        };
    }
}
