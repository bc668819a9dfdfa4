// Stand-in for the host, not the host: key input constants and the state of the simulated keyboard.
package com.mojang.blaze3d.platform;

import java.util.Locale;

import net.minecraft.client.KeyMapping;

public class InputConstants {
    /** Named keys other than letters and digits, as GLFW numbers them. */
    private static final Object[] NAMED = {
        32, "space", 256, "escape", 257, "enter", 258, "tab", 259, "backspace", 261, "delete",
        262, "right", 263, "left", 264, "down", 265, "up",
        340, "left.shift", 341, "left.control", 342, "left.alt", 344, "right.shift", 345, "right.control", 346, "right.alt"};

    /** True while a key mapping bound to this key is held (the console's keyboard). */
    public static boolean m_84830_(long window, int key) {
        for (KeyMapping k : KeyMapping.ALL.values()) {
            if (k.m_90857_() && k.getKey().type == Type.KEYSYM && k.getKey().value == key) return true;
        }
        return false;
    }

    /** A key by its translation name, e.g. "key.keyboard.w", "key.keyboard.escape", "key.keyboard.left.alt". */
    public static Key m_84851_(String name) {
        String n = name.substring("key.keyboard.".length());
        if (n.length() == 1) return new Key(Type.KEYSYM, Character.toUpperCase(n.charAt(0)));
        for (int i = 0; i < NAMED.length; i += 2) {
            if (NAMED[i + 1].equals(n)) return new Key(Type.KEYSYM, (Integer) NAMED[i]);
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    public enum Type { KEYSYM, SCANCODE, MOUSE }

    public static final class Key {
        final Type type;
        final int value;

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type m_84868_() { return type; }
        public int m_84873_() { return value; }

        /** What a player sees for this key: "V", "1", "Left Alt", "Right Button". */
        public String displayName() {
            if (type == Type.MOUSE) return value == 0 ? "Left Button" : value == 1 ? "Right Button" : "Button " + (value + 1);
            if (value > 32 && value < 97) return String.valueOf((char) value);
            for (int i = 0; i < NAMED.length; i += 2) {
                if ((Integer) NAMED[i] == value) {
                    StringBuilder b = new StringBuilder();
                    for (String w : ((String) NAMED[i + 1]).split("\\.")) {
                        b.append(b.length() > 0 ? " " : "").append(w.substring(0, 1).toUpperCase(Locale.ROOT)).append(w.substring(1));
                    }
                    return b.toString();
                }
            }
            return "Key " + value;
        }
    }
}
