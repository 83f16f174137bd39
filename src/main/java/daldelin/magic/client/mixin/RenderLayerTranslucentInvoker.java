package daldelin.magic.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_293;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the render layer's seven-argument multi-phase {@code of} factory, which mirrors
 * {@link RenderLayerInvoker} with the extra {@code hasCrumbling} and {@code translucent} flags.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1921.class)
public interface RenderLayerTranslucentInvoker {
    /**
     * Static invoker for the seven-argument of overload, taking the crumbling and translucent
     * flags. The throwing body only runs if the mixin was not applied.
     */
    @Invoker("of")
    static class_1921.class_4687 votivemagic$of7(String name, class_293 format, class_293.class_5596 drawMode,
                                                  int bufSize, boolean hasCrumbling, boolean translucent,
                                                  class_1921.class_4688 parameters) { throw new AssertionError(); }
}
