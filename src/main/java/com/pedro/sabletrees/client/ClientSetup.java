/*
 * Registers client-only hooks on the mod event bus: the chopping block's renderer, colour handlers
 * that tint rotten stumps, rotten logs and notched logs, and root overlay models. Root models are
 * first registered as standalone models for each wood whose mod is loaded. After baking, each
 * state model of every rootable log is replaced by a RootedLogModel that wraps the original
 * together with its wood's root models. rootsModel builds the same location for both registration
 * and lookup, so the two steps always agree on names.
 */
package com.pedro.sabletrees.client;

import com.pedro.sabletrees.ModContent;
import com.pedro.sabletrees.SableTrees;
import com.pedro.sabletrees.block.NotchedLogBlock;
import com.pedro.sabletrees.block.Roots;
import com.pedro.sabletrees.block.RottenLogBlock;
import com.pedro.sabletrees.block.Wood;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client-side registration: the chopping block renderer, rot and decay tints,
 * and root overlays on log models.
 */
@EventBusSubscriber(modid = SableTrees.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    /**
     * The root overlay variants, registered as additional models for every
     * installed wood and composited onto every rootable log's model.
     */
    private static final String[] ROOT_VARIANTS = {"a", "b", "c", "d"};

    /**
     * Both are plain 0xRRGGBB colours, returned only for tint index 0. The handlers return -1 for
     * any other index, which leaves that layer untinted.
     */
    private static final int ROT_TINT = 0x7A7058;
    private static final int MOLD_TINT = 0x6F7B4C;

    private ClientSetup() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference matches the provider signature, and the renderer keeps nothing
        // from the context.
        event.registerBlockEntityRenderer(ModContent.CHOPPING_BLOCK_ENTITY.get(), ChoppingBlockRenderer::new);
    }

    /** Tints for decay stages 0 to 3, from untouched to darkest. */
    private static final int[] DECAY_TINTS = {0xFFFFFF, 0xD9D2C2, 0xB3A88E, 0x968A6F};

    @SubscribeEvent
    public static void registerBlockColors(net.neoforged.neoforge.client.event.RegisterColorHandlersEvent.Block event) {
        // Rotten stumps take the rot tint whatever their state.
        event.register((state, level, pos, tintIndex) -> tintIndex == 0 ? ROT_TINT : -1,
                ModContent.ROTTEN_STUMP.get());

        event.register((state, level, pos, tintIndex) -> {
                    if (tintIndex != 0) return -1;
                    // Below stage 4 the stage indexes DECAY_TINTS directly; for example, stage 2
                    // gives 0xB3A88E. Stage 4 and above returns before the array is read, so the
                    // array is never indexed past 3.
                    int stage = state.getValue(RottenLogBlock.STAGE);
                    if (stage >= 4) {
                        // fully rotted: thin woods go moldy, the rest take the rot tint
                        return state.getValue(RottenLogBlock.WOOD).isThin() ? MOLD_TINT : ROT_TINT;
                    }
                    return DECAY_TINTS[stage];
                },
                ModContent.ROTTEN_LOG.get());

        // Notched logs index DECAY_TINTS by their DECAY value directly, so that property's values
        // must stay within 0 to 3.
        event.register((state, level, pos, tintIndex) -> tintIndex == 0
                        ? DECAY_TINTS[state.getValue(NotchedLogBlock.DECAY)] : -1,
                ModContent.NOTCHED_LOG.get());
    }

    private static net.minecraft.client.resources.model.ModelResourceLocation rootsModel(
            String variant, Wood wood) {
        // For example, variant "b" for a wood serialized as "birch" gives block/roots_b_birch
        // under the mod's namespace.
        return net.minecraft.client.resources.model.ModelResourceLocation.standalone(
                ResourceLocation.fromNamespaceAndPath(SableTrees.MOD_ID,
                        "block/roots_" + variant + "_" + wood.getSerializedName()));
    }

    @SubscribeEvent
    public static void registerAdditionalModels(net.neoforged.neoforge.client.event.ModelEvent.RegisterAdditional event) {
        for (Wood wood : Wood.values()) {
            // Woods whose source mod is absent get no root models. For those woods rootsFor then
            // finds nothing, and their logs are left unwrapped.
            if (!net.neoforged.fml.ModList.get().isLoaded(wood.modId())) continue;
            for (String variant : ROOT_VARIANTS) {
                event.register(rootsModel(variant, wood));
            }
        }
    }

    /**
     * Wraps every state model of each rootable log with its wood's root
     * models. Logs whose root models are missing are left as they are.
     */
    @SubscribeEvent
    public static void wrapLogModels(net.neoforged.neoforge.client.event.ModelEvent.ModifyBakingResult event) {
        java.util.Map<net.minecraft.client.resources.model.ModelResourceLocation,
                net.minecraft.client.resources.model.BakedModel> models = event.getModels();
        int wrapped = 0;
        for (Block block : net.minecraft.core.registries.BuiltInRegistries.BLOCK) {
            if (!Roots.isRootableLog(block)) continue;
            // The wood is read from the default state, so every state of the block shares one set
            // of root models.
            Wood wood = Wood.of(block.defaultBlockState());
            net.minecraft.client.resources.model.BakedModel[] roots = rootsFor(models, wood);
            if (roots == null) continue; // some root models missing — leave as is
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                net.minecraft.client.resources.model.ModelResourceLocation location =
                        net.minecraft.client.renderer.block.BlockModelShaper.stateToModelLocation(state);
                net.minecraft.client.resources.model.BakedModel original = models.get(location);
                // Missing state models are skipped. Skipping models that are already wrapped keeps
                // a repeated baking pass from nesting one RootedLogModel inside another.
                if (original == null || original instanceof RootedLogModel) continue;
                models.put(location, new RootedLogModel(original, roots));
                wrapped++;
            }
        }
        SableTrees.LOGGER.info("[SableTrees] Roots added to {} log models", wrapped);
    }

    /** The root variant models for a wood, or null if any of them is missing. */
    private static net.minecraft.client.resources.model.BakedModel[] rootsFor(
            java.util.Map<net.minecraft.client.resources.model.ModelResourceLocation,
                    net.minecraft.client.resources.model.BakedModel> models, Wood wood) {
        net.minecraft.client.resources.model.BakedModel[] roots =
                new net.minecraft.client.resources.model.BakedModel[ROOT_VARIANTS.length];
        for (int i = 0; i < ROOT_VARIANTS.length; i++) {
            // This stops at the first missing variant, so a wood gets either all four root models
            // or none.
            roots[i] = models.get(rootsModel(ROOT_VARIANTS[i], wood));
            if (roots[i] == null) return null;
        }
        return roots;
    }
}
