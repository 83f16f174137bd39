/*
 * Stand-in for com.mojang.blaze3d.systems.VertexSorter (intermediary-named) (interface).
 */
package net.minecraft;

public interface class_8251 {
}
