/*
 * Casting a multi-phase render layer to this interface lets code call its private getPhases.
 */
package daldelin.magic.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Read-only access to a multi-phase layer's phase parameters. */
@Environment(EnvType.CLIENT)
@Mixin(class_1921.class_4687.class)
public interface DeliriumMultiPhaseAccessor {
    /**
     * Returns the phase parameters that DeliriumPhasesAccessor can read.
     */
    @Invoker("getPhases")
    class_1921.class_4688 votivemagic$phases();
}
