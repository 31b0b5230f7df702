// Stand-in for Minecraft 1.21.1: the baker handed to models while baking (the mod only passes it on).
package net.minecraft.client.resources.model;

public interface ModelBaker {
}
