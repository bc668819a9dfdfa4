/*
 * Asks the server to fire one of the sender's three loadout slots. The client sends a slot index
 * and a direction. On the server thread, handle drops the request unless there is a sender, the
 * sender passes two state checks and the slot is 0 to 2. It then calls AbilityLoadout.tryUseSlot
 * with the direction reduced to its sign.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.ability.AbilityLoadout;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Cliente → servidor: usar um slot do loadout manual (0, 1 ou 2).
 */
public class SkillSlotPacket {
    private final int slotIndex;
    /**
     * Any int can arrive here; handle narrows it to -1, 0 or 1.
     */
    private final int direction; // só o sinal é usado

    public SkillSlotPacket(int slotIndex, int direction) {
        this.slotIndex = slotIndex;
        this.direction = direction;
    }

    public static void encode(SkillSlotPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.slotIndex);
        buf.m_130130_(msg.direction);
    }

    public static SkillSlotPacket decode(FriendlyByteBuf buf) {
        return new SkillSlotPacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(SkillSlotPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) return;
            // Stops when m_6084_ returns false or m_5833_ returns true for the sender.
            if (!sender.m_6084_() || sender.m_5833_()) return;
            if (msg.slotIndex < 0 || msg.slotIndex >= 3) return;

            // Integer.signum maps -7 to -1, 0 to 0 and 42 to 1, so tryUseSlot only ever sees those
            // three values.
            AbilityLoadout.tryUseSlot(sender, msg.slotIndex, Integer.signum(msg.direction));
        });
        context.setPacketHandled(true);
    }
}
