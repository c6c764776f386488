// Stand-in for NeoForge's transforming class loader: defines the game's and the mods' classes itself, through the Mixin transformer.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class GameClassLoader extends ClassLoader {
    /** Packages shared with the launcher: the JDK, Mixin, ASM, the libraries and the launcher itself. */
    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.asm.", "org.slf4j.", "org.joml.", "org.jetbrains.", "org.intellij.",
            "org.junit.", "org.opentest4j.", "org.apiguardian.", "net.neoforged.fml.loading.");
    private final IMixinTransformer transformer;
    private final Set<String> mixinPackages;
    private final URLClassLoader extra;

    static {
        ClassLoader.registerAsParallelCapable();
    }

    public GameClassLoader(ClassLoader parent, IMixinTransformer transformer, Set<String> mixinPackages, URL[] extraRoots) {
        super("game", parent);
        this.transformer = transformer;
        this.mixinPackages = mixinPackages;
        this.extra = new URLClassLoader(extraRoots, null);
    }

    /**
     * Unlike ClassLoader's default parent-first delegation, only PARENT_FIRST names reach the
     * parent; the rest are defined here from the parent's transformed bytes, so each loader has
     * its own copies and statics.
     */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = findClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        for (String pkg : mixinPackages) {
            if (name.startsWith(pkg)) throw new ClassNotFoundException("Mixin classes are never loaded directly: " + name);
        }
        byte[] bytes;
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        bytes = transformer.transformClassBytes(name, name, bytes);
        return defineClass(name, bytes, 0, bytes.length);
    }

    /**
     * Without this override the extra roots would never be read, since ClassLoader's default
     * findResource finds nothing.
     */
    @Override
    public URL getResource(String name) {
        URL url = getParent().getResource(name);
        return url != null ? url : extra.getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        List<URL> all = new ArrayList<>(Collections.list(getParent().getResources(name)));
        all.addAll(Collections.list(extra.getResources(name)));
        return Collections.enumeration(all);
    }
}
