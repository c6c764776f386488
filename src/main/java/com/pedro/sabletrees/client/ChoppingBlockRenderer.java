/*
 * Draws the log stored in a chopping block entity as a half-size block model sitting on top of the
 * block, using the default state of the log's block.
 */
package com.pedro.sabletrees.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pedro.sabletrees.block.ChoppingBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the log held by the chopping block as its block's default state,
 * scaled to half size.
 */
public class ChoppingBlockRenderer implements BlockEntityRenderer<ChoppingBlockEntity> {
    public ChoppingBlockRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(ChoppingBlockEntity entity, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        ItemStack log = entity.getLog();
        // Only block items can be drawn as a block, so an empty slot or any other item draws
        // nothing.
        if (log.isEmpty() || !(log.getItem() instanceof BlockItem blockItem)) {
            return;
        }
        // The push and pop keep the transform local to this draw. Translating by 0.25 and then
        // scaling by 0.5 puts the unit block at 0.25 to 0.75 on x and z, centered, and at 0.5 to
        // 1.0 in height.
        poseStack.pushPose();
        poseStack.translate(0.25, 0.5, 0.25);
        poseStack.scale(0.5f, 0.5f, 0.5f);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(blockItem.getBlock().defaultBlockState(),
                poseStack, buffer, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
