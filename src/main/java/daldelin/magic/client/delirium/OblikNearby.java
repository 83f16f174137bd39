package daldelin.magic.client.delirium;

import com.daldelin.oblik.api.NearbyPlayers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Optional soft bridge to {@code votiveoblik}'s
 * {@code com.daldelin.oblik.api.NearbyPlayers}.
 *
 * The oblik class is touched only after checking that the mod is
 * loaded, so this also works on a client without it.
 */
@Environment(EnvType.CLIENT)
final class OblikNearby {

    private OblikNearby() {
    }

    /** One nearby player. */
    @Environment(EnvType.CLIENT)
    record Near(
            UUID id,
            String nick,
            String name,
            int dist
    ) {
    }

    /** 0 - unknown, 1 - available, -1 - not installed / broken. */
    private static int state;

    /**
     * The nearby players, or {@code null} when the oblik mod is not
     * installed, incompatible, or the lookup failed.
     */
    static List<Near> list() {
        if (state < 0)
            return null;
        // Checked before any oblik class is touched, so a client without the mod never loads it.
        if (state == 0 && !FabricLoader.getInstance().isModLoaded("votiveoblik")) {
            state = -1;
            return null;
        }

        try {
            List<Near> out = new ArrayList<>();
            for (NearbyPlayers.Player p : NearbyPlayers.list()) {
                // Distance is rounded to the nearest whole unit.
                out.add(new Near(p.uuid(), p.nick(), p.name(), (int) Math.round(p.distance())));
            }
            state = 1;
            return out;
        } catch (NoClassDefFoundError e) {
            state = -1; // oblik API missing or incompatible
            return null;
        } catch (RuntimeException e) {
            return null; // state unchanged: tried again on the next call
        }
    }
}
