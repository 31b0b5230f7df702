/*
 * Sends the client and server payloads listed here through their StreamCodecs and back over a
 * fresh Netty buffer, checking that each decoded value matches and that decoding consumed every
 * byte encoded. trip does the round trip and the unread-byte check, and same adds an equals
 * comparison. The item-stack and underlay-sync payloads are compared field by field instead.
 */
package com.zaldevan.decocraft.network;

import static org.junit.jupiter.api.Assertions.*;

import com.zaldevan.decocraft.BootedTest;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.underlay.UnderlayData;
import com.zaldevan.decocraft.network.client.*;
import com.zaldevan.decocraft.network.server.*;

import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class PayloadCodecTest extends BootedTest {
    // Writes the payload with its codec and reads it back, leaving no byte unread.
    static <T> T trip(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        codec.encode(buf, payload);
        T back = codec.decode(buf);
        // If decode reads fewer bytes than encode wrote, some stay readable and this fails, even
        // when the compared fields still match.
        assertFalse(buf.isReadable());
        return back;
    }

    static <T> void same(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T payload) {
        // Relies on the payload type's equals, so it suits only payloads whose equality compares
        // their fields.
        assertEquals(payload, trip(codec, payload));
    }

    @Test
    void everyPayloadGoesThroughItsCodecAndBackUnchanged() {
        same(CDecobenchCraft.STREAM_CODEC, new CDecobenchCraft(1));
        same(CDecobenchScroll.STREAM_CODEC, new CDecobenchScroll(0.375f));
        // The ö takes two bytes in UTF-8, so the string's byte length differs from its char count
        // and both sides must agree on it.
        same(CDecobenchSearch.STREAM_CODEC, new CDecobenchSearch("Oak lög"));
        same(CDecobenchSelectTab.STREAM_CODEC, new CDecobenchSelectTab("flowers", 0.5f));
        same(CDecomposerCraft.STREAM_CODEC, new CDecomposerCraft(1));
        // A negative X checks that the position's sign survives encoding.
        BlockPos pos = new BlockPos(-3, 70, 12);
        same(SSyncUnderlayRemove.STREAM_CODEC, new SSyncUnderlayRemove(pos));
        same(SSyncUnderlayAdd.STREAM_CODEC, new SSyncUnderlayAdd(pos, "patch", "moss_bed", Direction.EAST));

        // ItemStack does not compare fields in equals, so ItemStack.matches compares item, count
        // (3) and components instead.
        ItemStack stack = new ItemStack(ModuleBlocks.DECOBLOCKS.get("nopal_3"), 3);
        assertTrue(ItemStack.matches(stack, trip(CDecobenchClick.STREAM_CODEC, new CDecobenchClick(stack)).itemStack()));

        // The map is read back by the same BlockPos key, which works because BlockPos compares by
        // coordinates.
        UnderlayData data = trip(SSyncAllUnderlays.STREAM_CODEC,
                new SSyncAllUnderlays(Map.of(pos, new UnderlayData("patch", "clovers_1", Direction.WEST)))).underlays().get(pos);
        // UnderlayData is checked through its three getters, gathered into one list so a single
        // assertion reports all of them.
        assertEquals(List.of("patch", "clovers_1", Direction.WEST),
                List.of(data.getModelId(), data.getMaterialId(), data.getFacing()));
    }
}
