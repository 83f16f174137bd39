/*
 * Stand-in for net.minecraft.client.render.entity.PlayerEntityRenderer (class).
 */
package net.minecraft;

public class class_1007 extends class_922<class_742, class_591<class_742>> {
    private final boolean slim;

    /** The constructor the mod's PlayerEntityRendererMixin hooks. Vanilla's own feature renderers have no stand-ins. */
    public class_1007(class_5617.class_5618 ctx, boolean slim) {
        super(ctx, new class_591<>(slim), 0.5f);
        this.slim = slim;
    }

    /** render: mixin target (HEAD, cancellable); sets the model pose and renders as LivingEntityRenderer does. */
    @Override
    public void method_3936(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        // Only the sneak flag is set; vanilla's setModelPose also sets part visibility and arm
        // poses.
        field_4737.field_3400 = player.method_18276();
        super.method_3936(player, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    /** getPositionOffset: two pixels lower in the sneaking pose (at scale 1) */
    @Override
    public class_243 getPositionOffset(class_742 player, float tickDelta) {
        return player.method_18276() ? new class_243(0.0, -2.0 / 16.0, 0.0) : super.getPositionOffset(player, tickDelta);
    }

    /** scale: players are drawn at 15/16 */
    @Override
    protected void method_4042(class_742 player, class_4587 matrices, float amount) {
        matrices.method_22905(0.9375F, 0.9375F, 0.9375F);
    }

    /** getTexture: skin textures have no stand-in, so the default skin of the model type. */
    @Override
    public class_2960 method_3931(class_742 player) {
        return class_2960.method_60655("minecraft", slim ? "textures/entity/player/slim/alex.png" : "textures/entity/player/wide/steve.png");
    }
}
