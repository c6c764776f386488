// Stand-in for NeoForge's AddPackFindersEvent: mods offer built-in packs of a pack type.
package net.neoforged.neoforge.event;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddPackFindersEvent extends Event implements IModBusEvent {
    private final PackType type;
    private final List<Pack> packs;

    public AddPackFindersEvent(PackType type, List<Pack> packs) {
        this.type = type;
        this.packs = packs;
    }

    /** Offers the pack found at the mod resource path, if the event is for its pack type. */
    public void addPackFinders(ResourceLocation location, PackType packType, Component title, PackSource source,
                               boolean alwaysActive, Pack.Position position) {
        if (packType != type) return;
        Pack pack = new Pack(location, packType, title, source, alwaysActive, position);
        if (position == Pack.Position.TOP) packs.add(pack);
        else packs.add(0, pack);
    }
}
