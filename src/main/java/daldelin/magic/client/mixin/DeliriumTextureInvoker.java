package daldelin.magic.client.mixin;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_4668;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invokes getId on a texture phase; an empty Optional means it has no single texture id.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_4668.class_5939.class)
public interface DeliriumTextureInvoker {
    /** The texture id of the phase, if it has one. */
    @Invoker("getId")
    Optional<class_2960> votivemagic$id();
}
