/*
 * Declares two raw packet types under the votivemagic namespace, one for each direction, and
 * registers their codecs for play-phase traffic. Both records share one codec factory that copies
 * bytes straight in and out. The content format is left entirely to the code that builds and reads
 * the arrays. registerAll has to run before either type is sent or received.
 */
package daldelin.magic.net.dark;

import java.util.function.Function;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class DarkPayloads {

    public static final String NS = "votivemagic";

    // общий сырой кодек: payload — весь буфер без префикса длины
    public interface RawHolder { byte[] data(); }

    /**
     * The intersection bound lets one factory serve any payload record that can hand back its
     * array, and ctor rebuilds the record from the bytes read.
     */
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
