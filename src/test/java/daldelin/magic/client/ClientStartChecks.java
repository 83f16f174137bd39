/*
 * Assertions run after both the common and client entrypoints. They check for client receivers on
 * the three server-to-client channels, a client factory for each of the eight particle types, the
 * wings feature on the player renderer, the crawl_pose reload listener on client resources,
 * listeners on tick, world-render and HUD events, and an empty key-binding list. editorKey is a
 * separate check for the wings editor binding, reached like run through call.
 */
package daldelin.magic.client;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_1007;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3264;
import net.minecraft.class_746;
import net.minecraft.class_898;
import net.minecraft.class_922;
import net.minecraft.class_7923;

import daldelin.magic.client.wings.WingsFeature;

/** Runs in the stand-in loader's class loader, after both entrypoints. */
public final class ClientStartChecks {
    /**
     * Loads this class again through the context class loader and invokes the named public static
     * method there. The check therefore sees the mod's own copies of the registries, not the ones
     * this test class was linked against.
     */
    static void call(String check) throws Exception {
        Class.forName(ClientStartChecks.class.getName(), true, Thread.currentThread().getContextClassLoader())
                .getMethod(check).invoke(null);
    }

    public static void run() throws Exception {
        for (String ch : List.of("votivemagicskills:form", "votivemagic:s2c", "votivefire:s2c")) {
            assertTrue(ClientPlayNetworking.receiverChannels().contains(class_2960.method_60654(ch)), ch);
        }
        for (String p : List.of("wing_spark", "light_spark", "dark_smoke", "dark_glow", "dark_burst", "dark_shard", "tent_leaf", "tent_mist")) {
            var type = class_7923.field_41180.method_10223(class_2960.method_60655("votivemagicskills", p));
            assertNotNull(ParticleFactoryRegistry.getInstance().factory(type), p);
        }
        // Builds a fresh render dispatcher and asks it for the renderer of a client player made
        // with a null world and a random UUID.
        class_1007 renderer = (class_1007) new class_898().method_3953(new class_746(null, java.util.UUID.randomUUID()));
        // The feature list is private, so it is read by reflection under its intermediary field
        // name. The check passes if any entry is a WingsFeature.
        Field features = class_922.class.getDeclaredField("field_4738");
        features.setAccessible(true);
        assertTrue(((List<?>) features.get(renderer)).stream().anyMatch(f -> f instanceof WingsFeature));
        assertTrue(ResourceManagerHelper.get(class_3264.field_14188).listeners().stream()
                .anyMatch(l -> l.getFabricId().equals(class_2960.method_60655("votivemagicskills", "crawl_pose"))));
        assertFalse(ClientTickEvents.END_CLIENT_TICK.listeners().isEmpty());
        assertFalse(WorldRenderEvents.AFTER_TRANSLUCENT.listeners().isEmpty());
        assertFalse(HudRenderCallback.EVENT.listeners().isEmpty());
        // run expects no key binding at all, while editorKey expects exactly the wings editor
        // binding, so the two cannot both pass against the same registered state.
        assertTrue(KeyBindingHelper.registered().isEmpty());
    }

    public static void editorKey() {
        List<class_304> keys = KeyBindingHelper.registered();
        // Compares the translation keys as a whole list, so an extra binding or a different order
        // fails too.
        assertEquals(List.of("key.votivemagicskills.wings_editor"), keys.stream().map(class_304::method_1431).toList());
    }
}
