// Stand-in for the host, not the host: sound manager (a played sound is one console line).
package net.minecraft.client.sounds;

import java.util.Locale;

import net.minecraft.client.resources.sounds.SoundInstance;
import standin.Host;

public class SoundManager {
    public void m_120367_(SoundInstance sound) {
        Host.line(String.format(Locale.ROOT, "[sound client] %s volume %.2f pitch %.2f", sound.m_7904_(), sound.m_7769_(), sound.m_7783_()));
    }
}
