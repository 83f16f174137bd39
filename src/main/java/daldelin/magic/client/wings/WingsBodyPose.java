/*
 * Detects through reflection whether an emote mod is currently playing an emote on a player, so
 * that wing poses can step aside. The interface and method are looked up once, in the static
 * initializer. If the lookup or a later call fails, emote detection is turned off for good and
 * every player counts as allowed.
 */
package daldelin.magic.client.wings;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_742;

import daldelin.magic.DaldelinMagicSkills;

@Environment(EnvType.CLIENT)
public final class WingsBodyPose {

    private static final MethodHandle IS_PLAYING_EMOTE;
    private static final Class<?> EMOTE_PLAYER;

    private static volatile boolean emoteBroken;

    static {
        Class<?> iface = null;
        MethodHandle handle = null;
        try {
            // The class is loaded without being initialized, and if it is absent both fields stay
            // null.
            iface = Class.forName("io.github.kosmx.emotes.executor.emotePlayer.IEmotePlayerEntity",
                    false, WingsBodyPose.class.getClassLoader());
            handle = MethodHandles.publicLookup()
                    .findVirtual(iface, "isPlayingEmote", MethodType.methodType(boolean.class))
                    .asType(MethodType.methodType(boolean.class, Object.class));
        } catch (Throwable ignored) {
            iface = null;
            handle = null;
        }
        EMOTE_PLAYER = iface;
        IS_PLAYING_EMOTE = handle;
    }

    private WingsBodyPose() {
    }

    public static boolean allows(class_742 player) {
        return !playingEmote(player);
    }

    public static boolean playingEmote(class_742 player) {
        if (IS_PLAYING_EMOTE == null || emoteBroken || !EMOTE_PLAYER.isInstance(player)) return false;
        try {
            return (boolean) IS_PLAYING_EMOTE.invokeExact((Object) player);
        } catch (Throwable t) {
            // The first failure turns detection off for the rest of the session, so the error is
            // logged only once.
            emoteBroken = true;
            DaldelinMagicSkills.LOGGER.warn("[DaldelinMagicSkills] EmoteCraft не ответил, играет ли эмоция — позы крыльев не уступают",
                    t);
            return false;
        }
    }
}
