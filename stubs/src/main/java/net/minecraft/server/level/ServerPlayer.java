// Stand-in for Minecraft's ServerPlayer: the player on the server, whose messages go to a console.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final String name;
    private final Consumer<String> console;
    private final PlayerAdvancements advancements;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, Consumer<String> console) {
        super(level);
        this.server = server;
        this.name = name;
        this.console = console;
        this.advancements = new PlayerAdvancements(name, c -> console.accept("[chat] " + c.getString()));
    }

    @Override
    public String getName() {
        return name;
    }

    /** Standing on a Sable body counts as standing on the ground. */
    @Override
    public boolean onGround() {
        return super.onGround() || dev.ryanhcode.sable.Sable.HELPER.getTrackingSubLevel(this) != null;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        // Messages go to the console as text, where Minecraft sends them to the player's client.
        console.accept((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    @Override
    protected void onHurt(DamageSource source, float amount) {
        console.accept(String.format("[damage] %s took %.1f (%s), health %.1f", name, amount, source.getMsgId(), getHealth()));
    }

    @Override
    protected void die(DamageSource source) {
        // Only the death message is printed; Minecraft also drops the inventory and tells every
        // player.
        console.accept("[chat] " + getDeathMessage().getString());
    }
}
