// Stand-in for the host, not the host: a key mapping, pressed and released by the host console.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;

public class KeyMapping {
    /** Every key mapping created, by name ("key.forward", "key.redkey.kick"...). */
    public static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;
    private boolean releaseAfterTick;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.key = new InputConstants.Key(type, keyCode);
        ALL.put(name, this);
    }

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public InputConstants.Key getKey() { return key; }
    public boolean m_90857_() { return down; }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public Component m_90863_() {
        return Component.m_237113_(key.displayName());
    }

    /** Host: a mapping by its name, or a vanilla one by short name (forward, back, left, right, jump, sneak, sprint, use, attack). */
    public static KeyMapping byName(String name) {
        KeyMapping k = ALL.get(name);
        return k != null ? k : ALL.get("key." + name);
    }

    /** Host: one click; the key stays down until {@link #releasePressed()} after the next client tick. */
    public void press() {
        clickCount++;
        down = true;
        releaseAfterTick = true;
    }

    /** Host: key down (one click) and held until {@link #release()}. */
    public void hold() {
        if (!down) clickCount++;
        down = true;
        releaseAfterTick = false;
    }

    public void release() {
        down = false;
        releaseAfterTick = false;
    }

    /** Host: end of a client tick; keys that were only pressed go up. */
    public static void releasePressed() {
        for (KeyMapping k : ALL.values()) if (k.releaseAfterTick) k.release();
    }
}
