/*
 * Stand-in for net.minecraft.client.render.VertexFormat and its DrawMode (class).
 */
package net.minecraft;

public class class_293 {

    /** VertexFormat.DrawMode */
    public enum class_5596 {
        /** QUADS */
        field_27382
    }
}
