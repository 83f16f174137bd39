/*
 * Stand-in for net.minecraft.client.render.entity.EntityRenderer (abstract class; not named by the mod, the common supertype of
 * LivingEntityRenderer and GeckoLib's GeoReplacedEntityRenderer).
 */
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected class_897(class_5617.class_5618 ctx) {}
}
