/*
 * Runs a timed scanning ability that, while active, streams each player a list of nearby opposing
 * players with their cooldown readiness and boost flags. tryUse starts matching cooldown and
 * active timers keyed by player id and sends the first scan. The server-tick handler counts both
 * timers down, syncs the cooldown to the client and rescans every 5 ticks. Logout, dimension
 * change and death clear an active scan early, and server stop wipes both static maps.
 */
package com.zenrolio.bluelocksoccer.ability;

import com.zenrolio.bluelocksoccer.network.AbilityCooldownSyncPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.network.RadarScanPacket;
import com.zenrolio.bluelocksoccer.vfx.Fx;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "redkey")
public final class RadarDeLadraoAbility {
    /**
     * The cooldown (500) outlasts the scan (300), so a scan ends about 200 ticks before the
     * ability can be reused; SEARCH_RADIUS is squared at its use so it can be compared with a
     * squared distance.
     */
    private static final int COOLDOWN_TICKS = 500, DURATION_TICKS = 300; private static final double SEARCH_RADIUS = 20.0;
    /**
     * Both maps hold remaining ticks per player id; a missing id reads as 0, meaning ready or not
     * scanning.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>(); private static final Map<UUID, Integer> ACTIVE = new HashMap<>();
    public static boolean isAuthorized(ServerPlayer p) { return AbilityPermissions.isAuthorized(p, "aiku"); }
    public static int getCooldownTicks(UUID id) { return COOLDOWNS.getOrDefault(id, 0); }
    public static boolean hasTemporaryMetavision(UUID id) { return ACTIVE.getOrDefault(id, 0) > 0; }
    public static void tryUse(ServerPlayer player) {
        // Every refusal is silent: no message is sent and no timer changes.
        if (!isAuthorized(player) || getCooldownTicks(player.m_20148_()) > 0 || !player.m_6084_() || player.m_5833_()) return;
        COOLDOWNS.put(player.m_20148_(), COOLDOWN_TICKS); ACTIVE.put(player.m_20148_(), DURATION_TICKS); send(player, snapshot(player));
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.6F, 1.4F);
        Fx.shockwave(player.m_284548_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), 0xE03C31, .5f, 1.5f, 12);
    }
    /**
     * Passes through the same permission, cooldown and player-state checks as tryUse.
     */
    public static void forceActivate(ServerPlayer player) { tryUse(player); }
    static List<RadarScanPacket.Entry> snapshot(ServerPlayer owner) {
        // Keeps other players that pass the two state checks, lie within radius 20 (squared
        // distance at most 400) and are on another team, then orders them nearest-first and keeps
        // at most 32.
        return owner.m_284548_().m_6907_().stream().filter(target -> target != owner && target.m_6084_() && !target.m_5833_() && owner.m_20280_(target) <= SEARCH_RADIUS * SEARCH_RADIUS && !TeamManager.isSameTeam(owner, target) && owner.m_142582_(target)).sorted(Comparator.comparingDouble(owner::m_20280_)).limit(32).map(target -> {
            // The ultimate flag is set by an active flow, a positive kick-force bonus or the
            // no-cooldown kingshot state; flow also forces it true.
            boolean flow = FlowSystem.isActive(target.m_20148_()); boolean ultimate = flow || ChemicalReactionSystem.getKickForceBonus(target.m_20148_()) > 0.0F || ChemicalReactionSystem.hasKingshotNoCooldown(target.m_20148_());
            // Readiness is the unused share of the target's cooldown, e.g. a fraction of 0.25
            // gives round(75.0) = 75 percent.
            int percent = (int) Math.round((1.0D - AbilityCooldownLookup.getCooldownFraction(target)) * 100.0D); return new RadarScanPacket.Entry(target.m_20148_(), percent, ultimate, flow);
        }).toList();
    }
    private static void send(ServerPlayer player, List<RadarScanPacket.Entry> entries) { ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new RadarScanPacket(entries)); }
    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per tick at END; with no server, nothing counts down.
        if (event.phase != TickEvent.Phase.END) return; MinecraftServer server = ServerLifecycleHooks.getCurrentServer(); if (server == null) return;
        // sync every 5 ticks and on the first tick after activation
        COOLDOWNS.replaceAll((id,t)->t-1); COOLDOWNS.forEach((id,t)->{ var player = server.m_6846_().m_11259_(id); if (player != null && (t % 5 == 0 || t == COOLDOWN_TICKS - 1)) ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new AbilityCooldownSyncPacket("radar_de_ladrao", Math.max(0,t))); }); COOLDOWNS.values().removeIf(t -> t <= 0);
        // A scan stops when its owner is offline, fails a state check, or its counter reaches 0;
        // an online owner is then sent an empty list. Running scans resend every 5 ticks, at 295,
        // 290 and so on down to 5.
        Iterator<Map.Entry<UUID, Integer>> it=ACTIVE.entrySet().iterator(); while(it.hasNext()) { var e=it.next(); var p=server.m_6846_().m_11259_(e.getKey()); int left=e.getValue()-1; if(p!=null&&p.m_6084_()&&!p.m_5833_()&&left>0){e.setValue(left); if(left%5==0)send(p,snapshot(p));} else {it.remove(); if(p!=null)send(p,List.of());} }
    }
    /**
     * The empty list makes the client drop the last scan; the cooldown is left running.
     */
    private static void clear(ServerPlayer p){ ACTIVE.remove(p.m_20148_()); send(p,List.of()); }
    /**
     * Only logout also drops the cooldown; dimension changes and deaths keep it.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e){ if(e.getEntity() instanceof ServerPlayer p){clear(p); COOLDOWNS.remove(p.m_20148_());} }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e){ if(e.getEntity() instanceof ServerPlayer p)clear(p); }
    @SubscribeEvent public static void death(LivingDeathEvent e){ if(e.getEntity() instanceof ServerPlayer p)clear(p); }
    /**
     * The maps are static, so without this their timers would carry into the next server started
     * in the same process.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent e){ ACTIVE.clear(); COOLDOWNS.clear(); }
}
