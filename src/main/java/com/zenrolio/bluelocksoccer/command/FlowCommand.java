/*
 * Registers an operator command that forces the Flow state on for a chosen player for a set number
 * of seconds. The command takes a player argument and an integer from 1 to 600. The handler looks
 * up the target's equipped character through AbilityPermissions and refuses if there is none.
 * Otherwise it hands a duration in ticks to FlowSystem and reports back to the sender.
 */
package com.zenrolio.bluelocksoccer.command;

import com.zenrolio.bluelocksoccer.ability.AbilityPermissions;
import com.zenrolio.bluelocksoccer.ability.FlowSystem;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * /fluxo jogador segundos -> liga o Fluxo do personagem equipado de um
 * jogador por N segundos (1..600). OP-only.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class FlowCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("fluxo")
            .requires(src -> src.m_6761_(2))
            .then(Commands.m_82129_("jogador", EntityArgument.m_91466_())
                .then(Commands.m_82129_("segundos", IntegerArgumentType.integer(1, 600))
                    .executes(ctx -> {
                        ServerPlayer target = EntityArgument.m_91474_(ctx, "jogador");
                        int seconds = IntegerArgumentType.getInteger(ctx, "segundos");
                        String character = AbilityPermissions.getEquippedCharacter(target);
                        // A null or empty character means nothing is equipped, so the sender gets
                        // an error, the command returns 0 and FlowSystem is never called.
                        if (character == null || character.isEmpty()) {
                            ctx.getSource().m_81352_(Component.m_237113_(
                                    target.m_36316_().getName()
                                            + Lang.tr(" não tem personagem (arma) equipado.")));
                            return 0;
                        }

                        // Seconds become ticks at 20 per second, so 30 s is passed as 600 and the
                        // maximum of 600 s as 12000.
                        FlowSystem.forceActivate(target, seconds * 20);
                        ctx.getSource().m_288197_(() -> Component.m_237113_(
                                Lang.tr("§6Fluxo de ") + character + Lang.tr(" ativado em ")
                                        + target.m_36316_().getName()
                                        + Lang.tr(" por ") + seconds + "s."), true);
                        // Returning 1 tells Brigadier that one execution succeeded.
                        return 1;
                    }))));
    }
}
