/*
 * Registers an operator command that places one AbilityLoadout.AbilityId into a player's Z, X or C
 * slot. Ability names are matched through a key that ignores case and underscores. The optional
 * slot is parsed from a number or a letter into an index from 0 to 2. apply does the shared work:
 * it resolves the target, picks a slot, writes it, syncs the loadout to the client and tells both
 * the sender and the target.
 */
package com.zenrolio.bluelocksoccer.command;

import com.zenrolio.bluelocksoccer.ability.AbilityLoadout;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * /skillbuild jogador habilidade [slot] -> da pro jogador a habilidade
 * escolhida na tecla Z, X ou C (avulsa, sobrescreve o slot).
 * OP-only. Slots por numero: 1 = Z, 2 = X, 3 = C.
 * Sem slot -> usa o proximo slot livre (e reseta tudo se os 3 ja
 * estiverem trocados).
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class SkillBuildCommand {

    /**
     * Labels are indexed by slot, so 0 is Z, 1 is X and 2 is C, and any slot that reaches apply
     * has to be 0 to 2 for the label lookup.
     */
    private static final String[] SLOT_KEYS = {"Z", "X", "C"};

    /**
     * The key is the enum name lowercased with underscores removed, so a constant shaped like
     * BIG_SHOT becomes bigshot. The same form feeds both the tab suggestions and parse.
     */
    private static String key(AbilityLoadout.AbilityId id) {
        return id.name().toLowerCase(Locale.ROOT).replace("_", "");
    }

    /**
     * Input is normalised the same way, so mixed case or stray underscores still match. The search
     * is linear over all constants and returns the first match, or null, which apply reports as an
     * unknown ability.
     */
    private static AbilityLoadout.AbilityId parse(String input) {
        String wanted = input.toLowerCase(Locale.ROOT).replace("_", "");
        for (AbilityLoadout.AbilityId id : AbilityLoadout.AbilityId.values()) {
            if (key(id).equals(wanted)) return id;
        }
        return null;
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("skillbuild")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("jogador", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("habilidade", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.m_82981_(
                                        Arrays.stream(AbilityLoadout.AbilityId.values()).map(SkillBuildCommand::key),
                                        builder))
                                // sem slot: vai pro proximo slot livre (3 skills Z, X, C)
                                .executes(ctx -> apply(ctx, -1))
                                .then(Commands.m_82129_("slot", StringArgumentType.word())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.m_82967_(
                                                new String[]{"1", "2", "3", "z", "x", "c"}, builder))
                                        .executes(ctx -> {
                                            // parseSlot gives -1 for anything outside its six
                                            // tokens, and that becomes an error here, so apply
                                            // only ever receives -1 from the branch with no slot
                                            // argument.
                                            int slot = parseSlot(StringArgumentType.getString(ctx, "slot"));
                                            if (slot < 0) {
                                                ctx.getSource().m_81352_(Component.m_237113_(
                                                        Lang.tr("Slot inválido: use 1, 2, 3 (ou Z, X, C).")));
                                                return 0;
                                            }
                                            return apply(ctx, slot);
                                        }))))
        );
    }

    /**
     * Case is ignored, so "X" and "2" both give index 1. The argument is a free word, so any other
     * text reaches the default.
     */
    private static int parseSlot(String raw) {
        return switch (raw.toLowerCase(Locale.ROOT)) {
            case "1", "z" -> 0;
            case "2", "x" -> 1;
            case "3", "c" -> 2;
            default -> -1;
        };
    }

    private static int apply(CommandContext<CommandSourceStack> ctx, int chosen)
            throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(ctx, "jogador");
        String raw = StringArgumentType.getString(ctx, "habilidade");
        AbilityLoadout.AbilityId ability = parse(raw);
        if (ability == null) {
            ctx.getSource().m_81352_(Component.m_237113_(
                    Lang.tr("Habilidade desconhecida: ") + raw + Lang.tr(" (use o autocompletar com Tab)")));
            return 0;
        }
        // A negative chosen value means no slot was typed, so AbilityLoadout is asked for the next
        // free slot.
        int slot = chosen;
        if (slot < 0) {
            slot = AbilityLoadout.nextCustomSlot(target);
            if (slot < 0) {
                // Z + X + C ja customizados: recomeca pelo Z
                AbilityLoadout.clearSlotOverrides(target);
                slot = 0;
            }
        }
        // The write happens only after the slot is settled, so clearing overrides in the full case
        // cannot erase the ability being given now.
        AbilityLoadout.setSlotAbility(target, slot, ability);
        // The client sync runs after every write here, including right after the overrides were
        // cleared.
        AbilityLoadout.syncLoadoutToClient(target);
        // For index 1 this builds "X (2)", pairing the key with the number users can type.
        String slotName = SLOT_KEYS[slot] + " (" + (slot + 1) + ")";
        String name = target.m_7755_().getString();
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§a" + key(ability) + " -> slot " + slotName + Lang.tr(" de ") + name), true);
        target.m_5661_(Component.m_237113_(
                Lang.tr("§aVocê recebeu ") + key(ability) + Lang.tr(" na tecla ") + slotName + "!"), true);
        return 1;
    }
}
