/*
 * Stand-in for Fabric API's KeyBindingHelper (final class of static helpers).
 */
package net.fabricmc.fabric.api.client.keybinding.v1;

public final class KeyBindingHelper {
}
