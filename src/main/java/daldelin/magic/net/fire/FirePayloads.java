/*
 * Mirrors the votivemagic packets for the votivefire namespace: a client-to-server record and a
 * server-to-client record, each holding raw bytes and carrying its own ID and codec. Only the
 * namespace differs, so the two channels stay apart on the wire while sharing the same framing.
 * Call registerAll during setup, before any of these packets is sent.
 */
package daldelin.magic.net.fire;

import java.util.function.Function;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Сырые пакеты канала votivefire. */
public final class FirePayloads {

    public static final String NS = "votivefire";

    public interface RawHolder { byte[] data(); }

    // общий сырой кодек: payload — весь буфер без префикса длины
    private static <T extends class_8710 & RawHolder> class_9139<class_2540, T> raw(
            Function<byte[], T> ctor) {
        return class_9139.method_56438(
                (v, buf) -> buf.method_52983(v.data()),
                buf -> { byte[] d = new byte[buf.readableBytes()]; buf.method_52979(d); return ctor.apply(d); });
    }

    public record C2S(byte[] data) implements class_8710, RawHolder {
        public static final class_8710.class_9154<C2S> ID = new class_8710.class_9154<>(class_2960.method_60655(NS, "c2s"));
        public static final class_9139<class_2540, C2S> CODEC = raw(C2S::new);
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record S2C(byte[] data) implements class_8710, RawHolder {
        public static final class_8710.class_9154<S2C> ID = new class_8710.class_9154<>(class_2960.method_60655(NS, "s2c"));
        public static final class_9139<class_2540, S2C> CODEC = raw(S2C::new);
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public static void registerAll() {
        PayloadTypeRegistry.playC2S().register(C2S.ID, C2S.CODEC);
        PayloadTypeRegistry.playS2C().register(S2C.ID, S2C.CODEC);
    }
}
