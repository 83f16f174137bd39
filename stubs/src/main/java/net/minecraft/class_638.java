/*
 * Stand-in for net.minecraft.client.world.ClientWorld (class): holds its entities and hands its particles
 * and sounds to the client's particle and sound managers.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_638 extends class_1937 {
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    private final List<class_742> players = new ArrayList<>();

    public class_638() {}

    /** addEntity: replaces any entity with the same id */
    public void addEntity(class_1297 entity) {
        removeEntity(entity.method_5628());
        entities.put(entity.method_5628(), entity);
        if (entity instanceof class_742 player) players.add(player);
    }

    /** removeEntity by id; returns the removed entity, or null */
    public class_1297 removeEntity(int id) {
        class_1297 removed = entities.remove(id);
        if (removed != null) players.remove(removed);
        return removed;
    }

    /** getEntities */
    public Iterable<class_1297> method_18112() { return Collections.unmodifiableCollection(entities.values()); }

    /** getEntityById */
    @Override public class_1297 method_8469(int id) { return entities.get(id); }

    /** getPlayers */
    @Override public List<class_742> method_18456() { return Collections.unmodifiableList(players); }

    /** addParticle: handed to the particle manager */
    @Override public void method_8406(class_2394 parameters, double x, double y, double z,
                                      double velocityX, double velocityY, double velocityZ) {
        // There is no distance or particles-option culling here. Vanilla's world renderer drops
        // particles over 32 blocks from the camera.
        class_310.method_1551().field_1713.method_3056(parameters, x, y, z, velocityX, velocityY, velocityZ);
    }

    /** playSound: a positioned sound instance played through the client's sound manager (without vanilla's delay for far sounds) */
    @Override public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category,
                                      float volume, float pitch, boolean useDistance) {
        class_310.method_1551().method_1483().method_4873(new class_1109(sound, category, volume, pitch, field_9229, x, y, z));
    }
}
