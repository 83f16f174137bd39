/*
 * Stand-in for net.minecraft.client.util.ScreenshotRecorder (class): writes the framebuffer's last frame as a PNG
 * and tells the receiver.
 */
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

public class class_318 {
    /** saveScreenshot(gameDirectory, fileName, framebuffer, messageReceiver): into <gameDirectory>/screenshots */
    public static void method_22690(File gameDirectory, String fileName, class_276 framebuffer,
            Consumer<class_2561> messageReceiver) {
        File file = new File(new File(gameDirectory, "screenshots"), fileName);
        // Written at once on the calling thread; Minecraft writes the file on a worker thread.
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(framebuffer.readPixels(), "png", file);
            messageReceiver.accept(class_2561.method_43470("Saved screenshot as " + file.getName()));
        } catch (IOException e) {
            messageReceiver.accept(class_2561.method_43470("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
