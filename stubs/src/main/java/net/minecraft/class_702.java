/*
 * Stand-in for net.minecraft.client.particle.ParticleManager (class): keeps the live particles, ticks them
 * and drops dead ones; effects become particles through the factories registered with Fabric's registry.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;

public class class_702 {
    private final List<class_703> particles = new ArrayList<>();
    private final List<Added> added = new ArrayList<>();

    /** A particle added, by its type's id (or its class for one added as it is), and where. */
    public record Added(String type, double x, double y, double z) {}

    /** addParticle(particle) */
    public synchronized void method_3058(class_703 particle) {
        // The particle is live at once. Vanilla queues new particles until its next tick and keeps
        // at most 16384 per sheet.
        particles.add(particle);
        added.add(new Added(particle.getClass().getSimpleName(), particle.field_3874, particle.field_3854, particle.field_3871));
    }

    /**
     * addParticle(effect, ...): builds the particle with its type's registered factory; an effect without a
     * factory (a vanilla type here) is only recorded. Returns the particle or null.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public class_703 method_3056(class_2394 parameters, double x, double y, double z,
            double velocityX, double velocityY, double velocityZ) {
        class_707 factory = ParticleFactoryRegistry.getInstance().factory((class_2396) parameters.method_10295());
        class_703 particle = null;
        if (factory != null) {
            particle = factory.method_3090(parameters, class_310.method_1551().field_1687, x, y, z,
                    velocityX, velocityY, velocityZ);
        }
        synchronized (this) {
            if (particle != null) particles.add(particle);
            added.add(new Added(particleId(parameters), x, y, z));
        }
        return particle;
    }

    // ---- host side ----

    /** One particle tick: every live particle ticks, dead ones are dropped. */
    public void tick() {
        for (class_703 p : live()) {
            p.method_3070();
        }
        synchronized (this) {
            particles.removeIf(p -> !p.method_3086());
        }
    }

    public synchronized List<class_703> live() {
        return List.copyOf(particles);
    }

    private static String particleId(class_2394 effect) {
        class_2960 id = class_7923.field_41180.method_10221(effect.method_10295());
        return id != null ? id.toString() : effect.method_10295().toString();
    }

    /** Particles added since the last call. */
    public synchronized List<Added> drainAdded() {
        List<Added> out = new ArrayList<>(added);
        added.clear();
        return out;
    }
}
