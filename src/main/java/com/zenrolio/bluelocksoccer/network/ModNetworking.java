/*
 * Sets up the mod's single Forge SimpleChannel and registers every message type on it with its
 * encoder, decoder, handler and allowed direction. Message ids come from a static counter that
 * rises with each registration, so a packet's id is just its position in register(). Client and
 * server must register in the same sequence. The protocol version check refuses a peer whose list
 * differs, but only when the version string is changed along with the list. Any packet sent on
 * CHANNEL must have been registered through register() first.
 */
package com.zenrolio.bluelocksoccer.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Holds only static state, the channel and the id counter, shared by every caller.
 */
public class ModNetworking {

    /**
     * Both the advertised version and the two acceptance checks use this string, so peers connect
     * only when their value equals it exactly; a build reporting "10" is refused.
     */
    private static final String PROTOCOL_VERSION = "11";

    /**
     * One channel, redkey:main, carries every message below, and the two equals predicates are the
     * version tests each side applies to the other.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("redkey", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Shared counter behind nextId; it starts at 0 and nothing resets it, so ids only grow.
     */
    private static int packetId = 0;

    /**
     * Post-increment returns the current value and then advances it, so the first call yields 0
     * and the 51st yields 50.
     */
    private static int nextId() { return packetId++; }

    /**
     * Registers 51 message types with ids 0 to 50 in the order written. Each call pairs a class
     * with its encoder, decoder and handler and limits it to one play direction: PLAY_TO_CLIENT
     * for server-to-client messages and PLAY_TO_SERVER for client-to-server ones.
     */
    public static void register() {
        // Id 0; incoming packets are matched to their handler by this id, so both sides must agree
        // on it.
        CHANNEL.registerMessage(nextId(), RadarScanPacket.class,       RadarScanPacket::encode,       RadarScanPacket::decode,       RadarScanPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Id 1; FlowVisualPacket's encode and handle are instance methods, so they bind as unbound
        // references that take the packet as the first argument, while its decode is static.
        CHANNEL.registerMessage(nextId(), FlowVisualPacket.class, FlowVisualPacket::encode, FlowVisualPacket::decode, FlowVisualPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Id 2 and the first PLAY_TO_SERVER entry; directions are interleaved, so id order says
        // nothing about direction.
        CHANNEL.registerMessage(nextId(), BallInputPacket.class,       BallInputPacket::encode,       BallInputPacket::decode,       BallInputPacket::handle,       Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId(), PlayAnimationPacket.class,   PlayAnimationPacket::encode,   PlayAnimationPacket::decode,   PlayAnimationPacket::handle,   Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId(), PlayerAnimPacket.class,      PlayerAnimPacket::encode,      PlayerAnimPacket::decode,      PlayerAnimPacket::handle,      Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId(), AbilityCooldownSyncPacket.class, AbilityCooldownSyncPacket::encode, AbilityCooldownSyncPacket::decode, AbilityCooldownSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId(), SkillSlotPacket.class,       SkillSlotPacket::encode,       SkillSlotPacket::decode,       SkillSlotPacket::handle,       Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId(), HeaderPacket.class,          HeaderPacket::encode,          HeaderPacket::decode,          HeaderPacket::handle,          Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId(), DribbleMovePacket.class,     DribbleMovePacket::encode,     DribbleMovePacket::decode,     DribbleMovePacket::handle,     Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId(), OpenTrainingPacket.class,    OpenTrainingPacket::encode,    OpenTrainingPacket::decode,    OpenTrainingPacket::handle,    Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId(), RequestTrainingPacket.class, RequestTrainingPacket::encode, RequestTrainingPacket::decode, RequestTrainingPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId(), TrainingResultPacket.class,  TrainingResultPacket::encode,  TrainingResultPacket::decode,  TrainingResultPacket::handle,  Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId(), TraitPacket.class,           TraitPacket::encode,           TraitPacket::decode,           TraitPacket::handle,           Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId(), GoalkeeperModePacket.class,  GoalkeeperModePacket::encode,  GoalkeeperModePacket::decode,  GoalkeeperModePacket::handle,  Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Id 14, followed by StaminaSyncPacket at 15 and RestingPacket at 16.
        CHANNEL.registerMessage(nextId(), BlindnessSyncPacket.class,   BlindnessSyncPacket::encode,   BlindnessSyncPacket::decode,   BlindnessSyncPacket::handle,   Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId(), StaminaSyncPacket.class,   StaminaSyncPacket::encode,   StaminaSyncPacket::decode,   StaminaSyncPacket::handle,   Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId(), RestingPacket.class,   RestingPacket::encode,   RestingPacket::decode,   RestingPacket::handle,   Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId(), SelectCharacterPacket.class, SelectCharacterPacket::encode, SelectCharacterPacket::decode, SelectCharacterPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId(), SelectTraitPacket.class,       SelectTraitPacket::encode,       SelectTraitPacket::decode,       SelectTraitPacket::handle,       Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId(), SetCustomDribblePacket.class, SetCustomDribblePacket::encode, SetCustomDribblePacket::decode, SetCustomDribblePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId(), SetAbilitySlotPacket.class, SetAbilitySlotPacket::encode, SetAbilitySlotPacket::decode, SetAbilitySlotPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId(), RequestCardDataPacket.class, RequestCardDataPacket::encode, RequestCardDataPacket::decode, RequestCardDataPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId(), CardDataSyncPacket.class, CardDataSyncPacket::encode, CardDataSyncPacket::decode, CardDataSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId(), CycleTraitPacket.class, CycleTraitPacket::encode, CycleTraitPacket::decode, CycleTraitPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId(), ChargedKickPacket.class, ChargedKickPacket::encode, ChargedKickPacket::decode, ChargedKickPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId(), DashBarSyncPacket.class, DashBarSyncPacket::encode, DashBarSyncPacket::decode, DashBarSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId(), DashPacket.class, DashPacket::encode, DashPacket::decode, DashPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Id 28; ids are dense, so each entry's id equals the number of registrations above it.
        CHANNEL.registerMessage(nextId(), LoadoutSyncPacket.class, LoadoutSyncPacket::encode, LoadoutSyncPacket::decode, LoadoutSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId(), ConfrontoHeroicoQtePacket.class, ConfrontoHeroicoQtePacket::encode, ConfrontoHeroicoQtePacket::decode, ConfrontoHeroicoQtePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId(), PredatorEyeSyncPacket.class, PredatorEyeSyncPacket::encode, PredatorEyeSyncPacket::decode, PredatorEyeSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Id 30; the next three registrations, HudIconsSyncPacket, CameraShakePacket and
        // FlowSyncPacket, take ids 31, 32 and 33.
        CHANNEL.registerMessage(nextId(), PerfectCopyNameSyncPacket.class, PerfectCopyNameSyncPacket::encode, PerfectCopyNameSyncPacket::decode, PerfectCopyNameSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // RK: sync small HUD icons (character + traits) to client
        CHANNEL.registerMessage(nextId(), HudIconsSyncPacket.class, HudIconsSyncPacket::encode, HudIconsSyncPacket::decode, HudIconsSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // RK: camera shake
        CHANNEL.registerMessage(nextId(), CameraShakePacket.class, CameraShakePacket::encode, CameraShakePacket::decode, CameraShakePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // RK: FLOW STATE sync packets
        CHANNEL.registerMessage(nextId(), FlowSyncPacket.class,     FlowSyncPacket::encode,     FlowSyncPacket::decode,     FlowSyncPacket::handle,     Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Id 34; inserting any registration above this point shifts this and every later id by
        // one, for example KeeperDivePacket from 50 to 51. Old and new builds would then decode
        // each other's packets as the wrong type unless PROTOCOL_VERSION changes too.
        CHANNEL.registerMessage(nextId(), FlowActivatePacket.class, FlowActivatePacket::encode, FlowActivatePacket::decode, FlowActivatePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId(), MenuLockSyncPacket.class, MenuLockSyncPacket::encode, MenuLockSyncPacket::decode, MenuLockSyncPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId(), MoveItCutscenePacket.class, MoveItCutscenePacket::encode, MoveItCutscenePacket::decode, MoveItCutscenePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId(), BodyPlayInputPacket.class, BodyPlayInputPacket::encode, BodyPlayInputPacket::decode, BodyPlayInputPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId(), BodyPlaySideStepPacket.class, BodyPlaySideStepPacket::encode, BodyPlaySideStepPacket::decode, BodyPlaySideStepPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId(), BodyPlayStatePacket.class,   BodyPlayStatePacket::encode,   BodyPlayStatePacket::decode,   BodyPlayStatePacket::handle,   Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Id 40; this and the next two card messages, 41 and 42, all go server to client.
        CHANNEL.registerMessage(nextId(), CardSyncPacket.class,        CardSyncPacket::encode,        CardSyncPacket::decode,        CardSyncPacket::handle,        Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId(), CardRevealPacket.class,      CardRevealPacket::encode,      CardRevealPacket::decode,      CardRevealPacket::handle,      Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId(), CardStatusPacket.class,      CardStatusPacket::encode,      CardStatusPacket::decode,      CardStatusPacket::handle,      Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId(), MatchClockPacket.class,      MatchClockPacket::encode,      MatchClockPacket::decode,      MatchClockPacket::handle,      Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId(), ZoneLabelPacket.class,       ZoneLabelPacket::encode,       ZoneLabelPacket::decode,       ZoneLabelPacket::handle,       Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId(), OpenWildCardPacket.class, OpenWildCardPacket::encode, OpenWildCardPacket::decode, OpenWildCardPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Id 46, a card message going the other way, client to server.
        CHANNEL.registerMessage(nextId(), CardActionPacket.class, CardActionPacket::encode, CardActionPacket::decode, CardActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Id 47; like FlowVisualPacket, MetaVisionPacket uses instance encode and handle with a
        // static decode.
        CHANNEL.registerMessage(nextId(), MetaVisionPacket.class, MetaVisionPacket::encode, MetaVisionPacket::decode, MetaVisionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId(), ShotFxPacket.class, ShotFxPacket::encode, ShotFxPacket::decode, ShotFxPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId(), ImpactBurstPacket.class, ImpactBurstPacket::encode, ImpactBurstPacket::decode, ImpactBurstPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Id 50, the last; messages appended after it get 51 onward and leave every existing id
        // unchanged.
        CHANNEL.registerMessage(nextId(), KeeperDivePacket.class, KeeperDivePacket::encode, KeeperDivePacket::decode, KeeperDivePacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }
}
