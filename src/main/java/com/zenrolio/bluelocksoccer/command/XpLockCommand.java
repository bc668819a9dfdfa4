/*
 * Keeps one server-wide XP-lock flag in saved data on the overworld and lets permission-level-2
 * sources flip it with /bloquearxp. The command and isLocked both go through data(), which loads
 * or creates the State under DATA_NAME, so they share one instance. Each toggle marks that
 * instance dirty so it gets saved, then broadcasts the new state to all players.
 */
package com.zenrolio.bluelocksoccer.command;

import com.zenrolio.bluelocksoccer.util.Lang;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** /bloquearxp — alterna o bloqueio de ganho de XP pra todo mundo (staff).
 *  Persistido no overworld; consultado via {@link #isLocked}. */
@Mod.EventBusSubscriber(modid = "redkey")
public class XpLockCommand {
    /**
     * Storage key for the State; renaming it leaves any previously saved flag unread, so the lock
     * starts off again.
     */
    private static final String DATA_NAME = "redkey_xp_lock";

    public static boolean isLocked(MinecraftServer server) {
        // A null server reads as unlocked without touching storage.
        return server != null && data(server).locked;
    }

    private static State data(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(State::load, State::new, DATA_NAME);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("bloquearxp")
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> {
                            State s = data(ctx.getSource().m_81377_());
                            s.locked = !s.locked;
                            // Marks the data dirty; without this the flipped flag is not written
                            // on save and is lost on restart.
                            s.m_77762_();
                            Component msg = Component.m_237113_(s.locked
                                    ? Lang.tr("§c[Staff] Ganho de XP BLOQUEADO pra todo mundo.")
                                    : Lang.tr("§a[Staff] Ganho de XP liberado de novo."));
                            ctx.getSource().m_81377_().m_6846_().m_240416_(msg, false);
                            return 1;
                        })
        );
    }

    private static final class State extends SavedData {
        boolean locked;

        static State load(CompoundTag tag) {
            State s = new State();
            // A tag without "Locked" reads false, so older or empty data starts unlocked.
            s.locked = tag.m_128471_("Locked");
            return s;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128379_("Locked", locked);
            return tag;
        }
    }
}
