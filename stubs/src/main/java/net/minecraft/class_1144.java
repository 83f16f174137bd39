/*
 * Stand-in for net.minecraft.client.sound.SoundManager (class). No audio: it keeps what it was asked to play
 * (a log a host drains), the sounds that are playing, the delayed ones and the category volumes.
 * A tickable sound plays until it is done or stopped, a repeating one until stopped; a plain one-shot counts
 * as playing until the next tick (its length is unknown here).
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_1144 {
    private final List<class_1113> played = new ArrayList<>();
    private final List<class_1113> playing = new ArrayList<>();
    private final Map<class_1113, Integer> delayed = new LinkedHashMap<>();
    private final Map<class_3419, Float> volumes = new EnumMap<>(class_3419.class);
    private int ticks;

    /** play */
    public synchronized void method_4873(class_1113 sound) {
        start(sound);
    }

    /** play(sound, delay): starts after that many ticks */
    public synchronized void method_4872(class_1113 sound, int delay) {
        if (delay <= 0) start(sound);
        else delayed.put(sound, ticks + delay);
    }

    private void start(class_1113 sound) {
        played.add(sound);
        if (sound instanceof class_1117 t && t.method_4793()) return;
        playing.add(sound);
    }

    /** stop */
    public synchronized void method_4870(class_1113 sound) {
        playing.remove(sound);
        delayed.remove(sound);
    }

    /** stopSounds: every sound with this id (any if null) in this category (any if null) */
    public synchronized void method_4875(class_2960 id, class_3419 category) {
        playing.removeIf(s -> matches(s, id, category));
        delayed.keySet().removeIf(s -> matches(s, id, category));
    }

    private static boolean matches(class_1113 s, class_2960 id, class_3419 category) {
        return (id == null || id.equals(s.method_4775())) && (category == null || category == s.method_4774());
    }

    /** isPlaying */
    public synchronized boolean method_4877(class_1113 sound) {
        return playing.contains(sound);
    }

    /** updateSoundVolume */
    public synchronized void method_4865(class_3419 category, float volume) {
        volumes.put(category, volume);
    }

    // ---- host side ----

    /** The volume last set for a category (1 until set). */
    public synchronized float volume(class_3419 category) {
        return volumes.getOrDefault(category, 1.0F);
    }

    /** One sound tick: starts due delayed sounds, ticks tickable ones, drops finished ones. */
    public synchronized void tick() {
        ticks++;
        playing.removeIf(s -> !(s instanceof class_1117) && !repeats(s));
        for (Iterator<Map.Entry<class_1113, Integer>> it = delayed.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<class_1113, Integer> e = it.next();
            if (e.getValue() <= ticks) {
                it.remove();
                start(e.getKey());
            }
        }
        for (class_1113 s : List.copyOf(playing)) {
            if (s instanceof class_1117 t) {
                if (!t.method_4793()) t.method_16896();
                if (t.method_4793()) playing.remove(s);
            }
        }
    }

    private static boolean repeats(class_1113 s) {
        return s instanceof class_1102 a && a.repeat;
    }

    /** Sounds started since the last call, oldest first. */
    public synchronized List<class_1113> drainPlayed() {
        List<class_1113> out = new ArrayList<>(played);
        played.clear();
        return out;
    }

    public synchronized List<class_1113> playing() {
        return List.copyOf(playing);
    }
}
