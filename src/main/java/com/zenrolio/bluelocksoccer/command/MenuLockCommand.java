/*
 * Registers two mirrored operator commands, bloquear and desbloquear, each with a menu branch and
 * a flow branch. Every branch passes the server from the command source to MenuLock.setLocked or
 * FlowLock.setLocked with true or false, then broadcasts a confirmation. The lock state itself
 * lives in those classes, so these commands only flip it.
 */
package com.zenrolio.bluelocksoccer.command;

import com.zenrolio.bluelocksoccer.gameplay.FlowLock;
import com.zenrolio.bluelocksoccer.gameplay.MenuLock;
import com.zenrolio.bluelocksoccer.util.Lang;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * /bloquear menu -> menu bloqueado pra todo mundo. So Status e Card
 * continuam liberados.
 * /bloquear flow -> ninguem ativa o Fluxo pela tecla Y; so o /fluxo liga.
 * /desbloquear menu | flow -> libera de novo.
 * OP-only.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class MenuLockCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // /bloquear menu | /bloquear flow
        event.getDispatcher().register(Commands.m_82127_("bloquear")
            .requires(src -> src.m_6761_(2))
            .then(Commands.m_82127_("menu").executes(ctx -> {
                // The lock is set with the server as its argument rather than a player, so it
                // applies to everyone until a desbloquear call clears it.
                MenuLock.setLocked(ctx.getSource().m_81377_(), true);
                ctx.getSource().m_288197_(() -> Component.m_237113_(
                    Lang.tr("§eMenu bloqueado pra todos. Só Status e Card liberados.")), true);
                // Each branch returns 1 unconditionally, so locking something that is already
                // locked just sets it again and still reports success.
                return 1;
            }))
            .then(Commands.m_82127_("flow").executes(ctx -> {
                FlowLock.setLocked(ctx.getSource().m_81377_(), true);
                ctx.getSource().m_288197_(() -> Component.m_237113_(
                    Lang.tr("§eFluxo bloqueado: ninguém ativa pela tecla Y. Só o /fluxo liga.")), true);
                return 1;
            })));

        // /desbloquear menu | /desbloquear flow
        event.getDispatcher().register(Commands.m_82127_("desbloquear")
            .requires(src -> src.m_6761_(2))
            .then(Commands.m_82127_("menu").executes(ctx -> {
                // Unlocking mirrors the lock branch with false, and both commands sit behind the
                // same level-2 requirement.
                MenuLock.setLocked(ctx.getSource().m_81377_(), false);
                ctx.getSource().m_288197_(() -> Component.m_237113_(
                    Lang.tr("§aMenu liberado.")), true);
                return 1;
            }))
            .then(Commands.m_82127_("flow").executes(ctx -> {
                FlowLock.setLocked(ctx.getSource().m_81377_(), false);
                ctx.getSource().m_288197_(() -> Component.m_237113_(
                    Lang.tr("§aFluxo liberado.")), true);
                return 1;
            })));
    }
}
