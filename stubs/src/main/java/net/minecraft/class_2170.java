/*
 * Stand-in for net.minecraft.server.command.CommandManager (class).
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2170 {
    /** A command that was run, kept for the host loop to print. */
    public record Executed(class_2168 source, String command) {}

    public final List<Executed> executed = new ArrayList<>();

    /** executeWithPrefix: strips a leading '/' and runs (records) the command */
    public void method_44252(class_2168 source, String command) {
        // This stub only records the command, unlike Minecraft, which parses and runs it.
        executed.add(new Executed(source, command.startsWith("/") ? command.substring(1) : command));
    }
}
