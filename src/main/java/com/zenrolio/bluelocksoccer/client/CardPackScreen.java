package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.cards.Card;
import com.zenrolio.bluelocksoccer.cards.CardRarity;
import com.zenrolio.bluelocksoccer.cards.CardType;
import com.zenrolio.bluelocksoccer.network.CardActionPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

/**
 * GUI pra abrir UMA carta: escolhe o tipo (slots) e depois revela a carta
 * com animação/som.
 */
public class CardPackScreen extends Screen {

    /**
     * The flow is CHOOSE → WAIT → OFFER → PICKED → REVEALED. PICKED may go back to OFFER once for
     * the blue card.
     */
    private enum Phase { CHOOSE, WAIT, OFFER, PICKED, REVEALED }

    // Timings da animação (em ticks)
    private static final int FLIP_TICKS = 20;
    /**
     * Card i starts flipping STAGGER*i ticks after the offer opens. With five cards, the last one
     * lands at tick 4*5 + 20 = 40.
     */
    private static final int STAGGER = 5;
    private static final int PICK_TICKS = 12;

    private Phase phase = Phase.CHOOSE;
    private int age, waitAge;

    // fase OFFER (1-2 decisões: a azul sobe a mesma GUI de novo)
    private final List<Card> offer = new ArrayList<>();
    private CardType chosenType; // tipo escolhido
    private int pickedIndex = -1; // índice da carta que o jogador escolheu
    private boolean blueStep;     // se esta oferta é a da carta azul
    private Card saved;           // azul: a carta escolhida antes dela

    // fase REVEAL
    private Card card;
    private int gain;

    private final Screen parent;
    private final boolean wildcard;

    public CardPackScreen(Screen parent) {
        super(Component.m_237113_(Lang.tr("Abrir carta")));
        this.parent = parent;
        this.wildcard = false;
    }

    /**
     * Cartas douradas do Wildcard: abre já em OFFER com as douradas.
     */
    public CardPackScreen(Screen parent, List<Card> golden) {
        super(Component.m_237113_("WildCard"));
        this.parent = parent;
        this.wildcard = true;
        this.offer.addAll(golden);
        this.chosenType = CardType.SPECIAL;
        this.phase = Phase.OFFER;
    }

    @Override
    protected void m_7856_() {
        m_169413_();
        // Abre direto a oferta se o servidor já respondeu antes da tela existir
        if (!wildcard && phase == Phase.CHOOSE && !ClientCards.offer().isEmpty()) {
            startOffer();
        }
        if (phase == Phase.REVEALED) {
            // A wildcard never offers "open another".
            int left = wildcard ? 0 : ClientCards.pending();
            if (left > 0) {
                // Abre a próxima carta pendente
                m_142416_(Button.m_253074_(Component.m_237113_(Lang.tr("Abrir outra (") + left + ")"), b -> {
                    phase = Phase.CHOOSE;
                    card = null;
                    m_7856_();
                }).m_252987_(f_96543_ / 2 - 105, f_96544_ - 28, 100, 20).m_253136_());
            }
            m_142416_(Button.m_253074_(Component.m_237113_(Lang.tr("Fechar")), b -> m_7379_())
                    .m_252987_(f_96543_ / 2 + (left > 0 ? 5 : -50), f_96544_ - 28, 100, 20).m_253136_());
        } else if (phase == Phase.CHOOSE) {
            m_142416_(Button.m_253074_(Component.m_237113_(Lang.tr("Voltar")), b -> m_7379_())
                    .m_252987_(f_96543_ / 2 - 50, f_96544_ - 28, 100, 20).m_253136_());
        } else if (phase == Phase.OFFER) {
            m_142416_(Button.m_253074_(Component.m_237113_(Lang.tr("Fechar (escolho depois)")), b -> m_7379_())
                    .m_252987_(f_96543_ / 2 - 70, f_96544_ - 28, 140, 20).m_253136_());
        }
    }

    /** Mostra a oferta atual (a do pack, ou a da azul) e rearma a animação. */
    private void startOffer() {
        offer.clear();
        offer.addAll(ClientCards.offer());
        chosenType = ClientCards.offerType();
        blueStep = !wildcard && ClientCards.offerBlue();
        phase = Phase.OFFER;
        age = 0;
        pickedIndex = -1;
    }

    // ── Layout ──────────────────────────────────────────────────────────────

    /** Escala os cards pra caber 5 na tela com folga (em telas pequenas encolhem). */
    private int slotWidth() {
        // The width is capped at 96 and shrinks on narrow screens. A width of 400 gives 360/5 - 8
        // = 64. A width of 600 gives 104, which is capped to 96.
        return Math.min(96, (f_96543_ - 40) / 5 - 8);
    }

    /** Altura dos cards de tipo (230:288). */
    private int typeCardHeight() {
        // For example, a width of 96 gives round(96*288/230) = 120.
        return Math.round(slotWidth() * 288 / 230.0F);
    }

    /** Altura dos cards de oferta (230:320). */
    private int offerCardHeight() {
        // For example, a width of 96 gives round(96*320/230) = 134.
        return Math.round(slotWidth() * 320 / 230.0F);
    }

    private int slotX(int index, int count) {
        int w = slotWidth();
        int gap = 8;
        // Five slots of 96 with gaps of 8 span 512, so the row starts at width/2 - 256.
        int total = w * count + gap * (count - 1);
        return f_96543_ / 2 - total / 2 + index * (w + gap);
    }

    /** Topo dos cards de tipo, deslocado pra cima pra sobrar espaço embaixo (stats). */
    private int typeCardY() {
        return f_96544_ / 2 - typeCardHeight() / 2 - 4;
    }

    /** Topo dos cards de oferta. */
    private int offerY() {
        return f_96544_ / 2 - offerCardHeight() / 2 - 14;
    }

    private boolean available(CardType t) {
        return t.hasCards() && ClientCards.typeAvailable(t);
    }

    /** Índice da oferta sob o mouse; -1 se nenhuma. */
    private int hoveredOffer(double mx, double my) {
        int w = slotWidth(), h = offerCardHeight(), y = offerY();
        for (int i = 0; i < offer.size(); i++) {
            int x = slotX(i, offer.size());
            if (mx >= x && mx < x + w && my >= y && my < y + h) {
                return i;
            }
        }
        return -1;
    }

    /** A carta i já terminou a virada em 2D? (stagger) */
    private boolean flipped(int i) {
        // Card i is clickable only after its own flip ends. For example, i = 2 needs age of at
        // least 2*5 + 20 = 30.
        return age >= i * STAGGER + FLIP_TICKS;
    }

    // ── Eventos ─────────────────────────────────────────────────────────────

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Type slots react only to a left click and only while cards are pending. A click on an
        // unavailable type is consumed without doing anything.
        if (button == 0 && phase == Phase.CHOOSE && ClientCards.pending() > 0) {
            for (int i = 0; i < 5; i++) {
                CardType t = CardType.PICKABLE[i];
                int x = slotX(i, 5), y = typeCardY();
                if (mx >= x && mx < x + slotWidth() && my >= y && my < y + typeCardHeight()) {
                    if (!available(t)) return true;
                    chosenType = t;
                    phase = Phase.WAIT;
                    waitAge = 0;
                    m_169413_();
                    // Quem escolhe é o SERVIDOR: manda o pedido e espera a oferta
                    ModNetworking.CHANNEL.sendToServer(new CardActionPacket(CardActionPacket.Action.PICK, t.key(), 0));
                    playSound(SoundEvents.f_11713_, 1.0F);
                    return true;
                }
            }
        }
        if (button == 0 && phase == Phase.OFFER) {
            int i = hoveredOffer(mx, my);
            if (i >= 0 && flipped(i)) {
                pickedIndex = i;
                phase = Phase.PICKED; // revelação só chega na resposta do servidor (reveal())
                age = 0;
                m_169413_();
                // Manda a escolha pro servidor e espera a resposta
                ModNetworking.CHANNEL.sendToServer(new CardActionPacket(
                    wildcard ? CardActionPacket.Action.WILD_CHOOSE : CardActionPacket.Action.CHOOSE,
                    offer.get(i).id(), 0));
                playSound(SoundEvents.f_12492_, 1.2F);
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    /** Chamado quando o servidor autoriza a revelação. */
    public void reveal(Card c, CardType type, int gainedStat) {
        // A null card changes nothing, so the PICKED branch in the tick keeps waiting.
        if (c == null) return;
        this.card = c;
        this.chosenType = type;
        this.gain = gainedStat;
    }

    // ── Tick / animação ─────────────────────────────────────────────────────

    @Override
    public void m_86600_() {
        switch (phase) {
            case WAIT -> {
                waitAge++;
                // WAIT polls the client copy of the offer every tick. After 60 ticks with no offer
                // it goes back to CHOOSE so the player can try again.
                if (!ClientCards.offer().isEmpty()) {
                    startOffer();
                    m_7856_();
                } else if (waitAge > 60) {
                    phase = Phase.CHOOSE;
                    m_7856_();
                }
            }
            case OFFER -> {
                age++;
                for (int i = 0; i < offer.size(); i++) {
                    // A start sound plays per card, with pitch rising by index: 1.30 for the first
                    // card and 1.62 for the fifth.
                    if (age == i * STAGGER + 1) playSound(SoundEvents.f_12491_, 1.3F + i * 0.08F);
                    if (age == i * STAGGER + FLIP_TICKS) {
                        Card c = offer.get(i);
                        playSound(c.rarity.weight == 0 || c.isActive() ? SoundEvents.f_144243_ : SoundEvents.f_11713_, 1.0F + i * 0.05F);
                    }
                }
            }
            case PICKED -> {
                age++;
                // Esperando a resposta do servidor (reveal() preenche a carta)
                if (age >= PICK_TICKS && card == null) {
                    if (!blueStep && ClientCards.offerBlue()) {
                        // Carta azul no pacote: guarda a escolhida e
                        // sobe a escolha especial na MESMA GUI
                        saved = offer.get(pickedIndex);
                        startOffer();
                        playSound(SoundEvents.f_276532_, 1.4F);
                        m_7856_();
                    }
                }
                // resposta do servidor chegou: revela
                else if (age >= PICK_TICKS && card != null) {
                    phase = Phase.REVEALED;
                    age = 0;
                    playSound(card.rarity.weight == 0 || card.isActive() ? SoundEvents.f_12496_ : SoundEvents.f_12275_, 1.2F);
                    m_7856_();
                }
            }
            case REVEALED -> age++;
            default -> {}
        }
    }

    private void playSound(SoundEvent sound, float pitch) {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound, pitch));
    }

    // ── Render ──────────────────────────────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280509_(0, 0, f_96543_, f_96544_, 0x88000010);

        switch (phase) {
            case CHOOSE -> renderChoose(g, mouseX, mouseY);
            case WAIT -> drawCard(g, f_96543_ / 2f, f_96544_ / 2f - 30, cardDrawWidth() * 0.7f,
                (waitAge + partialTick) * 24f, 1f, null);
            case OFFER -> renderOffer(g, mouseX, mouseY, partialTick);
            case PICKED -> renderPicked(g, partialTick);
            case REVEALED -> renderRevealed(g, partialTick);
        }

        // The buttons are drawn last so they stay on top of the cards.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void renderChoose(GuiGraphics g, int mouseX, int mouseY) {
        int pending = ClientCards.pending();
        g.m_280137_(f_96547_, Lang.tr("§lEscolha o tipo da carta"), f_96543_ / 2, typeCardY() - 30, 0xFFFFFF);
        g.m_280137_(f_96547_, pending > 0
            ? "§b" + pending + Lang.tr(" carta(s) pra abrir") : Lang.tr("§7Sem cartas pra abrir. Suba de nível treinando."),
            f_96543_ / 2, typeCardY() - 18, 0xFFFFFF);

        int w = slotWidth(), h = typeCardHeight();
        for (int i = 0; i < 5; i++) {
            CardType type = CardType.PICKABLE[i];
            int x = slotX(i, 5);
            int y = typeCardY();
            boolean ok = available(type) && pending > 0;
            boolean hover = ok && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
            int lift = hover ? 6 : 0;
            // & binds tighter than |, so only the RGB of the type colour is kept, under a 0x66
            // alpha.
            if (hover) g.m_280509_(x - 3, y - 3 - lift, x + w + 3, y + h + 3 - lift, 0x66000000 | type.color & 0xFFFFFF);
            // Fundo transparente → desenha direto; cinza = indisponível
            RenderSystem.enableBlend();
            // Unavailable types are drawn at 35% brightness.
            float f = ok ? 1f : 0.35f;
            RenderSystem.setShaderColor(f, f, f, 1f);
            g.m_280411_(ClientCards.typeTexture(type), x, y - lift, w, h, 0, 0, ClientCards.CARD_W, ClientCards.TYPE_H, ClientCards.CARD_W, ClientCards.TYPE_H);
            // The shader colour is reset so later draws are not tinted.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.disableBlend();
            // Legendas abaixo do card: ganho do próximo nível e stat atual
            String below;
            // Order matters: types with no cards come first, then a maxed stat (100), then a type
            // that is not available, then the next gain.
            if (!type.hasCards()) {
                below = Lang.tr("§7Em breve");
            } else if (ClientCards.stat(type) >= 100) {
                below = "§e" + Lang.tr(type.statName) + Lang.tr(" no máximo");
            } else if (!ClientCards.typeAvailable(type)) {
                below = Lang.tr("§7Completo");
            } else {
                int next = ClientCards.nextGain(type);
                below = next > 0 ? "§a+" + next + " " + Lang.tr(type.statName) : "§e" + Lang.tr(type.statName) + Lang.tr(" no máximo");
            }
            g.m_280137_(f_96547_, below, x + w / 2, y + h + 6, 0xFFFFFF);
            g.m_280137_(f_96547_, "§7" + Lang.tr(type.statName) + ": " + ClientCards.stat(type), x + w / 2, y + h + 17, 0xFFFFFF);
            // Qual pack é o próximo desse tipo (10 = Metavision na Intel)
            if (type.hasCards() && ClientCards.typeAvailable(type)) {
                int pack = ClientCards.packNumber(type);
                boolean blue = ClientCards.nextPackHasBlue(type);
                HudDraw.fitted(g, "Pack " + pack + (blue ? Lang.tr(" §7• Passiva §9+ Azul") : Lang.tr(" §7• Passiva"))
                    + (type == CardType.INTELLIGENCE && pack == 10 ? " §b+ Metavision" : ""),
                    x + w / 2f, y + h + 32, w, 1f, -1);
            }
        }
    }

    private void renderOffer(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        float now = age + partialTick;
        int w = slotWidth(), h = offerCardHeight(), y = offerY();

        if (wildcard) {
            g.m_280137_(f_96547_, Lang.tr("§6§lWildCard§f: escolha 1 carta dourada"), f_96543_ / 2, y - 26, 0xFFFFFF);
            g.m_280137_(f_96547_, Lang.tr("§7Você pega 2 douradas no total, uma por vez."), f_96543_ / 2, y - 14, 0xFFFFFF);
        } else if (blueStep) {
            g.m_280137_(f_96547_, Lang.tr("§9§lCarta azul!§f escolha 1 habilidade"), f_96543_ / 2, y - 26, 0xFFFFFF);
            g.m_280137_(f_96547_, Lang.tr("§7Sequência de ") + (chosenType == null ? "" : Lang.tr(chosenType.statName)) + Lang.tr(" • habilidade não dá stat"), f_96543_ / 2, y - 14, 0xFFFFFF);
        } else {
            g.m_280137_(f_96547_, Lang.tr("§lEscolha 1 carta"), f_96543_ / 2, y - 26, 0xFFFFFF);
        }

        // Carta já salva: mostra à esquerda durante a escolha da azul
        if (blueStep && saved != null) {
            float saveW = w * 0.7f;
            // The saved card sits left of the first slot but is clamped to stay at least 8 px from
            // the left edge.
            float saveX = Math.max(saveW / 2 + 8, slotX(0, offer.size()) - saveW / 2 - 18);
            drawCard(g, saveX, y + h / 2f, saveW, 0f, 1f, saved);
            g.m_280137_(f_96547_, Lang.tr("§aSalva"), (int) saveX, (int) (y + h / 2f + saveW * 320f / 230f / 2 + 4), 0xFFFFFF);
        }

        if (!wildcard && !blueStep && chosenType != null) {
            g.m_280137_(f_96547_, "§7" + Lang.tr(chosenType.statName) + Lang.tr(" • a escolhida dá +") + ClientCards.nextGain(chosenType)
                + " " + Lang.tr(chosenType.statName), f_96543_ / 2, y - 14, 0xFFFFFF);
        }

        int hover = hoveredOffer(mouseX, mouseY);
        for (int i = 0; i < offer.size(); i++) {
            Card c = offer.get(i);
            // Each card has its own 0..1 progress. It is delayed by i*STAGGER ticks and spread
            // over FLIP_TICKS.
            float t = Mth.m_14036_((now - i * STAGGER) / FLIP_TICKS, 0f, 1f);
            if (t <= 0) continue; // animação desta carta ainda não começou
            // Ease-out cubic. For example, t = 0.5 gives 0.875, so most of the turn happens early.
            float eased = 1f - (float) Math.pow(1f - t, 3); // EaseOutCubic: gira rápido, desacelera
            // The card turns from 720 degrees (360 for blue) down to 0, ending face-up. The face
            // is only passed once t > 0.75. At that point eased is about 0.984, so the normal card
            // is still about 11 degrees from flat.
            float angle = (1f - eased) * (blueStep ? 360f : 720f); // ≥360: espelho no meio, face correta no fim

            // Azul: sobe de baixo girando. Normal: cresce e assenta no lugar
            float scale = blueStep ? 1f : 0.4f + 0.6f * Math.min(1f, t * 1.6f);
            boolean lift = i == hover && flipped(i);
            float cx = slotX(i, offer.size()) + w / 2f;
            // Smaller cards sit lower. Blue cards start below the screen and rise as eased reaches
            // 1.
            float cy = y + h / 2f - (lift ? 6 : 0) + (1f - scale) * 30f
                + (blueStep ? (1f - eased) * ((f_96544_ - y + h)) : 0f);

            if (lift) {
                int glow = 0xAA000000 | c.rarity.color & 0xFFFFFF;
                g.m_280509_((int) (cx - w / 2f - 3), (int) (cy - h / 2f - 3), (int) (cx + w / 2f + 3), (int) (cy + h / 2f + 3), glow);
            }
            drawCard(g, cx, cy, w * scale * (lift ? 1.04f : 1f), angle, 1f, t > 0.75f ? c : null);

            // Ao virar: mostra a raridade embaixo e, no hover, a descrição (mais afastada pra não colidir)
            if (flipped(i)) {
                g.m_280137_(f_96547_, Lang.tr(c.rarity.label), (int) cx, y + h + 6, 0xFF000000 | c.rarity.color);
                if (!wildcard && chosenType != null) {
                    int statGain = c.rarity == CardRarity.SKILL ? 0 : ClientCards.nextGain(chosenType);
                    g.m_280137_(f_96547_, statGain > 0 ? "§a+" + statGain + " " + Lang.tr(chosenType.statName)
                        : Lang.tr("§7sem stat"), (int) cx, y + h + 16, 0xFFFFFF);
                }
            }
        }
        if (hover >= 0 && flipped(hover)) {
            Card c = offer.get(hover);
            int ty = y + h + 28;
            g.m_280137_(f_96547_, "§l" + Lang.tr(c.displayName) + (c.isActive() ? Lang.tr(" §7(habilidade)") : Lang.tr(" §7(passiva)")), f_96543_ / 2, ty, 0xFF000000 | c.rarity.color);
            g.m_280137_(f_96547_, "§f" + Lang.tr(c.description), f_96543_ / 2, ty + 11, 0xFFFFFF);
        } else if (!offer.isEmpty() && flipped(offer.size() - 1)) {
            g.m_280137_(f_96547_, Lang.tr("§7Passe o mouse pra ler, clique pra escolher"), f_96543_ / 2, y + h + 30, 0xFFFFFF);
        }
    }

    private void renderPicked(GuiGraphics g, float partialTick) {
        float t = Mth.m_14036_((age + partialTick) / PICK_TICKS, 0f, 1f);
        float ease = 1f - (float) Math.pow(1f - t, 3);
        int w = slotWidth(), h = offerCardHeight(), y = offerY();
        for (int i = 0; i < offer.size(); i++) {
            float sx = slotX(i, offer.size()) + w / 2f, sy = y + h / 2f;
            if (i == pickedIndex) {
                // The picked card moves to the same centre point (height/2 - 30) and the same
                // width that the reveal uses, so the switch to REVEALED does not jump.
                float cx = Mth.m_14179_(ease, sx, f_96543_ / 2f), cy = Mth.m_14179_(ease, sy, f_96544_ / 2f - 30);
                drawCard(g, cx, cy, Mth.m_14179_(ease, w, cardDrawWidth()), 0f, 1f, offer.get(i)); // voa pro centro e cresce
            } else {
                // The other cards sink and fade. drawCard skips them once alpha drops to 0.02 or
                // less.
                drawCard(g, sx, sy + ease * 40f, w * (1f - ease * 0.3f), 0f, 1f - ease, offer.get(i)); // some
            }
        }
    }

    /** Largura que a carta usa quando em destaque (revelação), respeitando a altura. */
    private float cardDrawWidth() {
        // The width is capped at 140 and also kept so the 230:320 card is at most half the screen
        // height. For example, a height of 240 gives about 86.
        return Math.min(140, f_96544_ * 0.5f * 230f / 320f);
    }

    private void renderRevealed(GuiGraphics g, float partialTick) {
        float age = this.age + partialTick;
        int rarityColor = card.rarity.color;

        // Flash suave de revelação
        float flash = Math.max(0, 1f - age / 14f);
        // Flash alpha falls from 200 to 0 over 14 ticks and is shifted into the alpha byte.
        if (flash > 0) g.m_280509_(0, 0, f_96543_, f_96544_, (((int) (flash * 200)) << 24) | (rarityColor & 0xFFFFFF));

        // Raios girando atrás da carta (comprimento acompanha a ALTURA da tela)
        float cx = f_96543_ / 2f, cy = f_96544_ / 2f - 30;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0f);
        // The whole ray fan turns 1.5 degrees per tick.
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(age * 1.5f));
        int rayClr = 0x30000000 | (rarityColor & 0xFFFFFF);
        float len = f_96544_ * 0.55f;
        for (int i = 0; i < 12; i++) {
            // Twelve steps of 30 degrees cover the full circle.
            g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(30f));
            // Each ray is 12 wide at the centre and widens to 52 at length len.
            HudDraw.quad(g, new float[]{-6, 6, 26, -26}, new float[]{0, 0, -len, -len}, rayClr);
        }
        g.m_280168_().m_85849_();

        // Cresce com leve estalo (rebote)
        float t = Mth.m_14036_(age / 10f, 0f, 1f);
        float c1 = 1.2f, c3 = 1f + c1;
        // Ease-out-back: back is 0 at t = 0 and 1 at t = 1, and overshoots in between (about 1.03
        // at t = 0.8). The card width therefore goes from 90% to 100% with a small bounce.
        float back = 1f + c3 * (float) Math.pow(t - 1, 3) + c1 * (float) Math.pow(t - 1, 2);
        drawCard(g, cx, cy, cardDrawWidth() * (0.9f + 0.1f * back), 0f, 1f, card);

        float cardH = cardDrawWidth() * 320f / 230f;
        int ty = (int) (cy + cardH / 2f + 6); // abaixo da carta, sem sobrepor
        g.m_280137_(f_96547_, "§l" + Lang.tr(card.displayName), f_96543_ / 2, ty, 0xFF000000 | rarityColor);
        String statLine = chosenType == CardType.SPECIAL ? Lang.tr("   §6Carta extra")
            : card.rarity == CardRarity.SKILL ? Lang.tr("   §7sem stat (habilidade)")
            : gain > 0 ? "   §a+" + gain + " " + Lang.tr(chosenType.statName)
            : "   §7" + Lang.tr(chosenType.statName) + Lang.tr(" no máximo");
        g.m_280137_(f_96547_, Lang.tr(card.rarity.label) + (card.isActive() ? Lang.tr(" • Habilidade (slots 1-4)") : Lang.tr(" • Passiva")) + statLine,
            f_96543_ / 2, ty + 11, 0xFFCCCCCC);
        g.m_280137_(f_96547_, "§7" + Lang.tr(card.description), f_96543_ / 2, ty + 22, 0xFFFFFF);
    }

    /**
     * Desenha um card 230:320. Gira em torno do centro (Y) e achata conforme
     * gira → dá o efeito de virar em 3D (reto → lateral fina invertido →
     * de costas espelhada) puramente com a matrix, sem geometria falsa.
     *
     * @param angleDeg 0 = reto, 90 = lateral, 180 = invertido, 270 = lateral de costas, 360 = reto de novo
     * @param face     mostrada fora do intervalo 90-270 (null = costas)
     */
    private void drawCard(GuiGraphics g, float cx, float cy, float w, float angleDeg, float alpha, Card face) {
        if (alpha <= 0.02f) return;
        float h = w * 320f / 230f;
        // The angle is normalised into [0, 360). For example, -30 becomes 330 and 720 becomes 0.
        float rot = angleDeg % 360f;
        if (rot < 0) rot += 360f;
        // The back shows strictly between 90 and 270 degrees, or always when there is no face.
        boolean back = face == null || (rot > 90f && rot < 270f);
        float cosv = Math.abs((float) Math.cos(Math.toRadians(rot)));

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 50f); // z acima do resto da tela
        // |cos| narrows the card as it turns. It is clamped to 0.02 so the scale never reaches
        // zero at 90 or 270 degrees.
        g.m_280168_().m_85841_(Math.max(0.02f, cosv), 1f, 1f); // achatado em X = girando no eixo Y

        // Sombra
        RenderSystem.enableBlend();
        // The shadow is offset by (3, 5). Its alpha is 102 at full opacity and scales with alpha.
        g.m_280509_((int) (-w / 2) + 3, (int) (-h / 2) + 5, (int) (w / 2) + 3, (int) (h / 2) + 5, ((int) (102f * alpha) << 24));

        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        // Costas quando virada ou sem face
        g.m_280411_(back ? ClientCards.BACK : ClientCards.texture(face),
            (int) (-w / 2), (int) (-h / 2), (int) w, (int) h, 0, 0, ClientCards.CARD_W, ClientCards.CARD_H, ClientCards.CARD_W, ClientCards.CARD_H);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
        g.m_280168_().m_85849_();
    }

    @Override
    public boolean m_6913_() {
        // Não fecha com ESC enquanto espera a resposta do servidor.
        return phase != Phase.PICKED && phase != Phase.WAIT;
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
