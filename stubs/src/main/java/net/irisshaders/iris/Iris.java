/*
 * Stand-in for Iris's main class (net.irisshaders.iris.Iris): the shader pack's name, from
 * -Dstandin.iris.pack (empty: no pack); its config (pack name, shaders switch) takes effect on reload.
 */
package net.irisshaders.iris;

import net.irisshaders.iris.config.IrisConfig;

public final class Iris {
    private Iris() {}

    private static final IrisConfig CONFIG = new IrisConfig(System.getProperty("standin.iris.pack", ""), true);
    /** the pack in use: the config's name while shaders are enabled, else empty */
    private static String current = CONFIG.getShaderPackName();

    public static String getCurrentPackName() { return current; }

    public static IrisConfig getIrisConfig() { return CONFIG; }

    /** reload: the pack the config names is in use from now on */
    public static void reload() {
        current = CONFIG.areShadersEnabled() && CONFIG.getShaderPackName() != null ? CONFIG.getShaderPackName() : "";
    }
}
