/*
 * Stand-in for Fabric API's ParticleFactoryRegistry (interface, with its PendingParticleFactory): keeps one
 * factory per particle type. A sprite-aware factory is built at once with its type's FabricSpriteProvider,
 * whose sprites are the textures its particles/<path>.json lists (as a resource reload would load them).
 */
package net.fabricmc.fabric.api.client.particle.v1;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.class_1058;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_5819;
import net.minecraft.class_707;
import net.minecraft.class_7923;

public interface ParticleFactoryRegistry {

    static ParticleFactoryRegistry getInstance() {
        return Impl.INSTANCE;
    }

    /** Registers a factory for a particle type. */
    <T extends class_2394> void register(class_2396<T> type, class_707<T> factory);

    /** Registers a factory that needs the type's sprites. */
    <T extends class_2394> void register(class_2396<T> type, PendingParticleFactory<T> constructor);

    /** The factory registered for a type, or null (host side). */
    <T extends class_2394> class_707<T> factory(class_2396<T> type);

    /** The sprite provider handed to a type's sprite-aware factory, or null (host side). */
    FabricSpriteProvider sprites(class_2396<?> type);

    @FunctionalInterface
    interface PendingParticleFactory<T extends class_2394> {
        class_707<T> create(FabricSpriteProvider provider);
    }

    /** The registry behind getInstance(). */
    final class Impl implements ParticleFactoryRegistry {
        static final Impl INSTANCE = new Impl();

        private final Map<class_2396<?>, class_707<?>> factories = new IdentityHashMap<>();
        private final Map<class_2396<?>, FabricSpriteProvider> providers = new IdentityHashMap<>();

        private Impl() {
        }

        @Override
        public synchronized <T extends class_2394> void register(class_2396<T> type, class_707<T> factory) {
            factories.put(type, factory);
        }

        @Override
        public synchronized <T extends class_2394> void register(class_2396<T> type, PendingParticleFactory<T> constructor) {
            SpriteList provider = new SpriteList();
            class_2960 id = class_7923.field_41180.method_10221(type);
            if (id != null) provider.load(class_310.method_1551().method_1478(), id);
            providers.put(type, provider);
            // Made at once, with sprites already read; Fabric API defers this until the particle
            // manager loads its sprites.
            factories.put(type, constructor.create(provider));
        }

        @Override
        @SuppressWarnings("unchecked")
        public synchronized <T extends class_2394> class_707<T> factory(class_2396<T> type) {
            return (class_707<T>) factories.get(type);
        }

        @Override
        public synchronized FabricSpriteProvider sprites(class_2396<?> type) {
            return providers.get(type);
        }
    }

    /** A type's sprites, in the order its particle definition lists them. */
    final class SpriteList implements FabricSpriteProvider {
        private static final class_2960 PARTICLE_ATLAS = class_2960.method_60654("textures/atlas/particles.png");
        private final List<class_1058> sprites = new ArrayList<>();

        /** Loads the sprites the type's particle definition lists; none when it has no definition. */
        public void load(class_3300 resources, class_2960 typeId) {
            List<class_1058> list = new ArrayList<>();
            class_2960 definition = class_2960.method_60655(typeId.method_12836(), "particles/" + typeId.method_12832() + ".json");
            Optional<class_3298> res = resources.method_14486(definition);
            if (res.isPresent()) {
                try (Reader r = new InputStreamReader(res.get().method_14482(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    if (json.has("textures")) {
                        for (JsonElement t : json.getAsJsonArray("textures")) {
                            list.add(new class_1058(PARTICLE_ATLAS, class_2960.method_60654(t.getAsString())));
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    throw new IllegalStateException("Failed to load description for particle " + typeId, e);
                }
            }
            setSprites(list);
        }

        /** Replaces the sprites (host side, as a resource reload would). */
        public synchronized void setSprites(List<class_1058> list) {
            sprites.clear();
            sprites.addAll(list);
        }

        @Override
        public synchronized List<class_1058> getSprites() {
            return Collections.unmodifiableList(new ArrayList<>(sprites));
        }

        /** getSprite(age, maxAge): frame age * (n - 1) / maxAge; null while no sprites are loaded. */
        @Override
        public synchronized class_1058 method_18138(int age, int maxAge) {
            if (sprites.isEmpty()) return null;
            // Vanilla divides by maxAge unchecked, so 0 throws; here 0 gives the first sprite and
            // the index is clamped.
            int i = maxAge <= 0 ? 0 : age * (sprites.size() - 1) / maxAge;
            return sprites.get(Math.max(0, Math.min(sprites.size() - 1, i)));
        }

        /** getSprite(random): a random sprite; null while no sprites are loaded. */
        @Override
        public synchronized class_1058 method_18139(class_5819 random) {
            if (sprites.isEmpty()) return null;
            // With no sprites vanilla throws here; this stub returns null, as the age form does.
            return sprites.get(random.method_43048(sprites.size()));
        }
    }
}
