// Stand-in for the host, not the host: PlayerList (joined players, ops, broadcasts, respawn).
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import standin.Host;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> m_11314_() { return players; }

    @Nullable
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /**
     * Ops are only an in-memory set of ids here, with no permission level and no ops file as in
     * Minecraft.
     */
    public void m_5749_(GameProfile profile) { ops.add(profile.getId()); }
    public boolean m_11303_(GameProfile profile) { return ops.contains(profile.getId()); }

    public void m_240416_(Component message, boolean actionBar) {
        for (ServerPlayer p : new ArrayList<>(players)) p.m_5661_(message, actionBar);
    }

    /** Host hook: the player logs in to its level with its saved data; posts Forge's PlayerLoggedInEvent. */
    public void join(ServerPlayer player) {
        Path file = dataFile(player);
        if (Files.exists(file)) {
            try {
                // Only the ForgeData compound is loaded here, and save writes only it, where
                // Minecraft stores the player's whole data, such as position and inventory.
                player.getPersistentData().m_128391_(NbtIo.read(file).m_128469_("ForgeData"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        players.add(player);
        m_240416_(Component.m_237113_(player.m_36316_().getName() + " joined the game"), false);
        player.m_284548_().m_8834_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** The player logs out: posts Forge's PlayerLoggedOutEvent, then leaves the level and the list. */
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        player.m_142687_(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        player.m_284548_().purgeRemoved();
        players.remove(player);
        m_240416_(Component.m_237113_(player.m_36316_().getName() + " left the game"), false);
    }

    /** Host hook: writes every player's data (the game does this when the world saves). */
    public void saveAll() {
        players.forEach(this::save);
    }

    private void save(ServerPlayer player) {
        if (player instanceof net.minecraftforge.common.util.FakePlayer) return;
        CompoundTag root = new CompoundTag();
        root.m_128365_("ForgeData", player.getPersistentData().m_6426_());
        try {
            NbtIo.write(root, dataFile(player));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path dataFile(ServerPlayer player) {
        return Host.world().resolve("playerdata").resolve(player.m_20148_() + ".dat");
    }

    /** A new player object replaces the old at the world spawn; posts Clone and PlayerRespawnEvent. */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        // The new player always goes to this level; Minecraft would first look for the player's
        // bed or respawn anchor, which may lie in another dimension.
        ServerLevel level = server.m_129783_();
        old.m_142687_(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        old.m_284548_().purgeRemoved();
        ServerPlayer player = new ServerPlayer(server, level, old.m_36316_());
        player.f_8906_ = old.f_8906_;
        player.f_8906_.f_9743_ = player;
        player.m_9015_(old, keepEverything);
        players.set(players.indexOf(old), player);
        level.m_8834_(player);
        if (Host.clientPlayer == old) Host.clientPlayer = player;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }
}
