/*
 * Stand-in for net.minecraft.client.util.Window (class): the window handle, framebuffer size and GUI scale.
 */
package net.minecraft;

public final class class_1041 {
    private final long handle;
    private int framebufferWidth;
    private int framebufferHeight;
    private double scaleFactor;
    private int scaledWidth;
    private int scaledHeight;

    public class_1041(long handle, int framebufferWidth, int framebufferHeight, double scaleFactor) {
        this.handle = handle;
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        method_15997(scaleFactor);
    }

    /** getHandle */
    public long method_4490() {
        return handle;
    }

    /** getFramebufferWidth */
    public int method_4489() {
        return framebufferWidth;
    }

    /** getFramebufferHeight */
    public int method_4506() {
        return framebufferHeight;
    }

    /** getScaleFactor */
    public double method_4495() {
        return scaleFactor;
    }

    /** getScaledWidth */
    public int method_4486() {
        return scaledWidth;
    }

    /** getScaledHeight */
    public int method_4502() {
        return scaledHeight;
    }

    /** setScaleFactor: the scaled size is the framebuffer size over the factor, rounded up */
    public void method_15997(double scaleFactor) {
        this.scaleFactor = scaleFactor;
        int w = (int) (framebufferWidth / scaleFactor);
        this.scaledWidth = framebufferWidth / scaleFactor > w ? w + 1 : w;
        int h = (int) (framebufferHeight / scaleFactor);
        this.scaledHeight = framebufferHeight / scaleFactor > h ? h + 1 : h;
    }

    /** Host side: the framebuffer was resized. */
    public void setFramebufferSize(int width, int height) {
        this.framebufferWidth = width;
        this.framebufferHeight = height;
        method_15997(scaleFactor);
    }
}
