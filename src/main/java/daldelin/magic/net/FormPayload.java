/*
 * Carries an opaque byte array on the form channel: the codec writes the array as is and reads
 * back every byte left in the buffer, and the payload reports the ID built from that channel.
 */
package daldelin.magic.net;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import daldelin.magic.DaldelinMagicSkills;

public record FormPayload(byte[] data) implements class_8710 {
    public static final class_2960 CHANNEL = DaldelinMagicSkills.id("form");

    public static final class_8710.class_9154<FormPayload> ID = new class_8710.class_9154<>(FormPayload.CHANNEL);
    // сырые байты: весь буфер без префикса длины
    public static final class_9139<class_9129, FormPayload> CODEC =
            new class_9139<>() {
                @Override
                public FormPayload decode(class_9129 buf) {
                    // The array is sized by readableBytes, so the payload takes the rest of the
                    // buffer: an empty buffer yields an empty array, and nothing may follow the
                    // data.
                    byte[] d = new byte[buf.readableBytes()];
                    buf.method_52979(d);
                    return new FormPayload(d);
                }

                @Override
                public void encode(class_9129 buf, FormPayload value) {
                    buf.method_52983(value.data);
                }
            };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
