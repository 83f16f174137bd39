/*
 * Stand-in for net.minecraft.client.texture.Sprite (class): a texture in an atlas, known by its ids.
 */
package net.minecraft;

public class class_1058 {
    private final class_2960 atlasId;
    private final class_2960 contentsId;

    public class_1058(class_2960 atlasId, class_2960 contentsId) {
        this.atlasId = atlasId;
        this.contentsId = contentsId;
    }

    @Override
    public String toString() {
        return "Sprite{contents='" + contentsId + "', atlas='" + atlasId + "'}";
    }
}
