/*
 * Stand-in for the optional airships mod's client passenger detection
 * (com.daldelin.airships.client.ships.ShipPassengerManager), run each client tick: every player standing in a
 * ship's deck area gets a fresh passenger record of that ship. The local player's record goes when it stands on
 * no deck; other players' records are left to age, as the ones the server sends do.
 */
package com.daldelin.airships.client.ships;

import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_310;

public final class ShipPassengerManager {
    private ShipPassengerManager() {}

    public static void detectPassengersOnShip() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        for (class_1657 player : mc.field_1687.method_18456()) {
            String on = null;
            for (Map.Entry<String, ShipPacketHandler.ActiveShipClient> ship : ShipPacketHandler.getShips().entrySet()) {
                if (ship.getValue().deck.method_994(player.method_5829())) on = ship.getKey();
            }
            boolean local = player == mc.field_1724;
            if (on != null) {
                ShipPacketHandler.getOtherPlayersPositions().put(player.method_5667(), new ShipPacketHandler.PassengerPosCache(
                        on, System.currentTimeMillis(), local && on.equals(ShipPacketHandler.getControlledShipId())));
            } else if (local) {
                ShipPacketHandler.getOtherPlayersPositions().remove(player.method_5667());
            }
        }
    }
}
