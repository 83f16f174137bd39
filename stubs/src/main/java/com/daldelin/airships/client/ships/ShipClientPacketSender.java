/*
 * Stand-in for the optional airships mod's client-to-server sender
 * (com.daldelin.airships.client.ships.ShipClientPacketSender): the server is told, printed as one line.
 */
package com.daldelin.airships.client.ships;

public final class ShipClientPacketSender {
    private ShipClientPacketSender() {}

    public static void sendLeaveShip(String shipId) { System.out.println("airships leave " + shipId); }
}
