package com.zaldevan.decocraft.common;

import com.zaldevan.decocraft.common.blocks.DecoBedBlock;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.CanContinueSleepingEvent;

/**
 * Lets a player asleep in a DecoBed keep sleeping, whatever the game's own bed check says.
 * Registered on the game event bus in Decocraft's common setup.
 */
public class DecoBedSleepHandler {

    @SubscribeEvent
    public static void onCanContinueSleeping(CanContinueSleepingEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        // When day comes the player wakes up, as in any bed
        if (event.getProblem() == Player.BedSleepingProblem.NOT_POSSIBLE_NOW) {
            return;
        }

        event.getSleepingLocation().ifPresent(pos -> {
            if (player.level().getBlockState(pos).getBlock() instanceof DecoBedBlock) {
                event.setContinueSleeping(true);
            }
        });
    }
}
