/*
 * Stand-in for net.minecraft.client.texture.ResourceTexture (class): a texture read from a PNG on
 * the classpath (assets/<namespace>/<path>), decoded when its GL texture is made.
 */
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

public class class_1049 extends class_1044 {
    /** location */
    protected final class_2960 location;
    private final URL url;

    public class_1049(class_2960 location, URL url) {
        this.location = location;
        this.url = url;
    }

    @Override
    protected void upload() {
        BufferedImage image = null;
        try (InputStream in = this.url.openStream()) {
            image = ImageIO.read(in);
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            System.out.println("missing " + this.location);
            uploadArgb(1, 1, new int[] {class_1060.MISSING_COLOR});
            return;
        }
        int w = image.getWidth(), h = image.getHeight();
        uploadArgb(w, h, image.getRGB(0, 0, w, h, null, 0, w));
    }
}
