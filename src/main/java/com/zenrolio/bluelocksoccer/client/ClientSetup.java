/*
 * Client-side registration hooks. init binds the three custom entity renderers and puts the goal
 * blocks on a translucent layer. registerOverlays places the HUD overlays. onAddLayers adds jersey
 * and gun layers to player renderers. registerParticleFactories ties the ego particle to its
 * sprite provider. None of the methods carries a subscription annotation, so each runs only once
 * it is added as a listener for its event.
 */
package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.registry.ModBlocks;
import com.zenrolio.bluelocksoccer.registry.ModEntities;
import com.zenrolio.bluelocksoccer.registry.ModParticles;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public class ClientSetup {
   public static void init(FMLClientSetupEvent event) {
      // enqueueWork runs the body on the main thread after parallel mod setup, so the shared
      // renderer and render-layer maps are not changed from a worker thread.
      event.enqueueWork(
         () -> {
            EntityRenderers.m_174036_(ModEntities.SOCCER_BALL.get(), SoccerBallRenderer::new);
            EntityRenderers.m_174036_(ModEntities.BLUE_LOCK_MAN.get(), ZenroLioManRenderer::new);
            EntityRenderers.m_174036_(ModEntities.GOALKEEPER.get(), GoalkeeperRenderer::new);
            // The three goal blocks use the translucent render type, so their alpha blends instead
            // of drawing opaque or cut out.
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.RED_GOAL.get(), RenderType.m_110466_());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.WHITE_GOAL.get(), RenderType.m_110466_());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.BLUE_GOAL.get(), RenderType.m_110466_());
         }
      );
   }

   public static void registerOverlays(RegisterGuiOverlaysEvent event) {
      // The first three overlays stack above the hotbar in registration order. The four
      // registerAboveAll overlays draw over every other overlay, each later one on top of the
      // earlier ones.
      event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "new_hud", new NewHudOverlay());
      event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "kick_charge", new KickChargeOverlay());
      event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "confronto_heroico_qte", new ConfrontoHeroicoQteOverlay());
      event.registerAboveAll("move_it_cutscene", new MoveItCutsceneOverlay());
      event.registerAboveAll("blindness_dribler", new BlindnessOverlay());
      event.registerAboveAll("predator_eye", new PredatorEyeOverlay());
      event.registerAboveAll("rin_fear", new RinFearOverlay());
   }

   /**
    * getSkins gives each player model type. Only renderers that are PlayerRenderer instances get
    * the jersey and gun layers, so both layers are added once per player model. The raw
    * RenderLayerParent cast satisfies the layers' constructor generics.
    */
   public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
      for (String skin : event.getSkins()) {
         LivingEntityRenderer<? extends Player, ? extends EntityModel<? extends Player>> renderer = event.getSkin(skin);
         if (renderer instanceof PlayerRenderer playerRenderer) {
            playerRenderer.m_115326_(new TeamJerseyRenderLayer((RenderLayerParent)playerRenderer));
            playerRenderer.m_115326_(new TwoGunLayer((RenderLayerParent)playerRenderer));
         }
      }
   }

   public static void registerParticleFactories(RegisterParticleProvidersEvent event) {
      event.registerSpriteSet(ModParticles.EGO_FX.get(), EgoFxParticle.Provider::new);
   }
}
