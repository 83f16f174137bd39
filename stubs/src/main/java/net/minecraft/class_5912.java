/*
 * Stand-in for net.minecraft.resource.ResourceFactory (interface).
 */
package net.minecraft;

import java.util.Optional;

@FunctionalInterface
public interface class_5912 {
    /** getResource */
    Optional<class_3298> method_14486(class_2960 id);
}
