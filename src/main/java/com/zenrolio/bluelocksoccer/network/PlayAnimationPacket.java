/*
 * Asks the client to play a named animation on the player with the given UUID by calling
 * PlayerAnimationHandler.playAnimation. The UUID is written before the name and read back in that
 * order.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.client.PlayerAnimationHandler;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PlayAnimationPacket {

    private final UUID targetPlayerId;
    private final String animationName;

    public PlayAnimationPacket(UUID targetPlayerId, String animationName) {
        this.targetPlayerId = targetPlayerId;
        this.animationName = animationName;
    }

    public static void encode(PlayAnimationPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.targetPlayerId);
        buf.m_130070_(msg.animationName);
    }

    public static PlayAnimationPacket decode(FriendlyByteBuf buf) {
        return new PlayAnimationPacket(buf.m_130259_(), buf.m_130277_());
    }

    public static void handle(PlayAnimationPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // No check on f_91074_ is made before this call, so any handling of an unknown UUID or
        // name lies inside PlayerAnimationHandler.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            PlayerAnimationHandler.playAnimation(msg.targetPlayerId, msg.animationName)
        ));
        context.setPacketHandled(true);
    }
}
