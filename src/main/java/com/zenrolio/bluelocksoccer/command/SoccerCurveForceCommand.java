/*
 * Registers an operator command that reads or overwrites the static SoccerBallEntity.CURVE_FORCE.
 * With no argument it reports the current value. With a double it assigns the field directly, so
 * every later read of that shared field sees the new value, and it announces the change.
 */
package com.zenrolio.bluelocksoccer.command;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.mojang.brigadier.arguments.DoubleArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ajusta a força da curva (0.0 a 1.0). Pode ser consultado ou
 * definido em tempo real. Permissão OP (nível 2).
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class SoccerCurveForceCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("soccercurveforce")
                .requires(source -> source.m_6761_(2))

                // /soccercurveforce  → consulta o valor atual
                .executes(ctx -> {
                    // The supplier reads the field when the message is built, so the reply
                    // reflects the latest value that was set.
                    ctx.getSource().m_288197_(
                            () -> Component.m_237113_(Lang.tr("Força atual da curva: ") + SoccerBallEntity.CURVE_FORCE),
                            false
                    );
                    return 1;
                })

                // /soccercurveforce <valor>  → define entre 0 e 1
                .then(Commands.m_82129_("valor", DoubleArgumentType.doubleArg(0.0, 1.0))
                        .executes(ctx -> {
                            // DoubleArgumentType rejects values below 0.0 or above 1.0 during
                            // parsing, so an input such as 1.5 never reaches this line.
                            double valor = DoubleArgumentType.getDouble(ctx, "valor");
                            // This is a plain static assignment with no per-ball or per-world
                            // scope; one call changes the curve for every ball that reads the
                            // field.
                            SoccerBallEntity.CURVE_FORCE = valor;
                            ctx.getSource().m_288197_(
                                    () -> Component.m_237113_(Lang.tr("Força da curva ajustada para ") + valor),
                                    true
                            );
                            return 1;
                        })
                )
        );
    }
}
