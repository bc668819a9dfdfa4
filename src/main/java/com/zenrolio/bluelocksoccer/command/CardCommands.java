/*
 * Registers the mod's staff chat commands when the command-registration event fires, with every
 * root command behind the same level-2 requires check. The commands manage cards, level and XP
 * (cartas, cards, nivel, resetar), the WildCard screen, field zones (bioma), goal sides (campo)
 * and the match clock (partida). Each executor reads its arguments, calls static helpers such as
 * CardData, WildCards, FieldZones and FieldSides, and then answers through reply or fail. reply
 * broadcasts a success line prefixed with the target's name and returns 1, and fail sends an error
 * to the caller only and returns 0. give backs both card-granting commands, and resetPlayer is
 * public so other code can run the full reset.
 */
package com.zenrolio.bluelocksoccer.command;

import com.zenrolio.bluelocksoccer.cards.Card;
import com.zenrolio.bluelocksoccer.cards.CardData;
import com.zenrolio.bluelocksoccer.cards.CardType;
import com.zenrolio.bluelocksoccer.cards.FieldSides;
import com.zenrolio.bluelocksoccer.cards.FieldZoneTicker;
import com.zenrolio.bluelocksoccer.cards.FieldZones;
import com.zenrolio.bluelocksoccer.cards.WildCards;
import com.zenrolio.bluelocksoccer.registry.ModBlocks;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Arrays;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Comandos das cartas. Permissão de admin (nível 2). */
@Mod.EventBusSubscriber(modid = "redkey")
public final class CardCommands {
   /**
    * Only static members exist, so the class is never instantiated.
    */
   private CardCommands() {}

   /**
    * Runs on each RegisterCommandsEvent through the event-bus subscription, so the suggestion
    * lists below are rebuilt on every registration.
    */
   @SubscribeEvent
   public static void register(RegisterCommandsEvent event) {
      // Card ids feed only the suggestions; the carta argument accepts any single word, so every
      // executor still checks the result of Card.byId.
      List<String> cardIds = Arrays.stream(Card.values()).map(Card::id).toList();
      // Only PICKABLE types are suggested, but tipo accepts any word; whatever CardType.byKey
      // returns goes to give, where null means the card's natural type.
      List<String> typeKeys = Arrays.stream(CardType.PICKABLE).map(CardType::key).toList();

      // cartas tree: abrir, xp, dar, remover, resetar and ver, each taking the target player
      // first.
      event.getDispatcher().register(Commands.m_82127_("cartas")
         .requires(s -> s.m_6761_(2))
         .then(Commands.m_82127_("abrir")
            .then(Commands.m_82129_("jogador", EntityArgument.m_91466_())
               .then(Commands.m_82129_("quantidade", IntegerArgumentType.integer(1, 21)).executes(ctx -> {
                  ServerPlayer p = EntityArgument.m_91474_(ctx, "jogador");
                  // The amount is limited to 1..21 by the argument type before it reaches
                  // addPending.
                  CardData.addPending(p, IntegerArgumentType.getInteger(ctx, "quantidade"));
                  // The message reads CardData.pending after the add, so it shows the new total,
                  // not the amount requested.
                  return reply(ctx, p, Lang.tr("agora tem ") + CardData.pending(p) + Lang.tr(" carta(s) pra abrir (nível ") + CardData.displayLevel(p) + ").");
               }))))
         .then(Commands.m_82127_("xp")
            .then(Commands.m_82129_("jogador", EntityArgument.m_91466_())
               .then(Commands.m_82129_("quantidade", IntegerArgumentType.integer(1, 100000)).executes(ctx -> {
                  ServerPlayer p = EntityArgument.m_91474_(ctx, "jogador");
                  // "(staff)" is passed as the XP source label; the amount is limited to
                  // 1..100000.
                  CardData.addXp(p, IntegerArgumentType.getInteger(ctx, "quantidade"), "(staff)");
                  // Level and XP are read after addXp, so the reply reflects any level change the
                  // added XP caused.
                  return reply(ctx, p, Lang.tr("nível ") + CardData.displayLevel(p) + ", " + CardData.xp(p) + " XP.");
               }))))
         .then(Commands.m_82127_("dar")
            .then(Commands.m_82129_("jogador", EntityArgument.m_91466_())
               .then(Commands.m_82129_("carta", StringArgumentType.word()).suggests((c, b) -> SharedSuggestionProvider.m_82970_(cardIds, b)).executes(ctx -> give(ctx, null))
                  .then(Commands.m_82129_("tipo", StringArgumentType.word()).suggests((c, b) -> SharedSuggestionProvider.m_82970_(typeKeys, b))
                     .executes(ctx -> give(ctx, CardType.byKey(StringArgumentType.getString(ctx, "tipo"))))))))
         .then(Commands.m_82127_("remover")
            .then(Commands.m_82129_("jogador", EntityArgument.m_91466_())
               .then(Commands.m_82129_("carta", StringArgumentType.word()).suggests((c, b) -> SharedSuggestionProvider.m_82970_(cardIds, b)).executes(ctx -> {
                  ServerPlayer p = EntityArgument.m_91474_(ctx, "jogador");
                  Card card = Card.byId(StringArgumentType.getString(ctx, "carta"));
                  // One message covers both an unknown id and a card the player lacks, because a
                  // null card short-circuits before remove is called.
                  if (card == null || !CardData.remove(p, card)) return fail(ctx, Lang.tr("Ele não tem essa carta."));
                  return reply(ctx, p, Lang.tr("perdeu a carta ") + card.displayName + ".");
               }))))
         .then(Commands.m_82127_("resetar")
            .then(Commands.m_82129_("jogador", EntityArgument.m_91466_()).executes(ctx -> {
               ServerPlayer p = EntityArgument.m_91474_(ctx, "jogador");
               // Clears only CardData; unlike the root /resetar, it leaves persistent "redkey_"
               // keys, ball possession and flow untouched.
               CardData.reset(p);
               return reply(ctx, p, Lang.tr("teve as cartas, o nível e o XP zerados."));
            })))
         .then(Commands.m_82127_("ver")
            .then(Commands.m_82129_("jogador", EntityArgument.m_91466_()).executes(ctx -> {
               ServerPlayer p = EntityArgument.m_91474_(ctx, "jogador");
               // Header shows name, display level, pending count and total stats against a fixed
               // 190, using § colour codes.
               StringBuilder sb = new StringBuilder("§e").append(p.m_7755_().getString())
                  .append(Lang.tr("§7: nível ")).append(CardData.displayLevel(p))
                  .append(", ").append(CardData.pending(p)).append(Lang.tr(" pendente(s), stats "))
                  .append(CardData.totalStats(p)).append("/190:§f");
               // Appends every owned card with the stat it raised and by how much.
               for (CardData.Owned o : CardData.owned(p)) sb.append(" ").append(o.card().displayName).append(" (+").append(o.gain()).append(" ").append(o.stat().statName).append(")");
               // Sent only to the caller with broadcast off, unlike reply.
               ctx.getSource().m_288197_(() -> Component.m_237113_(sb.toString()), false);
               // Always succeeds with 1, even when the player owns no cards.
               return 1;
            }))));

      // /nivel — define o nível do jogador (1 a 20).
      event.getDispatcher().register(net.minecraft.commands.Commands.m_82127_("nivel")
         .requires(s -> s.m_6761_(2))
         .then(net.minecraft.commands.Commands.m_82129_("jogador", net.minecraft.commands.arguments.EntityArgument.m_91466_())
            .then(net.minecraft.commands.Commands.m_82129_("nivel", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 20)).executes(ctx -> {
               ServerPlayer p = net.minecraft.commands.arguments.EntityArgument.m_91474_(ctx, "jogador");
               // The argument type restricts nivel to 1..20 before this read.
               int nivel = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "nivel");
               // Shifted down by one: /nivel 1 stores 0 and /nivel 20 stores 19.
               CardData.setLevel(p, nivel - 1); // internamente 0 a 19
               // avisa o jogador na hora
               p.m_5661_(net.minecraft.network.chat.Component.m_237113_(Lang.tr("§eSeu nível foi definido pra ") + nivel + ". "
                  + (CardData.pending(p) > 0 ? Lang.tr("§bVocê tem ") + CardData.pending(p) + Lang.tr(" carta(s) pra abrir (menu M › Card).") : "")), false);
               // Owned and pending counts are read after setLevel; the private notice to the
               // player mentioned pending cards only when there were any.
               return reply(ctx, p, Lang.tr("agora é nível ") + nivel + " (" + CardData.owned(p).size() + Lang.tr(" cartas, ") + CardData.pending(p) + Lang.tr(" pra abrir)."));
            }))));

      // /cards — IGUAL ao /cartas dar (mesma coisa, mais curto). Admin nível 2.
      event.getDispatcher().register(Commands.m_82127_("cards")
         .requires(s -> s.m_6761_(2))
         .then(Commands.m_82129_("jogador", EntityArgument.m_91466_())
            .then(Commands.m_82129_("carta", StringArgumentType.word()).suggests((c, b) -> SharedSuggestionProvider.m_82970_(cardIds, b)).executes(ctx -> give(ctx, null))
               .then(Commands.m_82129_("tipo", StringArgumentType.word()).suggests((c, b) -> SharedSuggestionProvider.m_82970_(typeKeys, b))
                  .executes(ctx -> give(ctx, CardType.byKey(StringArgumentType.getString(ctx, "tipo"))))))));

      // /resetar — reseta o jogador POR COMPLETO: cartas, nível/XP e o progresso do mod guardado nos
      // persistData "redkey_*" do player (exceto altura e sons secretos).
      event.getDispatcher().register(Commands.m_82127_("resetar")
         .requires(s -> s.m_6761_(2))
         .then(Commands.m_82129_("jogador", EntityArgument.m_91466_()).executes(ctx -> {
            ServerPlayer p = EntityArgument.m_91474_(ctx, "jogador");
            // Full reset runs before the notice, so the player is told only after the state and
            // client sync are done.
            resetPlayer(p);
            p.m_5661_(Component.m_237113_(Lang.tr("§cSeu progresso no mod foi resetado por um staff.")), false);
            // Staff confirmation is broadcast through reply and returns 1.
            return reply(ctx, p, Lang.tr("foi resetado por completo (cartas, nível, personagem, traits, drible, build, gols)."));
         })));

      // /wildcard — libera mais 1 dourada ou manda a tela do WildCard pro jogador.
      event.getDispatcher().register(Commands.m_82127_("wildcard")
         .requires(s -> s.m_6761_(2))
         .then(Commands.m_82127_("liberar")
            .then(Commands.m_82129_("jogador", EntityArgument.m_91466_()).executes(ctx -> {
               ServerPlayer p = EntityArgument.m_91474_(ctx, "jogador");
               // Grants one more golden pick; the command does not check whether the player
               // already has one waiting.
               WildCards.releaseOne(p); // pode pegar mais 1
               return reply(ctx, p, Lang.tr("pode pegar mais 1 dourada no WildCard."));
            })))
         .then(Commands.m_82127_("abrir")
            .then(Commands.m_82129_("jogador", EntityArgument.m_91466_()).executes(ctx -> {
               ServerPlayer p = EntityArgument.m_91474_(ctx, "jogador");
               // The reply hedges because open may show nothing useful if the golden card was
               // already taken; the command still returns 1.
               WildCards.open(p);
               return reply(ctx, p, Lang.tr("recebeu a tela do WildCard (se ainda não pegou a dourada dele)."));
            }))));

      // /bioma — zonas do campo. gerar (automático a partir dos gols), definir/limpar/listar manuais,
      // ver (mostra as bordas) e aqui (mostra onde tu tá). Staff nível 2.
      List<String> zoneKeys = Arrays.stream(FieldZones.Type.values()).map(FieldZones.Type::key).toList();
      // bioma tree: gerar, definir, limpar (all or by area), listar, ver and aqui.
      event.getDispatcher().register(Commands.m_82127_("bioma")
         .requires(s -> s.m_6761_(2))
         .then(Commands.m_82127_("gerar")
            .then(Commands.m_82129_("largura", IntegerArgumentType.integer(10, 400)).executes(ctx -> {
               CommandSourceStack src = ctx.getSource();
               // Goal centres come from the level and position of the command source; null means
               // the red and blue goals are not both registered.
               Vec3[] goals = FieldSides.goalCenters(src.m_81372_(), src.m_81371_());
               if (goals == null) return fail(ctx, Lang.tr("Precisa dos 2 gols (vermelho e azul) registrados. Use /campo escanear perto do campo."));
               // Snapshot of the current zones before clearing, so they can be restored if
               // generation yields nothing.
               List<FieldZones.Zone> kept = FieldZones.all(src.m_81372_());
               // On success every earlier zone, manual ones included, is replaced by the generated
               // set.
               FieldZones.clear(src.m_81372_());
               // goals[0] is passed as the first goal and goals[1] as the second, matching "side 1
               // = red goal, side 2 = blue goal" in the success message.
               int n = FieldZones.generate(src.m_81372_(), goals[0], goals[1], IntegerArgumentType.getInteger(ctx, "largura"));
               // A return of 0 means the goals are too close; the cleared zones are put back.
               if (n == 0) {
                  kept.forEach(z -> FieldZones.addBox(src.m_81372_(), z.type(), z.side(), z.box()));
                  return fail(ctx, Lang.tr("Os gols tão perto demais pra gerar um campo."));
               }
               src.m_288197_(() -> Component.m_237113_(n + Lang.tr(" biomas criados (lado 1 = gol vermelho, lado 2 = gol azul). Use /bioma ver.")), true);
               // The zone count becomes the command result, so a run that creates 6 zones returns
               // 6.
               return n;
            })))
         .then(Commands.m_82127_("definir")
            .then(Commands.m_82129_("tipo", StringArgumentType.word()).suggests((c, b) -> SharedSuggestionProvider.m_82970_(zoneKeys, b))
               .then(Commands.m_82129_("lado", IntegerArgumentType.integer(0, 2))
                  .then(Commands.m_82129_("de", BlockPosArgument.m_118239_())
                     .then(Commands.m_82129_("ate", BlockPosArgument.m_118239_()).executes(ctx -> {
                        FieldZones.Type t = FieldZones.Type.byKey(StringArgumentType.getString(ctx, "tipo"));
                        // An unknown key fails and lists every valid key so staff can retype it.
                        if (t == null) return fail(ctx, Lang.tr("Tipo desconhecido: ") + String.join(", ", zoneKeys));
                        BlockPos de = BlockPosArgument.m_118242_(ctx, "de"), ate = BlockPosArgument.m_118242_(ctx, "ate");
                        // The vertical extent ignores both corners' heights except the lower one.
                        int baseY = Math.min(de.m_123342_(), ate.m_123342_());
                        int side = IntegerArgumentType.getInteger(ctx, "lado");
                        // The zone spans baseY - 4 to baseY + 30: corners at y=64 and y=70 give
                        // baseY 64 and a range of 60 to 94.
                        FieldZones.add(ctx.getSource().m_81372_(), t, side, de, ate, baseY - 4, baseY + 30);
                        // Side 0 adds no suffix to the label in the message; sides 1 and 2 append
                        // the number.
                        ctx.getSource().m_288197_(() -> Component.m_237113_(Lang.tr("Bioma ") + t.label + (side > 0 ? " " + side : "") + Lang.tr(" criado.")), true);
                        return 1;
                     }))))))
         .then(Commands.m_82127_("limpar")
            .executes(ctx -> {
               // With no area given, every zone in the level is removed and the count is returned.
               int n = FieldZones.clear(ctx.getSource().m_81372_());
               ctx.getSource().m_288197_(() -> Component.m_237113_(n + Lang.tr(" bioma(s) removidos.")), true);
               return n;
            })
            .then(Commands.m_82129_("de", BlockPosArgument.m_118239_())
               .then(Commands.m_82129_("ate", BlockPosArgument.m_118239_()).executes(ctx -> {
                  BlockPos de = BlockPosArgument.m_264582_(ctx, "de"), ate = BlockPosArgument.m_264582_(ctx, "ate");
                  // clearArea returns the removed zones themselves, so their labels can be
                  // reported.
                  java.util.List<FieldZones.Zone> rem = FieldZones.clearArea(ctx.getSource().m_81372_(), de, ate);
                  // An empty result counts as failure, returning 0.
                  if (rem.isEmpty()) return fail(ctx, Lang.tr("Nenhum bioma nessa área."));
                  StringBuilder nomes = new StringBuilder();
                  // A separator goes in only before the second and later labels, giving "a, b, c".
                  for (FieldZones.Zone z : rem) nomes.append(nomes.length() > 0 ? ", " : "").append(z.label());
                  ctx.getSource().m_288197_(() -> Component.m_237113_(rem.size() + Lang.tr(" bioma(s) removidos: ") + nomes), true);
                  return rem.size();
               }))))
         .then(Commands.m_82127_("listar").executes(ctx -> {
            // Lists every zone in the source's level; an empty list still prints the "0 zone(s)"
            // header and returns 0.
            java.util.List<FieldZones.Zone> zs = FieldZones.all(ctx.getSource().m_81372_());
            StringBuilder sb = new StringBuilder("§e").append(zs.size()).append(Lang.tr(" bioma(s):"));
            for (FieldZones.Zone z : zs) {
               net.minecraft.world.phys.AABB b = z.box();
               // Each line shows the label and four of the box's coordinates, each cast to int,
               // which truncates toward zero.
               sb.append('\n').append("§f").append(z.label()).append(" §7(")
                  .append((int) b.f_82288_).append(" ").append((int) b.f_82290_).append(Lang.tr(" até ")).append((int) b.f_82291_).append(" ").append((int) b.f_82293_).append(")");
            }
            // Caller-only output, because the list can be long.
            ctx.getSource().m_288197_(() -> Component.m_237113_(sb.toString()), false);
            return zs.size();
         }))
         .then(Commands.m_82127_("ver").executes(ctx -> {
            // Border display goes to the player running the command, not to a chosen target.
            FieldZoneTicker.show(ctx.getSource().m_81375_()); // mostra as bordas 15s
            ctx.getSource().m_288197_(() -> Component.m_237113_(Lang.tr("Mostrando as bordas dos biomas por 15s.")), false);
            return 1;
         }))
         .then(Commands.m_82127_("aqui").executes(ctx -> { // em que bioma você tá
            // FieldZones.at returns null outside every zone, which selects the "outside any zone"
            // message.
            FieldZones.Zone z = FieldZones.at(ctx.getSource().m_81375_());
            ctx.getSource().m_288197_(() -> Component.m_237113_(z == null ? Lang.tr("Fora de qualquer bioma.") : Lang.tr("Você tá em: ") + z.label()), false);
            return 1;
         })));

      // /campo — lado define qual gol o time do jogador defende; escanear registra os blocos de gol
      // perto de você. Staff nível 2.
      event.getDispatcher().register(Commands.m_82127_("campo")
         .requires(s -> s.m_6761_(2))
         .then(Commands.m_82127_("lado")
            .then(Commands.m_82129_("jogador", EntityArgument.m_91466_())
               .then(Commands.m_82129_("gol", StringArgumentType.word()).suggests((c, b) -> SharedSuggestionProvider.m_82967_(new String[]{"vermelho", "azul"}, b))
                  .executes(ctx -> {
                     ServerPlayer p = EntityArgument.m_91474_(ctx, "jogador");
                     String gol = StringArgumentType.getString(ctx, "gol");
                     // Suggestions don't restrict input, so the colour is checked here; only the
                     // exact lowercase words pass.
                     if (!gol.equals("vermelho") && !gol.equals("azul")) return fail(ctx, Lang.tr("Use vermelho ou azul."));
                     // true selects the red goal; a false result from setManual is reported as the
                     // player not wearing a team shirt.
                     if (!FieldSides.setManual(p, gol.equals("vermelho")))
                        return fail(ctx, Lang.tr("Esse jogador não tá com camisa de time."));
                     ctx.getSource().m_288197_(() -> Component.m_237113_(Lang.tr("O time de ") + p.m_7755_().getString() + Lang.tr(" agora defende o gol ") + gol + "."), true);
                     return 1;
                  }))))
         .then(Commands.m_82127_("escanear").executes(ctx -> { // registra blocos de gol perto de você
            CommandSourceStack src = ctx.getSource();
            // Scans 64 blocks around the source position, reduced to a block position, for the two
            // goal block types, and returns how many were registered.
            int n = FieldSides.scan(src.m_81372_(), BlockPos.m_274446_(src.m_81371_()), 64, ModBlocks.RED_GOAL.get(), ModBlocks.BLUE_GOAL.get());
            src.m_288197_(() -> Component.m_237113_(n + Lang.tr(" bloco(s) de gol registrados.")), true);
            return n;
         })));

      // /partida iniciar <minutos> / parar — inicia ou para o relógio da partida.
      event.getDispatcher().register(Commands.m_82127_("partida")
         .requires(s -> s.m_6761_(2))
         .then(Commands.m_82127_("iniciar")
            .then(Commands.m_82129_("minutos", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 120))
               .executes(ctx -> { com.zenrolio.bluelocksoccer.cards.MatchClock.start(ctx.getSource().m_81377_(), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "minutos")); return 1; })))
         .then(Commands.m_82127_("parar").executes(ctx -> { com.zenrolio.bluelocksoccer.cards.MatchClock.stop(ctx.getSource().m_81377_(), false); return 1; })));
   }

   /** Dá a carta. {@code type} null = usa o tipo natural (OFFENSE pra especial). O stat vai pro mesmo tipo. */
   private static int give(CommandContext<CommandSourceStack> ctx, CardType type) throws CommandSyntaxException {
      // Shared by /cartas dar and /cards; type is null when no tipo was given.
      ServerPlayer p = EntityArgument.m_91474_(ctx, "jogador");
      Card card = Card.byId(StringArgumentType.getString(ctx, "carta"));
      if (card == null) return fail(ctx, Lang.tr("Carta desconhecida."));
      // A card the player already has is refused, so a card is never granted twice.
      if (CardData.has(p, card)) return fail(ctx, Lang.tr("Ele já tem essa carta."));
      // The card limit applies only to passive, non-special cards; active and SPECIAL cards skip
      // the count check.
      if (card.type != CardType.SPECIAL && !card.isActive() && CardData.passiveCount(p) >= CardData.MAX_CARDS)
         return fail(ctx, Lang.tr("Ele já tem ") + "21" + Lang.tr(" cartas."));
      // An explicit type wins; otherwise SPECIAL cards apply as OFFENSE and every other card uses
      // its own type.
      CardType applyAs = type != null ? type : (card.type == CardType.SPECIAL ? CardType.OFFENSE : card.type);
      int before = CardData.stat(p, applyAs);
      CardData.giveAsEarned(p, card, applyAs); // dá como carta ganha e aplica o stat
      // Gain is measured as the stat after minus the stat before, so it shows what giveAsEarned
      // really applied: 40 before and 43 after reports +3.
      int gain = CardData.stat(p, applyAs) - before;
      p.m_5661_(Component.m_237113_(Lang.tr("§bVocê ganhou a carta ") + card.displayName + "!"), true);
      // The broadcast reply includes the display level read after the grant.
      return reply(ctx, p, Lang.tr("ganhou ") + card.displayName + " (+" + gain + " " + applyAs.statName + Lang.tr(", nível ") + CardData.displayLevel(p) + ").");
   }

   /** Reseta o jogador por completo: remove os persistData "redkey_*" — exceto altura e sons
    *  secretos — zera cartas/nível/XP, solta a bola, reseta o flow e reenvia o estado pro cliente. */
   public static void resetPlayer(ServerPlayer target) {
      var data = target.getPersistentData();
      // Iterates a copy of the key set, so removing keys does not disturb the iteration.
      for (String key : java.util.List.copyOf(data.m_128431_())) {
         // Only "redkey_" keys are removed, except height and the two secret-sound keys, which
         // survive a reset.
         if (key.startsWith("redkey_")
            && !key.equals("redkey_height_cm")
            && !key.equals("redkey_secret_barou_sounds")
            && !key.equals("redkey_secret_ankle_sound")) data.m_128473_(key);
      }
      // Card, level and XP state is cleared after the raw keys, then the ball is released and flow
      // reset.
      CardData.reset(target);
      com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager.releaseBall(target);
      com.zenrolio.bluelocksoccer.ability.FlowSystem.reset(target);
      // The loadout and HUD icons are sent to the client last, so the client gets the post-reset
      // state.
      com.zenrolio.bluelocksoccer.ability.AbilityLoadout.syncLoadoutToClient(target);
      com.zenrolio.bluelocksoccer.ability.HudIconsSync.sync(target); // reenvia os ícones do HUD pro cliente
   }

   private static int reply(CommandContext<CommandSourceStack> ctx, ServerPlayer p, String msg) {
      // Prefixes the target's name and broadcasts to other staff; every success path that uses it
      // returns 1.
      ctx.getSource().m_288197_(() -> Component.m_237113_(p.m_7755_().getString() + " " + msg), true);
      return 1;
   }

   private static int fail(CommandContext<CommandSourceStack> ctx, String msg) {
      // The error goes only to the caller, and 0 marks the command as failed.
      ctx.getSource().m_81352_(Component.m_237113_(msg));
      return 0;
   }
}
