// Stand-in for NeoForge's ModList: the ids of the mods the loader found.
package net.neoforged.fml;

import java.util.Set;
import java.util.TreeSet;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new TreeSet<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public void setLoaded(Set<String> ids) {
        loaded.clear();
        loaded.addAll(ids);
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public Set<String> ids() {
        return loaded;
    }
}
