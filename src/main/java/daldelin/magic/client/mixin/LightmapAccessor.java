/*
 * Casting the lightmap manager to this interface exposes its private texture.
 */
package daldelin.magic.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1043;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * The lightmap manager's private {@code texture} field.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_765.class)
public interface LightmapAccessor {

    /**
     * Mixin generates the body, which returns the field's current object.
     */
    @Accessor("texture")
    class_1043 votivemagic$texture();
}
