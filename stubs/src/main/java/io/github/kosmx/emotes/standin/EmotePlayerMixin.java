/*
 * Stand-in for EmoteCraft's hook into the client player (a mixin, applied only when the run names the "emotecraft"
 * stand-in mod): makes every client player an IEmotePlayerEntity.
 */
package io.github.kosmx.emotes.standin;

import net.minecraft.class_742;

import io.github.kosmx.emotes.api.events.client.ClientEmoteAPI;
import io.github.kosmx.emotes.executor.emotePlayer.IEmotePlayerEntity;
import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_742.class)
public abstract class EmotePlayerMixin implements IEmotePlayerEntity {
    @Override
    public boolean isPlayingEmote() {
        return ClientEmoteAPI.playing((class_742) (Object) this);
    }
}
