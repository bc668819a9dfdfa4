/*
 * Keeps the latest meta-vision snapshot from a MetaVisionPacket and appends each listed player's
 * weapon and flow status to their name tag while the snapshot lasts. apply replaces the entries,
 * keyed by entity id, and sets an expiry in level game time. active gates rendering on that expiry
 * and on a non-empty map. onNameTag looks up the player being drawn and extends the tag.
 */
package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.network.MetaVisionPacket;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "redkey", value = Dist.CLIENT)
public final class ClientMetaVision {
    private static final Map<Integer, MetaVisionPacket.Entry> ENTRIES = new HashMap<>();
    /**
     * Game-time tick at which the snapshot expires; 0 after an empty or expired packet, which
     * keeps active false.
     */
    private static long until;

    private ClientMetaVision() {
    }

    public static void apply(MetaVisionPacket packet) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }
        // Entries are cleared before the remaining check, so a packet with remaining <= 0 switches
        // the display off entirely.
        ENTRIES.clear();
        if (packet.remaining() <= 0) {
            until = 0L;
            return;
        }
        for (MetaVisionPacket.Entry e : packet.entries()) {
            ENTRIES.put(e.entityId(), e);
        }
        // Example: game time 1000 and remaining 200 give until 1200, so tags show while game time
        // is below 1200.
        until = level.m_46467_() + packet.remaining();
    }

    public static boolean active() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        return level != null && level.m_46467_() < until && !ENTRIES.isEmpty();
    }

    @SubscribeEvent
    public static void onNameTag(RenderNameTagEvent event) {
        if (!(event.getEntity() instanceof Player player) || !active()) {
            return;
        }
        MetaVisionPacket.Entry e = ENTRIES.get(player.m_19879_());
        if (e == null) {
            return;
        }
        // An empty character id means no weapon; otherwise the name comes from
        // RedkeyMenuScreen.characterName.
        String weapon = e.character().isEmpty()
                ? Lang.tr("§7sem arma")
                : "§b" + RedkeyMenuScreen.characterName(e.character());
        String flow = e.flowActive()
                ? Lang.tr("§d§lEM FLUXO")
                : Lang.tr("§6Fluxo ") + Math.round(e.flow()) + "%";
        event.setContent(Component.m_237119_()
                .m_7220_(event.getContent())
                .m_7220_(Component.m_237113_(" §8| " + weapon + " §8| " + flow)));
        // ALLOW makes Forge draw the tag even where vanilla would hide it.
        event.setResult(Event.Result.ALLOW);
    }
}
