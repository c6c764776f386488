// Stand-in for Minecraft's tag loading: vanilla tags are rules in code, and every tag takes the values of data/<ns>/tags/<kind>/<path>.json.
package net.minecraft.tags;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resources;

public final class TagRegistry {
    private static final Map<TagKey<?>, Predicate<Object>> RULES = new ConcurrentHashMap<>();
    private static final Map<TagKey<?>, Set<ResourceLocation>> FILES = new ConcurrentHashMap<>();
    private static final Pattern VALUE = Pattern.compile("\"([a-z0-9_.\\-]+:[a-z0-9_./\\-]+)\"");

    private TagRegistry() {
    }

    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> define(TagKey<T> tag, Predicate<? super T> rule) {
        RULES.put(tag, (Predicate<Object>) rule);
        return tag;
    }

    /** Whether the value, whose id the function gives, is in the tag. */
    public static <T> boolean is(TagKey<T> tag, T value, Function<T, ResourceLocation> id) {
        Predicate<Object> rule = RULES.get(tag);
        if (rule != null && rule.test(value)) return true;
        ResourceLocation key = id.apply(value);
        return key != null && FILES.computeIfAbsent(tag, TagRegistry::load).contains(key);
    }

    private static Set<ResourceLocation> load(TagKey<?> tag) {
        Set<ResourceLocation> out = new HashSet<>();
        String kind = tag.registry().location().getPath();
        // One class-path copy of the file is read, and each quoted id is taken, skipping #tag
        // references; Minecraft merges the file from every pack, follows references and honours
        // replace.
        String text = Resources.read("data/" + tag.location().getNamespace() + "/tags/" + kind + "/" + tag.location().getPath() + ".json");
        if (text != null) {
            Matcher m = VALUE.matcher(text);
            while (m.find()) out.add(ResourceLocation.parse(m.group(1)));
        }
        return out;
    }
}
