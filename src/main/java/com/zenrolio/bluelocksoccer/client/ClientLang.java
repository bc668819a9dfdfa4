package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.util.Lang;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only language hooks for {@link Lang}.
 *
 * <p>Watches the player's Minecraft language each client tick and re-translates
 * literal text in server "system" chat messages through {@link Lang#text(String)}
 * when the client is NOT Portuguese. Non-literal contents are kept as they are;
 * only their literal siblings are translated.
 */
@Mod.EventBusSubscriber(modid = "redkey", value = Dist.CLIENT)
public final class ClientLang {

    private ClientLang() {
    }

    /** Refresh {@link Lang#clientEnglish} from the client's selected language. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the START phase is used, so the language and thread are refreshed once per tick,
        // before other tick work.
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        // Record the client thread for Lang.
        Lang.clientThread = Thread.currentThread();
        // Any language not starting with "pt", or none at all, counts as English. For example,
        // "pt_br" stays Portuguese, while "en_us" and "es_es" both switch to English.
        String selected = Minecraft.m_91087_().m_91102_().m_264236_();
        Lang.clientEnglish = selected == null || !selected.startsWith("pt");
    }

    /**
     * Translate server "system" chat messages to English when the client is
     * not Portuguese.
     */
    @SubscribeEvent
    public static void onSystemChat(ClientChatReceivedEvent.System event) {
        if (Lang.english()) {
            event.setMessage(translate(event.getMessage()));
        }
    }

    /**
     * Recursively re-translate literal strings in a chat component,
     * preserving style and sibling structure.
     */
    public static Component translate(Component in) {
        // This method is public, so the check is repeated here. When the client is Portuguese, the
        // original component is returned unchanged.
        if (in == null || !Lang.english()) {
            return in;
        }
        MutableComponent out;
        if (in.m_214077_() instanceof LiteralContents literal) {
            out = Component.m_237113_(Lang.text(literal.f_237368_()));
        } else {
            // TranslatableContents, etc.: keep the original content untouched.
            out = MutableComponent.m_237204_(in.m_214077_());
        }
        // Style and siblings are copied in both branches, so a non-literal parent still gets its
        // literal children translated.
        out.m_6270_(in.m_7383_());
        for (Component sibling : in.m_7360_()) {
            out.m_7220_(translate(sibling));
        }
        return out;
    }
}
