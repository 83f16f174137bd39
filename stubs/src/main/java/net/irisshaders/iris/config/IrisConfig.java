/*
 * Stand-in for Iris's configuration (net.irisshaders.iris.config.IrisConfig): the shader pack's name
 * and the shaders switch, as the user (or a self-test) sets them; Iris.reload applies them.
 */
package net.irisshaders.iris.config;

public final class IrisConfig {
    private String shaderPackName;
    private boolean shadersEnabled;

    public IrisConfig(String shaderPackName, boolean shadersEnabled) {
        this.shaderPackName = shaderPackName;
        this.shadersEnabled = shadersEnabled;
    }

    public String getShaderPackName() { return shaderPackName; }

    public void setShaderPackName(String name) { this.shaderPackName = name; }

    public boolean areShadersEnabled() { return shadersEnabled; }

    public void setShadersEnabled(boolean enabled) { this.shadersEnabled = enabled; }

    /** save: the host keeps no config file */
    public void save() {}
}
