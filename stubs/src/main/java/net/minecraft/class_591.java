/*
 * Stand-in for net.minecraft.client.render.entity.model.PlayerEntityModel (class; an EntityModel through BipedEntityModel).
 */
package net.minecraft;

public class class_591<T extends class_1309> extends class_583<T> {
}
