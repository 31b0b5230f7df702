/*
 * Tests the sprouting table, which breaks decorations and other ingredients into bio material
 * while burning bone meal as fuel. It reuses DecobenchTest's open, click and player, with its own
 * GUI origin for this smaller screen. Hotbar stacks are shift-clicked into the table, crafting is
 * started with the button, and Host.tick advances time. The checks read the fuel level and the
 * fuel, input and result slots.
 */
package com.zaldevan.decocraft.common.tileentities;

import static com.zaldevan.decocraft.common.tileentities.DecobenchTest.click;
import static com.zaldevan.decocraft.common.tileentities.DecobenchTest.open;
import static com.zaldevan.decocraft.common.tileentities.DecobenchTest.player;
import static org.junit.jupiter.api.Assertions.*;

import com.zaldevan.decocraft.BootedTest;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.ModuleItems;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import standin.Host;

class DecomposerTest extends BootedTest {
    /**
     * (427 - 107) / 2 = 160 and (240 - 139) / 2 = 50.5, which truncates to 50.
     */
    static final int L = 160, T = 50; // the 107x139 GUI centred in the 427x240 window

    // Clicks the table slot at GUI position (x, y).
    static void slot(int x, int y, boolean shift) {
        click(L + x + 8, T + y + 8, shift);
    }

    static void shiftHotbar(int i) {
        // Hotbar slot i is at GUI x -26 + 18*i, so the hotbar starts left of this narrower GUI's
        // edge.
        slot(-26 + 18 * i, 117, true);
    }

    static void craft() {
        click(L + 75, T + 90, false);
    }

    /**
     * With a count of 0 the item is not checked, since an empty result has no item to match.
     */
    static void assertBio(int count, DecomposerTileEntity table) {
        ItemStack result = table.getResult().getItem(0);
        assertEquals(count, result.getCount());
        assertTrue(count == 0 || result.is(ModuleItems.RAW_MATERIAL.get()));
    }

    @Test
    void sproutingTableBreaksADecorationIntoItsMaterialCost() {
        DecomposerTileEntity table = (DecomposerTileEntity) open("sprouting_table", new ItemStack(Items.BONE_MEAL),
                new ItemStack(ModuleBlocks.DECOBLOCKS.get("nopal_3"), 2));
        shiftHotbar(0);
        Host.tick(11);
        // One bone meal gives 1600 fuel.
        assertEquals(1600, table.getCurrentFuel());
        shiftHotbar(1);
        craft();
        Host.tick(39);
        assertBio(0, table);
        Host.tick();
        // After 40 ticks one nopal_3 yields 4, the material cost shown for it in
        // DecoBlockItemTest.
        assertBio(4, table);
        // Only one of the two decorations was broken.
        assertEquals(1, table.getInput().getItem(0).getCount());
    }

    @Test
    void slotsTakeOnlyWhatFitsAndBoneMealFuelsUpToTheMaximum() {
        DecomposerTileEntity table = (DecomposerTileEntity) open("sprouting_table", new ItemStack(Items.STONE),
                new ItemStack(Items.BONE_MEAL, 11), new ItemStack(Items.KELP, 4));
        shiftHotbar(0);
        shiftHotbar(1);
        // Hotbar slot 2 holds the kelp; the plain click picks it up.
        slot(-26 + 36, 117, false); // kelp in hand, refused by the fuel and the result
        slot(10, 84, false);
        slot(63, 38, false);
        // The third click, on the input, is the one that takes it.
        slot(28, 38, false);
        assertEquals(Items.STONE, player.getInventory().getItem(0).getItem());
        assertEquals(11, table.getFuel().getItem(0).getCount());
        assertEquals(4, table.getInput().getItem(0).getCount());
        assertBio(0, table);
        Host.tick(200);
        // Ten bone meal reach 10 * 1600 = 16000, which leaves one of the 11 unburnt, so 16000 is
        // the cap.
        assertEquals(16000, table.getCurrentFuel());
        assertEquals(1, table.getFuel().getItem(0).getCount());
        // No craft was started, so the kelp stays.
        assertEquals(4, table.getInput().getItem(0).getCount());
    }

    @Test
    void ingredientsYieldOneBioMaterialForTheirCountOnlyWithFuel() {
        DecomposerTileEntity table = (DecomposerTileEntity) open("sprouting_table",
                new ItemStack(Items.WHEAT_SEEDS, 8), new ItemStack(Items.OAK_SAPLING, 2), new ItemStack(Items.BONE_MEAL));
        shiftHotbar(0);
        craft();
        // With no fuel, 60 ticks make nothing and keep the seeds.
        Host.tick(60);
        assertBio(0, table);
        assertEquals(8, table.getInput().getItem(0).getCount());
        shiftHotbar(2);
        Host.tick(40);
        // All 8 seeds together yield a single bio material once fuel arrives.
        assertBio(1, table);
        assertTrue(table.getInput().isEmpty());
        shiftHotbar(1); // #minecraft:saplings, two of them
        // The craft started earlier goes on for the new input without another click.
        Host.tick(40);
        assertBio(2, table);
        assertTrue(table.getInput().isEmpty());
    }
}
