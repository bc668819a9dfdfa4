// Stand-in for the host, not the host: MinecraftServer (levels, player list, tick count).
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList(this);
    private final List<ServerLevel> levels = new ArrayList<>();
    private int tickCount;

    /** Called by the ServerLevel constructor; the first level is the overworld. */
    public void addLevel(ServerLevel level) { levels.add(level); }

    public PlayerList m_6846_() { return playerList; }
    public ServerLevel m_129783_() { return levels.get(0); }
    public Iterable<ServerLevel> m_129785_() { return levels; }
    public int m_129921_() { return tickCount; }

    /** Ops have permission level 4, other players 0. */
    public int m_129944_(GameProfile profile) { return playerList.m_11303_(profile) ? 4 : 0; }

    /** Host hook: counts the tick and ticks every level (time and non-player entities). */
    public void tickChildren() {
        tickCount++;
        for (ServerLevel level : levels) level.tick();
    }
}
