/*
 * Stand-in for Fabric Loader's start: finds every fabric.mod.json on the classpath, boots Mixin
 * with the mods' mixin configs, loads the mods through ModClassLoader and calls their `main`
 * entrypoints, then their `client` ones.
 */
package standin.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launch {
    /** The loader of every mod and stand-in class; set before Mixin starts. */
    static ModClassLoader LOADER;

    /** Ids of the mods in this run: the game and loader, and each fabric.mod.json found. */
    private static final Set<String> MODS = new LinkedHashSet<>(List.of("minecraft", "java", "fabricloader", "fabric-api", "geckolib"));
    private static final List<String> MAIN = new ArrayList<>();
    private static final List<String> CLIENT = new ArrayList<>();
    private static final List<String> MIXIN_CONFIGS = new ArrayList<>();

    private Launch() {}

    /**
     * Whether a mod is in this run: the game, the loader, Fabric API, GeckoLib, each fabric.mod.json
     * found, and the optional stand-in mods a run names with {@code -Dstandin.mods=id,id}
     * (votiveoblik, xaerominimap, xaeroworldmap, iris, freecam, emotecraft, airships).
     */
    public static boolean isModLoaded(String id) { return MODS.contains(id); }

    /** The run's game directory ({@code -Dstandin.gameDir}, default {@code run}). */
    public static Path gameDir() { return Path.of(System.getProperty("standin.gameDir", "run")).toAbsolutePath(); }

    /** Starts the mod; with a script path ("-" for standard input), the stand-in client then runs it. */
    public static void main(String[] args) throws Exception {
        start();
        if (args.length > 0) {
            Class.forName("standin.host.Host", true, LOADER).getMethod("main", String.class).invoke(null, args[0]);
        }
    }

    /** Boots Mixin, then calls every main entrypoint, then every client one. */
    public static void start() throws Exception {
        ClassLoader app = Launch.class.getClassLoader();
        readMods(app);
        for (String id : System.getProperty("standin.mods", "").split(",")) if (!id.isBlank()) MODS.add(id.strip());
        // the EmoteCraft stand-in's hook into the client player joins with that mod
        if (isModLoaded("emotecraft")) MIXIN_CONFIGS.add("io/github/kosmx/emotes/standin.mixins.json");
        LOADER = new ModClassLoader(app);
        Thread.currentThread().setContextClassLoader(LOADER);

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        MixinExtrasBootstrap.init();
        for (String cfg : MIXIN_CONFIGS) Mixins.addConfiguration(cfg);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        for (String entry : MAIN) invoke(entry, "onInitialize");
        for (String entry : CLIENT) invoke(entry, "onInitializeClient");
    }

    private static void invoke(String className, String method) throws Exception {
        // A missing entrypoint class is skipped with a note, whereas Fabric Loader fails the
        // launch.
        if (LOADER.getResource(className.replace('.', '/') + ".class") == null) {
            System.out.println("[standin] entrypoint " + className + " is not built; skipped");
            return;
        }
        Class<?> cls = Class.forName(className, true, LOADER);
        Object instance = cls.getDeclaredConstructor().newInstance();
        cls.getMethod(method).invoke(instance);
    }

    private static void readMods(ClassLoader app) throws IOException {
        Enumeration<URL> found = app.getResources("fabric.mod.json");
        while (found.hasMoreElements()) {
            JsonObject mod;
            try (InputStream in = found.nextElement().openStream()) {
                mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            MODS.add(mod.get("id").getAsString());
            JsonObject entry = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
            strings(entry.get("main"), MAIN);
            strings(entry.get("client"), CLIENT);
            strings(mod.get("mixins"), MIXIN_CONFIGS);
        }
    }

    private static void strings(JsonElement e, List<String> out) {
        if (e == null) return;
        JsonArray a = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        if (!e.isJsonArray()) a.add(e);
        // Object entries are read by their "value" key, with any "adapter" ignored, and the string
        // is taken as a class name; Fabric also accepts Class::member entrypoints and reads mixin
        // objects by "config".
        for (JsonElement v : a) out.add(v.isJsonObject() ? v.getAsJsonObject().get("value").getAsString() : v.getAsString());
    }
}
