// Stand-in for the host, not the host: holds the game event bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game bus: the host posts ticks, logins, deaths, commands... here. */
    public static final IEventBus EVENT_BUS = new EventBus();
}
