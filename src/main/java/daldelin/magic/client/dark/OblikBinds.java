/*
 * Maps the five dark verbs to key codes read from votiveoblik_spell_binds.json in the config
 * directory, but only when the votiveoblik mod is loaded. Each key() call runs refresh, which
 * checks the file at most every 2000 ms and reparses it only when its modification time changes. A
 * missing file sets every verb to -1.
 */
package daldelin.magic.client.dark;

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
 * Привязки глагол тьмы → клавиша, читаемые из конфига компаньона votiveoblik
 * ({@code config/votiveoblik_spell_binds.json}). Своих KeyBinding нет.
 */
@Environment(EnvType.CLIENT)
public final class OblikBinds {
    private OblikBinds() {}

    /** Ключи в файле; индекс — номер глагола (см. DarkClient.KEY_*). */
    public static final String[] IDS = {
            "dark.dymka", "dark.shadow", "dark.maw", "dark.cocoon", "dark.hand"
    };

    /**
     * Static and shared; index i matches IDS[i] and DarkClient's KEY_* constants.
     */
    private static final int[] keys = {-1, -1, -1, -1, -1};
    private static long lastCheck = 0, lastMtime = -1;
    private static final boolean OBLIK = FabricLoader.getInstance().isModLoaded("votiveoblik");

    public static boolean present() {
        return OBLIK;
    }

    /** GLFW-клавиша глагола либо -1, пока не привязан/нет мода. */
    public static int key(int verb) {
        refresh();
        // An out-of-range verb gives -1 instead of throwing.
        return verb >= 0 && verb < keys.length ? keys[verb] : -1;
    }

    /** Файл перечитываем раз в пару секунд и только при смене mtime. */
    private static void refresh() {
        if (!OBLIK) {
            return;
        }
        long now = System.currentTimeMillis();
        // Throttles file access, since DarkClient calls key() for every verb on every tick.
        if (now - lastCheck < 2000) {
            return;
        }
        lastCheck = now;
        Path path = FabricLoader.getInstance().getConfigDir().resolve("votiveoblik_spell_binds.json");
        try {
            if (!Files.exists(path)) {
                Arrays.fill(keys, -1);
                lastMtime = -1;
                return;
            }
            long mtime = Files.getLastModifiedTime(path).toMillis();
            if (mtime == lastMtime) {
                return;
            }
            // mtime is recorded before parsing, so a malformed file is not retried until it
            // changes again; a parse failure throws before the loop, so the keys keep their
            // previous values.
            lastMtime = mtime;
            try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                // An empty file yields a null map, which unbinds every verb; ids missing from the
                // map become -1.
                Map<String, Integer> map = GSON.fromJson(r, MAP_TYPE);
                for (int i = 0; i < IDS.length; i++) {
                    Integer k = map == null ? null : map.get(IDS[i]);
                    keys[i] = k == null ? -1 : k; // нет привязки — -1
                }
            }
        } catch (Exception ignored) {
            // ошибка чтения — привязки остаются прежними
        }
    }

    private static final Type MAP_TYPE = new TypeToken<LinkedHashMap<String, Integer>>() {
    }.getType();
    private static final Gson GSON = new Gson();
}
