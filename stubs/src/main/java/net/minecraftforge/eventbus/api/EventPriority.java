// Stand-in for the host, not the host: listener order on an event bus (HIGHEST runs first).
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
