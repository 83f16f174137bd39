/*
 * Stand-in for Minecraft's Registry (net.minecraft.registry.Registry): entries kept by
 * identifier, in registration order; an id is registered once.
 */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> {
    private final String name;
    private final Map<class_2960, T> entries = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new java.util.IdentityHashMap<>();

    public class_2378(String name) { this.name = name; }

    /** Registry.register(registry, id, entry): refuses an id that is already taken. */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        if (registry.entries.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in registry " + registry.name);
        }
        registry.entries.put(id, entry);
        registry.ids.put(entry, id);
        return entry;
    }

    /** Registry.get(id): the entry, or null where none is registered. */
    public T method_10223(class_2960 id) { return entries.get(id); }

    /** The id an entry was registered under, or null. */
    public class_2960 method_10221(T entry) { return ids.get(entry); }

    /** Every registered id and entry, in registration order. */
    public Map<class_2960, T> entries() { return java.util.Collections.unmodifiableMap(entries); }
}
