/*
 * Tests the decoration bench through its screen in a 427x240 window, clicking at GUI positions the
 * way a player would. open places the bench, uses it so the screen opens and fills the hotbar.
 * After that, slot, click and search act on Minecraft.getInstance().screen, and Host.tick advances
 * time. The assertions read the bench's stock and result, the server menu's catalogue and the
 * player's inventory. open, click and player are static and shared with DecomposerTest, so player
 * holds whoever opened the last screen.
 */
package com.zaldevan.decocraft.common.tileentities;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldevan.decocraft.BootedTest;
import com.zaldevan.decocraft.client.screens.DecobenchScreen;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.ModuleItems;
import com.zaldevan.decocraft.common.containers.DecobenchScreenHandler;
import com.zaldevan.decocraft.common.groups.GroupSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import standin.Host;

class DecobenchTest extends BootedTest {
    /**
     * (427 - 203) / 2 = 112 and (240 - 169) / 2 = 35.5, which truncates to 35.
     */
    static final int L = 112, T = 35; // the 203x169 GUI centred in the 427x240 window
    static final BlockPos POS = new BlockPos(0, 64, 0);
    /**
     * Set by open and read by menu(); it is static so other test classes can use it.
     */
    static ServerPlayer player;

    // A player places the decoration, uses it (its screen opens) and holds the given hotbar.
    static BlockEntity open(String id, ItemStack... hotbar) {
        // Stone under POS gives the placement something to click.
        Host.level().setBlock(POS.below(), Blocks.STONE.defaultBlockState(), 3);
        player = Host.joinPlayer("steve", new Vec3(0.5, 64, 2.5));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModuleBlocks.DECOBLOCKS.get(id)));
        // The first use places the decoration at POS, and the second use, on its top, opens its
        // screen.
        Host.useItemOn(player, InteractionHand.MAIN_HAND, POS.below(), Direction.UP);
        Host.useItemOn(player, InteractionHand.MAIN_HAND, POS, Direction.UP);
        // The hotbar is filled after the placement, so the placement never consumes these stacks.
        for (int i = 0; i < hotbar.length; i++) {
            player.getInventory().setItem(i, hotbar[i]);
        }
        Host.tick();
        return Host.level().getBlockEntity(POS);
    }

    static void click(int x, int y, boolean shift) {
        // Screen.shiftDown is a static flag, so it is reset after each click to keep later clicks
        // unshifted; button 0 is the left button.
        Screen.shiftDown = shift;
        Minecraft.getInstance().screen.mouseClicked(x, y, 0);
        Screen.shiftDown = false;
    }

    // Clicks the bench slot at GUI position (x, y).
    static void slot(int x, int y, boolean shift) {
        // Slots are 16 px, so +8 reaches the centre of the slot drawn at (x, y).
        click(L + x + 8, T + y + 8, shift);
    }

    static void search(String text) {
        // This position is the search box; the frame rendered afterwards comes before any text is
        // typed into it.
        click(L + 190, T + 23, false);
        Host.renderFrame(0);
        text.chars().forEach(c -> Minecraft.getInstance().screen.charTyped((char) c, 0));
    }

    static DecobenchScreenHandler menu() {
        return (DecobenchScreenHandler) player.containerMenu;
    }

    static Set<Item> shown() {
        // A set, because several tests care only about which items show and not their order.
        return menu().items.stream().map(ItemStack::getItem).collect(Collectors.toSet());
    }

    static Item deco(String id) {
        return ModuleBlocks.DECOBLOCKS.get(id).asItem();
    }

    static List<Integer> stock(DecobenchTileEntity b) {
        // Red, green, blue, then bio material.
        return List.of(b.getColorRed(), b.getColorGreen(), b.getColorBlue(), b.getRawMaterial());
    }

    @Test
    void benchMakesTheClickedItemFromDyesAndBioMaterial() {
        DecobenchTileEntity bench = (DecobenchTileEntity) open("nature_bench",
                new ItemStack(Items.WHITE_DYE, 7), new ItemStack(ModuleItems.RAW_MATERIAL.get(), 2));
        search("pink");
        // Slot 11, the first catalogue slot, holds the first search result.
        slot(54, 37, false); // Pink Foxgloves: 26/6/16 and 1 material
        // Hotbar slot i sits at x 22 + 18*i; seven white dyes take 70 ticks at one dye every 10
        // ticks.
        slot(22, 147, true);
        Host.tick(70);
        slot(40, 147, true);
        Host.tick(20);
        // Each white dye gives 4 of each colour: 7 * 4 = 28, and two bio material give 2.
        assertEquals(List.of(28, 28, 28, 2), stock(bench));
        click(L + 60, T + 125, false); // craft
        // Crafting takes 40 ticks, so the result is still empty at tick 39 and appears on the
        // next.
        Host.tick(39);
        assertTrue(bench.getResult().isEmpty());
        Host.tick();
        assertEquals(deco("foxglove_group_pink"), bench.getResult().getItem(0).getItem());
        // 28 - 26 = 2, 28 - 6 = 22, 28 - 16 = 12, and 2 - 1 = 1.
        assertEquals(List.of(2, 22, 12, 1), stock(bench));
        slot(175, 116, true);
        assertEquals(deco("foxglove_group_pink"), player.getInventory().getItem(8).getItem());
    }

    @Test
    void arrowsCycleAllThenTheGroupsInKeyOrderBothWays() {
        open("nature_bench");
        // The TreeSet sorts the group keys, so this list follows the order the right arrow walks.
        List<String> keys = new ArrayList<>(new TreeSet<>(GroupSelector.SELECT.keySet()));
        Set<Item> all = ModuleBlocks.BLOCKS_PER_GROUP.values().stream().flatMap(List::stream)
                .map(Block::asItem).collect(Collectors.toSet());
        assertEquals(all, shown());
        for (String key : keys) {
            // Each right-arrow click moves to the next group, and its catalogue keeps the group's
            // own order.
            click(L + 177, T + 23, false);
            assertEquals(ModuleBlocks.BLOCKS_PER_GROUP.get(key).stream().map(Block::asItem).toList(),
                    menu().items.stream().map(ItemStack::getItem).toList(), key);
        }
        // One click past the last group wraps back to all items.
        click(L + 177, T + 23, false);
        assertEquals(all, shown());
        click(L + 50, T + 23, false);
        // From all, left once reaches the last group and left again the second to last.
        click(L + 50, T + 23, false);
        assertEquals(Set.copyOf(ModuleBlocks.BLOCKS_PER_GROUP.get(keys.get(keys.size() - 2)).stream()
                .map(Block::asItem).toList()), shown());
    }

    @Test
    void searchKeepsTheNamesHoldingTheTextInAnyCase() {
        open("nature_bench");
        search("OAK l");
        // The match ignores case and finds the text inside the names, space included.
        assertEquals(Set.of(deco("log_broken_oak"), deco("log_broken_oak_hollow")), shown());
    }

    // The tab arrows hidden under the search box: clicking its ends keeps the results
    @Test
    void clickingTheSearchBoxEndsKeepsTheResults() {
        open("nature_bench");
        search("pink");
        Set<Item> found = shown();
        click(L + 50, T + 23, false);
        assertEquals(found, shown());
        click(L + 177, T + 23, false);
        assertEquals(found, shown());
    }

    // The cursor is in screen pixels, two to a GUI pixel: the slot under it is the one drawn there
    @Test
    void theSlotUnderTheMouseIsTheOneDrawnUnderTheCursor() {
        open("nature_bench");
        DecobenchScreen screen = (DecobenchScreen) Minecraft.getInstance().screen;
        // Slot (54, 37) has its centre at GUI (116, 80), which is screen pixel (232, 160) after
        // doubling.
        Minecraft.getInstance().mouseHandler.moveTo(2 * (L + 54 + 8), 2 * (T + 37 + 8));
        assertSame(screen.getMenu().getSlot(11), screen.getSlotUnderMouse());
        // The mouse is moved back so later code does not start over a slot.
        Minecraft.getInstance().mouseHandler.moveTo(0, 0);
    }

    @Test
    void scrollingMovesTheShownRowsWithinBounds() {
        open("nature_bench");
        // The catalogue repeated to 34 items on both sides: five rows, the last one short, four shown
        DecobenchScreenHandler menu = menu();
        // Both the server menu and the client menu get the same list, so the two sides agree on
        // row counts.
        for (DecobenchScreenHandler m : List.of(menu, (DecobenchScreenHandler) menu.clientMenu)) {
            List<ItemStack> catalogue = List.copyOf(m.items);
            m.items.clear();
            for (int i = 0; i < 34; i++) {
                m.items.add(catalogue.get(i % catalogue.size()));
            }
        }
        Screen screen = Minecraft.getInstance().screen;
        // Seven items to a row: index 7 is the first item of the second row.
        Item first = menu.items.get(0).getItem(), second = menu.items.get(7).getItem();
        // A negative delta scrolls down one row.
        screen.mouseScrolled(L + 100, T + 60, 0, -1);
        assertEquals(second, menu.getSlot(11).getItem().getItem());
        screen.mouseScrolled(L + 100, T + 60, 0, -1);
        // Five rows with four shown allow an offset of 1 at most, so a second scroll changes
        // nothing.
        assertEquals(second, menu.getSlot(11).getItem().getItem());
        // Slot 38, the 28th and last catalogue slot, would show index 7 + 27 = 34, past the 34
        // items 0..33.
        assertTrue(menu.getSlot(38).getItem().isEmpty());
        // Scrolling up by 3 stops at the first row.
        screen.mouseScrolled(L + 100, T + 60, 0, 3);
        assertEquals(first, menu.getSlot(11).getItem().getItem());
    }

    @Test
    void anEmptyCatalogueSlotTakesNoCarriedItem() {
        open("nature_bench", new ItemStack(Items.BONE_MEAL));
        search("pink");
        // A plain click on the hotbar stack picks the bone meal up onto the cursor.
        slot(22, 147, false); // bone meal in hand
        // (162, 91) is column 7 of row 4, slot 11 + 27 = 38.
        slot(162, 91, false); // the last catalogue slot, empty after the search
        assertEquals(Items.BONE_MEAL, menu().getCarried().getItem());
        assertTrue(menu().getSlot(38).getItem().isEmpty());
    }

    @Test
    void dyesAndBioMaterialFeedEveryTenTicksUpToTheMaxima() {
        DecobenchTileEntity bench = (DecobenchTileEntity) open("nature_bench", new ItemStack(Items.ORANGE_DYE, 2),
                new ItemStack(Items.BLACK_DYE), new ItemStack(Items.RED_DYE, 64),
                new ItemStack(ModuleItems.RAW_MATERIAL.get(), 64), new ItemStack(ModuleItems.RAW_MATERIAL.get(), 64),
                new ItemStack(ModuleItems.RAW_MATERIAL.get()));
        slot(22, 147, true);
        Host.tick(10);
        // One orange dye gives 6 red, 3 green and 1 blue.
        assertEquals(List.of(6, 3, 1, 0), stock(bench)); // one orange dye
        Host.tick(10);
        for (int i = 1; i < 6; i++) { // each next stack in turn, the previous one back out
            // (14, 16) is the input slot; shift-clicking it sends the previous stack back to the
            // inventory.
            slot(14, 16, true);
            slot(22 + 18 * i, 147, true);
            // 650 ticks cover a full stack of 64 at one item every 10 ticks.
            Host.tick(650);
        }
        // two orange, no black, 20 red dyes; 128 bio material and one left over
        assertEquals(List.of(252, 6, 2, 128), stock(bench));
        assertEquals(1, bench.getInput().getItem(0).getCount());
        assertEquals(1, player.getInventory().getItem(8).getCount());
        // 64 - 20 = 44 red dyes came back from the input.
        assertEquals(44, player.getInventory().getItem(7).getCount());
    }

    @Test
    void craftingStopsWithoutEnoughStockOrWithAFullResult() {
        DecobenchTileEntity bench = (DecobenchTileEntity) open("nature_bench",
                new ItemStack(Items.WHITE_DYE, 14), new ItemStack(ModuleItems.RAW_MATERIAL.get(), 2));
        search("pink");
        slot(54, 37, false);
        click(L + 60, T + 125, false);
        Host.tick(2);
        // Crafting never starts with no stock.
        assertEquals(0, bench.getCraft());
        assertEquals(0, ((DecobenchScreenHandler) menu().clientMenu).crafting[0]); // the button shows it off
        slot(22, 147, true);
        // 14 white dyes give 56 of each colour.
        Host.tick(140);
        slot(40, 147, true);
        Host.tick(20);
        click(L + 60, T + 125, false);
        Host.tick(45);
        // The second craft is refused because the first result is still sitting in the result
        // slot.
        click(L + 60, T + 125, false); // again, the result not taken
        Host.tick(40);
        assertEquals(0, bench.getCraft());
        assertEquals(1, bench.getResult().getItem(0).getCount());
        // Only one craft was charged: 56 - 26 = 30, 56 - 6 = 50, 56 - 16 = 40, and 2 - 1 = 1.
        assertEquals(List.of(30, 50, 40, 1), stock(bench));
    }

    @Test
    void shiftClicksAndSlotsMoveOnlyWhatTheyMay() {
        DecobenchTileEntity bench = (DecobenchTileEntity) open("nature_bench",
                new ItemStack(Items.RED_DYE, 5), new ItemStack(Items.BONE_MEAL));
        slot(22, 147, true);
        // Shift-clicking bone meal is refused, so it stays in its hotbar slot.
        slot(40, 147, true);
        assertEquals(5, bench.getInput().getItem(0).getCount());
        assertEquals(Items.BONE_MEAL, player.getInventory().getItem(1).getItem());
        slot(14, 16, true);
        assertTrue(bench.getInput().isEmpty());
        assertEquals(5, player.getInventory().getItem(8).getCount());
        String before = player.getInventory().items.toString();
        ItemStack shown = menu().getSlot(11).getItem();
        slot(54, 37, true);
        assertEquals(before, player.getInventory().items.toString());
        // Shift-clicking a catalogue entry changes nothing, not even the shown stack object.
        assertSame(shown, menu().getSlot(11).getItem());
        slot(40, 147, false); // bone meal in hand, refused by the input and the result
        slot(14, 16, false);
        slot(175, 116, false);
        assertTrue(bench.getInput().isEmpty() && bench.getResult().isEmpty());
        assertEquals(Items.BONE_MEAL, menu().getCarried().getItem());
    }
}
