/*
 * Stand-in for Fabric API's WorldRenderEvents (final class of events, with the callback interfaces the mod uses).
 */
package net.fabricmc.fabric.api.client.rendering.v1;

public final class WorldRenderEvents {

    // functional interface: its single method comes in the member phase
    public interface Start {
    }

    // functional interface: its single method comes in the member phase
    public interface AfterEntities {
    }

    // functional interface: its single method comes in the member phase
    public interface AfterTranslucent {
    }

    // functional interface: its single method comes in the member phase
    public interface End {
    }
}
