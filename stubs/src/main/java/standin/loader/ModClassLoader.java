/*
 * Stand-in for Fabric Loader's class loader (Knot): defines the mod's and the stand-ins' classes
 * itself and passes each one through the Mixin transformer; libraries come from the parent.
 */
package standin.loader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.Map;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class ModClassLoader extends ClassLoader {
    static { registerAsParallelCapable(); }

    /** Packages the parent serves as they are: the JDK, the libraries and this loader. */
    private static final String[] PARENT_FIRST = {
            "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "com.llamalad7.",
            "org.objectweb.", "com.google.", "org.slf4j.", "org.lwjgl.", "org.joml.", "org.intellij.",
            "org.jetbrains.", "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.", "standin.loader."};

    /** Each optional stand-in mod's package, with the mod id a run names to bring it (-Dstandin.mods). */
    private static final Map<String, String> OPTIONAL_PACKAGES = Map.of("net.irisshaders.", "iris",
            "net.xolt.freecam.", "freecam", "io.github.kosmx.emotes.", "emotecraft", "com.daldelin.airships.", "airships");

    private final ClassLoader parent;
    private volatile IMixinTransformer transformer;

    public ModClassLoader(ClassLoader parent) {
        super("mods", parent);
        this.parent = parent;
    }

    void setTransformer(IMixinTransformer transformer) { this.transformer = transformer; }

    boolean isLoaded(String name) { return findLoadedClass(name) != null; }

    static boolean parentFirst(String name) {
        for (String p : PARENT_FIRST) if (name.startsWith(p)) return true;
        return false;
    }

    /** The class file's bytes as the classpath holds them, or null. */
    byte[] rawBytes(String name) throws IOException {
        try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (parentFirst(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = define(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private Class<?> define(String name) throws ClassNotFoundException {
        // an optional stand-in mod's classes are there only when the run names that mod
        for (Map.Entry<String, String> mod : OPTIONAL_PACKAGES.entrySet()) {
            if (name.startsWith(mod.getKey()) && !Launch.isModLoaded(mod.getValue())) throw new ClassNotFoundException(name);
        }
        byte[] bytes;
        try {
            bytes = rawBytes(name);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        IMixinTransformer t = transformer;
        if (t != null) bytes = t.transformClassBytes(name, name, bytes);
        if (bytes == null) throw new ClassNotFoundException(name);
        URL src = parent.getResource(name.replace('.', '/') + ".class");
        ProtectionDomain pd = new ProtectionDomain(new CodeSource(src, (java.security.cert.Certificate[]) null), null);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            String pkg = name.substring(0, dot);
            if (getDefinedPackage(pkg) == null) {
                try { definePackage(pkg, null, null, null, null, null, null, null); } catch (IllegalArgumentException ignored) {}
            }
        }
        return defineClass(name, bytes, 0, bytes.length, pd);
    }

    @Override
    public URL getResource(String name) { return parent.getResource(name); }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException { return parent.getResources(name); }
}
