/*
 * Stand-in for net.minecraft.server.command.ServerCommandSource (class).
 */
package net.minecraft;

/**
 * A command source reduced to a name, which toString returns.
 */
public class class_2168 {
    private final String name;

    public class_2168(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
