/*
 * Tests decorations with storage inventories. place puts the block at POS and leaves the player
 * holding a chosen item; fill puts i + 1 coal into slot i. Using the block opens a menu of the
 * storage slots followed by the 36 player slots, and shift-clicks move stacks between the two
 * parts. The tests also check saving and loading the contents, swaps between storage blocks of
 * different sizes, links to blocks without storage, and drops on breaking. The bracketed pairs in
 * comments are the storage's columns and rows, so [3, 2] holds 6 slots.
 */
package com.zaldevan.decocraft.common.blocks;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldevan.decocraft.BootedTest;
import com.zaldevan.decocraft.client.screens.DecoStorageScreen;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.ModuleItems;
import com.zaldevan.decocraft.common.containers.DecoStorageScreenHandler;
import com.zaldevan.decocraft.common.tileentities.DecoStorageTileEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

class DecoStorageBlockTest extends BootedTest {
    static final BlockPos POS = new BlockPos(0, 1, 0);
    /**
     * Set by place; each test calls place before using the other helpers.
     */
    ServerPlayer sp;

    // On a stone block, a player places the decoration at POS, then holds the given item.
    void place(String id, ItemStack held) {
        Host.level().setBlock(POS.below(), Blocks.STONE.defaultBlockState(), 3);
        sp = Host.joinPlayer("p", new Vec3(2.5, 1, 0.5));
        sp.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModuleBlocks.DECOBLOCKS.get(id)));
        Host.useItemOn(sp, InteractionHand.MAIN_HAND, POS.below(), Direction.UP);
        sp.setItemInHand(InteractionHand.MAIN_HAND, held);
    }

    void use() {
        Host.useItemOn(sp, InteractionHand.MAIN_HAND, POS, Direction.UP);
    }

    DecoStorageTileEntity storage() {
        return (DecoStorageTileEntity) Host.level().getBlockEntity(POS);
    }

    void fill(int slots) {
        for (int i = 0; i < slots; i++) {
            // Slot i gets i + 1 coal, so fill(n) stores 1 + 2 + ... + n coal. For example, fill(6)
            // holds 21, and slot 14 after fill(15) holds 15.
            storage().setItem(i, new ItemStack(Items.COAL, i + 1));
        }
    }

    // Shift-clicks where the screen draws the item.
    void shiftClick(String drawn) {
        // A frame must be rendered first, since the item positions are read from the draws it
        // records.
        Host.renderFrame(0);
        GuiGraphics.Draw d = Minecraft.getInstance().gui.draws.stream()
                .filter(x -> x.kind().equals("renderItem") && x.what().equals(drawn)).findFirst().orElseThrow();
        Screen.shiftDown = true;
        try {
            // An item is drawn 16 pixels square, so +8 on both axes clicks its centre.
            Minecraft.getInstance().screen.mouseClicked(d.x() + 8, d.y() + 8, 0);
        } finally {
            // The shift flag is static and shared, so it is cleared even when the click throws;
            // otherwise later clicks and tests would see it still set.
            Screen.shiftDown = false;
        }
    }

    @Test
    void usingOpensTheStorageAndShiftClicksMoveItemsBothWays() {
        place("log_broken_oak", new ItemStack(Items.COAL, 5)); // storage [3, 2]
        use();
        DecoStorageScreenHandler menu = assertInstanceOf(DecoStorageScreenHandler.class, sp.containerMenu);
        DecoStorageScreen screen = assertInstanceOf(DecoStorageScreen.class, Minecraft.getInstance().screen);
        // 6 storage slots plus 36 player inventory slots give 42, both on the server menu and on
        // the screen's menu.
        assertEquals(6 + 36, menu.slots.size());
        assertEquals(6 + 36, screen.getMenu().slots.size());

        shiftClick("5 minecraft:coal");
        assertEquals(5, storage().getItem(0).getCount());
        // The first click moves the held stack from the player's part into storage slot 0,
        // emptying the main hand.
        assertTrue(sp.getMainHandItem().isEmpty());
        // the screen is as tall as the rows: its frame (top corner to inventory bottom) is centred
        Host.renderFrame(0);
        var blits = Minecraft.getInstance().gui.draws.stream().filter(x -> x.kind().equals("blit")).toList();
        int top = blits.get(0).y();
        // The blit taken from texture row v 126 is treated as the inventory part, and its bottom
        // is 96 pixels below it.
        int bottom = blits.stream().filter(x -> x.v() == 126).findFirst().orElseThrow().y() + 96;
        // The gap below the frame must equal the gap above it, within one pixel for rounding.
        assertEquals(Minecraft.getInstance().getWindow().getGuiScaledHeight() - bottom, top, 1);

        shiftClick("5 minecraft:coal");
        assertTrue(storage().getItem(0).isEmpty());
        // Slots 6 to 41 are the player's part of the menu, so the second click moved all 5 coal
        // back out of storage.
        assertEquals(5, menu.slots.subList(6, 42).stream().mapToInt(s -> s.getItem().getCount()).sum());
    }

    @Test
    void itemsComeBackAfterSaveAndLoad() {
        // [5, 3] gives 15 slots.
        place("log_broken_oak_hollow", ItemStack.EMPTY); // storage [5, 3]
        fill(15);
        CompoundTag tag = storage().saveWithoutMetadata(Host.level().registryAccess());
        DecoStorageTileEntity loaded = new DecoStorageTileEntity(POS, storage().getBlockState());
        loaded.loadWithComponents(tag, Host.level().registryAccess());
        // The loaded entity keeps all 15 slots, and the last slot keeps its 15 coal.
        assertEquals(15, loaded.getContainerSize());
        assertEquals(15, loaded.getItem(14).getCount());
    }

    @Test
    void swapsKeepTheItemsAsManyAsFitAndAHiddenStorageDoesNotOpen() {
        place("log_broken_oak", new ItemStack(ModuleItems.DECOBRUSH.get()));
        // Items in the hand are held by the player, not by the block, so the swaps below cannot
        // lose them.
        sp.setShiftKeyDown(true); // crouching, the held clippers act instead of the block
        use(); // to log_broken_oak_hollow [5, 3]
        fill(15);
        use(); // back to log_broken_oak [3, 2]
        assertEquals(ModuleBlocks.DECOBLOCKS.get("log_broken_oak"), Host.level().getBlockState(POS).getBlock());
        assertEquals(6, storage().getContainerSize());
        // After swapping back to 6 slots, slot 5 still has the 6 coal that fill(15) put there.
        assertEquals(6, storage().getItem(5).getCount());

        sp.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        use(); // shift_on_use links to the hidden log_broken_oak_mossy
        sp.setShiftKeyDown(false);
        assertEquals(ModuleBlocks.DECOBLOCKS.get("log_broken_oak_mossy"), Host.level().getBlockState(POS).getBlock());
        // The swap to the mossy form keeps the stored items as they were.
        assertEquals(6, storage().getItem(5).getCount());
        use();
        // No menu opened, so containerMenu is still the player's own inventory menu.
        assertSame(sp.inventoryMenu, sp.containerMenu);
    }

    @Test
    void aLinkToABlockWithoutStorageDropsTheItems() {
        place("test_storage_to_plain", ItemStack.EMPTY); // hidden, so it has no item: set it there
        // place cannot put down a hidden block from an item, so the block is set directly at POS.
        Host.level().setBlock(POS, ModuleBlocks.DECOBLOCKS.get("test_storage_to_plain").defaultBlockState(), 3);
        fill(2);
        sp.setShiftKeyDown(true);
        use(); // shift_on_use links to foxglove_group_pink
        assertEquals(ModuleBlocks.DECOBLOCKS.get("foxglove_group_pink"), Host.level().getBlockState(POS).getBlock());
        // fill(2) put 1 coal in slot 0 and 2 in slot 1. Those stacks are dropped in slot order
        // when the link replaces the block.
        assertEquals(List.of("1 coal", "2 coal"), Host.level().drops.stream().map(e -> e.getItem().toString()).toList());
    }

    @Test
    void breakingDropsTheItems() {
        place("log_broken_oak", ItemStack.EMPTY);
        fill(6);
        Host.breakBlock(sp, POS);
        // Only coal is counted, so the block's own drop is left out: 1 + 2 + ... + 6 = 21.
        assertEquals(21, Host.level().drops.stream().mapToInt(e -> e.getItem().is(Items.COAL) ? e.getItem().getCount() : 0).sum());
    }
}
