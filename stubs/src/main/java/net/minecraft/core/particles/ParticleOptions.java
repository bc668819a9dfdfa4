// Stand-in for the host, not the host: Minecraft's particle options (a particle type with its parameters).
package net.minecraft.core.particles;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.FriendlyByteBuf;

public interface ParticleOptions {
    ParticleType<?> m_6012_();

    /** Network form; the vanilla options never travel in the stand-in, only the mod's write themselves. */
    default void m_7711_(FriendlyByteBuf buffer) {}

    /** Text form: the type's id, then the parameters. */
    String m_5942_();

    interface Deserializer<T extends ParticleOptions> {
        T m_5739_(ParticleType<T> type, StringReader reader) throws CommandSyntaxException;
        T m_6507_(ParticleType<T> type, FriendlyByteBuf buffer);
    }
}
