// Stand-in for the host, not the host: Minecraft's entity argument (a player by name, or @s / @p).
package net.minecraft.commands.arguments;

import java.util.Comparator;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    /** What was typed: a player name, "@s" (the source) or "@p" (the nearest player). */
    public record Selector(String text) {}

    public static EntityArgument m_91466_() { return new EntityArgument(); }

    @Override public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String kind = reader.canRead() ? String.valueOf(reader.read()) : "";
            // Only @s and @p are accepted; vanilla also parses @a, @e and @r, and bracketed
            // options after a selector.
            if (!kind.equals("s") && !kind.equals("p")) {
                reader.setCursor(start);
                throw new CommandSyntaxException("Unknown selector type '@" + kind + "'", reader);
            }
            return new Selector("@" + kind);
        }
        // Vanilla also accepts a UUID in this place; here any unquoted word is taken as a player
        // name.
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Invalid name or UUID", reader);
        return new Selector(name);
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        String text = context.getArgument(name, Selector.class).text();
        var players = source.m_81377_().m_6846_().m_11314_().stream();
        ServerPlayer found = switch (text) {
            case "@s" -> source.m_81373_() instanceof ServerPlayer p ? p : null;
            case "@p" -> players.min(Comparator.comparingDouble(p -> p.m_20182_().m_82557_(source.m_81371_()))).orElse(null);
            default -> players.filter(p -> p.m_36316_().getName().equalsIgnoreCase(text)).findFirst().orElse(null);
        };
        if (found == null) throw new CommandSyntaxException("No player was found");
        return found;
    }
}
