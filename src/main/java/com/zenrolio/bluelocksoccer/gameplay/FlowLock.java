/*
 * Keeps one persistent boolean flow-lock flag in the overworld's saved data, created unlocked on
 * first access. isLocked reads the flag, and setLocked writes it and marks it to be saved.
 */
package com.zenrolio.bluelocksoccer.gameplay;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Trava do Flow, salva em SavedData no overworld.
 */
public final class FlowLock {

    private FlowLock() {}

    /**
     * Renaming this key makes existing worlds read as unlocked.
     */
    private static final String KEY = "redkey_flow_lock";

    private static final class Data extends SavedData {
        boolean locked;

        static Data load(CompoundTag tag) {
            Data data = new Data();
            // A tag without "locked" reads as false.
            data.locked = tag.m_128471_("locked");
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128379_("locked", locked);
            return tag;
        }
    }

    private static Data data(MinecraftServer server) {
        // Loads the entry if present, otherwise creates a fresh unlocked Data.
        return server.m_129783_().m_8895_().m_164861_(Data::load, Data::new, KEY);
    }

    /** Padrão: destravado. */
    public static boolean isLocked(MinecraftServer server) {
        // A null server reads as unlocked.
        return server != null && data(server).locked;
    }

    /**
     * Requires a non-null server.
     */
    public static void setLocked(MinecraftServer server, boolean locked) {
        Data data = data(server);
        data.locked = locked;
        // Without marking it dirty, the change may never be written to disk.
        data.m_77762_();
    }
}
