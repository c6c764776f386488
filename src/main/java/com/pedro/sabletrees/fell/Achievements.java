package com.pedro.sabletrees.fell;

import com.pedro.sabletrees.SableTrees;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Advancement ids and thresholds, and the helpers that award them.
 */
public final class Achievements {
    public static final String TIMBER = "timber";
    public static final String BIG_TIMBER = "big_timber";
    public static final String PANCAKE = "pancake";
    public static final String CLOSE_SHAVE = "close_shave";
    public static final String DOMINO_EFFECT = "domino_effect";
    public static final String CHAIN_REACTION = "chain_reaction";
    public static final String YEET = "yeet";
    public static final String SNAP = "snap";
    public static final String LOG_DRIVER = "log_driver";
    public static final String AVALANCHE = "avalanche";
    public static final String BRIDGING_THE_GAP = "bridging_the_gap";

    public static final double PANCAKE_SPEED = 8;
    public static final float CLOSE_SHAVE_HEALTH = 2;
    public static final int DOMINO_COUNT = 3;
    public static final int CHAIN_REACTION_COUNT = 8;
    public static final double AVALANCHE_DROP = 30;

    private Achievements() {
    }

    /**
     * Grants the advancement through its "code" criterion. Unknown ids and
     * advancements already done are ignored.
     */
    public static void award(ServerPlayer player, String id) {
        net.minecraft.advancements.AdvancementHolder advancement = player.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath(SableTrees.MOD_ID, id));
        // Skipping finished advancements makes repeat calls harmless. The advancement must define
        // a criterion named "code" for this grant to count.
        if (advancement != null && !player.getAdvancements().getOrStartProgress(advancement).isDone()) {
            player.getAdvancements().award(advancement, "code");
        }
    }

    /** Awards only if the player is online. */
    public static void award(ServerLevel level, @Nullable UUID owner, String id) {
        // A null owner means nobody is credited, as with a blast that had no player igniter.
        if (owner == null) return;
        // An offline player gets nothing, and the award is not kept for later.
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
        if (player != null) award(player, id);
    }

    /**
     * Starts a chain for the player who felled the tree and awards timber,
     * plus big_timber for a wide trunk.
     */
    public static void onPlayerFell(FallingTree fall, @Nullable Player breaker, boolean wideTrunk) {
        if (!(breaker instanceof ServerPlayer player)) return;
        // A new chain replaces any chain the fall already had, so its later topples count toward
        // this player.
        fall.chain = new Chain(player.getUUID());
        award(player, TIMBER);
        if (wideTrunk) award(player, BIG_TIMBER);
    }

    static void onChainTopple(ServerLevel level, @Nullable Chain chain) {
        if (chain == null) return;
        // The count is shared by every fall in the chain. The third topple awards domino_effect
        // and the eighth awards chain_reaction. Later topples call award again, and the done check
        // ignores them.
        int count = chain.toppled.incrementAndGet();
        if (count >= DOMINO_COUNT) award(level, chain.feller, DOMINO_EFFECT);
        if (count >= CHAIN_REACTION_COUNT) award(level, chain.feller, CHAIN_REACTION);
    }

    /** Who started a chain of falls, and how many trees it has toppled. */
    public static final class Chain {
        @Nullable final UUID feller;
        final java.util.concurrent.atomic.AtomicInteger toppled = new java.util.concurrent.atomic.AtomicInteger();

        public Chain(@Nullable UUID feller) {
            this.feller = feller;
        }
    }
}
