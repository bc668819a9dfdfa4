// Stand-in for the host, not the host: the shared state and console output of the stand-in Minecraft/Forge.
package standin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/** Everything that reaches a player, every packet, sound, particle and screen change is one line here. */
public final class Host {
    private Host() {}

    /** The server player whose client this JVM runs (the console's current player). */
    public static ServerPlayer clientPlayer;
    /** Work queued by network handlers, run at the start of the next server / client tick. */
    public static final List<Runnable> serverWork = new ArrayList<>();
    public static final List<Runnable> clientWork = new ArrayList<>();

    /** The world folder (saved data, player data): -Dworld=..., default run/world. */
    public static java.nio.file.Path world() {
        return java.nio.file.Paths.get(System.getProperty("world", "run/world"));
    }

    /** Every line printed, in order (the tests read it). */
    public static final List<String> LOG = new ArrayList<>();

    public static synchronized void line(String text) {
        LOG.add(text);
        System.out.println(text);
        System.out.flush();
    }
}
