/*
 * Stand-in for the optional airships mod's siege mount state (com.daldelin.airships.client.ships.siege.SiegeMountState):
 * whether the local player has mounted a siege weapon.
 */
package com.daldelin.airships.client.ships.siege;

public final class SiegeMountState {
    private static boolean mounted;

    private SiegeMountState() {}

    public static boolean isMounted() { return mounted; }

    /** The host's stand-in for mounting (true) or dismounting a siege weapon. */
    public static void setMounted(boolean on) { mounted = on; }
}
