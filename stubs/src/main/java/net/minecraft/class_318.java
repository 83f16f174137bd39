/*
 * Stand-in for net.minecraft.client.util.ScreenshotRecorder (class).
 */
package net.minecraft;

public class class_318 {
}
