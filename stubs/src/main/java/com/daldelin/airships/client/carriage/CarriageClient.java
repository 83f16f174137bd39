/*
 * Stand-in for the optional airships mod's carriage client (com.daldelin.airships.client.carriage.CarriageClient):
 * the players seated in a carriage.
 */
package com.daldelin.airships.client.carriage;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class CarriageClient {
    private static final Set<UUID> SEATED = new HashSet<>();

    private CarriageClient() {}

    public static boolean seated(UUID player) { return SEATED.contains(player); }

    /** The host's stand-in for a player taking (true) or leaving a carriage seat. */
    public static void seat(UUID player, boolean on) {
        if (on) SEATED.add(player);
        else SEATED.remove(player);
    }
}
