// Stand-in for the host, not the host: the event bus interface the mod registers on.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    /** Delivers the event to its listeners by priority; true when the event ends up canceled. */
    boolean post(Event event);
}
