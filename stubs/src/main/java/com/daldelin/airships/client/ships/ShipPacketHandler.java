/*
 * Stand-in for the optional airships mod's client ship state (com.daldelin.airships.client.ships.ShipPacketHandler),
 * loadable only when the run names the "airships" stand-in mod: the ships placed (by id), the ship whose helm the
 * local player holds, and each player's passenger record (by player uuid), which ShipPassengerManager keeps.
 */
package com.daldelin.airships.client.ships;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_238;
import net.minecraft.class_243;

public final class ShipPacketHandler {
    private static final Map<String, ActiveShipClient> SHIPS = new HashMap<>();
    private static final Map<UUID, PassengerPosCache> PASSENGERS = new HashMap<>();
    private static String controlledShipId;

    private ShipPacketHandler() {}

    public static String getControlledShipId() { return controlledShipId; }

    /** The host's stand-in for taking a ship's helm (an id) or giving it up (null). */
    public static void setControlledShipId(String shipId) { controlledShipId = shipId; }

    public static Map<UUID, PassengerPosCache> getOtherPlayersPositions() { return PASSENGERS; }

    public static Map<String, ActiveShipClient> getShips() { return SHIPS; }

    /** A player's passenger record: the ship, when it was recorded, and whether that player holds the helm. */
    public static final class PassengerPosCache {
        public String shipId;
        public long lastUpdateTime;
        public boolean isCaptain;

        PassengerPosCache(String shipId, long lastUpdateTime, boolean isCaptain) {
            this.shipId = shipId;
            this.lastUpdateTime = lastUpdateTime;
            this.isCaptain = isCaptain;
        }
    }

    /** A ship: the area above its deck where a player stands aboard, and its control point (the helm). */
    public static final class ActiveShipClient {
        final class_238 deck;
        public class_243 controlPoint;

        public ActiveShipClient(class_238 deck, class_243 controlPoint) {
            this.deck = deck;
            this.controlPoint = controlPoint;
        }
    }
}
