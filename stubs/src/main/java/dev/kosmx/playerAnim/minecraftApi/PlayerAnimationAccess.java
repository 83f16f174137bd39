/*
 * Stand-in for playerAnimator's PlayerAnimationAccess (class): each client player's animation stack.
 */
package dev.kosmx.playerAnim.minecraftApi;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_742;

import dev.kosmx.playerAnim.api.layered.AnimationStack;

public final class PlayerAnimationAccess {
    /** One stack per player object (a respawned player with the same uuid gets a fresh one); dropped with the player. */
    static final Map<class_742, AnimationStack> STACKS = Collections.synchronizedMap(new WeakHashMap<>());

    private PlayerAnimationAccess() {}

    public static AnimationStack getPlayerAnimLayer(class_742 player) {
        return STACKS.computeIfAbsent(player, p -> new AnimationStack());
    }
}
