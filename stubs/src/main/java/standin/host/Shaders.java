/*
 * Part of the stand-in client: the core shaders mods register through Fabric's
 * CoreShaderRegistrationCallback, loaded at each resource reload as vanilla's GameRenderer does. Each
 * program is built on the GL context and handed to the mod's callback; one that does not build is
 * reported as `shader ID failed: REASON` and its callback is not called.
 */
package standin.host;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.minecraft.class_5944;

final class Shaders {
    private static final List<class_5944> LOADED = new ArrayList<>();

    private Shaders() {}

    /** Drops the programs of the last load, then loads every registered one. */
    static void reload() {
        LOADED.forEach(class_5944::delete);
        LOADED.clear();
        try {
            CoreShaderRegistrationCallback.EVENT.invoker().registerShaders((id, format, callback) -> {
                class_5944 program;
                try {
                    program = class_5944.load(id, format);
                } catch (IOException e) {
                    // A program that fails is printed and skipped, while vanilla's GameRenderer
                    // fails the whole shader reload instead.
                    System.out.println("shader " + id + " failed: " + String.valueOf(e.getMessage()).replaceAll("\\s+", " "));
                    return;
                }
                LOADED.add(program);
                callback.accept(program);
            });
        } catch (IOException e) {
            System.out.println("shader registration failed: " + e);
        }
    }
}
