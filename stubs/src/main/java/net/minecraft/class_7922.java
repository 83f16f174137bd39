/*
 * Stand-in for net.minecraft.registry.DefaultedRegistry: a registry whose lookups fall back to
 * the entry under its default id.
 */
package net.minecraft;

public class class_7922<T> extends class_2378<T> {
    private final class_2960 defaultId;

    public class_7922(String name, class_2960 defaultId) {
        super(name);
        this.defaultId = defaultId;
    }

    /** getDefaultId */
    public class_2960 method_10137() { return defaultId; }

    /** get(id): the entry, or the default entry where none is registered under id */
    @Override public T method_10223(class_2960 id) {
        T entry = super.method_10223(id);
        return entry != null ? entry : super.method_10223(defaultId);
    }

    /** getId(entry): its id, or the default id */
    @Override public class_2960 method_10221(T entry) {
        class_2960 id = super.method_10221(entry);
        return id != null ? id : defaultId;
    }
}
