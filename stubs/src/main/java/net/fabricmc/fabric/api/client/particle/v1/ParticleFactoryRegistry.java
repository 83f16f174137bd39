/*
 * Stand-in for Fabric API's ParticleFactoryRegistry (interface, with its PendingParticleFactory).
 */
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.class_2394;

public interface ParticleFactoryRegistry {

    // functional interface: its single method comes in the member phase
    interface PendingParticleFactory<T extends class_2394> {
    }
}
