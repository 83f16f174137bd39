/*
 * Stand-in for Fabric API's ClientPlayConnectionEvents (final class of events, with its callback interfaces).
 */
package net.fabricmc.fabric.api.client.networking.v1;

public final class ClientPlayConnectionEvents {

    // functional interface: its single method comes in the member phase
    public interface Join {
    }

    // functional interface: its single method comes in the member phase
    public interface Disconnect {
    }
}
