// Stand-in for Minecraft 1.21.1: Particle, with the host's default tick (gravity, friction, age) and a plain
// collision: moving down onto a box of a block's collision shape lands the particle on top of it (onGround).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Runs the game's default particle tick of gravity, friction and ageing, but keeps no bounding
 * box, so bbWidth and bbHeight take no part in collision.
 */
public abstract class Particle {
    protected final ClientLevel level;
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected float bbWidth = 0.6F;
    protected float bbHeight = 1.8F;
    protected final RandomSource random = RandomSource.create();
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float friction = 0.98F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setSize(0.2F, 0.2F);
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public void setColor(float red, float green, float blue) {
        rCol = red;
        gCol = green;
        bCol = blue;
    }

    protected void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7F;
            zd *= 0.7F;
        }
    }

    public abstract ParticleRenderType getRenderType();

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    protected void setSize(float width, float height) {
        bbWidth = width;
        bbHeight = height;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void move(double dx, double dy, double dz) {
        double wantedY = dy;
        // Only downward moves collide, tested as a point at the new position. Sideways and upward
        // moves pass through blocks, unlike the game, which sweeps the particle's box on every
        // axis and zeroes xd or zd when they are blocked.
        if (hasPhysics && dy < 0) {
            BlockPos target = BlockPos.containing(x + dx, y + dy, z + dz);
            // as the host's collision: a box of the block's collision shape under the particle stops it on its top
            for (AABB box : level.getBlockState(target).getCollisionShape(level, target).toAabbs()) {
                AABB b = box.move(target);
                if (b.minX <= x + dx && x + dx <= b.maxX && b.minZ <= z + dz && z + dz <= b.maxZ
                        && b.maxY <= y && y + dy < b.maxY) {
                    dy = b.maxY - y;
                }
            }
        }
        setPos(x + dx, y + dy, z + dz);
        onGround = wantedY != dy && wantedY < 0.0;
        if (onGround) {
            yd = 0.0;
        }
    }

    protected int getLightColor(float partialTick) {
        return LevelRenderer.getLightColor(level, BlockPos.containing(x, y, z));
    }

    public Vec3 getPos() {
        return new Vec3(x, y, z);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", Pos (" + x + "," + y + "," + z + "), RGBA (" + rCol + "," + gCol
                + "," + bCol + "," + alpha + "), Age " + age;
    }
}
