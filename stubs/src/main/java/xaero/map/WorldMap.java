/*
 * Stand-in for Xaero's World Map WorldMap (class (the world map mod instance)).
 */
package xaero.map;

public class WorldMap {
}
