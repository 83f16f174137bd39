/*
 * Stand-in for net.minecraft.resource.Resource (class): the pack it came from and a way to open it.
 */
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

public class class_3298 {
    private final String packId;
    private final Opener opener;

    public class_3298(String packId, Opener opener) {
        this.packId = packId;
        this.opener = opener;
    }

    /** getInputStream: a fresh stream on every call */
    public InputStream method_14482() throws IOException {
        return opener.open();
    }

    @Override
    public String toString() {
        return "Resource[" + packId + "]";
    }

    /** InputSupplier<InputStream> */
    @FunctionalInterface
    public interface Opener {
        InputStream open() throws IOException;
    }
}
