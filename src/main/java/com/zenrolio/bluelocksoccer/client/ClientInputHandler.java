/*
 * Turns key input into server packets once per client tick. Gameplay keys are read only with no
 * screen open, the HUD not off and the game not paused; when a screen opens or the HUD goes off,
 * the else branch releases any held kick charge, rest or body play so the server is not left in a
 * held state. Held keys are tracked in static was-flags so their packets go out only on press and
 * release edges, while single actions consume pending clicks. Kick charge builds up in kickCharge
 * while the kick key is held and is sent as a fraction on release, unless a feint cancelled it.
 * Leaving the world resets the flags without sending anything.
 */
package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.cards.Card;
import com.zenrolio.bluelocksoccer.network.BallInputPacket;
import com.zenrolio.bluelocksoccer.network.BodyPlayInputPacket;
import com.zenrolio.bluelocksoccer.network.BodyPlaySideStepPacket;
import com.zenrolio.bluelocksoccer.network.CardActionPacket;
import com.zenrolio.bluelocksoccer.network.ChargedKickPacket;
import com.zenrolio.bluelocksoccer.network.CycleTraitPacket;
import com.zenrolio.bluelocksoccer.network.DashPacket;
import com.zenrolio.bluelocksoccer.network.DribbleMovePacket;
import com.zenrolio.bluelocksoccer.network.FlowActivatePacket;
import com.zenrolio.bluelocksoccer.network.GoalkeeperModePacket;
import com.zenrolio.bluelocksoccer.network.HeaderPacket;
import com.zenrolio.bluelocksoccer.network.KeeperDivePacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.network.RestingPacket;
import com.zenrolio.bluelocksoccer.network.SkillSlotPacket;
import com.zenrolio.bluelocksoccer.network.TraitPacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "redkey", value = Dist.CLIENT)
public class ClientInputHandler {
    private static boolean wasResting = false;

    // --- Carga do chute pela tecla de chutar ---
    private static boolean wasKickHeld = false;
    private static int kickChargeTicks = 0;
    private static float kickCharge = 0f;
    private static boolean kickCancelled = false;
    private static boolean wasBodyPlayHeld = false;
    // Estado anterior dos laterais A/D para detectar a borda de pressionar (só quando barrado).
    private static boolean wasStrafeLeft = false;
    private static boolean wasStrafeRight = false;
    /**
     * One flag per card skill key, used to detect the raw press edge of each key.
     */
    private static final boolean[] cardKeyWasDown = new boolean[4];

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the logic runs once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // These overlays are ticked before the in-game check, so they keep updating with no world
        // loaded.
        ConfrontoHeroicoQteOverlay.clientTick();
        MoveItCutsceneOverlay.clientTick();
CameraShakeHandler.clientTick();

        // No player or no world loaded.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            // Não está em jogo: zera tudo e não roda nada abaixo.
            wasStrafeRight = false;
            wasStrafeLeft = false;
            wasBodyPlayHeld = false;
            // Barred is cleared so the body-play state does not carry over into the next world.
            ClientBodyPlay.setBarred(false);
            wasResting = false;
            wasKickHeld = false;
            kickChargeTicks = 0;
            com.zenrolio.bluelocksoccer.client.KickChargeOverlay.setCharging(false, 0);
            return;
        }

        // Alterna o HUD (fora de telas e sem pausa).
        if (mc.f_91080_ == null && !mc.m_91104_() && ModKeyMappings.HUD_TOGGLE_KEY.m_90859_()) {
           HudVisibility.toggle();
         }
        // Em HUD off, descarta os cliques pendentes de todas as teclas exceto o menu, que ainda abre.
        if (mc.f_91080_ == null && HudVisibility.isOff()) {
            // Gameplay clicks are thrown away while the HUD is off so they don't pile up and fire
            // all at once when it comes back.
            ModKeyMappings.drainAllExceptMenu();
            if (ModKeyMappings.MENU_KEY.m_90859_()) {
                mc.m_91152_(new RedkeyMenuScreen());
            }
        }

        if (mc.f_91080_ == null && !HudVisibility.isOff()) {
            // Jogo pausado: não processa as teclas do jogo.
            if (!mc.m_91104_()) {


            boolean dominate = ModKeyMappings.DOMINATE_KEY.m_90859_();
            boolean tackle = ModKeyMappings.TACKLE_KEY.m_90859_();
            // Dominate and tackle share one packet; the two middle fields are always false here.
            if (dominate || tackle)
                ModNetworking.CHANNEL.sendToServer(new BallInputPacket(dominate, false, false, tackle));

            // Body play: enviado na borda (press/release), não a cada tick.
            boolean bodyPlayHeld = ModKeyMappings.BODY_PLAY_KEY.m_90857_();
            if (bodyPlayHeld != wasBodyPlayHeld) {
                ModNetworking.CHANNEL.sendToServer(new BodyPlayInputPacket(bodyPlayHeld));
                wasBodyPlayHeld = bodyPlayHeld;
            }

            // Laterais (A/D): só importam enquanto estiver barrado. Detecta a BORDA de
            // pressionar (não o segurar) e manda o side-step pro server.
            boolean strafeLeft = mc.f_91066_.f_92086_.m_90857_();
            boolean strafeRight = mc.f_91066_.f_92088_.m_90857_();
            // The previous A/D states are stored even when not barred, so becoming barred while
            // already holding a key sends no step until it is pressed again.
            if (ClientBodyPlay.isBarred()) {
                if (strafeLeft && !wasStrafeLeft)
                    ModNetworking.CHANNEL.sendToServer(new BodyPlaySideStepPacket(-1));
                if (strafeRight && !wasStrafeRight)
                    ModNetworking.CHANNEL.sendToServer(new BodyPlaySideStepPacket(1));
            }
            wasStrafeLeft = strafeLeft;
            wasStrafeRight = strafeRight;

            // Chute carregado: segurar a tecla de chutar acumula carga (máx. 20);
            // soltar envia o chute com a fração da carga.
            boolean kickHeldNow = ModKeyMappings.KICK_KEY.m_90857_();
            // A fresh press resets the charge and any earlier feint cancel.
            if (kickHeldNow && !wasKickHeld) {
                kickChargeTicks = 0;
                kickCharge = 0f;
                kickCancelled = false;
                // Avisa o servidor do início da pose de carga.
                sendChargePose(true);
            }
            if (kickHeldNow && !kickCancelled) {
                // Per-tick rate: with both FAST_KICK and FAST_CHARGE it is 1.3 × 1.15 = 1.495,
                // reaching 20 in 14 ticks instead of 20; an active fastCharge timer doubles it to
                // 2.99, which takes 7 ticks.
                float rate = (com.zenrolio.bluelocksoccer.client.ClientCards.has(Card.FAST_KICK) ? 1.3f : 1.0f)
                        * (com.zenrolio.bluelocksoccer.client.ClientCards.has(Card.FAST_CHARGE) ? 1.15f : 1.0f)
                        * (com.zenrolio.bluelocksoccer.client.ClientCards.fastCharge() ? 2.0f : 1.0f);
                kickCharge = Math.min(kickCharge + rate, 20f); // carga máxima
                // The overlay receives the charge truncated to whole ticks.
                kickChargeTicks = (int) kickCharge;
                com.zenrolio.bluelocksoccer.client.KickChargeOverlay.setCharging(true, kickChargeTicks);
                // FEINT: pressionar o botão de usar durante a carga cancela o chute.
                // Consome os cliques pendentes.
                if (mc.f_91066_.f_92095_.m_90857_() && com.zenrolio.bluelocksoccer.client.ClientCards.has(Card.FEINT)) {
                    // Drains every queued click of the use key in one go.
                    while (mc.f_91066_.f_92095_.m_90859_()) {}
                    // Once cancelled, charging stops until the key is released and pressed again,
                    // and the release sends no kick.
                    kickCancelled = true;
                    sendChargePose(false); // encerra a pose
                    com.zenrolio.bluelocksoccer.client.KickChargeOverlay.setCharging(false, 0);
                    ModNetworking.CHANNEL.sendToServer(new CardActionPacket(CardActionPacket.Action.FEINT, "", 0));
                }
            } else if (wasKickHeld && !kickHeldNow) {
                if (!kickCancelled) {
                    // Example: kickCharge 13.455 gives 0.67; a full 20 gives 1.0.
                    float chargePercent = kickCharge / 20f; // 0.0 a 1.0
                    ModNetworking.CHANNEL.sendToServer(new ChargedKickPacket(chargePercent, currentHorizontalDirection(mc)));
                }
                com.zenrolio.bluelocksoccer.client.KickChargeOverlay.setCharging(false, 0);
                kickChargeTicks = 0;
                kickCharge = 0f;
                kickCancelled = false;
            }
            wasKickHeld = kickHeldNow;

            if (ModKeyMappings.SKILL_SLOT_1_KEY.m_90859_()) {
                ModNetworking.CHANNEL.sendToServer(new SkillSlotPacket(0, currentHorizontalDirection(mc)));
                com.zenrolio.bluelocksoccer.client.ConfrontoHeroicoQteOverlay.flashKey(0);
            }
            if (ModKeyMappings.SKILL_SLOT_2_KEY.m_90859_()) {
                ModNetworking.CHANNEL.sendToServer(new SkillSlotPacket(1, currentHorizontalDirection(mc)));
                com.zenrolio.bluelocksoccer.client.ConfrontoHeroicoQteOverlay.flashKey(1);
            }
            if (ModKeyMappings.SKILL_SLOT_3_KEY.m_90859_()) {
                ModNetworking.CHANNEL.sendToServer(new SkillSlotPacket(2, currentHorizontalDirection(mc)));
                com.zenrolio.bluelocksoccer.client.ConfrontoHeroicoQteOverlay.flashKey(2);
            }

            // Slots das cartas de skill: dispara no clique ou na borda da tecla física pressionada.
            for (int i = 0; i < ModKeyMappings.CARD_SKILL_KEYS.length; i++) {
                KeyMapping km = ModKeyMappings.CARD_SKILL_KEYS[i];
                boolean rawDown = km.m_90857_()
                        || (km.getKey().m_84868_() == InputConstants.Type.KEYSYM
                            && InputConstants.m_84830_(
                                mc.m_91268_().m_85439_(), km.getKey().m_84873_()));
                // Fires on a consumed click or on the raw down edge; a press that produces both in
                // the same tick still sends one packet, and the edge does not repeat while the key
                // stays down.
                boolean fired = km.m_90859_() || (rawDown && !cardKeyWasDown[i]);
                // For keyboard-type bindings, rawDown also polls the window directly, so the key
                // counts as down even when the mapping itself doesn't report it.
                cardKeyWasDown[i] = rawDown;
                if (fired)
                    ModNetworking.CHANNEL.sendToServer(new CardActionPacket(CardActionPacket.Action.SKILL, String.valueOf(i), currentHorizontalDirection(mc)));
            }

            // Cabeceio
            if (ModKeyMappings.HEADER_KEY.m_90859_()) {
                ModNetworking.CHANNEL.sendToServer(new HeaderPacket());
            }
            if (ModKeyMappings.DRIBBLE_KEY.m_90859_()) {
                ModNetworking.CHANNEL.sendToServer(new DribbleMovePacket());
            }

            if (ModKeyMappings.TRAIT_KEY.m_90859_()) {
                boolean strafeDown = mc.f_91066_.f_92086_.m_90857_();
                boolean strafeUp = mc.f_91066_.f_92088_.m_90857_();
                // -1 when only the strafeDown key is held, 1 when only strafeUp is held, and 0 for
                // neither or both.
                int dir = 0;
                if (strafeDown && !strafeUp) dir = -1;
                else if (strafeUp && !strafeDown) dir = 1;
                ModNetworking.CHANNEL.sendToServer(new TraitPacket(dir));
            }

            if (ModKeyMappings.GOALKEEPER_MODE_KEY.m_90859_()) {
                ModNetworking.CHANNEL.sendToServer(new GoalkeeperModePacket());
            }

            // Mergulho do goleiro para o lado segurado
            if (ModKeyMappings.KEEPER_DIVE_KEY.m_90859_()) {
                // Holding both A and D, or neither, gives 0; otherwise -1 for A and 1 for D.
                int dir = mc.f_91066_.f_92086_.m_90857_() == mc.f_91066_.f_92088_.m_90857_() ? 0
                        : mc.f_91066_.f_92086_.m_90857_() ? -1 : 1;
                ModNetworking.CHANNEL.sendToServer(new KeeperDivePacket(dir));
            }

            // Menu do Redkey
            if (ModKeyMappings.MENU_KEY.m_90859_()) {
                mc.m_91152_(new RedkeyMenuScreen());
            }

            // Ciclar talento
            if (ModKeyMappings.CYCLE_TRAIT_KEY.m_90859_()) {
                ModNetworking.CHANNEL.sendToServer(new CycleTraitPacket());
            }
            // Dash
            if (ModKeyMappings.DASH_KEY.m_90859_()) {
                ModNetworking.CHANNEL.sendToServer(new DashPacket());
            }
            // Ativar Flow
            if (ModKeyMappings.FLOW_ACTIVATE_KEY.m_90859_()) {
                ModNetworking.CHANNEL.sendToServer(new FlowActivatePacket());
            }

            // Descansar: enviado na borda (press/release) da tecla.
            boolean isRestingNow = ModKeyMappings.REST_KEY.m_90857_();
            if (isRestingNow != wasResting) {
                wasResting = isRestingNow;
                ModNetworking.CHANNEL.sendToServer(new RestingPacket(isRestingNow));
            }
            } // fim !mc.m_91104_()
        } else {
            // A charge held when the screen opened is dropped without sending a kick; kickCharge
            // is left as is but is reset on the next press.
            if (wasKickHeld) sendChargePose(false); // encerra a pose se a carga estava segurada
            wasKickHeld = false;
            kickChargeTicks = 0;
            com.zenrolio.bluelocksoccer.client.KickChargeOverlay.setCharging(false, 0);
            // Cancela o descanso em andamento
            if (wasResting) {
                ModNetworking.CHANNEL.sendToServer(new RestingPacket(false));
            }
            wasResting = false;
            // The release is sent only if body play was held, so the server gets no extra packets
            // every tick while a screen is open.
            if (wasBodyPlayHeld) ModNetworking.CHANNEL.sendToServer(new BodyPlayInputPacket(false));
            wasBodyPlayHeld = false;
        }
    }

    /** Avisa o servidor para (des)acionar a animação de carga de chute do boneco. */
    private static void sendChargePose(boolean charging) {
        // The charging flag is sent as the string "1" or "0" in the packet's text field.
        ModNetworking.CHANNEL.sendToServer(new CardActionPacket(
                CardActionPacket.Action.KICK_CHARGE, charging ? "1" : "0", 0));
    }

    /**
     * Gives -1 for only A, 1 for only D and 0 otherwise; the kick and skill packets send this as
     * the player's sideways input.
     */
    private static int currentHorizontalDirection(Minecraft mc) {
        boolean strafeDown = mc.f_91066_.f_92086_.m_90857_();
        boolean strafeUp = mc.f_91066_.f_92088_.m_90857_();
        if (strafeDown && !strafeUp) return -1;
        else if (strafeUp && !strafeDown) return 1;
        return 0;
    }
}
