/*
 * Lets a player knock out an underlay by left-clicking: the start of a left-click checks the
 * clicked block, then its neighbour across the clicked face, and removes the first underlay found.
 * Removal runs on whichever side handles the event; only the server plays the break sound, drops
 * the material item for non-creative players and sends the removal to each player in the level. A
 * successful removal cancels the click event.
 */
package com.zaldevan.decocraft.common;

import com.zaldevan.decocraft.common.underlay.UnderlayData;
import com.zaldevan.decocraft.common.underlay.UnderlayManager;
import com.zaldevan.decocraft.network.DecocraftPacketHandler;
import com.zaldevan.decocraft.network.server.SSyncUnderlayRemove;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class UnderlayEvents {
    public static void register() {
        // Registering the class rather than an instance makes the bus pick up the static
        // @SubscribeEvent methods.
        NeoForge.EVENT_BUS.register(UnderlayEvents.class);
    }

    // Cancels the attack where an underlay was removed. Only the attack (START), as Fabric's AttackBlockCallback.
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) {
            return;
        }
        InteractionResult result = handleUnderlayBreak(event.getEntity(), event.getLevel(), event.getHand(), event.getPos(), event.getFace());
        // Only SUCCESS cancels; PASS leaves the click to act on the block normally.
        if (result == InteractionResult.SUCCESS) {
            event.setCanceled(true);
        }
    }

    // Removes an underlay at the attacked block or the adjacent one on the attacked face.
    private static InteractionResult handleUnderlayBreak(Player player, Level world, InteractionHand hand, BlockPos pos, Direction direction) {
        UnderlayManager manager = UnderlayManager.get(world);

        // The clicked block is checked first, so when both positions hold underlays one click
        // removes only the clicked one.
        BlockPos[] positionsToCheck = {pos, pos.relative(direction)};

        for (BlockPos checkPos : positionsToCheck) {
            if (manager.hasUnderlay(checkPos)) {
                // Data is read before removal so the material id is still available for the drop.
                UnderlayData data = manager.getUnderlay(checkPos);
                manager.removeUnderlay(checkPos);

                if (!world.isClientSide) {
                    world.playSound(null, checkPos, SoundEvents.GRASS_BREAK, SoundSource.BLOCKS, 1.0f, 1.0f);
                    // A null or creative player gets no drop, and so does a null or empty material
                    // id or one missing from DECOBLOCKS.
                    if (player != null && !player.isCreative()) {
                        String materialId = data.getMaterialId();
                        if (materialId != null && !materialId.isEmpty()) {
                            Block block = ModuleBlocks.DECOBLOCKS.get(materialId);
                            if (block != null) {
                                ItemStack dropStack = new ItemStack(block.asItem());
                                // The 0.5 offsets centre the item in the block: an underlay at (3,
                                // 64, -2) drops at (3.5, 64.5, -1.5).
                                ItemEntity itemEntity = new ItemEntity(world, checkPos.getX() + 0.5, checkPos.getY() + 0.5, checkPos.getZ() + 0.5, dropStack);
                                world.addFreshEntity(itemEntity);
                            }
                        }
                    }

                    if (world instanceof ServerLevel serverWorld) {
                        SSyncUnderlayRemove packet = SSyncUnderlayRemove.createPacket(checkPos);

                        // Every player in this level is sent the removal, including the one who
                        // broke it; players in other levels are not.
                        for (ServerPlayer serverPlayer : serverWorld.players()) {
                            DecocraftPacketHandler.sendToPlayer(packet, serverPlayer);
                        }
                    }
                }

                return InteractionResult.SUCCESS;
            }
        }

        return InteractionResult.PASS;
    }
}
