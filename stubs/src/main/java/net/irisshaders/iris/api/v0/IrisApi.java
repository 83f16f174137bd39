/*
 * Stand-in for Iris's public API (net.irisshaders.iris.api.v0.IrisApi), loadable only when the run names
 * the "iris" stand-in mod: a shader pack is in use when -Dstandin.iris.pack names one; the host draws no
 * shadow pass.
 */
package net.irisshaders.iris.api.v0;

import net.irisshaders.iris.Iris;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private IrisApi() {}

    public static IrisApi getInstance() { return INSTANCE; }

    public boolean isShaderPackInUse() { return !Iris.getCurrentPackName().isEmpty(); }

    /**
     * Always false; Iris gives true during its shadow pass.
     */
    public boolean isRenderingShadowPass() { return false; }
}
