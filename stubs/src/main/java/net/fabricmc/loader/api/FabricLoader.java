/*
 * Stand-in for Fabric Loader's FabricLoader (interface): mod presence from the stand-in launcher, the
 * config directory under its game directory.
 */
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {

    static FabricLoader getInstance() {
        return Impl.INSTANCE;
    }

    boolean isModLoaded(String id);

    Path getConfigDir();

    boolean isDevelopmentEnvironment();

    final class Impl implements FabricLoader {
        static final Impl INSTANCE = new Impl();

        private Impl() {
        }

        @Override
        public boolean isModLoaded(String id) {
            return standin.loader.Launch.isModLoaded(id);
        }

        @Override
        public Path getConfigDir() {
            Path dir = standin.loader.Launch.gameDir().resolve("config");
            try {
                java.nio.file.Files.createDirectories(dir);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException("Creating config directory", e);
            }
            return dir;
        }

        @Override
        public boolean isDevelopmentEnvironment() {
            // Fixed at false in this stub, whereas Fabric Loader answers true when run in a
            // development environment.
            return false;
        }
    }
}
