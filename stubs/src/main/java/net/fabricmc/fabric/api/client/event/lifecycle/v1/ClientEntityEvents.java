/*
 * Stand-in for Fabric API's ClientEntityEvents (final class of events, with its callback interfaces).
 */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

public final class ClientEntityEvents {

    // functional interface: its single method comes in the member phase
    public interface Load {
    }

    // functional interface: its single method comes in the member phase
    public interface Unload {
    }
}
