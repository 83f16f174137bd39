/*
 * Stand-in for net.minecraft.text.Text (interface).
 */
package net.minecraft;

public interface class_2561 {
    /** literal */
    static class_5250 method_43470(String string) {
        return new class_5250(string);
    }

    /** getString: the plain text, siblings included */
    String getString();
}
