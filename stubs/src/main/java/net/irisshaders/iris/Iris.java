/*
 * Stand-in for Iris's main class (net.irisshaders.iris.Iris): the shader pack's name, from
 * -Dstandin.iris.pack (empty: no pack) until a reload applies the configuration.
 */
package net.irisshaders.iris;

import net.irisshaders.iris.config.IrisConfig;

public final class Iris {
    private static final IrisConfig CONFIG = new IrisConfig(System.getProperty("standin.iris.pack", ""));
    private static String pack = CONFIG.packInUse();

    private Iris() {}

    public static String getCurrentPackName() { return pack; }

    public static IrisConfig getIrisConfig() { return CONFIG; }

    /** reload: the configured pack (none while shaders are off) goes into use */
    public static void reload() {
        pack = CONFIG.packInUse();
    }
}
