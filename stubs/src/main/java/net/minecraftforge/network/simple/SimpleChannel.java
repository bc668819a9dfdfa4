// Stand-in for the host, not the host: a message channel; each message is encoded, decoded on the other side and handled.
package net.minecraftforge.network.simple;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import standin.Host;

public class SimpleChannel {
    public record Message<M>(int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    public final ResourceLocation name;
    public final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        for (Message<?> m : messages.values()) if (m.id() == index) throw new IllegalArgumentException("Duplicate message id " + index);
        messages.put(type, new Message<>(index, direction.orElse(null), encoder, decoder, handler));
    }

    /** From the client (Host.clientPlayer) to the server. */
    public <M> void sendToServer(M message) {
        deliver(message, NetworkDirection.PLAY_TO_SERVER);
    }

    /** To the client, when Host.clientPlayer is among the target's players. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // Unlike Forge, which sends the packet to the connection of every target player, this stub
        // delivers at most once, and only when the host's one client player is among the targets.
        if (Host.clientPlayer != null && target.players().get().contains(Host.clientPlayer)) deliver(message, NetworkDirection.PLAY_TO_CLIENT);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction) {
        Message<M> m = (Message<M>) messages.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        String name = message.getClass().getSimpleName();
        if (m.direction() != null && m.direction() != direction) {
            Host.line("[packet refused] " + name + " may not travel " + direction);
            return;
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        m.encoder().accept(message, buf);
        M received = m.decoder().apply(buf);
        // Unlike Forge, each delivered message is logged here with its decoded fields.
        Host.line("[packet -> " + (direction == NetworkDirection.PLAY_TO_SERVER ? "server" : "client") + "] " + name + describe(received));
        NetworkEvent.Context context = new NetworkEvent.Context(direction,
                direction == NetworkDirection.PLAY_TO_SERVER ? Host.clientPlayer : null);
        // The handler runs inside the sender's call on the same thread, not on the receiving
        // side's network thread as in Forge.
        m.handler().accept(received, () -> context);
    }

    /** {field=value, ...} of the message's own fields. */
    private static String describe(Object message) {
        StringJoiner out = new StringJoiner(", ", "{", "}");
        for (Field f : message.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            try {
                f.setAccessible(true);
                out.add(f.getName() + "=" + text(f.get(message)));
            } catch (ReflectiveOperationException | RuntimeException e) {
                out.add(f.getName() + "=?");
            }
        }
        return out.toString();
    }

    private static String text(Object value) {
        if (value instanceof Component c) return c.getString();
        if (value == null || !value.getClass().isArray()) return String.valueOf(value);
        StringJoiner out = new StringJoiner(", ", "[", "]");
        for (int i = 0; i < Array.getLength(value); i++) out.add(text(Array.get(value, i)));
        return out.toString();
    }
}
