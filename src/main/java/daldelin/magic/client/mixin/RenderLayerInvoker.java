/*
 * Lets mod code build a multi-phase render layer through the inaccessible five-argument of
 * factory.
 */
package daldelin.magic.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_293;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the render layer's five-argument multi-phase {@code of} factory. */
@Environment(EnvType.CLIENT)
@Mixin(class_1921.class)
public interface RenderLayerInvoker {
    /**
     * Mixin replaces this body with a call to the real factory. The AssertionError is thrown only
     * if the invoker was not applied.
     */
    @Invoker("of")
    static class_1921.class_4687 votivemagic$of(String name, class_293 format, class_293.class_5596 drawMode, int bufSize,
                                                 class_1921.class_4688 parameters) { throw new AssertionError(); }
}
