/*
 * Stand-in for net.minecraft.client.network.PlayerListEntry (class).
 */
package net.minecraft;

public class class_640 {
}
