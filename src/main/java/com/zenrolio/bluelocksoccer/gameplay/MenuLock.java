/*
 * Keeps one server-wide menu lock flag in the overworld's saved data and mirrors it to clients.
 * setLocked writes the flag, marks it for saving and broadcasts it to every player; onLogin sends
 * the current value to each player who joins. refuse checks the flag and tells the player when the
 * menu is locked.
 */
package com.zenrolio.bluelocksoccer.gameplay;

import com.zenrolio.bluelocksoccer.network.MenuLockSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.util.Lang;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/** Bloqueio do menu do servidor. Persistido via SavedData + sync pra lista de jogadores. */
@Mod.EventBusSubscriber(modid = "redkey")
public final class MenuLock {

    private static final String KEY = "redkey_menu_lock";

    private MenuLock() {
    }

    private static final class Data extends SavedData {
        boolean locked;

        /**
         * getBoolean reads a missing key as false, so a new world starts unlocked.
         */
        static Data load(CompoundTag tag) {
            Data d = new Data();
            d.locked = tag.m_128471_("locked");
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128379_("locked", locked);
            return tag;
        }
    }

    /**
     * Loads the data stored under KEY in the overworld's storage, or creates it there on first
     * use.
     */
    private static Data data(MinecraftServer server) {
        DimensionDataStorage storage = server.m_129783_().m_8895_();
        return storage.m_164861_(Data::load, Data::new, KEY);
    }

    public static boolean isLocked(MinecraftServer server) {
        // A null server reads as unlocked.
        return server != null && data(server).locked;
    }

    public static void setLocked(MinecraftServer server, boolean locked) {
        Data d = data(server);
        d.locked = locked;
        // Without marking the data dirty, the change would not be written with the world save.
        d.m_77762_();
        ModNetworking.CHANNEL.send(PacketDistributor.ALL.noArg(), new MenuLockSyncPacket(locked));
    }

    /** Avisa o jogador e retorna true se o menu estiver bloqueado. */
    public static boolean refuse(ServerPlayer player) {
        // The message goes to the action bar; callers use the true result to abort the menu
        // action.
        if (isLocked(player.m_20194_())) {
            player.m_5661_(Component.m_237113_(Lang.tr("§cMenu bloqueado. Só Status e Card estão liberados.")),
                    true);
            return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                    new MenuLockSyncPacket(isLocked(p.m_20194_())));
        }
    }
}
