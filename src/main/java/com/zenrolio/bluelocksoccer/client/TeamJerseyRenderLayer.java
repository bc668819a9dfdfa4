package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.item.TeamJerseyArmorMaterial;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

/**
 * Draws a team jersey on top of the player model. A worn jersey piece is an {@link ArmorItem} whose material is a
 * {@link TeamJerseyArmorMaterial}.
 *
 * <p>The chest piece re-renders the body and arm parts (with their outer layers) of a slightly inflated player model
 * using the jersey texture; the legs piece does the same for the leg parts.
 */
public class TeamJerseyRenderLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /** Model used purely to draw the jersey (no idle/animation of its own — it mirrors the player's pose). */
    private final PlayerModel<AbstractClientPlayer> jerseyModel;

    public TeamJerseyRenderLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
        // Slightly inflated player mesh so the jersey reads as worn over the player (not z-fighting the base skin).
        MeshDefinition mesh = PlayerModel.m_170825_(new CubeDeformation(0.25F), false);
        this.jerseyModel = new PlayerModel<>(LayerDefinition.m_171565_(mesh, 64, 64).m_171564_(), false);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        ResourceLocation jerseyTexture = textureFor(player, EquipmentSlot.CHEST);
        ResourceLocation pantsTexture = textureFor(player, EquipmentSlot.LEGS);
        // If neither slot holds a jersey, the posing and drawing are skipped.
        if (jerseyTexture == null && pantsTexture == null) {
            return;
        }

        PlayerModel<AbstractClientPlayer> model = this.jerseyModel;
        ((PlayerModel) this.m_117386_()).m_102872_(model); // poses the jersey to match the player's current motion
        // This must run after the pose copy above, so the outer layers take the freshly copied
        // transforms.
        model.f_103378_.m_104315_(model.f_102810_); // jacket <- body
        model.f_103375_.m_104315_(model.f_102811_); // right sleeve <- right arm
        model.f_103374_.m_104315_(model.f_102812_); // left sleeve <- left arm
        model.f_103377_.m_104315_(model.f_102813_); // right pants <- right leg
        model.f_103376_.m_104315_(model.f_102814_); // left pants <- left leg

        if (jerseyTexture != null) { // upper body: chest jersey worn
            // Hiding every part first limits the chest texture to the body and arms. jerseyModel
            // is shared across players, so visibility left over from an earlier render must not
            // leak in.
            model.m_8009_(false);
            model.f_102810_.f_104207_ = true;
            model.f_103378_.f_104207_ = true;
            model.f_102811_.f_104207_ = true;
            model.f_103375_.f_104207_ = true;
            model.f_102812_.f_104207_ = true;
            model.f_103374_.f_104207_ = true;
            draw(poseStack, buffer, packedLight, jerseyTexture);
        }
        if (pantsTexture != null) { // lower body: legs jersey worn
            // Hidden again so the pants texture lands only on the legs. The chest draw has already
            // been submitted, so this doesn't change it.
            model.m_8009_(false);
            model.f_102813_.f_104207_ = true;
            model.f_103377_.f_104207_ = true;
            model.f_102814_.f_104207_ = true;
            model.f_103376_.f_104207_ = true;
            draw(poseStack, buffer, packedLight, pantsTexture);
        }
    }

    private void draw(PoseStack poseStack, MultiBufferSource buffer, int packedLight, ResourceLocation texture) {
        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110458_(texture));
        // The four 1.0 multipliers leave the texture untinted.
        jerseyModel.m_7695_(poseStack, vertexConsumer, packedLight, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);
    }

    /** The jersey texture for a worn piece in {@code slot}, or null if it isn't a team jersey. */
    private static ResourceLocation textureFor(AbstractClientPlayer player, EquipmentSlot slot) {
        // Ordinary armor, and empty slots, give null, so no jersey is drawn for that slot.
        ItemStack stack = player.m_6844_(slot);
        if (!stack.m_41619_()
                && stack.m_41720_() instanceof ArmorItem armor
                && armor.m_40401_() instanceof TeamJerseyArmorMaterial mat) {
            // For example, a textureId of "red" maps to textures/entity/jersey/red.png.
            return new ResourceLocation("redkey", "textures/entity/jersey/" + mat.textureId() + ".png");
        }
        return null;
    }
}
