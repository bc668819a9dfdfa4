// Stand-in for the host, not the host: movement input, read from the movement keys each client tick.
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class Input {
    public float f_108567_;
    public boolean f_108572_;

    /** Forward impulse of the held movement keys; jump. */
    public void hostRead(Options o) {
        f_108567_ = (o.f_92085_.m_90857_() ? 1.0F : 0.0F) - (o.f_92087_.m_90857_() ? 1.0F : 0.0F);
        f_108572_ = o.f_92089_.m_90857_();
    }
}
