package daldelin.magic.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import daldelin.magic.client.dark.DarkClient;

/**
 * Shadow-view camera: while Shadow View is active and the state is fresh (at most 3 s old),
 * the camera sits at the shadow view position. Also drives the "Merged with Shadow"
 * first-person descent and the perception shake after the view position is settled.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = class_4184.class, priority = 2000)
public abstract class DarkCameraMixin {

    /**
     * Setter used for every position change below; each step reads the previous step's result.
     */
    @Shadow
    protected abstract void method_19327(double x, double y, double z); // setPos(x, y, z)

    @Inject(method = "update(Lnet/minecraft/world/BlockView;Lnet/minecraft/entity/Entity;ZZF)V",
            at = @At("TAIL"))
    private void votivemagicskills$darkShadowEyes(class_1922 area, class_1297 focused,
                                                   boolean thirdPerson, boolean inverse,
                                                   float tickDelta, CallbackInfo ci) {
        // Shared client state; the merge easing below is written back to it every frame.
        DarkClient m = DarkClient.get();
        if (focused == null || focused != class_310.method_1551().field_1724) return;
        // State older than 3 s no longer counts.
        boolean live = System.currentTimeMillis() - m.lastStateMs <= 3000;
        // The shadow position is applied first so the descent and the shake below offset it, not
        // the eye position.
        if (m.shadowView && live) this.method_19327(m.shadowViewPos.field_1352, m.shadowViewPos.field_1351, m.shadowViewPos.field_1350);

        // "Merged with Shadow": eyes ease down towards ground level, then the
        // perception shake is added on top.
        float mergeTarget = (m.merged && live) ? 1f : 0f;
        // Eases mergeCam 12% of the way to its target each frame; from 0 towards 1 it reaches
        // 0.12, then about 0.23. It keeps easing back down even after the state goes stale.
        m.mergeCam += (mergeTarget - m.mergeCam) * 0.12f;
        // Below 0.01 the 1.12-block drop is negligible and is skipped.
        if (m.mergeCam > 0.01f) {
            class_243 cp = ((class_4184) (Object) this).method_19326(); // getPos()
            this.method_19327(cp.field_1352, cp.field_1351 - 1.12 * m.mergeCam, cp.field_1350);
        }
        // Jitter per axis is in the range of plus or minus shakeMag times 0.06; with shakeMag 1
        // that is up to 0.06 blocks.
        if (m.shakeMag > 0.005f) {
            class_243 cp = ((class_4184) (Object) this).method_19326();
            double s = m.shakeMag * 0.12;
            this.method_19327(cp.field_1352 + (Math.random() - 0.5) * s,
                    cp.field_1351 + (Math.random() - 0.5) * s,
                    cp.field_1350 + (Math.random() - 0.5) * s);
        }
    }
}
