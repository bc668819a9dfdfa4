// Stand-in for the host, not the host: Brigadier's argument type (parses one argument from the reader).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;

    /** Refuses a parsed number outside [min, max], pointing at where it started. */
    static <N extends Comparable<N>> N inBounds(StringReader reader, int start, String kind, N value, N min, N max) throws CommandSyntaxException {
        if (value.compareTo(min) >= 0 && value.compareTo(max) <= 0) return value;
        reader.setCursor(start);
        throw new CommandSyntaxException(kind + " must not be " + (value.compareTo(min) < 0 ? "less than " + min : "more than " + max) + ", found " + value, reader);
    }
}
