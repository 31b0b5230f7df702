// Stand-in for Minecraft 1.21.1: the model bakery (only named by ModelEvent.ModifyBakingResult).
package net.minecraft.client.resources.model;

public class ModelBakery {
}
