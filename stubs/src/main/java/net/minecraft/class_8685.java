/*
 * Stand-in for net.minecraft.client.util.SkinTextures (record).
 * Component names (texture, textureUrl, capeTexture, elytraTexture, model, secure) are not in
 * mappings.tsv; nothing in the mod reads them.
 */
package net.minecraft;

public record class_8685(class_2960 comp_1626, String comp_1911, class_2960 comp_1627,
                         class_2960 comp_1628, class_8685.class_7920 comp_1629, boolean comp_1630) {

    /** SkinTextures.Model */
    public enum class_7920 {
        /** SLIM */
        field_41122("slim"),
        /** WIDE */
        field_41123("default");

        private final String name;

        class_7920(String name) { this.name = name; }

        @Override public String toString() { return name; }
    }
}
