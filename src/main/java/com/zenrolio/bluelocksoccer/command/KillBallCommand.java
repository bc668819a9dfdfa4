/*
 * Registers a gated command that walks every server level and every entity that each level's
 * entity getter yields. It calls m_146870_ on each SoccerBallEntity it finds and then tells the
 * sender how many it counted.
 */
package com.zenrolio.bluelocksoccer.command;

import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.util.Lang;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Remove todas as bolas de futebol (SoccerBallEntity) do mapa.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class KillBallCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("killball")
            .requires(source -> source.m_6761_(2))
            .executes(ctx -> {
                CommandSourceStack source = ctx.getSource();
                int removed = 0;
                // The counter is shared across all levels, so the total covers the whole server
                // rather than the sender's level.
                for (ServerLevel level : source.m_81377_().m_129785_()) {
                    for (Entity entity : level.m_142646_().m_142273_()) {
                        if (entity instanceof SoccerBallEntity) {
                            entity.m_146870_();
                            removed++;
                        }
                    }
                }
                // The message lambda can only capture an effectively final variable, so the
                // mutable counter is copied first.
                final int total = removed;
                source.m_288197_(() -> Component.m_237113_("§a" + total + Lang.tr(" bola(s) removida(s) do mapa.")), true);
                // The count doubles as the command result, so a map with no balls yields 0.
                return total;
            })
        );
    }
}
