// Stand-in for Minecraft's integrated server: one flat overworld, one operator player and a console of host verbs.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.ClientHost;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resources;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HostServer implements Consumer<String> {
    private static final Logger LOGGER = LoggerFactory.getLogger("Host");
    private static final java.util.regex.Pattern MESSAGE_ID = java.util.regex.Pattern.compile("\"message_id\"\\s*:\\s*\"([^\"]+)\"");
    private final Consumer<String> out;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final ClientHost client;

    @SuppressWarnings("unchecked")
    public HostServer(Map<String, Object> launch, Consumer<String> out) throws Exception {
        this.out = out;
        LOGGER.info("Bootstrapped vanilla blocks and items ({})", Items.AIR);
        for (String mixin : (List<String>) launch.get("mixins")) logMixin(mixin);
        ModLoader loader = new ModLoader(launch, Dist.CLIENT);
        RegistryAccess registries = new RegistryAccess();
        registries.add(damageTypes());
        MinecraftServer server = new MinecraftServer(registries, ServerAdvancementManager.load());
        level = new ServerLevel(server, ResourceKey.create(ResourceKey.createRegistryKey("dimension"),
                ResourceLocation.withDefaultNamespace("overworld")), 0L);
        player = new ServerPlayer(server, level, "Dev", out);
        player.setPos(0.5, 1.0, 0.5);
        level.addFreshEntity(player);
        server.getPlayerList().add(player);
        client = new ClientHost(loader);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        LOGGER.info("Server started: flat overworld, player Dev at 0 1 0, {} advancements", server.getAdvancements().size());
    }

    /** Proves a mixin took: its target class, as loaded, now has the mixin's interfaces. */
    private static void logMixin(String entry) throws ClassNotFoundException {
        String[] parts = entry.split("\\|");
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].startsWith("+")) continue;
            Class<?> target = Class.forName(parts[i]);
            boolean applied = true;
            for (int j = 1; j < parts.length; j++) {
                if (parts[j].startsWith("+")) applied &= Class.forName(parts[j].substring(1)).isAssignableFrom(target);
            }
            LOGGER.info("Mixin {} {} to {}", parts[0].substring(parts[0].lastIndexOf('.') + 1), applied ? "applied" : "NOT applied", parts[i]);
        }
    }

    private static Registry<DamageType> damageTypes() {
        Registry<DamageType> registry = new Registry<>(Registries.DAMAGE_TYPE);
        for (String ns : Resources.namespaces("data")) {
            for (String file : Resources.list("data/" + ns + "/damage_type")) {
                java.util.regex.Matcher m = MESSAGE_ID.matcher(Resources.read("data/" + ns + "/damage_type/" + file));
                if (m.find()) {
                    registry.register(ResourceLocation.fromNamespaceAndPath(ns, file.replace(".json", "")), new DamageType(m.group(1), 0.1F));
                }
            }
        }
        return registry;
    }

    @Override
    public void accept(String line) {
        try {
            if (line.startsWith("/")) {
                dispatcher.execute(line.substring(1), new CommandSourceStack(4, c -> out.accept("[chat] " + c.getString())));
            } else {
                verb(line.split("\\s+"));
            }
        } catch (Exception e) {
            out.accept("[error] " + (e.getMessage() != null ? e.getMessage() : e.toString()));
            LOGGER.debug("Console line failed: {}", line, e);
        }
    }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private void verb(String[] a) {
        switch (a[0]) {
            case "setblock" -> place(pos(a, 1), parseState(a[4]));
            case "fill" -> {
                BlockPos p1 = pos(a, 1), p2 = pos(a, 4);
                BlockState state = parseState(a[7]);
                // No volume limit is checked, whereas the game's fill command by default refuses
                // more than 32768 blocks.
                for (int x = Math.min(p1.getX(), p2.getX()); x <= Math.max(p1.getX(), p2.getX()); x++)
                    for (int y = Math.min(p1.getY(), p2.getY()); y <= Math.max(p1.getY(), p2.getY()); y++)
                        for (int z = Math.min(p1.getZ(), p2.getZ()); z <= Math.max(p1.getZ(), p2.getZ()); z++) place(new BlockPos(x, y, z), state);
            }
            case "player" -> playerVerb(a);
            case "explode" -> explode(a);
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n; i++) tick();
            }
            case "gamerule" -> {
                if (!a[1].equals("randomTickSpeed")) throw new IllegalArgumentException("Unknown game rule " + a[1]);
                level.setRandomTickSpeed(Integer.parseInt(a[2]));
            }
            case "weather" -> level.setRaining(a[1].equals("rain"));
            case "block" -> {
                BlockPos p = pos(a, 1);
                BlockEntity be = level.getBlockEntity(p);
                SubLevel body = dev.ryanhcode.sable.Sable.HELPER.getContaining(level, p);
                out.accept(level.getBlockState(p) + (be != null ? " " + be.saveWithoutMetadata(level.registryAccess()) : "")
                        + (body != null ? " in body " + body.getUniqueId().toString().substring(0, 8) + " at "
                        + body.logicalPose().transformPosition(new org.joml.Vector3d(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5))
                        .toString(new java.text.DecimalFormat("0.00")) : ""));
            }
            case "bodies" -> {
                List<String> lines = container().describe();
                out.accept(lines.isEmpty() ? "no bodies" : String.join("\n", lines));
            }
            case "entities" -> entities();
            case "client" -> out.accept(switch (a[1]) {
                case "color" -> client.color(level, pos(a, 2));
                case "render" -> client.render(level, pos(a, 2));
                case "model" -> client.model(level, pos(a, 2));
                case "packs" -> client.packs();
                default -> throw new IllegalArgumentException("Unknown client verb " + a[1]);
            });
            default -> throw new IllegalArgumentException("Unknown verb " + a[0]);
        }
    }

    private ServerSubLevelContainer container() {
        return SubLevelContainer.getContainer(level);
    }

    /** A world edit as generation makes it: a generated bee nest holds three bees. */
    private void place(BlockPos pos, BlockState state) {
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        if (state.is(Blocks.BEE_NEST) && level.getBlockEntity(pos) instanceof BeehiveBlockEntity hive) hive.addOccupants(3);
    }

    /** Parses "ns:id[prop=value,...]". */
    static BlockState parseState(String text) {
        int bracket = text.indexOf('[');
        String id = bracket < 0 ? text : text.substring(0, bracket);
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
        if (block == null) throw new IllegalArgumentException("Unknown block " + id);
        BlockState state = block.defaultBlockState();
        if (bracket >= 0) {
            for (String kv : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] p = kv.split("=");
                Property<?> property = block.getStateDefinition().getProperties().stream()
                        .filter(q -> q.getName().equals(p[0])).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("Unknown property " + p[0]));
                state = with(state, property, p[1]);
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value).orElseThrow(() -> new IllegalArgumentException("Bad value " + value)));
    }

    private void tick() {
        container().physicsSystem().tick(0.05);
        level.tick();
        // Only the Post level tick event is posted; NeoForge also posts LevelTickEvent.Pre before
        // the level ticks.
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
    }

    private void playerVerb(String[] a) {
        if (a.length == 1) {
            List<String> items = new ArrayList<>();
            for (ItemStack s : player.allItems()) if (!s.isEmpty()) items.add(s.toString());
            out.accept(String.format("player at (%.2f, %.2f, %.2f) facing %s, health %.1f, %s, hand %s, inventory %s",
                    player.getX(), player.getY(), player.getZ(), player.getDirection().getSerializedName(), player.getHealth(),
                    player.isCreative() ? "creative" : "survival", player.getMainHandItem(), items));
            return;
        }
        switch (a[1]) {
            case "tp" -> player.setPos(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
            case "look" -> player.lookAt(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
            case "give" -> player.setItemInHand(InteractionHand.MAIN_HAND,
                    new ItemStack(Items.get(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1));
            case "creative" -> player.setCreative(true);
            case "survival" -> player.setCreative(false);
            case "mine" -> mine(pos(a, 2));
            case "use" -> use(pos(a, 2), a.length > 5 ? Direction.valueOf(a[5].toUpperCase()) : null);
            case "pick" -> pick(pos(a, 2));
            default -> throw new IllegalArgumentException("Unknown player verb " + a[1]);
        }
    }

    private Direction aimedFace(BlockPos pos, Direction fallback) {
        HitResult hit = player.pick(player.blockInteractionRange(), 1.0F, false);
        return hit instanceof BlockHitResult b && hit.getType() == HitResult.Type.BLOCK && b.getBlockPos().equals(pos)
                ? b.getDirection() : fallback;
    }

    /** Left click, hold until broken: the click event, the break time, the break event, then the vanilla break. */
    private void mine(BlockPos pos) {
        Direction face = aimedFace(pos, Direction.UP);
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face,
                PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled()) {
            out.accept("[mine] click cancelled");
            return;
        }
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            out.accept("[mine] nothing to mine");
            return;
        }
        float progress = state.getDestroyProgress(player, level, pos);
        out.accept(progress <= 0 ? "[mine] " + state + " cannot be broken"
                : String.format("[mine] %s breaks in %d ticks (%.4f per tick)", state, player.isCreative() ? 1 : (int) Math.ceil(1 / progress), progress));
        if (progress <= 0 && !player.isCreative()) return;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            out.accept("[mine] " + level.getBlockState(pos) + " stays");
            return;
        }
        BlockEntity be = level.getBlockEntity(pos);
        ItemStack tool = player.getMainHandItem();
        ItemStack used = tool.copy();
        // The game's break path calls the block's playerWillDestroy before removal; that call is
        // not made here.
        boolean removed = level.removeBlock(pos, false);
        if (removed) level.levelEvent(2001, pos, Block.getId(state));
        if (!player.isCreative()) {
            boolean harvest = !state.getBlock().properties().requiresCorrectTool() || used.isCorrectToolForDrops(state);
            tool.mineBlock(level, state, pos, player);
            if (removed && harvest) state.getBlock().playerDestroy(level, player, pos, state, be, used);
        }
        out.accept("[mine] broke " + state);
    }

    /** Pick-block (middle click): the block's clone stack, which a creative player gets in hand. */
    private void pick(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        ItemStack stack = state.getBlock().getCloneItemStack(level, pos, state);
        if (player.isCreative() && !stack.isEmpty()) player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        out.accept("[pick] " + stack);
    }

    /** Right click with the held item: the click event, the block's own use, then the item's. */
    private void use(BlockPos pos, Direction face) {
        Direction side = face != null ? face : aimedFace(pos, Direction.UP);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), side, pos, false);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, side));
        if (event.isCanceled()) {
            out.accept("[use] handled by the event: " + event.getCancellationResult());
            return;
        }
        ItemStack stack = player.getMainHandItem();
        BlockState state = level.getBlockState(pos);
        ItemInteractionResult result = state.useItemOn(stack, level, player, InteractionHand.MAIN_HAND, hit);
        if (result.consumesAction()) {
            out.accept("[use] " + state + " used: " + result);
            return;
        }
        if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && state.useWithoutItem(level, player, hit).consumesAction()) {
            out.accept("[use] " + state + " used");
            return;
        }
        // Only bone meal and block items act once the block declines; the game calls the held
        // item's own useOn instead, so other items' right-click effects do not run here.
        if (stack.getItem() instanceof BoneMealItem) {
            out.accept(BoneMealItem.applyBonemeal(stack, level, pos) ? "[use] bone meal on " + state : "[use] nothing happens");
        } else if (stack.getItem() instanceof BlockItem blockItem) {
            BlockPos at = state.canBeReplaced() ? pos : pos.relative(side);
            if (!level.getBlockState(at).canBeReplaced()) {
                out.accept("[use] no room at " + at);
                return;
            }
            // The game builds the placed state from getStateForPlacement with the click context;
            // here it is the default state, with only a pillar's axis taken from the clicked face.
            BlockState placed = blockItem.getBlock().defaultBlockState();
            if (placed.hasProperty(RotatedPillarBlock.AXIS)) placed = placed.setValue(RotatedPillarBlock.AXIS, side.getAxis());
            level.setBlock(at, placed, Block.UPDATE_ALL);
            if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, at, placed, player)).isCanceled()) {
                level.setBlock(at, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                out.accept("[use] placement cancelled");
                return;
            }
            stack.consume(1, player);
            out.accept("[use] placed " + placed + " at " + at);
        } else {
            out.accept("[use] nothing happens");
        }
    }

    /** As lit TNT: affected blocks, the detonate event, then the blocks are destroyed with drops. */
    private void explode(String[] a) {
        Vec3 center = new Vec3(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
        LivingEntity source = a.length > 5 && a[5].equals("player") ? player : null;
        Explosion explosion = level.makeExplosion(center, Float.parseFloat(a[4]), source);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion));
        int destroyed = 0;
        // Each affected block is broken through destroyBlock with drops, so the game's explosion
        // loot rules, which scale drops to the explosion size, do not apply.
        for (BlockPos p : List.copyOf(explosion.getToBlow())) {
            if (level.destroyBlock(p, true)) destroyed++;
        }
        out.accept("[explode] " + destroyed + " blocks destroyed");
    }

    private void entities() {
        List<String> lines = new ArrayList<>();
        for (Entity e : level.getAllEntities()) {
            if (e.isRemoved() || e == player) continue;
            String at = String.format("(%.2f, %.2f, %.2f)", e.getX(), e.getY(), e.getZ());
            if (e instanceof ItemEntity item) {
                lines.add("item " + item.getItem() + " at " + at);
            } else if (e instanceof Bee bee) {
                lines.add("bee at " + at + " target=" + (bee.getTarget() != null ? bee.getTarget().getName() : "none")
                        + " anger=" + bee.getRemainingPersistentAngerTime());
            } else if (e instanceof LivingEntity living) {
                lines.add(living.getName() + " at " + at + " health " + living.getHealth());
            }
        }
        out.accept(lines.isEmpty() ? "no entities" : String.join("\n", lines));
    }
}
