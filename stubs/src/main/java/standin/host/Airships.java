/*
 * The airships stand-in mod in a run (-Dstandin.mods=airships): its passenger detection each client tick, as
 * the mod's client runs it, and the host lines for what its server and controls would do.
 */
package standin.host;

import java.util.function.Function;

import com.daldelin.airships.client.carriage.CarriageClient;
import com.daldelin.airships.client.ships.ShipPacketHandler;
import com.daldelin.airships.client.ships.ShipPassengerManager;
import com.daldelin.airships.client.ships.siege.SiegeMountState;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;

final class Airships {
    private Airships() {}

    static void load() {
        if (standin.loader.Launch.isModLoaded("airships")) {
            ClientTickEvents.END_CLIENT_TICK.register(mc -> ShipPassengerManager.detectPassengersOnShip());
        }
    }

    /**
     * {@code airships place ID X1 Y1 Z1 X2 Y2 Z2 CX CY CZ} (the deck area, the control point), {@code airships helm
     * [ID]} (taken by the local player, or given up), {@code airships seat|unseat NAME}, {@code airships mount|dismount}.
     */
    static void event(String[] a, Function<String, ? extends class_1657> player) {
        if (!standin.loader.Launch.isModLoaded("airships")) {
            System.out.println("[host] no airships mod in this run");
            return;
        }
        switch (a[1]) {
            case "place" -> ShipPacketHandler.getShips().put(a[2], new ShipPacketHandler.ActiveShipClient(
                    new class_238(d(a, 3), d(a, 4), d(a, 5), d(a, 6), d(a, 7), d(a, 8)), new class_243(d(a, 9), d(a, 10), d(a, 11))));
            case "helm" -> ShipPacketHandler.setControlledShipId(a.length > 2 ? a[2] : null);
            case "seat", "unseat" -> CarriageClient.seat(player.apply(a[2]).method_5667(), a[1].equals("seat"));
            case "mount", "dismount" -> SiegeMountState.setMounted(a[1].equals("mount"));
            default -> System.out.println("[host] unknown airships command: " + a[1]);
        }
    }

    private static double d(String[] a, int i) { return Double.parseDouble(a[i]); }
}
