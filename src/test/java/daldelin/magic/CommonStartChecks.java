/*
 * Assertions run after the mod's common initializer and check what it registered. They cover the
 * form payload in both directions, a c2s and an s2c channel under each of two namespaces, eight
 * particle types, refusal of duplicate ids, and byte-exact round trips through two payload codecs.
 * CommonStartTest loads this class through the context class loader and calls run reflectively, so
 * the types here resolve to the copies the mod registered into.
 */
package daldelin.magic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import daldelin.magic.net.FormPayload;
import daldelin.magic.net.dark.DarkPayloads;

/** Runs in the stand-in loader's class loader, after the mod's onInitialize. */
public final class CommonStartChecks {
    public static void run() {
        class_2960 form = class_2960.method_60655("votivemagicskills", "form");
        assertNotNull(PayloadTypeRegistry.playS2C().get(form));
        assertNotNull(PayloadTypeRegistry.playC2S().get(form));
        // Each channel must be registered only in its own direction: c2s client-to-server and s2c
        // server-to-client. A channel registered the other way round fails the null checks.
        for (String ns : List.of("votivemagic", "votivefire")) {
            assertNotNull(PayloadTypeRegistry.playC2S().get(class_2960.method_60655(ns, "c2s")));
            assertNull(PayloadTypeRegistry.playS2C().get(class_2960.method_60655(ns, "c2s")));
            assertNotNull(PayloadTypeRegistry.playS2C().get(class_2960.method_60655(ns, "s2c")));
            assertNull(PayloadTypeRegistry.playC2S().get(class_2960.method_60655(ns, "s2c")));
        }
        for (String p : List.of("wing_spark", "light_spark", "dark_smoke", "dark_glow", "dark_burst", "dark_shard", "tent_leaf", "tent_mist")) {
            // The particle name is the assertion message, so a failure names the missing type.
            assertNotNull(class_7923.field_41180.method_10223(class_2960.method_60655("votivemagicskills", p)), p);
        }
        // a second registration of a taken id is refused, in the registry and per direction
        assertThrows(IllegalStateException.class, () -> class_2378.method_10230(class_7923.field_41180,
                DaldelinMagicSkills.id("wing_spark"), DaldelinParticles.LIGHT_SPARK));
        // FormPayload.ID is already registered client-to-server by the initializer, which is why
        // this second call must throw.
        assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.playC2S().register(FormPayload.ID, FormPayload.CODEC));

        byte[] body = "{\"u\":\"x\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        class_9139<? super class_9129, FormPayload> formCodec = PayloadTypeRegistry.playS2C().get(form);
        class_9129 buf = new class_9129();
        formCodec.encode(buf, new FormPayload(body));
        // The encoded buffer holds exactly the body bytes, so the form codec writes the data
        // without a length prefix. The following decode reads the rest of that same buffer back.
        assertArrayEquals(body, buf.readableCopy(), "no length prefix");
        assertArrayEquals(body, formCodec.decode(buf).data());

        // The check compares bytes only, so the S2C codec must carry them through unchanged both
        // ways.
        byte[] raw = {1, 0, 0, 0, 58, -1};
        class_9139<? super class_9129, DarkPayloads.S2C> darkCodec = PayloadTypeRegistry.playS2C().get(DarkPayloads.S2C.ID.id());
        class_9129 dbuf = new class_9129();
        darkCodec.encode(dbuf, new DarkPayloads.S2C(raw));
        assertArrayEquals(raw, dbuf.readableCopy());
        // Decoding from a fresh buffer wrapped around raw, not the one just written, shows the
        // codec reads bytes it never encoded itself.
        assertArrayEquals(raw, darkCodec.decode(new class_9129(raw)).data());
    }
}
