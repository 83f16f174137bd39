/*
 * Stand-in for net.minecraft.server.integrated.IntegratedServer (class).
 */
package net.minecraft;

public class class_1132 {
    private final class_2170 commandManager = new class_2170();
    private final class_2168 commandSource = new class_2168("Server");

    /** execute: runs the task on the calling thread (the stand-in has no server thread) */
    public void execute(Runnable task) {
        task.run();
    }

    /** getCommandManager */
    public class_2170 method_3734() { return commandManager; }

    /** getCommandSource */
    public class_2168 method_3739() { return commandSource; }
}
