// Stand-in for the host, not the host: Minecraft's block position argument ("x y z", each an integer or ~offset).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static BlockPosArgument m_118239_() { return new BlockPosArgument(); }

    @Override public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] v = new double[3];
        boolean[] rel = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw new CommandSyntaxException("Incomplete (expected 3 coordinates)", reader);
                reader.skip();
            }
            // Only ~ relative coordinates are read here; vanilla also accepts ^ local coordinates.
            rel[i] = reader.canRead() && reader.peek() == '~';
            if (rel[i]) reader.skip();
            if (rel[i] && (!reader.canRead() || reader.peek() == ' ')) continue;
            if (!rel[i] && (!reader.canRead() || reader.peek() == ' ')) throw new CommandSyntaxException("Expected integer", reader);
            v[i] = rel[i] ? reader.readDouble() : reader.readInt();
        }
        return new Coordinates(v[0], v[1], v[2], rel[0], rel[1], rel[2]);
    }

    public static BlockPos m_264582_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).m_119566_(context.getSource());
    }
    /** Every position of the flat stand-in world is loaded. */
    public static BlockPos m_118242_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        // Vanilla also fails when the position is outside the world's build height; there is no
        // such check here.
        return m_264582_(context, name);
    }
}
