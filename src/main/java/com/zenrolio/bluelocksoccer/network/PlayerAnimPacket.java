/*
 * Starts or stops a keyframed animation on a player entity on the client and keeps EgoWorldEffects
 * in step with it. encode writes the fields in declaration order. decode rebuilds the packet
 * through the nine-argument constructor, so the age clean-up also runs on the receiving end. On
 * the client, apply finds the entity by its numeric id. It then either stops the named animation,
 * or loads the animation from AnimationLoader, seeks it to the received age and hands it to
 * ClientAnimator.
 */
package com.zenrolio.bluelocksoccer.network;

import com.zenrolio.bluelocksoccer.anim.AnimInstance;
import com.zenrolio.bluelocksoccer.anim.AnimationLoader;
import com.zenrolio.bluelocksoccer.anim.ClientAnimator;
import com.zenrolio.bluelocksoccer.anim.PlayerAnimation;
import com.zenrolio.bluelocksoccer.client.vfx.EgoWorldEffects;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PlayerAnimPacket {
    private final int entityId;

    private final String animation;

    private final float speed;

    private final int fadeIn;

    private final int fadeOut;

    private final int priority;

    private final boolean hideHand;

    private final boolean stop;

    /**
     * Gives the playback position to start from. The constructor maps NaN, infinities and negative
     * values to 0, so -2.5 becomes 0 and 3.0 stays 3.0.
     */
    private final float age;

    public PlayerAnimPacket(int entityId, String animation, float speed, int fadeIn, int fadeOut, int priority, boolean hideHand, boolean stop) {
        this(entityId, animation, speed, fadeIn, fadeOut, priority, hideHand, stop, 0.0f);
    }

    public PlayerAnimPacket(int entityId, String animation, float speed, int fadeIn, int fadeOut, int priority, boolean hideHand, boolean stop, float age) {
        this.entityId = entityId;
        this.animation = animation;
        this.speed = speed;
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        this.priority = priority;
        this.hideHand = hideHand;
        this.stop = stop;
        this.age = Float.isFinite(age) ? Math.max(0.0f, age) : 0.0f;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(this.entityId);
        // This 128 must match the 128 passed when decoding the name.
        buf.m_130072_(this.animation, 128);
        buf.writeFloat(this.speed);
        buf.m_130130_(this.fadeIn);
        buf.m_130130_(this.fadeOut);
        buf.m_130130_(this.priority);
        buf.writeBoolean(this.hideHand);
        buf.writeBoolean(this.stop);
        buf.writeFloat(this.age);
    }

    public static PlayerAnimPacket decode(FriendlyByteBuf buf) {
        return new PlayerAnimPacket(buf.m_130242_(), buf.m_130136_(128), buf.readFloat(),
                                    buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                                    buf.readBoolean(), buf.readBoolean(), buf.readFloat());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> this::apply));
        ctx.get().setPacketHandled(true);
    }

    private void apply() {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91073_ == null) {
            return;
        }
        Entity entity = client.f_91073_.m_6815_(this.entityId);
        if (!(entity instanceof Player player)) {
            return;
        }

        if (this.stop) {
            EgoWorldEffects.animation(player, this.animation, 0.0f, 0.0f, true);
            // An empty name is passed to ClientAnimator.stop as null, while the effects call above
            // still gets the empty string.
            ClientAnimator.stop(player.m_20148_(), this.animation.isEmpty() ? null : this.animation);
            return;
        }
        ResourceLocation id = ResourceLocation.m_135820_(this.animation);
        PlayerAnimation anim = (id == null) ? null : AnimationLoader.get(id);
        // An unknown or unparsable name ends here, so nothing plays and EgoWorldEffects is not
        // told.
        if (anim == null) {
            return;
        }

        AnimInstance instance = new AnimInstance(anim, this.speed, this.fadeIn, this.fadeOut, this.priority, this.hideHand);
        instance.seek(this.age);
        ClientAnimator.play(player.m_20148_(), instance);
        // Fall back to normal speed when the sent speed is unusable
        float effectiveSpeed = (Float.isFinite(this.speed) && this.speed > 0.0f) ? this.speed : 1.0f;
        // The effects get the clip length divided by speed: a length of 40 at speed 2 gives 20,
        // while speed 0 or NaN gives 40. AnimInstance still received the raw speed.
        EgoWorldEffects.animation(player, this.animation, anim.length() / effectiveSpeed, this.age, false);
    }
}
