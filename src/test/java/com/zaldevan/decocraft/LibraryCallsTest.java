/*
 * Exercises library-level pieces after boot. Shared storages must persist through a save and
 * reload of world data. Entry metadata and models must survive NBT round trips.
 * CommonEvents.initialize must refill the sound map, and BBModelLoader.main must run without
 * writing to stderr.
 */
package com.zaldevan.decocraft;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.zaldevan.decocraft.common.CommonEvents;
import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.ModuleSounds;
import com.zaldevan.decocraft.common.blocks.DecocraftBlock;
import com.zaldevan.decocraft.common.storage.SharedStorageManager;
import com.zaldevan.decocraft.models.bbmodel.BBModel;
import com.zaldevan.decocraft.models.bbmodel.BBModelLoader;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts;
import com.zaldevan.decocraft.utils.nbt.NBTMeta;
import com.zaldevan.decocraft.utils.nbt.NBTModel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Host;

class LibraryCallsTest extends BootedTest {
    @Test
    void sharedStoragesComeBackByIdAfterSaveAndLoad() {
        SharedStorageManager manager = SharedStorageManager.getInstance(Host.level());
        // A 3 by 2 storage has 6 slots, indices 0 to 5. The next call passes other dimensions for
        // the same id and must return the same object, so size is fixed at creation.
        SharedStorageManager.StorageData data = manager.getOrCreateStorage("chest_a", 3, 2);
        assertSame(data, manager.getOrCreateStorage("chest_a", 9, 9));
        // Slot 5 is the last slot, which checks that the full length survives the round trip.
        data.inventory[5] = new ItemStack(Items.COAL, 7);
        manager.updateStorage("chest_a", data);
        // A second, untouched storage makes the expected count 2 after reload.
        manager.getOrCreateStorage("chest_b", 1, 1);

        Host.level().getDataStorage().save();
        // After saving and dropping the loaded data, getInstance must return a new manager, which
        // assertNotSame checks. The values read below therefore come from what was saved.
        Host.level().getDataStorage().dropLoaded();
        SharedStorageManager loaded = SharedStorageManager.getInstance(Host.level());
        assertNotSame(manager, loaded);
        assertEquals(2, loaded.getStorageCount());
        SharedStorageManager.StorageData back = loaded.getStorage("chest_a");
        assertEquals(6, back.inventory.length);
        assertEquals(7, back.inventory[5].getCount());
        assertTrue(back.inventory[5].is(Items.COAL));
    }

    @Test
    void nbtReadsBackWhatItWrote() {
        Gson gson = new Gson();
        // Gson accepts the single-quoted, unquoted-key JSON. Every field is set so that the JSON
        // comparison covers each one.
        JsonContainer.Entry meta = gson.fromJson("{name:'n',model:'m',material:'mat',decoref:'d',shape:'s',type:'seat',"
                + "scale:2,hidden:true,tabs:'t',transparency:true,passable:true,culling:false,default_animation:'a'}",
                JsonContainer.Entry.class);
        // Comparing the Gson output of both objects checks them field by field without relying on
        // an equals method.
        assertEquals(gson.toJson(meta), gson.toJson(NBTMeta.fromNBT(NBTMeta.toNBT(meta))));

        // NBTModel writes the model's animations with NBTAnimation
        BBModel model = new BBModel();
        model.name = "flytrap";
        BBModelParts.Animation snap = gson.fromJson("{uuid:'u',name:'snap',loop:'once',override:true,length:0.5,"
                + "snapping:20,selected:true,saved:true,path:'p',anim_time_update:'t',blend_weight:'b',start_delay:'s',"
                + "loop_delay:'l'}", BBModelParts.Animation.class);
        model.animationPerName = Map.of("snap", snap);
        BBModel back = NBTModel.fromNBT(NBTModel.toNBT(model));
        assertEquals("flytrap", back.name);
        assertEquals(Set.of("snap"), back.animationPerName.keySet());
        assertEquals(gson.toJson(snap), gson.toJson(back.animationPerName.get("snap")));

        // a shipped entry, with the strings it leaves out, and its model, which has no animations
        DecocraftBlock moss = (DecocraftBlock) ModuleBlocks.DECOBLOCKS.get("moss_bed");
        // For the shipped entry the tags are compared, so fields it leaves unset must come back
        // unset after a round trip.
        assertEquals(NBTMeta.toNBT(moss.meta), NBTMeta.toNBT(NBTMeta.fromNBT(NBTMeta.toNBT(moss.meta))));
        // A model without animations must come back with an empty map, not null.
        assertEquals(Map.of(), NBTModel.fromNBT(NBTModel.toNBT(moss.model)).animationPerName);
    }

    @Test
    void commonEventsInitialisesTheModules() {
        // Clearing the map first shows that initialize is what fills it again.
        ModuleSounds.SOUNDS.clear();
        CommonEvents.initialize();
        assertSame(ModuleSounds.DOORBELL.get(), ModuleSounds.SOUNDS.get("doorbell"));
    }

    @Test
    void bbModelLoaderMainLoadsItsModelFile() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // stderr is redirected into a buffer and restored in finally even if main throws. An empty
        // buffer means main printed no errors.
        System.setErr(new PrintStream(out));
        try {
            BBModelLoader.main(new String[0]);
        } finally {
            System.setErr(err);
        }
        assertEquals("", out.toString());
    }
}
