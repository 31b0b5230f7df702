// Stand-in for Minecraft 1.21.1: ShaderInstance; no shaders exist in the stand-in.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
