/*
 * Sets up the parts shared by both sides when the mod loads. It registers the form payload for
 * both network directions, then the particle types, then the dark and fire payloads, and logs once
 * all of these are done. id() builds every identifier in the mod's namespace, for both this class
 * and the particle registry.
 */
package daldelin.magic;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import daldelin.magic.net.FormPayload;
import daldelin.magic.net.dark.DarkPayloads;
import daldelin.magic.net.fire.FirePayloads;

/**
 * Общая инициализация: канал формы, частицы и пакеты стихий
 * Common bootstrap: form channel, particles and element payloads
 */
public final class DaldelinMagicSkills implements ModInitializer {
    /**
     * Used as the namespace for every identifier from id() and as the logger's name, so changing
     * it renames all registered ids.
     */
    public static final String MOD_ID = "votivemagicskills";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Pairs the MOD_ID namespace with the given path, so callers pass only a path such as
     * "wing_spark".
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // канал формы регистрируется в обе стороны
        PayloadTypeRegistry.playS2C().register(FormPayload.ID, FormPayload.CODEC);
        // Both directions use the same ID and CODEC, so one payload type is encoded the same way
        // whichever side sends it.
        PayloadTypeRegistry.playC2S().register(FormPayload.ID, FormPayload.CODEC);
        DaldelinParticles.register();
        DarkPayloads.registerAll();
        FirePayloads.registerAll();
        // Reached only if none of the registrations above threw.
        LOGGER.info("[DaldelinMagicSkills] канал {} зарегистрирован", FormPayload.CHANNEL);
    }
}
