/*
 * Sends a charged kick from the client to the server as a charge fraction and a side sign. On the
 * main thread handle checks AbilityActionGuard.canUseBasicAction and rejects NaN or infinite
 * fractions. It then calls BasicBallActions.chargePose with false before kicking with a force
 * scaled from the clamped fraction.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.ability.AbilityActionGuard;
import com.zenrolio.bluelocksoccer.gameplay.BasicBallActions;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ChargedKickPacket {
    /**
     * The force multiplier grows linearly from 0.30 at no charge to 1.15 at full charge.
     */
    private static final float MIN_FORCE_MULTIPLIER = 0.30f;
    private static final float MAX_FORCE_MULTIPLIER = 1.15f;

    private final float chargeFraction;
    /** Lado que o jogador esta pressionando ao cobrar: -1 esquerda / 0 frente / 1 direita. */
    private final int side;

    public ChargedKickPacket(float chargeFraction) {
        this(chargeFraction, 0);
    }

    public ChargedKickPacket(float chargeFraction, int side) {
        this.chargeFraction = chargeFraction;
        this.side = side;
    }

    public static void encode(ChargedKickPacket packet, FriendlyByteBuf buffer) {
        buffer.writeFloat(packet.chargeFraction);
        buffer.writeByte(packet.side);
    }

    public static ChargedKickPacket decode(FriendlyByteBuf buffer) {
        // signum reduces any side byte to -1, 0 or 1, so a sent 3 arrives as 1.
        return new ChargedKickPacket(buffer.readFloat(), Integer.signum(buffer.readByte()));
    }

    public static void handle(ChargedKickPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (!AbilityActionGuard.canUseBasicAction(player) || !Float.isFinite(packet.chargeFraction)) {
                return;
            }
            BasicBallActions.chargePose(player, false);
            // Clamping keeps the multiplier inside its bounds: 0.5 gives 0.30 + 0.85 * 0.5 =
            // 0.725, and 1.7 is treated as 1.0, giving 1.15.
            float fraction = Math.max(0.0f, Math.min(1.0f, packet.chargeFraction));
            float forceMultiplier = MIN_FORCE_MULTIPLIER
                + (MAX_FORCE_MULTIPLIER - MIN_FORCE_MULTIPLIER) * fraction;
            BasicBallActions.kick(player, forceMultiplier, packet.side);
        });
        context.setPacketHandled(true);
    }
}
