/*
 * Declares the mod's sound events in a deferred register under the "redkey" namespace, one field
 * per sound for kicks, bounces, spins, shots and character clips. Each supplier runs only when the
 * register is attached to the mod event bus and the sound registry is populated. Other code plays
 * a sound by calling get() on the matching field once registration is done.
 */
package com.zenrolio.bluelocksoccer.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {
    /**
     * Uses the same namespace as the particle register, so every id here resolves under "redkey".
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
        DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "redkey");

    /**
     * The registry name and the event's own location use the same path; keep them identical when
     * adding or renaming a sound, so the registered id and the location the event carries don't
     * diverge.
     */
    public static final RegistryObject<SoundEvent> BAROU_MEME_DEVOUR = SOUND_EVENTS.register("barou_meme_devour",
        () -> SoundEvent.m_262824_(new ResourceLocation("redkey", "barou_meme_devour")));

    public static final RegistryObject<SoundEvent> BAROU_MEME_DRIBLE_CORTE = SOUND_EVENTS.register("barou_meme_drible_corte",
        () -> SoundEvent.m_262824_(new ResourceLocation("redkey", "barou_meme_drible_corte")));

    public static final RegistryObject<SoundEvent> BAROU_MEME_KINGSHOT = SOUND_EVENTS.register("barou_meme_kingshot",
            () -> SoundEvent.m_262824_(new ResourceLocation("redkey", "barou_meme_kingshot")));

    public static final RegistryObject<SoundEvent> ANKLE_BREAK = SOUND_EVENTS.register("ankle_break",
            () -> SoundEvent.m_262824_(new ResourceLocation("redkey", "ankle_break")));
    public static final RegistryObject<SoundEvent> ANKLE_BREAK_SECRET = SOUND_EVENTS.register("ankle_break_secret",
            () -> SoundEvent.m_262824_(new ResourceLocation("redkey", "ankle_break_secret")));

    /**
     * The ball and shot sounds follow the same pattern, so a new sound needs only a new field with
     * a matching name and path.
     */
    public static final RegistryObject<SoundEvent> BALL_KICK = SOUND_EVENTS.register("ball_kick",
            () -> SoundEvent.m_262824_(new ResourceLocation("redkey", "ball_kick")));
    public static final RegistryObject<SoundEvent> BALL_BOUNCE = SOUND_EVENTS.register("ball_bounce",
            () -> SoundEvent.m_262824_(new ResourceLocation("redkey", "ball_bounce")));
    public static final RegistryObject<SoundEvent> BALL_SPIN = SOUND_EVENTS.register("ball_spin",
            () -> SoundEvent.m_262824_(new ResourceLocation("redkey", "ball_spin")));
    public static final RegistryObject<SoundEvent> BALL_ROCKET = SOUND_EVENTS.register("ball_rocket",
            () -> SoundEvent.m_262824_(new ResourceLocation("redkey", "ball_rocket")));
    public static final RegistryObject<SoundEvent> SHOT_BOOM = SOUND_EVENTS.register("shot_boom",
            () -> SoundEvent.m_262824_(new ResourceLocation("redkey", "shot_boom")));
    public static final RegistryObject<SoundEvent> SHOT_BLAST = SOUND_EVENTS.register("shot_blast",
            () -> SoundEvent.m_262824_(new ResourceLocation("redkey", "shot_blast")));
}
