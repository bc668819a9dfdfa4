/*
 * Tells nearby clients to play EGO shot and ability effects by sending a ShotFxPacket carrying a
 * style id, the caster's entity id, an origin, a contact point, a horizontal direction, a colour
 * and a power value. Public methods either fix these for one ability or derive them from an
 * AbilityId through style and color, and most then meet in send; gearLock builds its packet around
 * the target instead. Direction follows the ball's horizontal motion for shots and the player's
 * facing otherwise.
 */
package com.zenrolio.bluelocksoccer.vfx;

import com.zenrolio.bluelocksoccer.ability.AbilityKind;
import com.zenrolio.bluelocksoccer.ability.AbilityLoadout;
import com.zenrolio.bluelocksoccer.ability.AbilityLoadout.AbilityId;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.network.ShotFxPacket;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public final class ShotFx {
    /**
     * Style ids written into the packet; the value -1 used by endCharge lies outside this set.
     */
    public static final int CHARGE = 0;
    public static final int GENERAL = 1;
    public static final int ENERGY = 2;
    public static final int DIRECT = 3;
    public static final int DEMON = 4;
    public static final int SNOWFLAKE = 5;

    public static final int GEARS = 6;
    public static final int GEAR_LOCK = 7;
    public static final int LIGHTHOUSE = 8;
    public static final int KING = 9;
    public static final int KING_DASH = 10;
    public static final int DEVOUR = 11;
    public static final int GLOCKS = 12;
    public static final int REVOLVER = 13;
    public static final int DEMON_KING = 14;
    public static final int MIRACLE = 15;
    public static final int JOKER = 16;
    public static final int FALLEN_HERO = 17;
    public static final int KNUCKLE = 18;
    public static final int ANNIHILATION = 19;
    public static final int OCCLUSION = 20;
    public static final int DESTROYER = 21;
    public static final int NO_FEAR = 22;
    public static final int NEO_SHOT = 23;
    public static final int NEO_DASH = 24;
    public static final int NEO_AURA = 25;
    public static final int NEO_MARK = 26;
    public static final int NEO_IMPACT = 27;

    private ShotFx() {}

    public static void demonKing(ServerPlayer p, SoccerBallEntity ball) {
        // Non-shot calls face the player's look direction with power 1.0.
        send(p, DEMON_KING, p.m_20182_(), ball.m_20182_(), look(p), 0xF2F4FA, 1.0F);
    }

    public static void demonKingShot(ServerPlayer p, SoccerBallEntity ball) {
        // Shot variants follow the ball's motion and use power 1.5 instead of 1.0.
        send(p, DEMON_KING, p.m_20182_(), ball.m_20182_(), shotDir(p, ball),
                0xF2F4FA, 1.5F);
    }

    public static void miracle(ServerPlayer p, SoccerBallEntity ball) {
        send(p, MIRACLE, p.m_20182_(), ball.m_20182_(), look(p), 0x8FD8FF, 1.0F);
    }

    public static void miracleShot(ServerPlayer p, SoccerBallEntity ball) {
        send(p, MIRACLE, p.m_20182_(), ball.m_20182_(), shotDir(p, ball), 0x8FD8FF, 1.5F);
    }

    // Without a ball the effect is anchored one block above the player.
    public static void joker(ServerPlayer p, @Nullable SoccerBallEntity ball) {
        send(p, JOKER, p.m_20182_(), ball != null ? ball.m_20182_()
                : p.m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                look(p), 0xFFC22E, 1.0F);
    }

    // The motif is passed through in the power slot of the packet.
    public static void neo(ServerPlayer p, int style, Vec3 at, Vec3 dir, int motif, int rgb) {
        // The caller's style is sent unchanged and the int motif widens to the float power field.
        send(p, style, p.m_20182_(), at, dir, rgb, motif);
    }

    public static void annihilation(ServerPlayer p, SoccerBallEntity ball) {
        send(p, ANNIHILATION, p.m_20182_(), ball.m_20182_(), shotDir(p, ball), 0x19D6B8, 1.4F);
    }

    public static void occlusion(ServerPlayer p) {
        // Origin and contact are both the player's position.
        send(p, OCCLUSION, p.m_20182_(), p.m_20182_(), look(p), 0x19D6B8, 1.0F);
    }

    public static void destroyer(ServerPlayer p) {
        send(p, DESTROYER, p.m_20182_(), p.m_20182_(), look(p), 0x19D6B8, 1.0F);
    }

    public static void noFear(ServerPlayer p, ServerPlayer victim) {
        // The contact point is the victim's position rather than a ball.
        send(p, NO_FEAR, p.m_20182_(), victim.m_20182_(), look(p), 0x19D6B8, 1.0F);
    }

    public static void noFearShot(ServerPlayer p, SoccerBallEntity ball) {
        send(p, NO_FEAR, p.m_20182_(), ball.m_20182_(), shotDir(p, ball), 0x19D6B8, 1.5F);
    }

    public static void fallenHero(ServerPlayer p, ServerPlayer victim) {
        send(p, FALLEN_HERO, p.m_20182_(), victim.m_20182_(), look(p), 0xFF6A1A, 1.0F);
    }

    public static void knuckle(ServerPlayer p, SoccerBallEntity ball) {
        send(p, KNUCKLE, p.m_20182_(), ball.m_20182_(), shotDir(p, ball), 0xFFC22E, 1.3F);
    }

    public static void jokerShot(ServerPlayer p, SoccerBallEntity ball) {
        send(p, JOKER, p.m_20182_(), ball.m_20182_(), shotDir(p, ball), 0xFFC22E, 1.5F);
    }

    // Horizontal direction the ball is already moving in; falls back to the
    // player's facing when the ball is nearly still.
    private static Vec3 shotDir(ServerPlayer p, SoccerBallEntity ball) {
        Vec3 v = ball.m_20184_();
        return v.m_165925_() > 1e-4 ? new Vec3(v.f_82479_, 0, v.f_82481_).m_82541_() : look(p);
    }

    public static void glocks(ServerPlayer p) {
        // The contact point sits 0.6 blocks ahead of the player along their facing and 1 block up.
        send(p, GLOCKS, p.m_20182_(), p.m_20182_().m_82549_(look(p).m_82490_(0.6)).m_82520_(0, 1.0, 0),
                look(p), 0x2E7BFF, 1.0F);
    }

    public static void revolver(ServerPlayer p) {
        send(p, REVOLVER, p.m_20182_(), p.m_20182_(), look(p), 0xE6F2FF, 1.0F);
    }

    public static void charge(ServerPlayer p, AbilityId id) {
        // Only SHOT abilities show a charge effect; others send nothing.
        if (AbilityKind.of(id) != AbilityKind.SHOT) {
            return;
        }
        send(p, CHARGE, p.m_20182_(), p.m_20182_(), look(p), color(id), 1.0F);
    }

    public static void hioriSnow(ServerPlayer p, AbilityId id) {
        // Only abilities owned by hiori send this, and send gives SNOWFLAKE a 120-block radius
        // instead of 80.
        if (!"hiori".equals(AbilityLoadout.getOwnerCharacter(id))) {
            return;
        }
        send(p, SNOWFLAKE, p.m_20182_(), p.m_20182_(), look(p), color(id), 1.0F);
    }

    public static void armaShot(ServerPlayer p, SoccerBallEntity ball, AbilityId id) {
        armaShot(p, ball, id, style(id));
    }

    public static void armaShotAsShot(ServerPlayer p, SoccerBallEntity ball, AbilityId id) {
        int style = style(id);
        // Abilities that style maps to -1 still show the GENERAL effect here instead of ending the
        // charge.
        armaShot(p, ball, id, style < 0 ? GENERAL : style);
    }

    private static void armaShot(ServerPlayer p, SoccerBallEntity ball, AbilityId id, int style) {
        Vec3 v = ball.m_20184_();

        Vec3 dir = v.m_165925_() > 1.0E-4D
                ? new Vec3(v.f_82479_, 0.0D, v.f_82481_).m_82541_()
                : look(p);

        // Power grows with the ball's speed value and is held to 0.9..1.3: 2.5 gives 0.8 + 0.2 =
        // 1.0, 10 gives 1.6 and is cut to 1.3, and 0 gives 0.8 and is raised to 0.9.
        float power = (float) Math.max(0.9D, Math.min(1.3D, 0.8D + v.m_165924_() * 0.08D));

        // A negative style means the ability has no shot effect, so clients are told to stop the
        // charge effect instead.
        if (style < 0) {
            endCharge(p);
            return;
        }

        send(p, style, p.m_20182_(), ball.m_20182_(), dir, color(id), power);
    }

    public static void hugoGears(ServerPlayer p, AbilityId id) {
        if (!"hugo".equals(AbilityLoadout.getOwnerCharacter(id))) {
            return;
        }
        send(p, GEARS, p.m_20182_(), p.m_20182_(), look(p), color(id), 1.0F);
    }

    // Sent around the target rather than the caster.
    public static void gearLock(ServerPlayer hugo, ServerPlayer target, int ticks) {
        ModNetworking.CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                target.m_20185_(), target.m_20186_(), target.m_20189_(), 80.0, target.m_9236_().m_46472_())),
                new ShotFxPacket(GEAR_LOCK, target.m_19879_(),
                        target.m_20185_(), target.m_20186_(), target.m_20189_(),
                        target.m_20185_(), target.m_20186_(), target.m_20189_(),
                        0.0F, 1.0F, 0xE0A83A, 1.0F));
    }

    public static void lighthouse(ServerPlayer p, int ticks) {
        send(p, LIGHTHOUSE, p.m_20182_(), p.m_20182_(), look(p), 0x9ADCFF, 1.0F);
    }

    public static void barouKing(ServerPlayer p, float power) {
        // Power is the caller's value, unlike the fixed powers elsewhere.
        send(p, KING, p.m_20182_(), p.m_20182_(), look(p), 0xC41F1F, power);
    }

    public static void barouDash(ServerPlayer p, Vec3 dir) {
        send(p, KING_DASH, p.m_20182_(), p.m_20182_(), dir, 0xC41F1F, 1.0F);
    }

    public static void devour(ServerPlayer p, Vec3 ball) {
        send(p, DEVOUR, p.m_20182_(), ball, look(p), 0xC41F1F, 1.1F);
    }

    public static void cardDirect(ServerPlayer p, SoccerBallEntity ball, int rgb) {
        Vec3 v = ball.m_20184_();
        Vec3 dir = v.m_165925_() > 1.0E-4D
                ? new Vec3(v.f_82479_, 0.0D, v.f_82481_).m_82541_()
                : look(p);
        // Unlike the ability-driven calls, the colour comes from the caller.
        send(p, DIRECT, p.m_20182_(), ball.m_20182_(), dir, rgb, 1.2F);
    }

    // Style -1 tells clients to stop the charge effect.
    private static void endCharge(ServerPlayer p) {
        // Black colour and zero power accompany the stop signal.
        send(p, -1, p.m_20182_(), p.m_20182_(), look(p), 0x000000, 0.0F);
    }

    private static int style(AbilityId id) {
        // Checks run in order and the first match wins, so KAISER_IMPACT and DIRECT_SHOT get
        // DIRECT whoever owns them, and an owner match such as barou gives KING even for a
        // non-shot ability.
        if (id == AbilityId.KAISER_IMPACT || id == AbilityId.DIRECT_SHOT) {
            return DIRECT;
        }
        String owner = AbilityLoadout.getOwnerCharacter(id);
        if ("shidou".equals(owner)) {
            return DEMON;
        }
        if ("hugo".equals(owner)) {
            return GEARS;
        }
        if ("barou".equals(owner)) {
            return KING;
        }
        if (id == AbilityId.NIKO_HEADER) {
            return ENERGY;
        }
        if ("rin".equals(owner) || "kunigami".equals(owner)) {
            return ENERGY;
        }
        if ("nel_isagi".equals(owner)) {
            return DIRECT;
        }
        if ("nel_nagi".equals(owner)) {
            return ENERGY;
        }
        // Shot abilities without a specific style get GENERAL; anything else gets -1, which
        // armaShot turns into an end-of-charge message.
        return AbilityKind.of(id) == AbilityKind.SHOT ? GENERAL : -1;
    }

    private static int color(AbilityId id) {
        // Colour is chosen by the owning character, not by the ability itself.
        return EgoPalette.character(AbilityLoadout.getOwnerCharacter(id));
    }

    private static Vec3 look(ServerPlayer p) {
        // Turns the player's angle in degrees into a horizontal unit vector: 0 gives (0, 0, 1) and
        // 90 gives (-1, 0, 0).
        double r = Math.toRadians(p.m_146908_());
        return new Vec3(-Math.sin(r), 0.0D, Math.cos(r));
    }

    private static void send(ServerPlayer p, int style, Vec3 origin, Vec3 contact, Vec3 dir, int rgb, float power) {
        // Clients within 80 blocks of the origin in the player's dimension receive the packet, or
        // 120 for SNOWFLAKE; only the x and z of the direction are sent, so its vertical part is
        // dropped.
        ModNetworking.CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                origin.f_82479_, origin.f_82480_, origin.f_82481_, style == SNOWFLAKE ? 120.0D : 80.0D,
                p.m_9236_().m_46472_())),
                new ShotFxPacket(style, p.m_19879_(),
                        origin.f_82479_, origin.f_82480_, origin.f_82481_,
                        contact.f_82479_, contact.f_82480_, contact.f_82481_,
                        (float) dir.f_82479_, (float) dir.f_82481_, rgb, power));
    }
}
