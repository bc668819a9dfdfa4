/*
 * Carries a request from the client to put a named ability into one of three key slots, and
 * applies it on the server. The constructor takes a slot index and an ability name. encode and
 * decode move both across the buffer in the same order, and handle makes the change on the
 * server's work queue. After a successful change, the sender's loadout is resynced to their client
 * and they get a confirmation message. A missing sender, a refused menu, a bad slot or an unknown
 * name makes the handler stop without any reply.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.ability.AbilityLoadout;
import com.zenrolio.bluelocksoccer.gameplay.MenuLock;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Hub UI → servidor: define qual ability o jogador quer na tecla Z (0), X (1)
 * ou C (2).
 */
public class SetAbilitySlotPacket {
    /**
     * Index into the three slots. handle drops any value outside 0 to 2 before it is used.
     */
    private final int slotIndex; // 0=Z, 1=X, 2=C
    private final String abilityName;

    public SetAbilitySlotPacket(int slotIndex, String abilityName) {
        this.slotIndex = slotIndex;
        this.abilityName = abilityName;
    }

    public static void encode(SetAbilitySlotPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.slotIndex);
        buf.m_130070_(msg.abilityName);
    }

    /**
     * Reads the fields back in the order encode wrote them, slot first and then name. Swapping
     * either side would misread every packet.
     */
    public static SetAbilitySlotPacket decode(FriendlyByteBuf buf) {
        return new SetAbilitySlotPacket(buf.m_130242_(), buf.m_130277_());
    }

    /**
     * The checks run in order: no sender, then MenuLock.refuse reporting true for the sender, then
     * slot range. Any one of them ends the task before the loadout is touched.
     */
    public static void handle(SetAbilitySlotPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) return;
            if (MenuLock.refuse(sender)) return;
            // Keeps slotIndex valid for the slotNames lookup below. For example, 3 would otherwise
            // throw ArrayIndexOutOfBoundsException there.
            if (msg.slotIndex < 0 || msg.slotIndex >= 3) return;

            try {
                // valueOf needs the exact enum constant name. Any other string throws
                // IllegalArgumentException, which the catch below swallows, so nothing is set,
                // synced or shown.
                AbilityLoadout.AbilityId id =
                        AbilityLoadout.AbilityId.valueOf(msg.abilityName);
                AbilityLoadout.setSlotAbility(sender, msg.slotIndex, id);

                // Sincroniza o novo estado com o cliente
                AbilityLoadout.syncLoadoutToClient(sender);

                // Indexed by slotIndex, which the range check has already limited to 0 to 2.
                String[] slotNames = {"Z", "X", "C"};
                sender.m_5661_(
                        Component.m_237113_(
                                "§a" + msg.abilityName
                                        + Lang.tr(" colocada na tecla ")
                                        + slotNames[msg.slotIndex] + "!"),
                        true);

            } catch (IllegalArgumentException ignored) {
                // nome de ability inválido — ignora silenciosamente
            }
        });
        // Set at once, while the queued work runs later on the server thread.
        context.setPacketHandled(true);
    }
}
