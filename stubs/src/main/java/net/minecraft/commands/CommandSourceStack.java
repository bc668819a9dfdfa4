// Stand-in for the host, not the host: Minecraft's command source (who runs a command, where, with what permission); feedback goes to its player as a system message.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import standin.Host;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final MinecraftServer server;
    private final int permission;
    private final String textName;

    public CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, MinecraftServer server, int permission, String textName) {
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.server = server;
        this.permission = permission;
        this.textName = textName;
    }

    /** Host hook: the source of a player typing a command, with the given op level. */
    public static CommandSourceStack of(ServerPlayer player, int permission) {
        return new CommandSourceStack(player, player.m_20182_(), player.m_284548_(), player.m_20194_(), permission, player.m_36316_().getName());
    }

    public boolean m_6761_(int level) { return permission >= level; }
    public Entity m_81373_() { return entity; }
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }
    public Vec3 m_81371_() { return position; }
    public ServerLevel m_81372_() { return level; }
    public MinecraftServer m_81377_() { return server; }

    /** Feedback on success: a system message to a player source, else one line in the log. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        feedback(message.get());
    }
    /** Feedback on failure: the same, in red. */
    public void m_81352_(Component message) {
        feedback(Component.m_237113_("§c").m_7220_(message));
    }

    private void feedback(Component message) {
        if (entity instanceof ServerPlayer p) p.m_5661_(message, false);
        else Host.line("[chat " + textName + "] " + message.getString());
    }
}
