// Stand-in for Minecraft's ServerAdvancementManager: advancements read from data/<ns>/advancement/*.json.
package net.minecraft.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resources;

public class ServerAdvancementManager {
    private static final Pattern TITLE = Pattern.compile("\"title\"\\s*:\\s*\\{\\s*\"translate\"\\s*:\\s*\"([^\"]+)\"");
    private static final Pattern CRITERIA = Pattern.compile("\"criteria\"\\s*:\\s*\\{(.*)\\}", Pattern.DOTALL);
    private static final Pattern CRITERION = Pattern.compile("\"([a-z0-9_]+)\"\\s*:\\s*\\{\\s*\"trigger\"");
    private final Map<ResourceLocation, AdvancementHolder> advancements = new HashMap<>();

    public static ServerAdvancementManager load() {
        ServerAdvancementManager manager = new ServerAdvancementManager();
        for (String ns : Resources.namespaces("data")) {
            for (String file : Resources.list("data/" + ns + "/advancement")) {
                if (!file.endsWith(".json")) continue;
                String text = Resources.read("data/" + ns + "/advancement/" + file);
                // Only the title's translate key and the criterion names are read, by pattern
                // rather than by a JSON parser; Minecraft reads the whole advancement, with
                // parent, display and rewards, and skips a file it cannot parse.
                Matcher title = TITLE.matcher(text);
                Matcher criteria = CRITERIA.matcher(text);
                List<String> names = new java.util.ArrayList<>();
                if (criteria.find()) {
                    Matcher c = CRITERION.matcher(criteria.group(1));
                    while (c.find()) names.add(c.group(1));
                }
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(ns, file.substring(0, file.length() - 5));
                manager.advancements.put(id, new AdvancementHolder(id,
                        new Advancement(title.find() ? title.group(1) : id.toString(), List.copyOf(names))));
            }
        }
        return manager;
    }

    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    public int size() {
        return advancements.size();
    }
}
