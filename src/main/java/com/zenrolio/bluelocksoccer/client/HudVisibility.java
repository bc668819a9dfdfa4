package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.util.Lang;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Modo Futebol da HUD: LIGADO (padrao) ou DESLIGADO.
 *
 * Estado so do cliente, em variavel estatica; toggle() alterna e avisa na action bar.
 */
public class HudVisibility
{
    // Comeca LIGADO.
    private static boolean footballMode = true;

    /** true quando o modo futebol esta desligado. */
    public static boolean isOff()
    {
        return !footballMode;
    }

    /** Modo minimo da HUD; desligado por enquanto. */
    public static boolean isMinimal()
    {
        // Always false, so every caller takes its normal path; the flow bar is always drawn.
        return false;
    }

    /** Liga/desliga o modo futebol. Avisa com popup da action bar. */
    public static void toggle()
    {
        // The mode flips even with no player present; only the message is skipped.
        footballMode = !footballMode;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null)
        {
            // Passing true shows the message on the action bar.
            player.m_5661_(Component.m_237113_(
                    footballMode
                            ? Lang.tr("\u00A7a\u00A7lModo Futebol LIGADO \u00A77(HUD e teclas do mod ativos)")
                            : Lang.tr("\u00A7c\u00A7lModo Futebol DESLIGADO \u00A77(HUD e teclas do mod desligados)")),
                    true);
        }
    }
}
