// Stand-in for the host, not the host: the client's own player, a mirror of the server player it follows.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import java.util.UUID;

import standin.Host;

/**
 * Same id and UUID as {@link #server}; its state is copied from the server player each client tick
 * ({@link #hostSync()}). What the client decides about its own player in vanilla (motion, sprinting)
 * is passed on to the server player.
 */
public class LocalPlayer extends AbstractClientPlayer {
    public final ServerPlayer server;
    public final Input f_108618_ = new Input();
    private CompoundTag persistentData = new CompoundTag();

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.m_36316_());
        this.server = server;
    }

    /** Host: copy the server player's state. */
    public void hostSync() {
        ServerPlayer s = server;
        f_19854_ = s.f_19854_;
        f_19855_ = s.f_19855_;
        f_19856_ = s.f_19856_;
        f_19790_ = s.f_19790_;
        f_19791_ = s.f_19791_;
        f_19792_ = s.f_19792_;
        m_20124_(s.m_20089_());
        m_6034_(s.m_20185_(), s.m_20186_(), s.m_20189_());
        f_19859_ = s.f_19859_;
        f_19860_ = s.f_19860_;
        m_146922_(s.m_146908_());
        m_146926_(s.m_146909_());
        f_20883_ = s.f_20883_;
        f_20884_ = s.f_20884_;
        f_20885_ = s.f_20885_;
        f_20886_ = s.f_20886_;
        super.m_20256_(s.m_20184_());
        m_6853_(s.m_20096_());
        super.m_6858_(s.m_20142_());
        m_20260_(s.m_6144_());
        m_6842_(s.m_20145_());
        f_19797_ = s.f_19797_;
        m_21153_(s.m_21223_());
        persistentData = s.getPersistentData().m_6426_();
    }

    @Override public int m_19879_() { return server.m_19879_(); }
    @Override public UUID m_20148_() { return server.m_20148_(); }
    @Override public CompoundTag getPersistentData() { return persistentData != null ? persistentData : super.getPersistentData(); }
    @Override public boolean m_6084_() { return server.m_6084_(); }
    @Override public boolean m_5833_() { return server.m_5833_(); }
    @Override public boolean m_7500_() { return server.m_7500_(); }
    @Override public ItemStack m_6844_(EquipmentSlot slot) { return server.m_6844_(slot); }

    /** A client-side message to its own player: chat or action bar, shown at once. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        Host.line("[" + (actionBar ? "actionbar " : "chat ") + m_36316_().getName() + "] " + message.getString());
    }

    @Override
    public void m_20256_(Vec3 motion) {
        super.m_20256_(motion);
        server.m_20256_(motion);
    }

    @Override
    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    @Override
    public void m_6858_(boolean sprinting) {
        super.m_6858_(sprinting);
        server.m_6858_(sprinting);
    }
}
