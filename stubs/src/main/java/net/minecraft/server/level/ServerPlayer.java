// Stand-in for the host, not the host: ServerPlayer (messages and packets printed, game mode, death and respawn).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import standin.Host;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0F, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    @Override
    public MinecraftServer m_20194_() { return f_8924_; }
    public int m_8088_() { return f_8924_.m_129944_(m_36316_()); }

    @Override
    public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }
    @Override
    public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }
    public boolean m_143403_(GameType mode) { return f_8941_.m_143473_(mode); }

    /** To the client's own player: on the client's next tick, through Forge's ClientChatReceivedEvent.System. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        String head = "[" + (actionBar ? "actionbar " : "chat ") + m_36316_().getName() + "] ";
        if (this != Host.clientPlayer) { Host.line(head + message.getString()); return; }
        Host.clientWork.add(() -> {
            ClientChatReceivedEvent.System event = new ClientChatReceivedEvent.System(message);
            if (!MinecraftForge.EVENT_BUS.post(event)) Host.line(head + event.getMessage().getString());
        });
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // The broadcast is always "<name> died" whatever the damage source; Minecraft words it
        // from the player's combat record, and a game rule can turn it off.
        if (f_20890_) f_8924_.m_6846_().m_240416_(Component.m_237113_(m_36316_().getName() + " died"), false);
    }

    /** Dead for 20 ticks: respawns (the stand-in presses the death screen's respawn button). */
    @Override
    protected void m_6153_() {
        if (++f_20919_ >= 20) f_8924_.m_6846_().m_11236_(this, false);
    }

    /** Takes over what survives a respawn; posts Forge's PlayerEvent.Clone. */
    public void m_9015_(ServerPlayer old, boolean keepEverything) {
        f_8941_.m_143473_(old.f_8941_.m_9290_());
        // Keeping everything copies only equipment and health here; Minecraft also carries over
        // the rest of the inventory, experience and food.
        if (keepEverything) {
            for (EquipmentSlot slot : EquipmentSlot.values()) m_8061_(slot, old.m_6844_(slot));
            m_21153_(old.m_21223_());
        }
        if (old.getPersistentData().m_128441_(PERSISTED_NBT_TAG))
            getPersistentData().m_128365_(PERSISTED_NBT_TAG, old.getPersistentData().m_128469_(PERSISTED_NBT_TAG).m_6426_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, old));
    }
}
