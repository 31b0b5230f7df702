/*
 * Tests the DECOBRUSH item used on placed decorations: swapping a block for its linked one while
 * keeping HORIZONTAL_FACING, carrying a storage's items across or dropping what cannot fit,
 * playing a sound and moving an animation on both levels, and the answers it gives on the client
 * and on plain blocks. gardenerWithClippers runs before each test and fills the shared level and
 * player fields. Each test sets a decoration facing east at POS and uses the item on its north
 * face through Host.useItemOn. It then checks the whole block state, the block entity, or the
 * drops and sounds the level recorded.
 */
package com.zaldevan.decocraft.common.items;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaldevan.decocraft.BootedTest;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.ModuleItems;
import com.zaldevan.decocraft.common.ModuleSounds;
import com.zaldevan.decocraft.common.tileentities.AnimatedTileEntity;
import com.zaldevan.decocraft.common.tileentities.DecoStorageTileEntity;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

// The player crouches: otherwise the decoration's own on_use runs first, as in the game.
class ToolModelSwitchTest extends BootedTest {
    /**
     * The one position every test decorates; no floor is needed because the block is set directly.
     */
    private static final BlockPos POS = new BlockPos(0, 1, 0);
    private ServerLevel level;
    private ServerPlayer player;

    @BeforeEach
    void gardenerWithClippers() {
        level = Host.level();
        player = Host.joinPlayer("Gardener", new Vec3(0.5, 1, 3.5));
        player.setItemInHand(MAIN_HAND, new ItemStack(ModuleItems.DECOBRUSH.get()));
        player.setShiftKeyDown(true);
    }

    // J8
    @Test
    void clippersSwapTheDecorationKeepingItsFacing() {
        // East is set explicitly, so comparing whole states below also checks that the facing
        // survived the swap.
        level.setBlock(POS, facingEast("foxglove_group_pink"), 3);
        // CONSUME is the server's answer when the swap happens.
        assertEquals(InteractionResult.CONSUME, Host.useItemOn(player, MAIN_HAND, POS, Direction.NORTH));
        assertEquals(facingEast("foxglove_group_white"), level.getBlockState(POS));
    }

    @Test
    void clippersKeepAStoragesItems() {
        level.setBlock(POS, facingEast("log_broken_oak"), 3);
        ((DecoStorageTileEntity) level.getBlockEntity(POS)).setItem(5, new ItemStack(Items.COAL, 9));
        Host.useItemOn(player, MAIN_HAND, POS, Direction.NORTH);
        assertEquals(facingEast("log_broken_oak_hollow"), level.getBlockState(POS));
        DecoStorageTileEntity hollow = (DecoStorageTileEntity) level.getBlockEntity(POS);
        // The hollow log's storage is 15 slots wide, and the coal stays at the same index, 5.
        assertEquals(15, hollow.getContainerSize());
        assertEquals(9, hollow.getItem(5).getCount());
    }

    @Test
    void clippersDropAStoragesItemsWhenTheLinkedBlockHoldsNone() {
        // This test block links a storage to pink foxgloves, which have no storage, so its
        // contents are dropped.
        level.setBlock(POS, facingEast("test_storage_to_plain"), 3);
        ((DecoStorageTileEntity) level.getBlockEntity(POS)).setItem(5, new ItemStack(Items.COAL, 9));
        Host.useItemOn(player, MAIN_HAND, POS, Direction.NORTH);
        assertEquals(facingEast("foxglove_group_pink"), level.getBlockState(POS));
        // ItemStack.toString gives the count and the item's path, for example "9 coal".
        assertEquals(List.of("9 coal"), level.drops.stream().map(e -> e.getItem().toString()).toList());
    }

    @Test
    void clippersDropWhatANarrowerStorageCannotHold() {
        // Index 14 lies beyond the 6 slots of the plain log the hollow one turns back into.
        level.setBlock(POS, facingEast("log_broken_oak_hollow"), 3);
        ((DecoStorageTileEntity) level.getBlockEntity(POS)).setItem(14, new ItemStack(Items.COAL, 4));
        Host.useItemOn(player, MAIN_HAND, POS, Direction.NORTH);
        assertEquals(6, ((DecoStorageTileEntity) level.getBlockEntity(POS)).getContainerSize());
        // The coal is dropped rather than moved into a free lower slot, so items are kept only by
        // their index.
        assertEquals(List.of("4 coal"), level.drops.stream().map(e -> e.getItem().toString()).toList());
    }

    // venus_flytrap: doorbell, and its animation moves idle -> snap.
    @Test
    void clippersPlayTheSoundAndMoveTheAnimation() {
        level.setBlock(POS, facingEast("venus_flytrap"), 3);
        Host.useItemOn(player, MAIN_HAND, POS, Direction.NORTH);
        // The first recorded sound is the one the swap played.
        assertEquals(ModuleSounds.DOORBELL.get(), level.sounds.get(0).sound());
        assertEquals("snap", ((AnimatedTileEntity) level.getBlockEntity(POS)).getAnimationName());
        // The client level shows the same animation, so the change reached the client.
        assertEquals("snap", ((AnimatedTileEntity) Host.clientLevel().getBlockEntity(POS)).getAnimationName());
    }

    @Test
    void clippersOnlyAnswerOnTheClientAndPassElsewhere() {
        level.setBlock(POS, facingEast("foxglove_group_pink"), 3);
        // The hit is the centre of POS on its north face, built by hand because useOn is called
        // directly here.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(POS), Direction.NORTH, POS, false);
        InteractionResult client = ModuleItems.DECOBRUSH.get().useOn(new UseOnContext(Host.clientPlayerOf(player), MAIN_HAND, hit));
        assertEquals(InteractionResult.SUCCESS, client);
        // The client answers SUCCESS yet leaves its own block unchanged; the swap is left to the
        // server.
        assertEquals(facingEast("foxglove_group_pink"), Host.clientLevel().getBlockState(POS));
        level.setBlock(BlockPos.ZERO, Blocks.STONE.defaultBlockState(), 3);
        // Plain stone has no linked decoration, so the server passes.
        assertEquals(InteractionResult.PASS, Host.useItemOn(player, MAIN_HAND, BlockPos.ZERO, Direction.UP));
    }

    private static BlockState facingEast(String id) {
        // Every state the tests compare comes from here, so each facing check is against EAST.
        return ModuleBlocks.DECOBLOCKS.get(id).defaultBlockState().setValue(HORIZONTAL_FACING, Direction.EAST);
    }
}
