// Stand-in for Minecraft's integrated server: its registries, recipes, advancements and players.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;

public class MinecraftServer {
    private final RegistryAccess registryAccess;
    private final RecipeManager recipeManager = new RecipeManager();
    private final ServerAdvancementManager advancements;
    private final PlayerList playerList = new PlayerList();

    /**
     * The caller hands in the registries and advancements, where Minecraft's server loads them
     * itself from its data packs.
     */
    public MinecraftServer(RegistryAccess registryAccess, ServerAdvancementManager advancements) {
        this.registryAccess = registryAccess;
        this.advancements = advancements;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }
}
