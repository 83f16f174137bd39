/*
 * Stand-in for Fabric API's Event; not named by the mod, the type of every EVENT-style field (abstract class).
 */
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
}
