// Stand-in for Minecraft's Language: en_us entries read from every assets/<ns>/lang/en_us.json on the class path.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.packs.resources.Resources;

public final class Language {
    private static final Pattern ENTRY = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            for (String ns : Resources.namespaces("assets")) {
                String text = Resources.read("assets/" + ns + "/lang/en_us.json");
                if (text == null) continue;
                Matcher m = ENTRY.matcher(text);
                while (m.find()) instance.entries.put(unescape(m.group(1)), unescape(m.group(2)));
            }
        }
        return instance;
    }

    private static String unescape(String s) {
        // Only the \", \n and \\ escapes are undone; other JSON escapes, such as unicode ones,
        // stay as written, unlike the game's JSON parser.
        return s.replace("\\\"", "\"").replace("\\n", "\n").replace("\\\\", "\\");
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }
}
