/*
 * Registers a hidden toggle, /secret ankle breaker, and exposes isEnabled so other code can read
 * the stored flag. The requires predicate shows the command only when the source is a player whose
 * profile name, lowercased, equals ALLOWED_NAME. Running it flips a boolean in that player's
 * persistent data and tells only that player the new state.
 */
package com.zenrolio.bluelocksoccer.command;

import com.zenrolio.bluelocksoccer.util.Lang;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * /secret ankle breaker -> liga/desliga o som secreto do Ankle Breaker
 * do jogador. So o nome liberado ve o comando; o estado fica no NBT
 * persistente do jogador.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class SecretAnkleCommand {

    private static final String ALLOWED_NAME = "playerone";
    /**
     * isEnabled and the toggle both read and write under this one key, so renaming it loses every
     * stored state.
     */
    private static final String NBT_KEY = "redkey_secret_ankle_sound";

    /** Se o Ankle Breaker deste jogador deve tocar o som secreto. */
    public static boolean isEnabled(Player player) {
        // A null player yields false before any data is read.
        return player != null && player.getPersistentData().m_128471_(NBT_KEY);
    }

    private static boolean isAllowed(ServerPlayer player) {
        // The name is lowercased before the comparison, so any capitalisation of the allowed name
        // passes.
        return ALLOWED_NAME.equals(player.m_36316_().getName().toLowerCase());
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("secret")
                .requires(src -> {
                    Entity sender = src.m_81373_();
                    // Console and other non-player sources fail the instanceof check, and that is
                    // what lets the executor below cast the entity to ServerPlayer.
                    return sender instanceof ServerPlayer sp && isAllowed(sp);
                })
                .then(Commands.m_82127_("ankle")
                        .then(Commands.m_82127_("breaker")
                                .executes(ctx -> {
                                    ServerPlayer player = (ServerPlayer) ctx.getSource().m_81373_();
                                    // The new state is the inverse of the current one, so each run
                                    // flips it: off becomes on and on becomes off.
                                    boolean newState = !isEnabled(player);
                                    player.getPersistentData().m_128379_(NBT_KEY, newState);
                                    player.m_5661_(Component.m_237113_(newState
                                            ? Lang.tr("§6[Secreto] Ankle breaker secreto ligado.")
                                            : Lang.tr("§7[Secreto] Ankle breaker com o som normal de novo.")), false);
                                    return 1;
                                }))));
    }
}
