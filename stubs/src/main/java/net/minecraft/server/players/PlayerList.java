// Stand-in for Minecraft's PlayerList.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

/**
 * Holds only players; Minecraft's also handles logins, bans and operators.
 */
public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public void add(ServerPlayer player) {
        players.add(player);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }
}
