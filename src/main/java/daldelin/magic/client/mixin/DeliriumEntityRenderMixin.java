/*
 * Replaces the vertex consumer provider passed to the entity render method with whatever
 * DeliriumCapture.wrap returns for that entity.
 */
package daldelin.magic.client.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_4597;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import daldelin.magic.client.delirium.DeliriumCapture;

/** Delirium, world pass: every entity draw goes through the provider returned by
 *  {@link DeliriumCapture#wrap}. */
@Environment(EnvType.CLIENT)
@Mixin(class_898.class)
public abstract class DeliriumEntityRenderMixin {

    @ModifyVariable(method = "render", at = @At("HEAD"), argsOnly = true)
    private class_4597 votivemagic$deliriumTee(class_4597 provider,
                                               @Local(argsOnly = true) class_1297 entity) {
        return DeliriumCapture.wrap(entity, provider);
    }
}
