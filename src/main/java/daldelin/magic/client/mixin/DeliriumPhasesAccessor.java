/*
 * Casting a layer's phase parameters to this interface exposes their private texture phase.
 */
package daldelin.magic.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_4668;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Read-only view of a layer's texture phase. */
@Environment(EnvType.CLIENT)
@Mixin(class_1921.class_4688.class)
public interface DeliriumPhasesAccessor {
    /**
     * Returns the texture phase, whose id DeliriumTextureInvoker can read.
     */
    @Accessor("texture")
    class_4668.class_5939 votivemagic$texture();
}
