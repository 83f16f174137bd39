package daldelin.magic.client.morph.gl;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5944;
import net.minecraft.class_757;

import org.lwjgl.opengl.GL20;

/**
 * Вспомогательные вызовы OpenGL, которые нужны в нескольких местах.
 */
@Environment(EnvType.CLIENT)
public final class GlCompat {
    private GlCompat() {}

    /*
     * Снимает текущую шейдерную программу: через объект программы игры, если он
     * есть, иначе напрямую через glUseProgram(0).
     */
    public static void releaseProgram() {
        // Ask the game for its current program object first; only when there is none fall back to
        // the raw GL call, so the game's own tracked state is kept in step.
        class_5944 program = class_757.method_34539();
        if (program != null) {
            program.method_34585();
        } else {
            GL20.glUseProgram(0);
        }
    }
}
