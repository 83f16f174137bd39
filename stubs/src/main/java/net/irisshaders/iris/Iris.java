/*
 * Stand-in for Iris's main class (net.irisshaders.iris.Iris): the shader pack's name, from
 * -Dstandin.iris.pack (empty: no pack).
 */
package net.irisshaders.iris;

public final class Iris {
    private Iris() {}

    public static String getCurrentPackName() { return System.getProperty("standin.iris.pack", ""); }
}
