/*
 * Maps each fire verb index to a key code read from a JSON file in the config directory. key calls
 * refresh first; refresh checks the file at most every 2 seconds and reparses it only when its
 * modification time changes, filling the shared keys array by position in IDS.
 */
package daldelin.magic.client.fire;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Привязки клавиш к глаголам огня: читаются из votiveoblik_spell_binds.json в папке конфига
 * (id глагола -> код клавиши). Файл проверяется не чаще раза в 2 с и перечитывается только
 * при смене времени изменения.
 */
@Environment(EnvType.CLIENT)
public final class FireBinds {
    private FireBinds() { }

    private static final Type MAP_TYPE = new TypeToken<LinkedHashMap<String, Integer>>() { }.getType();
    private static final Gson GSON = new Gson();

    /** Глаголы огня; индекс = verb, уходящий в {@code FireNet.input}. */
    public static final String[] IDS = {
            "fire.spark", "fire.volley", "fire.place", "fire.detonate",
            "fire.wall", "fire.stream", "fire.catch"};

    /**
     * Parallel to IDS; -1 means unbound, so every verb reads as unbound until a file is parsed.
     */
    private static final int[] keys = new int[IDS.length];
    static { Arrays.fill(keys, -1); }
    private static long lastCheck = 0L;
    private static long lastMtime = -1L;

    /** GLFW-клавиша для глагола, либо -1, если не привязан. */
    public static int key(int verb) {
        refresh();
        // An out-of-range verb returns -1 instead of throwing.
        return verb >= 0 && verb < keys.length ? keys[verb] : -1;
    }

    private static void refresh() {
        long now = System.currentTimeMillis();
        // Throttle: with checks at 1000 ms and 2500 ms, the second returns early because 1500 <
        // 2000.
        if (now - lastCheck < 2000L) return;
        lastCheck = now;
        Path path = FabricLoader.getInstance().getConfigDir().resolve("votiveoblik_spell_binds.json");
        try {
            // A deleted file unbinds every verb and resets lastMtime, so a recreated file is read
            // again.
            if (!Files.exists(path)) { Arrays.fill(keys, -1); lastMtime = -1L; return; }
            long mtime = Files.getLastModifiedTime(path).toMillis();
            if (mtime == lastMtime) return;
            // The time is stored before parsing, so a malformed file is skipped, since the catch
            // ignores the error, until it is modified again.
            lastMtime = mtime;
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                Map<String, Integer> map = GSON.fromJson(reader, MAP_TYPE);
                for (int i = 0; i < IDS.length; i++) {
                    // A null map, as Gson returns for an empty file, leaves every verb at -1.
                    Integer key = map == null ? null : map.get(IDS[i]);
                    keys[i] = key == null ? -1 : key;
                }
            }
        } catch (Exception ignored) { }
    }
}
