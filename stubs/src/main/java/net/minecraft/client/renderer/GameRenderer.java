// Stand-in for Minecraft 1.21.1: GameRenderer, owning the main camera; shader getters return null.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }

    public static ShaderInstance getPositionColorShader() {
        return null;
    }
}
