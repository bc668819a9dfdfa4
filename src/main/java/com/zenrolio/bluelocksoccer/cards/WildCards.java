package com.zenrolio.bluelocksoccer.cards;

import com.zenrolio.bluelocksoccer.network.CardRevealPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.network.OpenWildCardPacket;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Cartas douradas do WildCard (Luck, Direct Shot, Curvable, Long Reach e Backheel Shot)
 * e as missões que concedem as cartas especiais (Percepção Espacial, Meta Vision e
 * Slippery Ball).
 */
public final class WildCards {

    /**
     * This order is also the order of cards offered in the menu.
     */
    public static final List<Card> GOLDEN = List.of(Card.LUCK, Card.DIRECT_SHOT,
            Card.CURVABLE, Card.LONG_REACH, Card.BACKHEEL_SHOT);

    /** Missão: força + visão para ganhar o Slippery Ball. */
    public static final int SLIPPERY_FORCA = 50;
    public static final int SLIPPERY_VISAO = 30;

    /** Quantas cartas douradas cada jogador pode pegar do WildCard. */
    public static final int MAX_CLAIMS = 2;

    private WildCards() {
    }

    public static int claims(ServerPlayer player) {
        // The "WildClaims" counter is shared with choose() and releaseOne(); renaming the key
        // loses stored claims.
        return CardData.counter(player, "WildClaims");
    }

    public static boolean claimed(ServerPlayer player) {
        // Uses >= so a counter above the cap still counts as claimed.
        return claims(player) >= MAX_CLAIMS;
    }

    /** Devolve uma escolha. */
    public static void releaseOne(ServerPlayer player) {
        // Never drops below 0. This frees a slot but does not take back the granted card.
        CardData.setCounter(player, "WildClaims", Math.max(0, claims(player) - 1));
    }

    /** Abre o menu com as douradas que o jogador ainda não tem. */
    public static void open(ServerPlayer player) {
        if (claimed(player)) {
            player.m_5661_(Component.m_237113_(Lang.tr("§6Você já pegou suas ") + MAX_CLAIMS + Lang.tr(" cartas douradas do WildCard.")), true);
            return;
        }
        // Only unowned golden cards are offered, so cards obtained elsewhere shrink the offer.
        List<Card> offer = new ArrayList<>();
        for (Card card : GOLDEN) {
            if (!CardData.has(player, card)) offer.add(card);
        }
        if (offer.isEmpty()) {
            player.m_5661_(Component.m_237113_(Lang.tr("§6Você já tem todas as cartas douradas.")), true);
            return;
        }
        // Only card ids are sent; the pick comes back through choose().
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new OpenWildCardPacket(offer.stream().map(Card::id).toList()));
    }

    /** Escolha vinda do menu (servidor revalida tudo). */
    public static void choose(ServerPlayer player, Card card) {
        // Rejects non-golden cards, picks beyond MAX_CLAIMS, and cards already owned, whatever the
        // client sent.
        if (card == null || !GOLDEN.contains(card) || claimed(player) || CardData.has(player, card)) {
            return;
        }
        CardData.setCounter(player, "WildClaims", claims(player) + 1);
        CardData.grant(player, card, CardType.SPECIAL);
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new CardRevealPacket(card.id(), CardType.SPECIAL.key(), 0));
    }

    // === meta vision: a caça ===

    /** Cartas que só entram por missão. */
    public static final Set<Card> QUEST_ONLY = EnumSet.of(
            Card.META_VISION, Card.SLIPPERY_BALL, Card.SPATIAL_PERCEPTION);

    /**
     * Visão 90 avisa que falta UMA carta (Percepção Espacial); em 100 ela é
     * concedida, e a Meta Vision pede os gols com assistência em cima disso.
     */
    public static final int METAVISION_WARN = 90;
    public static final int METAVISION_UNLOCK = 100;
    public static final int META_ASSISTED_GOALS = 60;

    public static int assistedGoals(ServerPlayer player) {
        return CardData.counter(player, "AssistedGoals");
    }

    /** Chamado quando o chutador de um gol teve assistência. */
    public static void onAssistedGoal(ServerPlayer scorer) {
        // Counts every assisted goal, even before Spatial Perception, so they already add up
        // toward Meta Vision.
        int n = assistedGoals(scorer) + 1;
        CardData.setCounter(scorer, "AssistedGoals", n);
        // status discreto a cada 10 e um antes do limite (sem spam no actionbar)
        if (!CardData.has(scorer, Card.META_VISION) && CardData.has(scorer, Card.SPATIAL_PERCEPTION)
                && (n % 10 == 0 || n == META_ASSISTED_GOALS - 1)) {
            scorer.m_5661_(Component.m_237113_("§dMeta Vision: §f" + n + "/" + META_ASSISTED_GOALS + Lang.tr(" gols com assistência.")), true);
        }
        // Runs after the counter is stored, so the 60th assisted goal grants Meta Vision in the
        // same call.
        checkQuests(scorer);
    }

    /** Verifica missões pendentes. */
    static void checkQuests(ServerPlayer player) {
        // Visão is the INTELLIGENCE stat.
        int visao = CardData.stat(player, CardType.INTELLIGENCE);

        // ganhar a Percepção Espacial (quem chega direto a 100 pula o aviso)
        if (!CardData.has(player, Card.SPATIAL_PERCEPTION)) {
            if (visao >= METAVISION_UNLOCK) {
                // Granted before the Meta Vision check below, so a single call can grant both
                // cards.
                CardData.grant(player, Card.SPATIAL_PERCEPTION, CardType.SPECIAL);
                player.m_5661_(Component.m_237113_(Lang.tr("§a§lPERCEPÇÃO ESPACIAL! §fVisão 100: agora você vê onde a bola no ar vai cair. ") + Lang.tr("§7(Missão da §dMeta Vision§7: ") + META_ASSISTED_GOALS + Lang.tr(" gols com assistência)")), false);
            } else if (visao >= METAVISION_WARN && !CardData.flag(player, "MetaWarned")) {
                // The flag is set so the warning appears once per player, even if the stat drops
                // and rises again.
                CardData.setFlag(player, "MetaWarned", true);
                player.m_5661_(Component.m_237113_(Lang.tr("§bVisão ") + visao + Lang.tr("! §fFalta 1 carta de Visão: chegando em §b100§f você ganha a §aPercepção Espacial§f.")), false);
            }
        }

        // a Meta Vision nasce dos gols com assistência em cima da Percepção Espacial
        if (!CardData.has(player, Card.META_VISION) && visao >= METAVISION_UNLOCK
                && CardData.has(player, Card.SPATIAL_PERCEPTION)
                && assistedGoals(player) >= META_ASSISTED_GOALS) {
            // Needs Visão 100, Spatial Perception and 60 assisted goals all at once.
            CardData.grant(player, Card.META_VISION, CardType.SPECIAL);
            player.m_5661_(Component.m_237113_(Lang.tr("§d§lMISSÃO COMPLETA! §fVocê ganhou a §dMeta Vision§f (talento, tecla R): ")
                    + Lang.tr("vê a arma e o fluxo de todo mundo, R de novo domina uma bola no ar.")), false);
        }

        // força 50 + visão 30 → Slippery Ball
        if (!CardData.has(player, Card.SLIPPERY_BALL)
                && CardData.stat(player, CardType.OFFENSE) >= SLIPPERY_FORCA
                && CardData.stat(player, CardType.INTELLIGENCE) >= SLIPPERY_VISAO) {
            // Independent of the vision quests, so it can be granted in the same call as them.
            CardData.grant(player, Card.SLIPPERY_BALL, CardType.SPECIAL);
            player.m_5661_(Component.m_237113_(Lang.tr("§a§lMISSÃO COMPLETA! §fVocê ganhou a carta §aSlippery Ball§f (Força ") + SLIPPERY_FORCA + Lang.tr(" + Visão ") + SLIPPERY_VISAO + ")."), false);
        }
    }
}
