/*
 * Queries the Iris shader mod through reflection, so this code runs whether or not Iris is
 * installed. isLoaded probes once for the API class and caches the answer. shadersActive and
 * renderingShadowPass lazily resolve the API methods and call them on the API instance. packName
 * looks up its own static method on a separate Iris class. Each query falls back to a fixed value
 * on failure.
 */
package daldelin.magic.client.morph;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import daldelin.magic.DaldelinMagicSkills;

@Environment(EnvType.CLIENT)
public final class IrisCompat {
    private IrisCompat() {}

    /**
     * null means "not yet probed"; after the first call it holds the cached probe result.
     */
    private static Boolean loaded = null;
    private static Method getInstance;
    private static Method isShaderPackInUse;
    private static Method isRenderingShadowPass;
    private static Method currentPackName;

    public static boolean isLoaded() {
        if (loaded == null) {
            try {
                Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                loaded = true;
            } catch (ClassNotFoundException e) {
                loaded = false;
            }
        }
        return loaded;
    }

    public static boolean shadersActive() {
        if (!isLoaded()) return false;
        try {
            resolve();
            // resolve leaves getInstance null when its lookup failed.
            if (getInstance == null) return false;
            return (boolean) isShaderPackInUse.invoke(getInstance.invoke(null));
        } catch (Throwable t) {
            // A failure while invoking is reported as shaders active, unlike the other queries,
            // which report false or an empty name.
            return true;
        }
    }

    public static boolean renderingShadowPass() {
        if (!isLoaded()) return false;
        try {
            resolve();
            // Also checks the shadow-pass method, since resolve may have set getInstance before
            // that lookup failed.
            if (getInstance == null || isRenderingShadowPass == null) return false;
            return (boolean) isRenderingShadowPass.invoke(getInstance.invoke(null));
        } catch (Throwable t) {
            return false;
        }
    }

    public static String packName() {
        if (!isLoaded()) return "";
        try {
            // Cached after the first successful lookup; a failed lookup is attempted again on the
            // next call.
            if (currentPackName == null) {
                currentPackName = Class.forName("net.irisshaders.iris.Iris").getMethod("getCurrentPackName");
            }
            Object name = currentPackName.invoke(null);
            // A null pack name becomes an empty string.
            return name == null ? "" : name.toString();
        } catch (Throwable t) {
            return "";
        }
    }

    private static void resolve() {
        // Once getInstance is set, the lookup is skipped. Until then every query retries it and
        // logs a warning again on each failure.
        if (getInstance != null) return;
        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            getInstance = api.getMethod("getInstance");
            isShaderPackInUse = api.getMethod("isShaderPackInUse");
            isRenderingShadowPass = api.getMethod("isRenderingShadowPass");
        } catch (Throwable t) {
            DaldelinMagicSkills.LOGGER.warn("[DaldelinMagicSkills] Iris API не разобран: {}", t.getMessage());
        }
    }
}
