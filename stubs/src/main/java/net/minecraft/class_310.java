/*
 * Stand-in for net.minecraft.client.MinecraftClient (class): the singleton with the client's public state,
 * its managers, the screen handling, and a task queue a host loop drains once per tick.
 */
package net.minecraft;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 instance;

    /** player */
    public class_746 field_1724;
    /** world */
    public class_638 field_1687;
    /** cameraEntity */
    public class_1297 field_1719;
    /** gameRenderer */
    public class_757 field_1773;
    /** options */
    public final class_315 field_1690 = new class_315();
    /** currentScreen */
    public class_437 field_1755;
    /** interactionManager */
    public class_636 field_1761;
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** particleManager */
    public final class_702 field_1713 = new class_702();
    /** keyboard */
    public final class_309 field_1774 = new class_309();
    /** runDirectory */
    public final File field_1697 = standin.loader.Launch.gameDir().toFile();

    private final class_1144 soundManager = new class_1144();
    private final class_1060 textureManager = new class_1060();
    private final class_3300 resourceManager = new class_3300.Classpath(class_3264.field_14188);
    private class_1041 window = new class_1041(0L, 854, 480, 2.0);
    private class_276 framebuffer;
    private class_634 networkHandler;
    private class_1132 server;
    private class_9779 renderTickCounter;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private volatile boolean running = true;

    public class_310() {
        synchronized (class_310.class) {
            instance = this;
        }
    }

    /** getInstance (made on first use when no host made one) */
    public static class_310 method_1551() {
        synchronized (class_310.class) {
            if (instance == null) new class_310();
            return instance;
        }
    }

    /** Queues a task for the next run of the task queue. */
    @Override
    public void execute(Runnable task) {
        // Every task is queued, even when called on the host thread; Minecraft runs a task at once
        // when called on its render thread outside its own task loop.
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Host side: runs the queued tasks, those queued meanwhile included; returns how many ran. */
    public int runTasks() {
        int n = 0;
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) return n;
            task.run();
            n++;
        }
    }

    /** setScreen: the old screen is removed, the new one set up at the window's scaled size */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) {
            class_304.method_1437();
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    /** getCameraEntity */
    public class_1297 method_1560() {
        return field_1719;
    }

    /** getSoundManager */
    public class_1144 method_1483() {
        return soundManager;
    }

    private final class_776 blockRenderManager = new class_776();
    private final class_4599 bufferBuilders = new class_4599();

    /** getBlockRenderManager */
    public class_776 method_1541() { return blockRenderManager; }

    /** getBufferBuilders */
    public class_4599 method_22940() { return bufferBuilders; }

    /** getTextureManager */
    public class_1060 method_1531() {
        return textureManager;
    }

    /** getResourceManager */
    public class_3300 method_1478() {
        return resourceManager;
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /** getFramebuffer */
    public class_276 method_1522() {
        return framebuffer;
    }

    /** getNetworkHandler: null while not connected */
    public class_634 method_1562() {
        return networkHandler;
    }

    /** getServer: the integrated server, null unless one runs */
    public class_1132 method_1576() {
        return server;
    }

    /** getRenderTickCounter */
    public class_9779 method_60646() {
        return renderTickCounter;
    }

    /** scheduleStop */
    public void method_1592() {
        running = false;
    }

    // ---- host side ----

    public boolean isRunning() {
        return running;
    }

    public void setWindow(class_1041 window) {
        this.window = window;
    }

    public void setFramebuffer(class_276 framebuffer) {
        this.framebuffer = framebuffer;
    }

    public void setNetworkHandler(class_634 networkHandler) {
        this.networkHandler = networkHandler;
    }

    public void setServer(class_1132 server) {
        this.server = server;
    }

    public void setRenderTickCounter(class_9779 renderTickCounter) {
        this.renderTickCounter = renderTickCounter;
    }
}
