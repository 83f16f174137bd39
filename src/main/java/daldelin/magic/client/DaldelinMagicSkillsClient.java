/*
 * Wires up all client features when the mod loads. It first starts the form channel and the
 * feature modules, then adds particle factories and the wings editor, and finally hooks into the
 * game's events. On disconnect it clears wing poses and flight. Each frame, morph depth is
 * captured after translucent rendering so the morph post effect can draw at the end of the frame.
 * A resource reload reloads crawl, wing and light-wing poses. Every tick runs the per-feature
 * updates in one fixed order, and when a player unloads, each per-player cache is cleared by that
 * player's UUID.
 */
package daldelin.magic.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

import daldelin.magic.DaldelinMagicSkills;
import daldelin.magic.DaldelinParticles;
import daldelin.magic.client.dark.DarkClient;
import daldelin.magic.client.delirium.DeliriumClient;
import daldelin.magic.client.fire.FireClient;
import daldelin.magic.client.morph.CrawlPose;
import daldelin.magic.client.morph.MorphShaders;
import daldelin.magic.client.morph.MorphSmoke;
import daldelin.magic.client.morph.MorphState;
import daldelin.magic.client.morph.post.MorphPostRenderer;
import daldelin.magic.client.net.FormNetwork;
import daldelin.magic.client.particle.TentacleLeafParticle;
import daldelin.magic.client.particle.TentacleMistParticle;
import daldelin.magic.client.particle.WingSparkParticle;
import daldelin.magic.client.pursuit.PursuitClient;
import daldelin.magic.client.render.WolfAnimatable;
import daldelin.magic.client.render.WolfRenderer;
import daldelin.magic.client.tentacles.TentaclesAnimatable;
import daldelin.magic.client.tentacles.TentaclesClimb;
import daldelin.magic.client.tentacles.TentaclesFx;
import daldelin.magic.client.wings.WingsAnimatable;
import daldelin.magic.client.wings.WingsEditor;
import daldelin.magic.client.wings.WingsEditorHud;
import daldelin.magic.client.wings.WingsFeature;
import daldelin.magic.client.wings.WingsFlight;
import daldelin.magic.client.wings.WingsFreecamSelfTest;
import daldelin.magic.client.wings.WingsPose;
import daldelin.magic.client.wings.WingsState;
import daldelin.magic.client.wings.devil.DevilAnimatable;
import daldelin.magic.client.wings.devil.DevilFx;
import daldelin.magic.client.wings.light.DarkWingsRenderer;
import daldelin.magic.client.wings.light.Deferred;
import daldelin.magic.client.wings.light.LightSelfTest;
import daldelin.magic.client.wings.light.LightWings;
import daldelin.magic.client.wings.light.LightWingsRenderer;

/**
 * Клиентская инициализация
 * Client bootstrap
 */
@Environment(EnvType.CLIENT)
public final class DaldelinMagicSkillsClient implements ClientModInitializer {

    /**
     * The loader calls this once on the client, before any of the events below fire.
     */
    @Override
    public void onInitializeClient() {
        // ─── Form read channel ───
        FormNetwork.init();
        OblivionAuraClient.init();
        PursuitClient.init();
        DarkClient.init();
        FireClient.init();
        DeliriumClient.init();
        MorphShaders.register();
        WingsFeature.register();
        Deferred.register();
        LightSelfTest.register();
        WingsFreecamSelfTest.register();
        // ─── фабрики частиц
        ParticleFactoryRegistry.getInstance().register(DaldelinParticles.WING_SPARK, WingSparkParticle.Factory::new);
        // LIGHT_SPARK uses the same particle class as WING_SPARK but through its LightFactory, so
        // the two types differ only in their factory.
        ParticleFactoryRegistry.getInstance().register(DaldelinParticles.LIGHT_SPARK, WingSparkParticle.LightFactory::new);
        // TENT_LEAF and TENT_MIST each get their own particle class.
        ParticleFactoryRegistry.getInstance().register(DaldelinParticles.TENT_LEAF, TentacleLeafParticle.Factory::new);
        ParticleFactoryRegistry.getInstance().register(DaldelinParticles.TENT_MIST, TentacleMistParticle.Factory::new);
        WingsEditor.register();
        WingsEditorHud.register();
        // при отключении сбрасываем позы и полёт крыльев
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Clearing poses and flight here keeps one connection's wing state from carrying into
            // the next.
            WingsPose.clear();
            WingsFlight.reset();
        });
        // ─── захват глубины для пост-эффекта морфа
        WorldRenderEvents.AFTER_TRANSLUCENT.register(ctx -> MorphPostRenderer.captureDepth());
        // END fires after AFTER_TRANSLUCENT within a frame, so render() works with the depth
        // captured earlier in that same frame.
        WorldRenderEvents.END.register(ctx -> MorphPostRenderer.render());
        // перезагрузка ресурсов: поза ползания, позы крыльев, световые крылья
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            // The listener's single identifier comes from id("crawl_pose"), even though it reloads
            // three things.
            @Override public class_2960 getFabricId() { return DaldelinMagicSkills.id("crawl_pose"); }
            // CrawlPose.load takes no manager, while wing poses and light wings read from the
            // reloaded manager.
            @Override public void method_14491(class_3300 manager) {
                CrawlPose.load();
                WingsPose.load(manager);
                LightWings.load(manager);
            }
        });
        // Runs at the end of every client tick in the order written: morph and wing state update
        // before the wing pose, devil effects, flight and editor steps that follow them in the
        // same tick.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            WolfAnimatable.tick();
            MorphSmoke.tick(mc.field_1687);
            TentaclesFx.tick(mc.field_1687);
            TentaclesClimb.tick(mc.field_1687);
            MorphState.tick();
            WingsState.tick();
            WingsPose.tick(mc);
            DevilFx.tick(mc);
            WingsFlight.tick(mc);
            WingsEditor.tick(mc);
        });
        // выгрузка игрока — очистка его кэшей
        ClientEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
            // Only player entities are handled here; any other unloaded entity passes through
            // unchanged.
            if (entity instanceof class_1657 player) {
                // The wolf renderer is the one cache evicted with a second key besides the UUID.
                WolfRenderer.evict(player.method_5667(), player.method_5628());
                // Every cache from here on is cleared by the player's UUID alone, so a new
                // per-player cache needs its own line here or it keeps entries for players who
                // have left.
                MorphState.forget(player.method_5667());
                WingsAnimatable.evict(player.method_5667());
                TentaclesAnimatable.evict(player.method_5667());
                WingsPose.forget(player.method_5667());
                LightWings.evict(player.method_5667());
                DevilAnimatable.evict(player.method_5667());
                DevilFx.forget(player.method_5667());
                LightWingsRenderer.forget(player.method_5667());
                DarkWingsRenderer.forget(player.method_5667());
            }
        });
    }
}
