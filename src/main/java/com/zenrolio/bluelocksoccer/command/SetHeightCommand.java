/*
 * Registers a setheight command with no requires gate, so any player can set their own height in
 * centimetres. Brigadier bounds the integer argument to 140 through 210, so HeightSystem.setHeight
 * only receives values in that range. A confirmation with the new value is then sent back to the
 * source.
 */
package com.zenrolio.bluelocksoccer.command;

import com.zenrolio.bluelocksoccer.ability.HeightSystem;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * /setheight <cm> -> define a altura do jogador (140-210 cm).
 */
@Mod.EventBusSubscriber(modid = "redkey")
public class SetHeightCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("setheight")
                .then(Commands.m_82129_("cm", IntegerArgumentType.integer(140, 210))
                        .executes(ctx -> {
                            CommandSourceStack source = ctx.getSource();
                            Entity sender = source.m_81373_();
                            // Only a player can have a height set; any other source falls through
                            // to the error message and returns 0.
                            if (sender instanceof ServerPlayer player) {
                                // Out-of-range input such as 139 or 211 is rejected during
                                // parsing, before this executor runs.
                                int cm = IntegerArgumentType.getInteger(ctx, "cm");
                                HeightSystem.setHeight(player, cm);
                                source.m_288197_(
                                        () -> Component.m_237113_(Lang.tr("Altura definida: ") + cm + "cm"), false);
                                return 1;
                            }
                            source.m_81352_(Component.m_237113_(Lang.tr("Só um jogador pode usar esse comando.")));
                            return 0;
                        })
                )
        );
    }
}
