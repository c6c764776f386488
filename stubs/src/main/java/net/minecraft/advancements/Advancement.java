// Stand-in for Minecraft's Advancement: its title key and criteria.
package net.minecraft.advancements;

import java.util.List;

public record Advancement(String titleKey, List<String> criteria) {
}
