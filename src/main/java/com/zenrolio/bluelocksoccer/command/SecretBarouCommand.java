package com.zenrolio.bluelocksoccer.command;

import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.Set;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * /secretbarou -> liga/desliga os sons trocados do Barou pro jogador.
 * Toggle guardado no NBT persistente; so os nomes liberados veem o comando.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class SecretBarouCommand {

    /**
     * Profile names are lowercased before lookup, so entries here must be lowercase.
     */
    private static final Set<String> ALLOWED_NAMES = Set.of("playerone", "playertwo");
    private static final String NBT_KEY = "redkey_secret_barou_sounds";

    /** Se os sons de ability deste jogador devem sair trocados. */
    public static boolean isEnabled(Player player) {
        // The player must not be null. An absent key reads as false.
        return player.getPersistentData().m_128471_(NBT_KEY);
    }

    private static boolean isAllowed(ServerPlayer player) {
        return ALLOWED_NAMES.contains(player.m_36316_().getName().toLowerCase());
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("secretbarou")
            // so visivel para os dois nomes (quem nao pode nem ve o comando)
            .requires(src -> {
                Entity sender = src.m_81373_();
                // Non-player sources and unlisted players fail this check, so the command stays
                // hidden from them.
                return sender instanceof ServerPlayer sp && isAllowed(sp);
            })
            .executes(ctx -> {
                ServerPlayer player = (ServerPlayer) ctx.getSource().m_81373_();
                // Each run flips the stored flag. The message reports the new state and goes only
                // to the player's chat.
                boolean newState = !isEnabled(player);
                player.getPersistentData().m_128379_(NBT_KEY, newState);
                player.m_5661_(Component.m_237113_(newState
                    ? Lang.tr("§6[Secreto] Sons do Barou trocados.")
                    : Lang.tr("§7[Secreto] Sons do Barou normais de novo.")), false);
                return 1;
            })
        );
    }
}
