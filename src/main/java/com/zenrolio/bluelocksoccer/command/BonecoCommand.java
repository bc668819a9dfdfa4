/*
 * Adds a command, gated by m_6761_(2), that spawns fake players as practice dummies, gives them a
 * ball and removes them. The static DUMMIES list holds each dummy with its ball and lost-ball
 * counter, and it is shared by the command handlers and three event listeners. Creating a dummy
 * sends player-info packets first, then adds the dummy to the level and syncs its chest slot. Each
 * server tick moves the dummies by hand, sends teleport packets, and gives the ball back after 60
 * ticks without possession. Logins replay the info packet, and server stop runs the same cleanup
 * as the remove subcommand.
 */
package com.zenrolio.bluelocksoccer.command;

import com.zenrolio.bluelocksoccer.ability.TeamManager;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.gameplay.BallPossessionManager;
import com.zenrolio.bluelocksoccer.registry.ModEntities;
import com.zenrolio.bluelocksoccer.registry.ModItems;
import com.zenrolio.bluelocksoccer.util.Lang;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Pair;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * {@code /boneco criar}          — boneco adversário a 3 blocos à sua frente, com bola.
 * {@code /boneco criar sembola}  — boneco adversário, sem bola.
 * {@code /boneco criar aliado}   — boneco com a sua camisa, sem bola.
 * {@code /boneco bola}           — entrega a bola pro boneco mais próximo.
 * {@code /boneco remover}        — remove todos.
 */
@Mod.EventBusSubscriber(modid = "redkey")
public final class BonecoCommand {

    /**
     * keepsBall is true only for the plain create variant; ball is the last ball spawned or reused
     * for this dummy; lostTicks counts ticks without possession.
     */
    private static final class Dummy {
        final FakePlayer player;

        final boolean keepsBall;
        SoccerBallEntity ball;
        int lostTicks;

        Dummy(FakePlayer player, boolean keepsBall) {
            this.player = player;
            this.keepsBall = keepsBall;
        }
    }

    private static final List<Dummy> DUMMIES = new ArrayList<>();
    /**
     * Only ever increments, so after a removal the next dummy still gets a new number, name and
     * name-based UUID; for example, after Boneco1 and Boneco2 are removed, the next one is
     * Boneco3.
     */
    private static int counter;

    private BonecoCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        d.register(Commands.m_82127_("boneco")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("criar")
                        .executes(c -> create(c, false, true))
                        .then(Commands.m_82127_("sembola")
                                .executes(c -> create(c, false, false)))
                        .then(Commands.m_82127_("aliado")
                                .executes(c -> create(c, true, false))))
                .then(Commands.m_82127_("bola")
                        .executes(BonecoCommand::giveBall))
                .then(Commands.m_82127_("remover")
                        .executes(BonecoCommand::removeAll)));
    }

    private static int create(CommandContext<CommandSourceStack> c, boolean ally, boolean withBall)
            throws CommandSyntaxException {
        ServerPlayer me = c.getSource().m_81375_();
        ServerLevel level = me.m_284548_();

        int n = ++counter;
        // Perfil determinístico derivado do contador.
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("redkey_boneco_" + n).getBytes(StandardCharsets.UTF_8)),
                "Boneco" + n);
        FakePlayer dummy = FakePlayerFactory.get(level, profile);

        // Flat horizontal, 3 blocos à frente.
        Vec3 look = me.m_20154_().m_82542_(1, 0, 1);
        // A look straight up or down flattens to almost zero, so the code falls back to +Z instead
        // of normalizing a zero vector.
        look = look.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : look.m_82541_();
        Vec3 pos = me.m_20182_().m_82549_(look.m_82490_(3.0));
        // atan2(x, -z) turns the dummy back toward its creator; a look of (0,0,1) yields yaw 180.
        float yaw = (float) Math.toDegrees(Math.atan2(look.f_82479_, -look.f_82481_));
        dummy.m_7678_(pos.f_82479_, me.m_20186_(), pos.f_82481_, yaw, 0f);
        dummy.m_5616_(yaw);
        dummy.f_20883_ = yaw;
        dummy.m_8061_(EquipmentSlot.CHEST, new ItemStack(jerseyFor(me, ally)));

        // Anuncia o boneco a todos os clientes e o adiciona ao level.
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            p.f_8906_.m_9829_(ClientboundPlayerInfoUpdatePacket.m_247122_(List.of(dummy)));
        }
        level.m_8834_(dummy);
        // Sent after the add so that clients can match the entity id.
        syncEquipment(dummy);

        Dummy entry = new Dummy(dummy, withBall);
        DUMMIES.add(entry);
        if (withBall) spawnBall(entry);

        c.getSource().m_288197_(() -> Component.m_237113_(Lang.tr("§aBoneco") + n + Lang.tr(" criado (")
                        + (ally ? Lang.tr("aliado") : Lang.tr("adversário"))
                        + (withBall ? Lang.tr(", com bola") : "") + ")."), true);
        return 1;
    }

    /** Mesma camisa do jogador que criou (aliado; sem camisa → TeamU); a oposta (adversário). */
    private static Item jerseyFor(ServerPlayer me, boolean ally) {
        // Only TEAM_V counts as the creator's side for opponents: wearing V gives an opponent U,
        // while wearing U, any other jersey or none gives V. An ally copies the creator's jersey,
        // or gets U if there is none.
        Item mine = TeamManager.getEquippedJersey(me);
        if (ally) return mine != null ? mine : ModItems.TEAM_U_JERSEY.get();
        return mine == ModItems.TEAM_V_JERSEY.get()
                ? ModItems.TEAM_U_JERSEY.get()
                : ModItems.TEAM_V_JERSEY.get();
    }

    /**
     * Reuses the dummy's ball if it still exists: it moves the ball to 0.05 above the feet and
     * zeroes its velocity. Otherwise it creates a new ball; if that returns null, the method exits
     * before claiming, and lostTicks keeps its value.
     */
    private static void spawnBall(Dummy d) {
        ServerLevel level = d.player.m_284548_();
        if (d.ball == null || d.ball.m_213877_()) {
            d.ball = ModEntities.SOCCER_BALL.get().m_20615_(level);
            if (d.ball == null) return;
            d.ball.m_6034_(d.player.m_20185_(), d.player.m_20186_() + 0.05, d.player.m_20189_());
            level.m_7967_(d.ball);
        } else {
            d.ball.m_6034_(d.player.m_20185_(), d.player.m_20186_() + 0.05, d.player.m_20189_());
            d.ball.m_20256_(Vec3.f_82478_);
        }
        BallPossessionManager.forceClaim(d.player, d.ball);
        d.lostTicks = 0;
    }

    private static int giveBall(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer me = c.getSource().m_81375_();
        Dummy best = null;
        for (Dummy d : DUMMIES) {
            // Nearest by squared distance; on a tie the earlier dummy wins.
            if (best == null || d.player.m_20280_(me) < best.player.m_20280_(me)) best = d;
        }
        if (best == null) {
            c.getSource().m_81352_(Component.m_237113_(Lang.tr("Nenhum boneco. Use /boneco criar.")));
            return 0;
        }
        spawnBall(best);
        c.getSource().m_288197_(() -> Component.m_237113_(Lang.tr("§aBola entregue pro boneco.")), false);
        return 1;
    }

    private static int removeAll(CommandContext<CommandSourceStack> c) {
        // Counted before clear() empties the list.
        int n = DUMMIES.size();
        clear();
        c.getSource().m_288197_(() -> Component.m_237113_(Lang.tr("§aBonecos removidos: ") + n), true);
        return 1;
    }

    /**
     * Possession is released before the ball is discarded. A ball that someone controls is left in
     * the world. If there is no server, the info-remove packets are skipped, but the entities are
     * still discarded and the list is still emptied.
     */
    private static void clear() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        for (Dummy d : DUMMIES) {
            BallPossessionManager.releaseBall(d.player);
            if (d.ball != null && !d.ball.m_213877_() && !d.ball.isControlled()) d.ball.m_146870_();
            d.player.m_146870_();
            if (server != null) {
                for (ServerPlayer p : server.m_6846_().m_11314_()) {
                    p.f_8906_.m_9829_(new ClientboundPlayerInfoRemovePacket(List.of(d.player.m_20148_())));
                }
            }
        }
        DUMMIES.clear();
    }

    private static void syncEquipment(FakePlayer dummy) {
        // Carries only the chest slot, which is the only slot create() fills.
        ClientboundSetEquipmentPacket packet = new ClientboundSetEquipmentPacket(
                dummy.m_19879_(),
                List.of(Pair.of(EquipmentSlot.CHEST, dummy.m_6844_(EquipmentSlot.CHEST))));
        for (ServerPlayer p : dummy.m_284548_().m_7654_().m_6846_().m_11314_()) {
            p.f_8906_.m_9829_(packet);
        }
    }

    /** Física mínima dos bonecos e devolução da bola perdida. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END || DUMMIES.isEmpty()) return;

        // Iterates over a copy because dead dummies are removed from DUMMIES inside the loop.
        for (Dummy d : List.copyOf(DUMMIES)) {
            FakePlayer p = d.player;
            if (p.m_213877_()) {
                DUMMIES.remove(d);
                continue;
            }

            // Move o boneco com a velocidade atual, aplica gravidade e atrito e sincroniza a posição.
            Vec3 v = p.m_20184_();
            // Motion is skipped for a still dummy when m_20096_ is true. Horizontal speed keeps
            // 60% per tick (1.0 becomes 0.6, then 0.36). Vertical speed gets 0.08 subtracted and
            // is then scaled by 0.98, or is zeroed when m_20096_ is true while falling.
            if (v.m_82556_() > 0.0001 || !p.m_20096_()) {
                p.m_6478_(MoverType.SELF, v);
                double vy = (p.m_20096_() && v.f_82480_ < 0) ? 0.0 : (v.f_82480_ - 0.08) * 0.98;
                p.m_20334_(v.f_82479_ * 0.6, vy, v.f_82481_ * 0.6);

                ClientboundTeleportEntityPacket tp = new ClientboundTeleportEntityPacket(p);
                for (ServerPlayer o : p.m_284548_().m_6907_()) {
                    if (o != p) o.f_8906_.m_9829_(tp);
                }
            }

            // Bola perdida há 3 s, solta e ainda perto, volta pro boneco.
            if (d.keepsBall && !BallPossessionManager.isDominating(p)) {
                // Once the counter reaches 60 (3 s at 20 ticks per second), every later tick
                // retries until the ball is present, free and within 10 blocks; spawnBall then
                // resets the counter. A ball that stays farther away is never returned.
                if (++d.lostTicks >= 60) {
                    if (d.ball != null && !d.ball.m_213877_() && !d.ball.isControlled()
                            && d.ball.m_20270_(p) < 10) {
                        spawnBall(d);
                    }
                }
            } else {
                // Resets the counter for dummies that have the ball, and every tick for dummies
                // without keepsBall.
                d.lostTicks = 0;
            }
        }
    }

    /** Todo login recebe a lista de bonecos. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Fake players get nothing; otherwise one packet lists every dummy.
        if (!(event.getEntity() instanceof ServerPlayer p) || p instanceof FakePlayer || DUMMIES.isEmpty()) {
            return;
        }
        List<ServerPlayer> list = new ArrayList<>();
        for (Dummy d : DUMMIES) list.add(d.player);
        p.f_8906_.m_9829_(ClientboundPlayerInfoUpdatePacket.m_247122_(list));
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        // Runs the same cleanup as the remove subcommand, so no dummies or balls from DUMMIES are
        // left behind.
        clear();
    }
}
