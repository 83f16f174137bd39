/*
 * Stand-in for net.minecraft.text.MutableText (class): literal content and its formattings.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String content;
    private final List<class_124> formattings = new ArrayList<>();

    class_5250(String content) {
        this.content = content;
    }

    /** formatted(formatting) */
    public class_5250 method_27692(class_124 formatting) {
        formattings.add(formatting);
        return this;
    }

    /** formatted(formattings...) */
    public class_5250 method_27695(class_124... formattings) {
        Collections.addAll(this.formattings, formattings);
        return this;
    }

    /** The formattings applied, in order (host side). */
    public List<class_124> formattings() {
        return List.copyOf(formattings);
    }

    @Override
    public String getString() {
        return content;
    }

    @Override
    public String toString() {
        return "literal{" + content + "}" + (formattings.isEmpty() ? "" : formattings.toString());
    }
}
