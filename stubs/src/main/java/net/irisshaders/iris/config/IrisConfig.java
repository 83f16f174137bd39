/*
 * Stand-in for Iris's configuration (net.irisshaders.iris.config.IrisConfig): the shader pack's name and whether
 * shaders are on, as set; Iris.reload() applies them.
 */
package net.irisshaders.iris.config;

public final class IrisConfig {
    private String shaderPackName;
    private boolean shadersEnabled;

    public IrisConfig(String shaderPackName) {
        this.shaderPackName = shaderPackName;
        this.shadersEnabled = !shaderPackName.isEmpty();
    }

    public void setShaderPackName(String name) { this.shaderPackName = name; }

    public void setShadersEnabled(boolean enabled) { this.shadersEnabled = enabled; }

    /** The stand-in keeps no file. */
    public void save() {}

    /** The pack in use: its name while shaders are on, else empty. */
    public String packInUse() { return shadersEnabled && shaderPackName != null ? shaderPackName : ""; }
}
