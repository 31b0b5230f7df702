// Stand-in for NeoForge 21.1: asked each tick while an entity sleeps; false wakes it up.
package net.neoforged.neoforge.event.entity.player;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player.BedSleepingProblem;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

public class CanContinueSleepingEvent extends LivingEvent {
    @Nullable
    protected final BedSleepingProblem problem;
    protected boolean mayContinueSleeping;

    public CanContinueSleepingEvent(LivingEntity entity, @Nullable BedSleepingProblem problem) {
        super(entity);
        this.problem = problem;
        this.mayContinueSleeping = problem == null;
    }

    public Optional<BlockPos> getSleepingLocation() {
        return getEntity().getSleepingPos();
    }

    @Nullable
    public BedSleepingProblem getProblem() {
        return problem;
    }

    public boolean mayContinueSleeping() {
        return mayContinueSleeping;
    }

    public void setContinueSleeping(boolean sleeping) {
        this.mayContinueSleeping = sleeping;
    }
}
