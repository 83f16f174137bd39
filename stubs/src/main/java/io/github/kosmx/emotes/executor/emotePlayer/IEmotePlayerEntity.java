/*
 * Stand-in for EmoteCraft's IEmotePlayerEntity (interface), loadable only when the run names the "emotecraft" stand-in
 * mod: every client player implements it (the stand-in's EmotePlayerMixin).
 */
package io.github.kosmx.emotes.executor.emotePlayer;

public interface IEmotePlayerEntity {
    /** Whether this player plays an emote: from its start until its clip ends or it is stopped. */
    boolean isPlayingEmote();
}
