// Stand-in for the host, not the host: network events; Context is what a message handler receives.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;
import standin.Host;

public class NetworkEvent extends Event {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The sending player on the server; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** Queues the work for the start of the next tick of the receiving side. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            (direction == NetworkDirection.PLAY_TO_SERVER ? Host.serverWork : Host.clientWork).add(() -> {
                work.run();
                done.complete(null);
            });
            return done;
        }

        /** Handlers run at once here; nothing waits on this. */
        public void setPacketHandled(boolean handled) {
        }
    }
}
