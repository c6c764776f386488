// Stand-in for the game client of the single-player host: no window; it keeps what mods register and answers questions about it.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.MultiPartBakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.Resources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ClientHost {
    /**
     * Matches only a variant whose object opens with "model"; the game also reads arrays of
     * weighted models and other key orders, which this skips.
     */
    private static final Pattern VARIANT = Pattern.compile("\"([^\"]*)\"\\s*:\\s*\\{\\s*\"model\"\\s*:\\s*\"([^\"]+)\"");
    /**
     * A part's "when" must come before "apply" and hold no nested braces, so the game's OR and AND
     * conditions and model arrays are not read.
     */
    private static final Pattern PART = Pattern.compile("\\{\\s*(?:\"when\"\\s*:\\s*\\{([^}]*)}\\s*,\\s*)?\"apply\"\\s*:\\s*\\{\\s*\"model\"\\s*:\\s*\"([^\"]+)\"");
    /** One baked model per model file named by blockstates. */
    private static final Map<String, BakedModel> BAKED = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Pattern CONDITION = Pattern.compile("([a-z0-9_]+)\"?\\s*[:=]\\s*\"?([a-z0-9_|]+)");
    private final Map<net.minecraft.world.level.block.entity.BlockEntityType<?>, BlockEntityRendererProvider<?>> renderers = new HashMap<>();
    private final Map<Block, BlockColor> colors = new HashMap<>();
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
    private final List<Pack> packs = new ArrayList<>();

    /** Fires the client registration events, bakes a plain model for every state and extra model, and finds packs. */
    public ClientHost(ModLoader loader) {
        loader.postModBus(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, packs));
        loader.postModBus(new EntityRenderersEvent.RegisterRenderers(renderers));
        loader.postModBus(new RegisterColorHandlersEvent.Block(colors));
        Set<ModelResourceLocation> additional = new LinkedHashSet<>();
        loader.postModBus(new ModelEvent.RegisterAdditional(additional));
        for (Block block : BuiltInRegistries.BLOCK) {
            Blockstate file = Blockstate.read(BuiltInRegistries.BLOCK.getKey(block));
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                ModelResourceLocation location = BlockModelShaper.stateToModelLocation(state);
                // A block with no blockstate file gets a cube named by its state location, where
                // the game would bake its missing model.
                models.put(location, file == null ? new SimpleBakedModel(location.toString()) : file.bake(location.variant()));
            }
        }
        for (ModelResourceLocation location : additional) {
            if (modelFileExists(location.id())) models.put(location, new SimpleBakedModel(location.id().toString()));
        }
        loader.postModBus(new ModelEvent.ModifyBakingResult(models));
    }

    private static boolean modelFileExists(ResourceLocation id) {
        return Resources.read("assets/" + id.getNamespace() + "/models/" + id.getPath() + ".json") != null;
    }

    /** A blockstate file: each part a condition on state properties and the model it applies. */
    private record Blockstate(boolean multipart, List<Map.Entry<Map<String, String>, String>> parts) {
        static Blockstate read(ResourceLocation id) {
            String text = Resources.read("assets/" + id.getNamespace() + "/blockstates/" + id.getPath() + ".json");
            if (text == null) return null;
            boolean multipart = text.contains("\"multipart\"");
            List<Map.Entry<Map<String, String>, String>> parts = new ArrayList<>();
            Matcher m = (multipart ? PART : VARIANT).matcher(text);
            while (m.find()) parts.add(Map.entry(conditions(m.group(1) == null ? "" : m.group(1)), m.group(2)));
            return new Blockstate(multipart, parts);
        }

        /** The models the game would draw for the state: the first variant that holds, or every part that does. */
        BakedModel bake(String variant) {
            Map<String, String> values = conditions(variant);
            List<BakedModel> drawn = new ArrayList<>();
            for (Map.Entry<Map<String, String>, String> part : parts) {
                if (!holds(part.getKey(), values)) continue;
                drawn.add(BAKED.computeIfAbsent(part.getValue(),
                        name -> new SimpleBakedModel(modelFileExists(ResourceLocation.parse(name)) ? name : "minecraft:missing")));
                if (!multipart) break;
            }
            // A state no variant matches draws nothing here; the game uses its missing model
            // instead.
            return multipart || drawn.isEmpty() ? new MultiPartBakedModel(drawn) : drawn.get(0);
        }

        /** Each condition holds: the state's value is one of the values it names ("a|b"). */
        private static boolean holds(Map<String, String> when, Map<String, String> values) {
            for (Map.Entry<String, String> c : when.entrySet()) {
                String value = values.get(c.getKey());
                if (value == null || !("|" + c.getValue() + "|").contains("|" + value + "|")) return false;
            }
            return true;
        }

        /** Property values written as "k=v,..." (a variant) or "k":"v",... (a part's condition). */
        private static Map<String, String> conditions(String text) {
            Map<String, String> out = new HashMap<>();
            for (Matcher c = CONDITION.matcher(text); c.find(); ) out.put(c.group(1), c.group(2));
            return out;
        }
    }

    public String color(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockColor color = colors.get(state.getBlock());
        return color == null ? "no tint for " + state : String.format("tint %06X for %s", color.getColor(state, level, pos, 0) & 0xFFFFFF, state);
    }

    /** Draws the block entity as the client knows it, from the data last sent to it. */
    @SuppressWarnings("unchecked")
    public String render(Level level, BlockPos pos) {
        BlockEntity server = level.getBlockEntity(pos);
        if (server == null) return "no block entity at " + pos;
        BlockEntityRendererProvider<BlockEntity> provider = (BlockEntityRendererProvider<BlockEntity>) renderers.get(server.getType());
        if (provider == null) return "no renderer for " + server.getBlockState();
        // A fresh client copy is built from the last sent data on each call, instead of a block
        // entity the client level keeps.
        BlockEntity client = server.getType().create(pos, server.getBlockState());
        CompoundTag data = level.getClientBlockEntityData(pos);
        if (data != null) client.loadWithComponents(data, level.registryAccess());
        BlockEntityRenderer<BlockEntity> renderer = provider.create(new BlockEntityRendererProvider.Context());
        MultiBufferSource buffer = new MultiBufferSource();
        // Fixed partial tick zero, full brightness and no overlay, where the game passes the
        // current frame's values.
        renderer.render(client, 0.0F, new PoseStack(), buffer, 0xF000F0, 0);
        if (buffer.drawn().isEmpty()) return "rendered nothing";
        StringBuilder sb = new StringBuilder();
        for (MultiBufferSource.Drawn d : buffer.drawn()) {
            Matrix4f m = d.pose();
            Vector3f t = m.getTranslation(new Vector3f());
            Vector3f s = m.getScale(new Vector3f());
            sb.append(String.format("drew %s at (%.2f, %.2f, %.2f) scale (%.2f, %.2f, %.2f)", d.state(), t.x, t.y, t.z, s.x, s.y, s.z));
        }
        return sb.toString();
    }

    public String model(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BakedModel model = models.get(BlockModelShaper.stateToModelLocation(state));
        if (model == null) return "no model for " + state;
        ModelData data = model.getModelData(level, pos, state, ModelData.EMPTY);
        Set<String> parts = new TreeSet<>();
        for (BakedQuad quad : model.getQuads(state, null, level.random, data, null)) parts.add(quad.model());
        return model.getClass().getSimpleName() + " for " + state + " draws " + parts;
    }

    public String packs() {
        List<String> names = new ArrayList<>();
        for (Pack p : packs) names.add(p.location() + " \"" + p.title().getString() + "\" (" + p.position() + ")");
        return names.isEmpty() ? "no mod packs" : String.join("\n", names);
    }
}
