/*
 * Casting any render phase to this interface exposes its private name.
 */
package daldelin.magic.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4668;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Targets the base phase class, so every phase subtype can be read through it.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_4668.class)
public interface DeliriumRenderPhaseAccessor {
    /** The phase's name. */
    @Accessor("name")
    String votivemagic$name();
}
