/*
 * Carries one card request from the client to the server as an Action, a string argument and a
 * direction byte. handle runs on the main thread, drops the request when there is no sender, and
 * dispatches on the action to CardRoller, WildCards, CardData, CardSkills or BasicBallActions.
 * Depending on the action, arg is read as a type key, a card id, a slot number or a "1" flag;
 * direction is used only by SKILL.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.cards.Card;
import com.zenrolio.bluelocksoccer.cards.CardData;
import com.zenrolio.bluelocksoccer.cards.CardRoller;
import com.zenrolio.bluelocksoccer.cards.CardSkills;
import com.zenrolio.bluelocksoccer.cards.CardType;
import com.zenrolio.bluelocksoccer.cards.WildCards;
import com.zenrolio.bluelocksoccer.gameplay.BasicBallActions;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record CardActionPacket(CardActionPacket.Action action, String arg, int direction) {

    public enum Action { PICK, CHOOSE, EQUIP, SKILL, FEINT, SYNC, KICK_CHARGE, WILD_CHOOSE }

    public static void encode(CardActionPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.action);
        // The same 64 is passed when writing arg here and reading it in decode; keep the two
        // equal.
        buf.m_130072_(msg.arg, 64);
        // direction travels as one byte, so the high bits are dropped: 200 is read back as -56,
        // whose sign is -1 when SKILL uses it.
        buf.writeByte(msg.direction);
    }

    public static CardActionPacket decode(FriendlyByteBuf buf) {
        return new CardActionPacket(buf.m_130066_(Action.class), buf.m_130136_(64), buf.readByte());
    }

    public static void handle(CardActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            switch (msg.action) {
                case PICK -> CardRoller.pick(player, CardType.byKey(msg.arg));
                case CHOOSE -> CardRoller.choose(player, Card.byId(msg.arg));
                case WILD_CHOOSE -> WildCards.choose(player, Card.byId(msg.arg));
                case EQUIP -> {
                    // Toggle numa ja equipada desequipa.
                    Card card = Card.byId(msg.arg);
                    // The toggle runs only for a card that resolves, is active and is owned by the
                    // player; a false result from toggleSkill then sends the player the message
                    // that all four card slots are full.
                    if (card != null && card.isActive() && CardData.has(player, card)
                            && !CardData.toggleSkill(player, card)) {
                        player.m_5661_(Component.m_237113_(Lang.tr("§cOs 4 slots de carta estão cheios. Clique numa equipada pra tirar.")), true);
                    }
                }
                case SKILL -> {
                    // arg must parse as an int slot number, otherwise the request is ignored;
                    // Integer.signum reduces any direction to -1, 0 or 1, for example 5 becomes 1.
                    try { CardSkills.tryUse(player, Integer.parseInt(msg.arg), Integer.signum(msg.direction)); }
                    catch (NumberFormatException ignored) {}
                }
                case FEINT -> CardSkills.feint(player);
                case SYNC -> CardData.sync(player);
                // Only the exact string "1" passes true; any other arg, including "true", passes
                // false.
                case KICK_CHARGE -> BasicBallActions.chargePose(player, "1".equals(msg.arg));
            }
        });
        context.setPacketHandled(true);
    }
}
