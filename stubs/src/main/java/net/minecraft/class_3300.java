/*
 * Stand-in for net.minecraft.resource.ResourceManager (interface), with the manager a client uses here:
 * resources are read from the classpath under assets/<namespace>/<path> (the context class loader's).
 */
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public interface class_3300 extends class_5912 {

    /** findResources: every resource under <namespace>/<startingPath>/ whose id passes the predicate, by id. */
    Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate);

    /** The client's resource manager: the classpath's assets. */
    final class Classpath implements class_3300 {
        private final String root;

        public Classpath(class_3264 type) {
            this.root = type.method_14413();
        }

        private static ClassLoader loader() {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            return cl != null ? cl : class_3300.class.getClassLoader();
        }

        private String location(class_2960 id) {
            return root + "/" + id.method_12836() + "/" + id.method_12832();
        }

        @Override
        public Optional<class_3298> method_14486(class_2960 id) {
            String loc = location(id);
            URL url = loader().getResource(loc);
            if (url == null) {
                // A missing id is also reported to the host through standin.host.Missing before
                // the empty Optional is returned; vanilla's manager only returns the empty
                // Optional.
                standin.host.Missing.report(id);
                return Optional.empty();
            }
            // The resource's pack id here is the URL text before the asset path (a directory or
            // jar location), not a resource pack's name as in vanilla.
            return Optional.of(new class_3298(sourceOf(url, loc), url::openStream));
        }

        @Override
        public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate) {
            Map<class_2960, class_3298> out = new TreeMap<>();
            try {
                // Resources are found by scanning every classpath root that holds the assets
                // folder (directories and jars), not by asking loaded resource packs as vanilla
                // does.
                Enumeration<URL> roots = loader().getResources(root);
                while (roots.hasMoreElements()) {
                    URL url = roots.nextElement();
                    if ("file".equals(url.getProtocol())) {
                        scanDirectory(Path.of(url.toURI()), startingPath, allowedPathPredicate, out);
                    } else if ("jar".equals(url.getProtocol())) {
                        URLConnection c = url.openConnection();
                        if (c instanceof JarURLConnection jc) {
                            scanJar(jc.getJarFile(), startingPath, allowedPathPredicate, out);
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
            return out;
        }

        private void scanDirectory(Path rootDir, String startingPath, Predicate<class_2960> allowed,
                Map<class_2960, class_3298> out) throws IOException {
            if (!Files.isDirectory(rootDir)) return;
            try (Stream<Path> namespaces = Files.list(rootDir)) {
                for (Path nsDir : (Iterable<Path>) namespaces::iterator) {
                    String ns = nsDir.getFileName().toString();
                    Path start = nsDir.resolve(startingPath);
                    if (!Files.isDirectory(start)) continue;
                    try (Stream<Path> files = Files.walk(start)) {
                        for (Path f : (Iterable<Path>) files::iterator) {
                            if (!Files.isRegularFile(f)) continue;
                            String path = nsDir.relativize(f).toString().replace('\\', '/');
                            add(ns, path, "file:" + rootDir, allowed, out, () -> Files.newInputStream(f));
                        }
                    }
                }
            }
        }

        private void scanJar(JarFile jar, String startingPath, Predicate<class_2960> allowed,
                Map<class_2960, class_3298> out) {
            String prefix = root + "/";
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry e = entries.nextElement();
                String name = e.getName();
                if (e.isDirectory() || !name.startsWith(prefix)) continue;
                String rest = name.substring(prefix.length());
                int slash = rest.indexOf('/');
                if (slash <= 0) continue;
                String ns = rest.substring(0, slash);
                String path = rest.substring(slash + 1);
                if (!path.startsWith(startingPath + "/")) continue;
                add(ns, path, jar.getName(), allowed, out, () -> jar.getInputStream(e));
            }
        }

        private static void add(String ns, String path, String source, Predicate<class_2960> allowed,
                Map<class_2960, class_3298> out, class_3298.Opener opener) {
            class_2960 id;
            try {
                id = class_2960.method_60655(ns, path);
            } catch (IllegalArgumentException invalid) {
                return; // not a valid identifier: vanilla skips such files too
            }
            // the first pack on the classpath wins, as the top pack does in vanilla
            if (allowed.test(id) && !out.containsKey(id)) out.put(id, new class_3298(source, opener));
        }

        private static String sourceOf(URL url, String location) {
            String s = url.toString();
            return s.endsWith(location) ? s.substring(0, s.length() - location.length()) : s;
        }
    }
}
