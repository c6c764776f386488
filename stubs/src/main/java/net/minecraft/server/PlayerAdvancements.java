// Stand-in for Minecraft's PlayerAdvancements: one player's progress; a finished advancement is announced.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();
    private final String playerName;
    private final Consumer<Component> chat;

    public PlayerAdvancements(String playerName, Consumer<Component> chat) {
        this.playerName = playerName;
        this.chat = chat;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(a.value()));
    }

    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress p = getOrStartProgress(advancement);
        boolean wasDone = p.isDone();
        if (!p.grant(criterion)) return false;
        // Any newly finished advancement is announced, to this player only; Minecraft heeds the
        // display's announce flag and the game rule, and tells all players.
        if (!wasDone && p.isDone()) {
            chat.accept(Component.translatable("chat.type.advancement.task", playerName,
                    Component.translatable(advancement.value().titleKey())));
        }
        return true;
    }
}
