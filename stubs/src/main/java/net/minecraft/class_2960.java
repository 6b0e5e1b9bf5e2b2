// Stand-in for Minecraft 1.21.4's Identifier (net.minecraft.util.Identifier), written for this mod's calls.
package net.minecraft;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class class_2960 implements Comparable<class_2960> {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        // Invalid characters throw IllegalArgumentException here, whereas Minecraft throws its own
        // InvalidIdentifierException, which is not an IllegalArgumentException, so a handler
        // written for one does not catch the other.
        if (!namespace.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        }
        if (!path.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c == '/' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) { return new class_2960(namespace, path); }
    public static class_2960 method_60656(String path) { return new class_2960("minecraft", path); }

    public static class_2960 method_60654(String id) {
        int i = id.indexOf(':');
        return i < 0 ? new class_2960("minecraft", id) : new class_2960(i == 0 ? "minecraft" : id.substring(0, i), id.substring(i + 1));
    }

    public String method_12836() { return namespace; }
    public String method_12832() { return path; }

    @Override
    public boolean equals(Object o) { return o instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path); }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public int compareTo(class_2960 o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() { return namespace + ":" + path; }

    static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : class_2960.class.getClassLoader();
    }

    /** Stand-in helper: every class-path resource {@code root/<namespace>/relative}, as (namespace:relative, url). */
    public static List<Map.Entry<class_2960, URL>> findResources(String root, String relative) {
        Set<String> namespaces = new TreeSet<>();
        List<Map.Entry<class_2960, URL>> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader().getResources(root + "/"))) {
                if (url.openConnection() instanceof JarURLConnection jar) {
                    jar.setUseCaches(false);
                    try (JarFile file = jar.getJarFile()) {
                        file.stream().map(e -> e.getName().split("/")).filter(n -> n.length > 2 && n[0].equals(root)).forEach(n -> namespaces.add(n[1]));
                    }
                } else if ("file".equals(url.getProtocol())) {
                    try (Stream<Path> dirs = Files.list(Path.of(url.toURI()))) {
                        dirs.filter(Files::isDirectory).forEach(d -> namespaces.add(d.getFileName().toString()));
                    }
                }
            }
            for (String ns : namespaces) {
                for (URL url : Collections.list(loader().getResources(root + "/" + ns + "/" + relative))) {
                    found.add(Map.entry(new class_2960(ns, relative), url));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list resources under " + root, e);
        }
        return found;
    }
}
