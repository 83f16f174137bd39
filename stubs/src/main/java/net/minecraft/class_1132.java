/*
 * Stand-in for net.minecraft.server.integrated.IntegratedServer (class).
 */
package net.minecraft;

public class class_1132 {
}
