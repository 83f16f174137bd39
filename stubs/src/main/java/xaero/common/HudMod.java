/*
 * Stand-in for Xaero's Minimap HudMod (abstract class (the minimap mod instance)).
 */
package xaero.common;

public abstract class HudMod {
}
