// Stand-in for Minecraft 1.21.1: an explosion (recorded by the level; the stand-in breaks nothing).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final double x;
    private final double y;
    private final double z;
    private final float radius;

    /**
     * Only the centre and radius are kept; the level, source, fire and block interaction are
     * dropped.
     */
    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire,
            Explosion.BlockInteraction blockInteraction) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY,
        TRIGGER_BLOCK
    }
}
