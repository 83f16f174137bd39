/*
 * Stand-in for net.minecraft.client.render.entity.model.PlayerEntityModel (class; an EntityModel through BipedEntityModel).
 * Builds vanilla's player parts (64x64 skin layout, wide or slim arms) itself instead of taking a baked root.
 */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_591<T extends class_1309> extends class_572<T> {
    public class_591(boolean thinArms) {
        super(root(thinArms));
    }

    /** setAngles: the biped pose, then playerAnimator's stand-in poses the parts from the player's animation layers. */
    @Override
    public void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        super.method_2819(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
        if (entity instanceof class_742 player) {
            dev.kosmx.playerAnim.minecraftApi.PlayerAnimHooks.pose(this, player, animationProgress - entity.field_6012);
        }
    }

    private static class_630 root(boolean slim) {
        Map<String, class_630> parts = new LinkedHashMap<>();
        parts.put("head", part(0, 0, -4, -8, -4, 8, 8, 8, 0.0F, false, 0, 0, 0));
        parts.put("hat", part(32, 0, -4, -8, -4, 8, 8, 8, 0.5F, false, 0, 0, 0));
        parts.put("body", part(16, 16, -4, 0, -2, 8, 12, 4, 0.0F, false, 0, 0, 0));
        if (slim) {
            parts.put("right_arm", part(40, 16, -2, -2, -2, 3, 12, 4, 0.0F, false, -5, 2.5F, 0));
            parts.put("left_arm", part(32, 48, -1, -2, -2, 3, 12, 4, 0.0F, false, 5, 2.5F, 0));
        } else {
            parts.put("right_arm", part(40, 16, -3, -2, -2, 4, 12, 4, 0.0F, false, -5, 2, 0));
            parts.put("left_arm", part(32, 48, -1, -2, -2, 4, 12, 4, 0.0F, false, 5, 2, 0));
        }
        parts.put("right_leg", part(0, 16, -2, 0, -2, 4, 12, 4, 0.0F, false, -1.9F, 12, 0));
        parts.put("left_leg", part(16, 48, -2, 0, -2, 4, 12, 4, 0.0F, false, 1.9F, 12, 0));
        return new class_630(List.of(), parts);
    }

    private static class_630 part(int u, int v, float x, float y, float z, float sx, float sy, float sz, float dilation,
                                  boolean mirror, float px, float py, float pz) {
        class_630 part = new class_630(List.of(new class_630.class_628(u, v, x, y, z, sx, sy, sz, dilation, dilation, dilation,
                mirror, 64.0F, 64.0F)), Map.of());
        part.method_2851(px, py, pz);
        return part;
    }
}
