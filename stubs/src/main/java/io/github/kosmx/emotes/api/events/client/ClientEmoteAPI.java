/*
 * Stand-in for EmoteCraft's ClientEmoteAPI (class), loadable only when the run names the "emotecraft" stand-in mod:
 * the client's emotes are the Emotecraft files in the game directory's emotes/ folder (read with playerAnimator's
 * codec); one plays at a time, on the local player, as a layer of its playerAnimator stack.
 */
package io.github.kosmx.emotes.api.events.client;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_310;
import net.minecraft.class_742;

import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.codec.EmotecraftGsonCodec;

public final class ClientEmoteAPI {
    /** The emote layer's priority in the player's stack. */
    private static final int PRIORITY = 1000;
    private static class_742 player;
    private static KeyframeAnimationPlayer emote;

    private ClientEmoteAPI() {}

    /** The clips of every emotes/*.json in the game directory, in file-name order; a file the codec refuses is left out. */
    public static List<KeyframeAnimation> clientEmoteList() {
        List<KeyframeAnimation> out = new ArrayList<>();
        Path dir = class_310.method_1551().field_1697.toPath().resolve("emotes");
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                try (InputStream in = Files.newInputStream(file)) {
                    out.addAll(EmotecraftGsonCodec.INSTANCE.decode(in));
                } catch (IOException | RuntimeException e) {
                    System.out.println("[emotecraft] " + file.getFileName() + " is not an emote: " + e.getMessage());
                }
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return out;
    }

    /** Plays the clip on the local player in place of its emote; false without a local player. */
    public static boolean playEmote(KeyframeAnimation animation) {
        class_742 local = class_310.method_1551().field_1724;
        if (local == null) return false;
        stopEmote();
        player = local;
        emote = new KeyframeAnimationPlayer(animation);
        PlayerAnimationAccess.getPlayerAnimLayer(local).addAnimLayer(PRIORITY, emote);
        return true;
    }

    /** Stops the local player's emote; false when none was playing. */
    public static boolean stopEmote() {
        boolean was = player != null && playing(player);
        if (player != null) PlayerAnimationAccess.getPlayerAnimLayer(player).removeLayer(emote);
        player = null;
        emote = null;
        return was;
    }

    /** The stand-in's own (for EmotePlayerMixin): whether this player's emote plays, until its clip ends. */
    public static boolean playing(class_742 who) {
        return who == player && emote.isActive();
    }
}
