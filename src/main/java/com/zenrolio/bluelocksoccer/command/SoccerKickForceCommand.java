/*
 * Registers an operator command that reports or replaces the static SoccerBallEntity.KICK_FORCE.
 * It has the same read-or-write shape as the curve command, but takes a float bounded from 0.1 to
 * 10.0. The value is stored straight into the shared field, so every later read anywhere sees it.
 */
package com.zenrolio.bluelocksoccer.command;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.mojang.brigadier.arguments.FloatArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ajusta a força do chute. Pode ser consultado ou definido em tempo real.
 * Permissão OP (nível 2).
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class SoccerKickForceCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("soccerkickforce")
                .requires(source -> source.m_6761_(2)) // OP
                
                // /soccerkickforce  → consulta o valor atual
                .executes(ctx -> {
                    // The value is read inside the supplier, so the reply shows whatever the field
                    // holds when the message is built.
                    ctx.getSource().m_288197_(
                            () -> Component.m_237113_(Lang.tr("Força atual do chute: ") + SoccerBallEntity.KICK_FORCE),
                            false
                    );
                    return 1;
                })

                // /soccerkickforce <valor>  → define o novo valor
                .then(Commands.m_82129_("valor", FloatArgumentType.floatArg(0.1f, 10.0f))
                        .executes(ctx -> {
                            // Bounds are checked while parsing, so 0 or 12 fail with a syntax
                            // error and only values from 0.1 to 10.0 arrive here.
                            float valor = FloatArgumentType.getFloat(ctx, "valor");
                            // The field is static, so the new force is shared by all balls rather
                            // than applied to one, and nothing beyond the argument bounds limits
                            // it.
                            SoccerBallEntity.KICK_FORCE = valor;
                            ctx.getSource().m_288197_(
                                    () -> Component.m_237113_(Lang.tr("Força do chute ajustada para ") + valor),
                                    true
                            );
                            return 1;
                        })
                )
        );
    }
}
