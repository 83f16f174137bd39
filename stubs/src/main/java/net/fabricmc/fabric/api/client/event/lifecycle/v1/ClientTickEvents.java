/*
 * Stand-in for Fabric API's ClientTickEvents (final class of events, with its callback interfaces).
 */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

public final class ClientTickEvents {

    // functional interface: its single method comes in the member phase
    public interface StartTick {
    }

    // functional interface: its single method comes in the member phase
    public interface EndTick {
    }
}
