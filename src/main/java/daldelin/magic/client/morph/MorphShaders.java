/*
 * Owns the three core shader programs and the effect amounts fed to them. register hooks Fabric's
 * core shader registration and stores each program, all using the entity vertex format, whenever
 * it loads. Callers set amounts with setHuman, setWolf and setWing. The push methods, called from
 * the MorphRenderLayers suppliers, then copy the mode, amount and two fixed colours into the
 * program's uniforms just before drawing. A uniform the program does not declare is skipped.
 */
package daldelin.magic.client.morph;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.minecraft.class_284;
import net.minecraft.class_290;
import net.minecraft.class_5944;

import daldelin.magic.DaldelinMagicSkills;

@Environment(EnvType.CLIENT)
public final class MorphShaders {
    private MorphShaders() {}

    /**
     * Mist colour as RGB in 0..1; MorphSmoke also uses it to tint its dust.
     */
    private static final float MIST_R = 0.478f;
    private static final float MIST_G = 0.569f;
    private static final float MIST_B = 0.482f;
    /**
     * Edge colour as RGB in 0..1, pushed as EdgeColor.
     */
    private static final float EDGE_R = 0.729f;
    private static final float EDGE_G = 0.827f;
    private static final float EDGE_B = 0.706f;

    private static class_5944 dissolveProgram;
    private static class_5944 revealProgram;
    /**
     * volatile makes a write on one thread visible to the thread that pushes uniforms.
     */
    private static volatile float humanAmount = 0f;
    private static volatile float wolfAmount = 0f;
    private static class_5944 wingProgram;

    public static void register() {
        CoreShaderRegistrationCallback.EVENT.register(ctx -> {
            // Each callback overwrites the stored program, so a shader reload replaces it.
            ctx.register(DaldelinMagicSkills.id("rendertype_wolf_dissolve"), class_290.field_1580, loaded -> dissolveProgram = loaded);
            ctx.register(DaldelinMagicSkills.id("rendertype_wolf_reveal"), class_290.field_1580, loaded -> revealProgram = loaded);
            ctx.register(DaldelinMagicSkills.id("rendertype_wing_reveal"), class_290.field_1580, loaded -> wingProgram = loaded);
        });
    }

    /**
     * Covers only the human and wolf programs; wing readiness is checked on its own by wingsReady.
     */
    public static boolean ready() {
        return dissolveProgram != null && revealProgram != null;
    }

    public static boolean wingsReady() {
        return wingProgram != null;
    }

    public static float mistR() { return MIST_R; }
    public static float mistG() { return MIST_G; }
    public static float mistB() { return MIST_B; }
    public static float edgeR() { return EDGE_R; }
    public static float edgeG() { return EDGE_G; }
    public static float edgeB() { return EDGE_B; }

    /**
     * Package-private accessors used by the render layer suppliers.
     */
    static class_5944 dissolveProgram() { return dissolveProgram; }
    static class_5944 revealProgram() { return revealProgram; }

    public static void setHuman(float amount) { humanAmount = amount; }
    public static void setWolf(float amount) { wolfAmount = amount; }

    /**
     * Mode 0 selects dissolve. The field is read once into a local, so one call works on a single
     * program.
     */
    static void pushHuman() {
        class_5944 p = dissolveProgram;
        if (p == null) return;
        set(p, "MorphMode", 0f);
        set(p, "MorphAmount", humanAmount);
        pushColors(p);
    }

    public static void setWing(float amount) { wingAmount = amount; }

    /**
     * volatile like the other amounts; read by pushWing.
     */
    private static volatile float wingAmount = 0f;

    static class_5944 wingProgram() { return wingProgram; }

    /**
     * Same as pushWolf (mode 1) but uses the wing program and amount.
     */
    static void pushWing() {
        class_5944 p = wingProgram;
        if (p == null) return;
        set(p, "MorphMode", 1f);
        set(p, "MorphAmount", wingAmount);
        pushColors(p);
    }

    static void pushWolf() {
        class_5944 p = revealProgram;
        if (p == null) return;
        set(p, "MorphMode", 1f);
        set(p, "MorphAmount", wolfAmount);
        pushColors(p);
    }

    /**
     * Both colours are constant, so they are pushed again on every push.
     */
    private static void pushColors(class_5944 p) {
        set3(p, "MistColor", MIST_R, MIST_G, MIST_B);
        set3(p, "EdgeColor", EDGE_R, EDGE_G, EDGE_B);
    }

    /**
     * Does nothing when the program has no uniform of that name.
     */
    private static void set(class_5944 p, String name, float v) {
        class_284 uniform = p.method_34582(name);
        if (uniform != null) uniform.method_1251(v);
    }

    private static void set3(class_5944 p, String name, float r, float g, float b) {
        class_284 uniform = p.method_34582(name);
        if (uniform != null) uniform.method_1249(r, g, b);
    }
}
