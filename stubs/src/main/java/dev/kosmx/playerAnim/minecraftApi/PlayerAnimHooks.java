/*
 * Stand-in for playerAnimator's own hooks into the game (its mixins): ticks each client player's animation stack with
 * the player, and poses the player model's parts from the stack's active layers at the end of setAngles.
 */
package dev.kosmx.playerAnim.minecraftApi;

import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.core.util.Vec3f;

public final class PlayerAnimHooks {
    private PlayerAnimHooks() {}

    /** After the player's own tick: advances its layers and their fades. */
    public static void tick(class_742 player) {
        AnimationStack stack = PlayerAnimationAccess.STACKS.get(player);
        if (stack != null) stack.tick();
    }

    /** At the end of PlayerEntityModel.setAngles: each part's pivot and angles through the player's layers. */
    public static void pose(class_591<?> model, class_742 player, float tickDelta) {
        AnimationStack stack = PlayerAnimationAccess.STACKS.get(player);
        if (stack == null) return;
        part(stack, "head", model.field_3398, tickDelta);
        part(stack, "body", model.field_3391, tickDelta);
        part(stack, "rightArm", model.field_3401, tickDelta);
        part(stack, "leftArm", model.field_27433, tickDelta);
        part(stack, "rightLeg", model.field_3392, tickDelta);
        part(stack, "leftLeg", model.field_3397, tickDelta);
        model.field_3394.method_17138(model.field_3398);
    }

    private static void part(AnimationStack stack, String name, class_630 part, float tickDelta) {
        Vec3f pos = stack.get3DTransform(name, TransformType.POSITION, tickDelta,
                new Vec3f(part.field_3657, part.field_3656, part.field_3655));
        Vec3f rot = stack.get3DTransform(name, TransformType.ROTATION, tickDelta,
                new Vec3f(part.field_3654, part.field_3675, part.field_3674));
        part.method_2851(pos.getX(), pos.getY(), pos.getZ());
        part.field_3654 = rot.getX();
        part.field_3675 = rot.getY();
        part.field_3674 = rot.getZ();
    }
}
