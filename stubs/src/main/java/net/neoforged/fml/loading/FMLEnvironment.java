// Stand-in for NeoForge 21.1 (FML): the running physical side; the stand-in runs as the client.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
