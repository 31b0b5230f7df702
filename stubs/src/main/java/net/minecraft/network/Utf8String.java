// Stand-in for Minecraft 1.21.1: length-prefixed UTF-8 strings on a netty ByteBuf.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

/**
 * Every failure here throws IllegalStateException, whereas the game's reader throws netty's
 * DecoderException and its writer throws EncoderException.
 */
public class Utf8String {
    public static String read(ByteBuf buf, int maxLength) {
        int byteLength = VarInt.read(buf);
        if (byteLength > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + byteLength + " > " + maxLength * 3 + ")");
        }
        if (byteLength < 0) {
            throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        }
        if (byteLength > buf.readableBytes()) {
            throw new IllegalStateException("Not enough bytes in buffer, expected " + byteLength + ", but got " + buf.readableBytes());
        }
        String value = buf.toString(buf.readerIndex(), byteLength, StandardCharsets.UTF_8);
        buf.skipBytes(byteLength);
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    public static void write(ByteBuf buf, CharSequence value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalStateException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        VarInt.write(buf, bytes.length);
        buf.writeBytes(bytes);
    }
}
