package daldelin.magic.client.wings.devil;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

import daldelin.magic.client.wings.WingsState;
import daldelin.magic.horns.HornTransition;

/**
 * Renders the devil rig as two parts attached to the player model: the body part on the body bone
 * and one of two head variants on the head bone, chosen by {@link DevilHornState}.
 */
@Environment(EnvType.CLIENT)
public final class DevilRenderer extends GeoObjectRenderer<DevilAnimatable>
{
    // Separate renderers for the body and the two head variants.
    private static final DevilRenderer BODY = new DevilRenderer();
    private static final DevilRenderer HEAD = new DevilRenderer();
    private static final DevilRenderer HEAD_ALT = new DevilRenderer();
    // Ticks into a grow during which the rig stays hidden.
    private static final float HIDE_TICKS = 1f;

    private DevilRenderer()
    {
        super(new DevilGeoModel());
    }

    /** Captures the current pose as the object transform and applies the model scale only. */
    @Override
    public void preRender(class_4587 poseStack, DevilAnimatable animatable, BakedGeoModel model,
                          @Nullable class_4597 bufferSource, @Nullable class_4588 buffer,
                          boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                          int colour)
    {
        this.objectRenderTranslations =
                new Matrix4f(poseStack.method_23760().method_23761());
        scaleModelForRender(
                this.scaleWidth, this.scaleHeight, poseStack, animatable, model,
                isReRender, partialTick, packedLight, packedOverlay);
    }

    /** Per-player instance id of the entity currently being rendered, or 0 when there is none. */
    @Override
    public long getInstanceId(DevilAnimatable animatable)
    {
        class_1297 e = DevilAnimatable.current();
        return e == null ? 0L : DevilAnimatable.instanceId(e.method_5667());
    }

    public static void render(class_4587 matrices,
                              class_4597 vertexConsumers,
                              int light,
                              class_742 player,
                              class_591<class_742> playerModel,
                              float tickDelta)
    {
        // The rig follows the wing extent while retracting and stays hidden at the very start of a grow.
        UUID id = player.method_5667();
        float extent = WingsState.extent(id, tickDelta);
        boolean growing = WingsState.expanding(id);
        float s;
        {
            // While retracting the scale follows the extent but never drops below 0.02, so the rig
            // shrinks without collapsing to zero.
            s = (!growing && extent < 1f) ? Math.max(extent, 0.02f) : 1f;

            // A near-zero scale keeps the rig in the draw path but effectively invisible for the
            // first HIDE_TICKS of a grow.
            if (growing && WingsState.growElapsed(id, tickDelta) < HIDE_TICKS) s = 0.001f;
        }

        // getInstanceId() reads this current entity, so it must be set before either part renders
        // and cleared in finally even if rendering throws.
        DevilAnimatable.setCurrent(player, tickDelta);
        try
        {
            part(matrices, vertexConsumers, light, tickDelta, playerModel.field_3391,
                    BODY, DevilAnimatable.BODY, s, 0f, 1.35f, 0.05f);
            HornTransition.Frame horn = DevilHornState.frame(id, DevilAnimatable.frameTick());
            boolean alternate = horn.variant() == 1;
            // The head takes the wing scale times the horn transition scale; the body part above
            // does not get the horn factor.
            s *= horn.scale();
            DevilAnimatable headAnimatable = alternate ? DevilAnimatable.HEAD_ALT : DevilAnimatable.HEAD;
            // Hide the head on the first tick of its animation manager.
            var headManager = headAnimatable.getAnimatableInstanceCache()
                    .getManagerForId(DevilAnimatable.instanceId(id));
            // Without this the head could show one frame in a pose its animation has not applied
            // yet.
            if (headManager.isFirstTick()) s *= 0.001f;
            part(matrices, vertexConsumers, light, tickDelta, playerModel.field_3398,
                    alternate ? HEAD_ALT : HEAD, headAnimatable, s, 0f, 1.75f, 0f);
        }
        finally
        {
            DevilAnimatable.setCurrent(null, tickDelta);
        }
    }

    // Renders one part on the given model bone, scaled about (px, py, pz) when shrunk.
    private static void part(class_4587 matrices, class_4597 vcp, int light,
                             float tickDelta, class_630 bone,
                             DevilRenderer renderer, DevilAnimatable animatable,
                             float s, float px, float py, float pz)
    {
        matrices.method_22903();
        try
        {
            bone.method_22703(matrices);
            // Moves from the bone pivot to the model origin, and the -1 scale then flips X and Y
            // for the rig.
            matrices.method_46416(0f, 1.5f, 0f);
            matrices.method_22905(-1f, -1f, 1f);
            // At full scale the pivot translate-scale-translate is skipped; below it the part
            // shrinks about (px, py, pz) instead of the origin.
            if (s < 1f)
            {
                matrices.method_46416(px, py, pz);
                matrices.method_22905(s, s, s);
                matrices.method_46416(-px, -py, -pz);
            }
            class_2960 texture = renderer.getTextureLocation(animatable);
            class_1921 rt = renderer.getRenderType(
                    animatable, texture, vcp, tickDelta);
            class_4588 vc = vcp.getBuffer(rt);
            renderer.render(matrices, animatable, vcp, rt, vc, light, tickDelta);
        }
        finally
        {
            // Pops in finally so a failed draw cannot leave an extra pose on the shared stack.
            matrices.method_22909();
        }
    }
}
