// Stand-in for the host, not the host: Minecraft's command registry (the server's dispatcher and running a typed line).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Vanilla's own commands the console needs: /kill [player] (op level 2). */
    public Commands() {
        dispatcher.register(m_82127_("kill").requires(s -> s.m_6761_(2))
                .executes(c -> kill(c.getSource(), c.getSource().m_81375_()))
                .then(m_82129_("targets", EntityArgument.m_91466_()).executes(c -> kill(c.getSource(), EntityArgument.m_91474_(c, "targets")))));
    }

    private static int kill(CommandSourceStack source, Entity target) {
        target.m_6074_();
        source.m_288197_(() -> Component.m_237113_("Killed " + target.m_7755_().getString()), true);
        return 1;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }

    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }

    /**
     * Host hook: runs a typed line ("/x y" or "x y") as the source. A syntax error or a failure
     * thrown by the command is reported to the source as one line; answers the command's result, 0 on error.
     */
    public int m_230957_(CommandSourceStack source, String line) {
        try {
            return dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
            e.printStackTrace();
        }
        return 0;
    }
}
