// Stand-in for Minecraft 1.21.1: Camera, placed at the viewing entity's eyes each frame.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * Sets only the eye position; unlike the game, it ignores the detached view, the reversed
 * third-person view and partialTick.
 */
public class Camera {
    private Vec3 position = Vec3.ZERO;

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        setPosition(new Vec3(entity.getX(), entity.getY() + entity.getEyeHeight(), entity.getZ()));
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    public Vec3 getPosition() {
        return position;
    }
}
