// Stand-in host's launcher: loads the mod into the stand-in (server and client) and returns; an error fails it.
package standin;

import com.mojang.logging.LogUtils;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;

public class Launcher {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static void main(String[] args) {
        Host.boot();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            long modEntries = registry.keySet().stream()
                    .filter(id -> !ResourceLocation.DEFAULT_NAMESPACE.equals(id.getNamespace()))
                    .count();
            LOGGER.info("Registry {}: {} mod entries", registry.key().location(), modEntries);
        }
        LOGGER.info("Mod loaded into the stand-in host");
    }
}
