/*
 * Stand-in for net.minecraft.client.sound.SoundManager (class). No audio: it keeps what it was asked to play
 * (a log a host drains), the sounds that are playing, the delayed ones and the category volumes.
 * A tickable sound plays until it is done or stopped, a repeating one until stopped; a plain one-shot counts
 * as playing until the next tick (its length is unknown here). Each sound plays at the volume the sound
 * system works out for it, kept for the host when it starts and whenever it changes. A sound event must be
 * listed in its namespace's sounds.json, its files under sounds/ (the game's own minecraft events are taken
 * as there: their pack is not here); an unknown event does not play.
 */
package net.minecraft;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class class_1144 {
    /** A sound and the volume it plays at. */
    public record Played(class_1113 sound, float volume) {}

    private final class_1140 system = new class_1140(this);
    private final List<Played> played = new ArrayList<>();
    private final List<Played> changed = new ArrayList<>();
    private final List<class_1113> stopped = new ArrayList<>();
    private final Map<class_1113, Float> playingVolume = new HashMap<>();
    private final Map<String, JsonObject> soundsJson = new HashMap<>();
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
        if (known(sound.method_4775())) system.method_4854(sound);
    }

    /** The sound system started a sound at this volume. */
    void started(class_1113 sound, float volume) {
        played.add(new Played(sound, volume));
        if (sound instanceof class_1117 t && t.method_4793()) return;
        playing.add(sound);
        playingVolume.put(sound, volume);
    }

    /** Whether the event is in its namespace's sounds.json; reports it or its files when missing. */
    private boolean known(class_2960 id) {
        if (id.method_12836().equals("minecraft")) return true;
        JsonObject events = soundsJson.computeIfAbsent(id.method_12836(), ns -> class_310.method_1551().method_1478()
                .method_14486(class_2960.method_60655(ns, "sounds.json")).map(r -> {
                    try (var in = new InputStreamReader(r.method_14482(), StandardCharsets.UTF_8)) {
                        return JsonParser.parseReader(in).getAsJsonObject();
                    } catch (java.io.IOException e) {
                        throw new java.io.UncheckedIOException(e);
                    }
                }).orElseGet(JsonObject::new));
        if (!events.has(id.method_12832())) {
            standin.host.Missing.report(id);
            return false;
        }
        for (var e : events.getAsJsonObject(id.method_12832()).getAsJsonArray("sounds")) {
            class_2960 file = class_2960.method_60654(e.isJsonObject() ? e.getAsJsonObject().get("name").getAsString() : e.getAsString());
            class_310.method_1551().method_1478().method_14486(class_2960.method_60655(file.method_12836(),
                    "sounds/" + file.method_12832() + ".ogg"));
        }
        return true;
    }

    /** stop */
    public synchronized void method_4870(class_1113 sound) {
        if (playing.remove(sound) | delayed.remove(sound) != null) stopped.add(sound);
        playingVolume.remove(sound);
    }

    /** stopSounds: every sound with this id (any if null) in this category (any if null) */
    public synchronized void method_4875(class_2960 id, class_3419 category) {
        for (class_1113 s : List.copyOf(playing)) if (matches(s, id, category)) method_4870(s);
        for (class_1113 s : List.copyOf(delayed.keySet())) if (matches(s, id, category)) method_4870(s);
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
        for (class_1113 s : playing) revolume(s);
    }

    /** The sound system sets a playing sound's volume again; a change is kept for the host. */
    private void revolume(class_1113 s) {
        float volume = system.volumeOf(s);
        Float old = playingVolume.put(s, volume);
        if (old == null || old != volume) changed.add(new Played(s, volume));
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
        playingVolume.keySet().retainAll(playing);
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
                revolume(s);
                if (t.method_4793()) {
                    playing.remove(s);
                    playingVolume.remove(s);
                }
            }
        }
    }

    private static boolean repeats(class_1113 s) {
        return s instanceof class_1102 a && a.repeat;
    }

    /** Sounds started since the last call, oldest first. */
    public synchronized List<Played> drainPlayed() {
        List<Played> out = new ArrayList<>(played);
        played.clear();
        return out;
    }

    /** Playing sounds whose volume changed since the last call, with the new volume. */
    public synchronized List<Played> drainChanged() {
        List<Played> out = new ArrayList<>(changed);
        changed.clear();
        return out;
    }

    /** Playing or delayed sounds stopped since the last call. */
    public synchronized List<class_1113> drainStopped() {
        List<class_1113> out = new ArrayList<>(stopped);
        stopped.clear();
        return out;
    }

    public synchronized List<class_1113> playing() {
        return List.copyOf(playing);
    }
}
