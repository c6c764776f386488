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

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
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
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                ModelResourceLocation location = BlockModelShaper.stateToModelLocation(state);
                models.put(location, new SimpleBakedModel(location.toString()));
            }
        }
        for (ModelResourceLocation location : additional) {
            String file = "assets/" + location.id().getNamespace() + "/models/" + location.id().getPath() + ".json";
            if (Resources.read(file) != null) models.put(location, new SimpleBakedModel(location.id().toString()));
        }
        loader.postModBus(new ModelEvent.ModifyBakingResult(models));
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
        BlockEntity client = server.getType().create(pos, server.getBlockState());
        CompoundTag data = level.getClientBlockEntityData(pos);
        if (data != null) client.loadWithComponents(data, level.registryAccess());
        BlockEntityRenderer<BlockEntity> renderer = provider.create(new BlockEntityRendererProvider.Context());
        MultiBufferSource buffer = new MultiBufferSource();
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
