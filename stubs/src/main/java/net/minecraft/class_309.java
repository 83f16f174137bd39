/*
 * Stand-in for net.minecraft.client.Keyboard (class): the clipboard it sets is kept.
 */
package net.minecraft;

public class class_309 {
    private String clipboard = "";

    /** setClipboard */
    public void method_1455(String clipboard) {
        this.clipboard = clipboard == null ? "" : clipboard;
    }

    /** getClipboard */
    public String method_1460() {
        return clipboard;
    }
}
