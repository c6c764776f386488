// Stand-in for NeoForge's launcher: finds the mods, applies their mixins with the real Mixin library and starts the game in a transforming class loader.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /**
     * Only lines shaped key = "value" match, so single-quoted, multiline or table values that
     * NeoForge's TOML parser accepts are skipped.
     */
    private static final Pattern KEY = Pattern.compile("^\\s*(\\w+)\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern STRING = Pattern.compile("\"([^\"]+)\"");
    private static IMixinTransformer transformer;

    private Launcher() {
    }

    /** Starts the game and feeds it the lines of standard input. Option: --bountifulfares. */
    public static void main(String[] args) throws Exception {
        Consumer<String> console = start(List.of(args), System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank() && !line.startsWith("#")) console.accept(line.trim());
        }
    }

    /** Starts a fresh game (its own class loader, so its own world) and returns its console. */
    @SuppressWarnings("unchecked")
    public static synchronized Consumer<String> start(List<String> options, Consumer<String> out) throws Exception {
        ClassLoader parent = Launcher.class.getClassLoader();
        List<URL> extra = new ArrayList<>();
        // Fakes an installed mod with a temporary root that holds only a mods.toml with this id,
        // so the id is listed among the mods but brings no classes, mixins or subscribers.
        if (options.contains("--bountifulfares")) {
            Path root = Files.createTempDirectory("bountifulfares");
            Files.createDirectories(root.resolve("META-INF"));
            Files.writeString(root.resolve(MODS_TOML), "modLoader=\"javafml\"\nloaderVersion=\"[4,)\"\nlicense=\"placeholder\"\n\n"
                    + "[[mods]]\nmodId=\"bountifulfares\"\nversion=\"0\"\n");
            root.toFile().deleteOnExit();
            extra.add(root.toUri().toURL());
        }
        List<URL> tomls = new ArrayList<>(Collections.list(parent.getResources(MODS_TOML)));
        for (URL root : extra) tomls.add(new URL(root, MODS_TOML));

        List<String> mods = new ArrayList<>();
        List<String> configs = new ArrayList<>();
        List<String> entrypoints = new ArrayList<>();
        List<String> subscribers = new ArrayList<>();
        for (URL toml : tomls) {
            readToml(toml, mods, configs);
            String url = toml.toString();
            scanClasses(url.substring(0, url.length() - MODS_TOML.length()), entrypoints, subscribers);
        }

        // A real launch happens once per process, but start may run many times. Mixin is
        // bootstrapped, configured and moved to its phase only the first time, and later starts
        // reuse the static transformer, so configs first found then are read for listing but never
        // registered.
        if (transformer == null) MixinBootstrap.init();
        Set<String> mixinPackages = new HashSet<>();
        List<String> mixins = new ArrayList<>();
        for (String config : configs) {
            if (transformer == null) Mixins.addConfiguration(config);
            readMixinConfig(parent, config, mixinPackages, mixins);
        }
        if (transformer == null) {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            transformer = ((HostMixinService) MixinService.getService()).createTransformer();
        }

        GameClassLoader loader = new GameClassLoader(parent, transformer, mixinPackages, extra.toArray(new URL[0]));
        HostMixinService.gameLoader = loader;
        Map<String, Object> launch = new HashMap<>();
        launch.put("mods", mods);
        launch.put("entrypoints", entrypoints);
        launch.put("subscribers", subscribers);
        launch.put("mixins", mixins);
        launch.put("options", options);
        Class<?> server = Class.forName("net.minecraft.server.HostServer", true, loader);
        return (Consumer<String>) server.getConstructor(Map.class, Consumer.class).newInstance(launch, out);
    }

    /** Mod ids from [[mods]] sections and config names from [[mixins]] sections. */
    private static void readToml(URL toml, List<String> mods, List<String> configs) throws IOException {
        String section = "";
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (line.trim().startsWith("[")) section = line.trim();
                Matcher m = KEY.matcher(line);
                if (!m.find()) continue;
                if (section.equals("[[mods]]") && m.group(1).equals("modId")) mods.add(m.group(2));
                if (section.equals("[[mixins]]") && m.group(1).equals("config")) configs.add(m.group(2));
            }
        }
    }

    /** The package and the "mixin|target|interface..." entries of a mixin config. */
    private static void readMixinConfig(ClassLoader loader, String config, Set<String> packages, List<String> mixins) throws IOException {
        String json;
        try (InputStream in = loader.getResourceAsStream(config)) {
            if (in == null) throw new IOException("Missing mixin config " + config);
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher pkg = Pattern.compile("\"package\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
        if (!pkg.find()) return;
        packages.add(pkg.group(1) + ".");
        // The server list is read too, but with the side set to CLIENT below, the Mixin library
        // applies only the mixins and client lists, so server entries are listed without being
        // applied.
        Matcher list = Pattern.compile("\"(?:mixins|client|server)\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(json);
        while (list.find()) {
            Matcher name = STRING.matcher(list.group(1));
            while (name.find()) {
                String mixin = pkg.group(1) + "." + name.group(1);
                try (InputStream in = loader.getResourceAsStream(mixin.replace('.', '/') + ".class")) {
                    ClassReader reader = new ClassReader(in);
                    StringBuilder entry = new StringBuilder(mixin);
                    reader.accept(new ClassVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                            if (!descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;")) return null;
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public AnnotationVisitor visitArray(String n) {
                                    return this;
                                }

                                @Override
                                public void visit(String n, Object value) {
                                    // Only class literals are kept; names given as strings in
                                    // targets arrive as String and are dropped, though Mixin
                                    // accepts them.
                                    if (value instanceof Type t) entry.append('|').append(t.getClassName());
                                }
                            };
                        }
                    }, ClassReader.SKIP_CODE);
                    for (String itf : reader.getInterfaces()) entry.append("|+").append(itf.replace('/', '.'));
                    mixins.add(entry.toString());
                }
            }
        }
    }

    /** Finds the @Mod classes and the @EventBusSubscriber classes ("name|DIST,DIST") under a mod root. */
    private static void scanClasses(String root, List<String> entrypoints, List<String> subscribers) throws Exception {
        List<byte[]> classes = new ArrayList<>();
        if (root.startsWith("jar:")) {
            try (JarFile jar = ((JarURLConnection) new URL(root).openConnection()).getJarFile()) {
                for (JarEntry e : Collections.list(jar.entries())) {
                    if (e.getName().endsWith(".class")) {
                        try (InputStream in = jar.getInputStream(e)) {
                            classes.add(in.readAllBytes());
                        }
                    }
                }
            }
        } else {
            try (Stream<Path> files = Files.walk(Path.of(new URL(root).toURI()))) {
                for (Path p : files.filter(f -> f.toString().endsWith(".class")).toList()) classes.add(Files.readAllBytes(p));
            }
        }
        for (byte[] bytes : classes) {
            ClassReader reader = new ClassReader(bytes);
            String name = reader.getClassName().replace('/', '.');
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (descriptor.equals("Lnet/neoforged/fml/common/Mod;")) entrypoints.add(name);
                    if (!descriptor.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) return null;
                    List<String> dists = new ArrayList<>();
                    subscribers.add(name);
                    int index = subscribers.size() - 1;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String n) {
                            return n.equals("value") ? this : null;
                        }

                        @Override
                        public void visitEnum(String n, String desc, String value) {
                            dists.add(value);
                        }

                        @Override
                        public void visitEnd() {
                            subscribers.set(index, name + "|" + (dists.isEmpty() ? "CLIENT,DEDICATED_SERVER" : String.join(",", dists)));
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
    }
}
