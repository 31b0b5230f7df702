// Stand-in for Minecraft 1.21.1: the transformation a model is baked with.
package net.minecraft.client.resources.model;

import com.mojang.math.Transformation;

public interface ModelState {
    default Transformation getRotation() {
        return Transformation.identity();
    }
}
