/*
 * Stand-in for Minecraft's PacketByteBuf (net.minecraft.network.PacketByteBuf): a growable byte
 * buffer with a reader and a writer index.
 */
package net.minecraft;

import java.util.Arrays;

public class class_2540 {
    private byte[] bytes;
    private int readerIndex;
    private int writerIndex;

    public class_2540() { this(new byte[0]); }

    /** A buffer holding these bytes, ready to be read. */
    public class_2540(byte[] content) {
        bytes = content.clone();
        writerIndex = content.length;
    }

    public int readableBytes() { return writerIndex - readerIndex; }

    /** readBytes(byte[]): fills the array from the buffer. */
    public class_2540 method_52979(byte[] dst) {
        if (dst.length > readableBytes()) {
            throw new IndexOutOfBoundsException("need " + dst.length + " bytes, " + readableBytes() + " readable");
        }
        System.arraycopy(bytes, readerIndex, dst, 0, dst.length);
        readerIndex += dst.length;
        return this;
    }

    /** writeBytes(byte[]) */
    public class_2540 method_52983(byte[] src) {
        if (writerIndex + src.length > bytes.length) bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + src.length));
        System.arraycopy(src, 0, bytes, writerIndex, src.length);
        writerIndex += src.length;
        return this;
    }

    /** The bytes written and not yet read. */
    public byte[] readableCopy() { return Arrays.copyOfRange(bytes, readerIndex, writerIndex); }
}
