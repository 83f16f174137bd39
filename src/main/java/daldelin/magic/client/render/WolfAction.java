/*
 * Handles a wolf action sent for a caster. Only "roar" is handled: it starts the roar clip on the
 * animation layer and plays a sound at that player's position.
 */
package daldelin.magic.client.render;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Клиентская обработка анимаций действий волка.
 * Сейчас — только рык: разовый клип поверх base-слоя и звук у сущности.
 */
@Environment(EnvType.CLIENT)
public final class WolfAction {

    private WolfAction() {
    }

    public static void play(UUID caster, String action) {
        if (caster == null || action == null) return;
        // Every other action name is dropped silently.
        if (!"roar".equals(action)) return;
        // The clip starts before the world check, so the animation is queued even when no world is
        // loaded or the caster cannot be found.
        WolfAnimatable.playRoar(caster);
        // Звук — локально, в позиции игрока-волка.
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        class_1297 e = null;
        // Only loaded players are searched by UUID, so a caster outside that list still gets the
        // clip but no sound.
        for (class_1297 candidate : mc.field_1687.method_18456()) {
            if (candidate.method_5667().equals(caster)) {
                e = candidate;
                break;
            }
        }
        if (e == null) return;
        // Plays the sound at the caster's current coordinates.
        mc.field_1687.method_8486(e.method_23317(), e.method_23318(), e.method_23321(),
                class_3417.field_15117, class_3419.field_15248, 1.4f, 0.7f, false);
    }
}
