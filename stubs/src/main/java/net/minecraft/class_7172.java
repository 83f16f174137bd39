/*
 * Stand-in for net.minecraft.client.option.SimpleOption (class): a value with a default and a validity check;
 * an invalid value sets the default, as vanilla does.
 */
package net.minecraft;

import java.util.Objects;
import java.util.function.Predicate;

public final class class_7172<T> {
    private final String key;
    private final T defaultValue;
    private final Predicate<T> valid;
    private T value;

    public class_7172(String key, T defaultValue, Predicate<T> valid) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.valid = valid;
        this.value = defaultValue;
    }

    /** getValue */
    public T method_41753() {
        return value;
    }

    /** setValue */
    public void method_41748(T value) {
        if (value == null || !valid.test(value)) {
            System.err.println("Illegal option value " + value + " for " + key);
            this.value = defaultValue;
        } else {
            // Unlike vanilla, this runs no change callback.
            this.value = value;
        }
    }

    @Override
    public String toString() {
        return key + "=" + Objects.toString(value);
    }
}
