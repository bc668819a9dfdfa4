/*
 * Sends four button states from the client to the server, where BallPossessionManager.handleInput
 * acts on them for the sending player. Each flag is one boolean, written and read in the fixed
 * order dominate, kick, dribble, tackle; changing the order on only one side would route a press
 * to the wrong action. handle defers the call onto the main thread with enqueueWork and marks the
 * packet handled right away, before that work has run.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class BallInputPacket {
    private final boolean dominatePressed;
    private final boolean kickPressed;
    private final boolean dribblePressed;
    private final boolean tacklePressed;

    public BallInputPacket(boolean dominatePressed, boolean kickPressed, boolean dribblePressed,
                           boolean tacklePressed) {
        this.dominatePressed = dominatePressed;
        this.kickPressed = kickPressed;
        this.dribblePressed = dribblePressed;
        this.tacklePressed = tacklePressed;
    }

    public static void encode(BallInputPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.dominatePressed);
        buffer.writeBoolean(packet.kickPressed);
        buffer.writeBoolean(packet.dribblePressed);
        buffer.writeBoolean(packet.tacklePressed);
    }

    public static BallInputPacket decode(FriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so the four reads fill dominate,
        // kick, dribble and tackle in the order encode wrote them.
        return new BallInputPacket(
            buffer.readBoolean(),
            buffer.readBoolean(),
            buffer.readBoolean(),
            buffer.readBoolean()
        );
    }

    public static void handle(BallInputPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // When getSender yields null the input is dropped silently instead of reaching
            // handleInput.
            if (player != null) {
                BallPossessionManager.handleInput(
                    player,
                    packet.dominatePressed,
                    packet.kickPressed,
                    packet.dribblePressed,
                    packet.tacklePressed
                );
            }
        });
        context.setPacketHandled(true);
    }
}
