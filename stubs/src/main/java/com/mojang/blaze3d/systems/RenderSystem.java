/*
 * Stand-in for com.mojang.blaze3d.systems.RenderSystem (class of static render state calls).
 */
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
