/*
 * Part of the stand-in client: the `emote NAME` and `emote stop` lines, the user playing an emote of the EmoteCraft
 * stand-in's list (by its clip name) on the local player, or stopping it (see io/github/kosmx/emotes).
 */
package standin.host;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import io.github.kosmx.emotes.api.events.client.ClientEmoteAPI;

final class Emotes {
    private Emotes() {}

    static void event(String name) {
        if (!standin.loader.Launch.isModLoaded("emotecraft")) {
            System.out.println("[host] emote: the emotecraft stand-in mod is not in this run");
        } else if (name.equals("stop")) {
            ClientEmoteAPI.stopEmote();
        } else {
            for (KeyframeAnimation emote : ClientEmoteAPI.clientEmoteList()) {
                if (emote.name.equals(name)) {
                    ClientEmoteAPI.playEmote(emote);
                    return;
                }
            }
            System.out.println("[host] emote: no emote " + name + " in emotes/");
        }
    }
}
