/*
 * Stand-in for net.minecraft.client.util.ScreenshotRecorder (class): no pixels here, so each request is kept
 * (file and framebuffer) for a host, and the receiver is told where it goes.
 */
package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class class_318 {
    /** A requested screenshot. */
    public record Request(File file, class_276 framebuffer) {
    }

    private static final List<Request> REQUESTS = new ArrayList<>();

    /** saveScreenshot(gameDirectory, fileName, framebuffer, messageReceiver): into <gameDirectory>/screenshots */
    public static void method_22690(File gameDirectory, String fileName, class_276 framebuffer,
            Consumer<class_2561> messageReceiver) {
        File file = new File(new File(gameDirectory, "screenshots"), fileName);
        synchronized (REQUESTS) {
            REQUESTS.add(new Request(file, framebuffer));
        }
        messageReceiver.accept(class_2561.method_43470("Screenshot requested as " + file.getName()));
    }

    /** Requests since the last call (host side). */
    public static List<Request> drainRequests() {
        synchronized (REQUESTS) {
            List<Request> out = new ArrayList<>(REQUESTS);
            REQUESTS.clear();
            return out;
        }
    }
}
