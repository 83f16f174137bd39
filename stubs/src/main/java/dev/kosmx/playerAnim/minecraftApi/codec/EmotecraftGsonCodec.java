/*
 * Stand-in for playerAnimator's EmotecraftGsonCodec (class): decodes an Emotecraft JSON clip
 * ({"name", "emote": {"endTick", "isLoop", "returnTick", "degrees", "moves": [{"tick", "easing", <part>: {axis: value}}]}})
 * into KeyframeAnimations.
 */
package dev.kosmx.playerAnim.minecraftApi.codec;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;

public final class EmotecraftGsonCodec {
    public static final EmotecraftGsonCodec INSTANCE = new EmotecraftGsonCodec();

    private EmotecraftGsonCodec() {}

    /**
     * The clips in the stream (an Emotecraft file holds one). Throws on a file without {@code name},
     * {@code emote.moves} or a positive {@code emote.endTick}.
     */
    public Collection<KeyframeAnimation> decode(InputStream stream) {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        if (!root.has("name")) throw new IllegalArgumentException("an emote needs a name");
        JsonObject emote = root.getAsJsonObject("emote");
        if (emote == null || !emote.has("moves")) throw new IllegalArgumentException("an emote needs emote.moves");
        int endTick = emote.has("endTick") ? emote.get("endTick").getAsInt() : 0;
        if (endTick <= 0) throw new IllegalArgumentException("an emote needs a positive emote.endTick");
        boolean loop = emote.has("isLoop") && emote.get("isLoop").getAsBoolean();
        int returnTick = emote.has("returnTick") ? emote.get("returnTick").getAsInt() : 0;
        float k = emote.has("degrees") && emote.get("degrees").getAsBoolean() ? (float) (Math.PI / 180.0) : 1F;
        KeyframeAnimation anim = new KeyframeAnimation(root.get("name").getAsString(), endTick, returnTick, loop);
        for (JsonElement el : emote.getAsJsonArray("moves")) {
            JsonObject move = el.getAsJsonObject();
            int tick = move.get("tick").getAsInt();
            Ease ease = Ease.byName(move.has("easing") ? move.get("easing").getAsString() : null);
            for (String part : KeyframeAnimation.PARTS) {
                if (!move.has(part)) continue;
                JsonObject axes = move.getAsJsonObject(part);
                for (int i = 0; i < KeyframeAnimation.AXES.size(); i++) {
                    String axis = KeyframeAnimation.AXES.get(i);
                    if (!axes.has(axis)) continue;
                    float v = axes.get(axis).getAsFloat() * (i >= 3 ? k : 1F);
                    anim.addKey(part, axis, new KeyframeAnimation.Key(tick, v, ease));
                }
            }
        }
        return List.of(anim);
    }
}
