// Stand-in for Minecraft's resource manager: reads assets and data of every namespace from the class path.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class Resources {
    private Resources() {
    }

    private static ClassLoader loader() {
        return Resources.class.getClassLoader();
    }

    /** The text of a class-path resource, or null when it is absent. */
    public static String read(String path) {
        try (InputStream in = loader().getResourceAsStream(path)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** The names of the entries directly under a class-path folder, across every root that has it. */
    public static TreeSet<String> list(String folder) {
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader().getResources(folder);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    String[] children = new File(url.toURI()).list();
                    if (children != null) names.addAll(java.util.List.of(children));
                } else if (url.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    String prefix = folder.endsWith("/") ? folder : folder + "/";
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String name = e.nextElement().getName();
                        if (name.startsWith(prefix) && name.length() > prefix.length()) {
                            String rest = name.substring(prefix.length());
                            int slash = rest.indexOf('/');
                            names.add(slash < 0 ? rest : rest.substring(0, slash));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list " + folder, e);
        }
        return names;
    }

    /** Namespaces present under "assets" or "data". */
    public static TreeSet<String> namespaces(String root) {
        return list(root);
    }
}
