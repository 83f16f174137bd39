/*
 * Stand-in for playerAnimator's KeyframeAnimation (class): a decoded clip, its timing fields and its keyframes per body
 * part and axis.
 */
package dev.kosmx.playerAnim.core.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dev.kosmx.playerAnim.core.util.Ease;

public final class KeyframeAnimation {
    /** The body parts a clip may key, as the player model names them to IAnimation. */
    public static final List<String> PARTS = List.of("head", "body", "rightArm", "leftArm", "rightLeg", "leftLeg");
    /** The axes of a part: position x, y, z (model pixels, offsets from the incoming pivot), then pitch, yaw, roll (radians). */
    public static final List<String> AXES = List.of("x", "y", "z", "pitch", "yaw", "roll");

    /** One key of one axis. */
    public record Key(int tick, float value, Ease ease) {}

    public final String name;
    /** The last tick of the clip. */
    public final int endTick;
    /** Where a looping clip goes on after endTick. */
    public final int returnToTick;
    /** Whether the clip loops. */
    public final boolean isInfinite;
    /** "part.axis" → its keys, by tick. */
    private final Map<String, List<Key>> keys = new HashMap<>();

    public KeyframeAnimation(String name, int endTick, int returnToTick, boolean isInfinite) {
        this.name = name;
        this.endTick = endTick;
        this.returnToTick = returnToTick;
        this.isInfinite = isInfinite;
    }

    /** Adds a key; keys of one axis are kept sorted by tick (a later key on the same tick replaces the earlier). */
    public void addKey(String part, String axis, Key key) {
        List<Key> list = keys.computeIfAbsent(part + "." + axis, k -> new ArrayList<>());
        list.removeIf(k -> k.tick() == key.tick());
        int i = 0;
        while (i < list.size() && list.get(i).tick() < key.tick()) i++;
        list.add(i, key);
    }

    /** The keys of one part's axis, empty when the clip does not key it. */
    public List<Key> keys(String part, String axis) {
        return keys.getOrDefault(part + "." + axis, List.of());
    }
}
