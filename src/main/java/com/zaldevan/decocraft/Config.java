package com.zaldevan.decocraft;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's COMMON configuration, registered by Decocraft.
 * It holds no options yet.
 */
public class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec SPEC = BUILDER.build();
}
