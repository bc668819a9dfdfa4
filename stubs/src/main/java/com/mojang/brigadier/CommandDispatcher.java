// Stand-in for the host, not the host: Brigadier's dispatcher (a command tree; parses a line, checks requirements, runs it).
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }


    /** Parses the line (without '/') against the tree and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = parse(root, reader, source, args);
        if (node.getCommand() == null) {
            reader.setCursor(input.length());
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", reader);
        }
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    /**
     * Follows the tree: a child literal matching the next word, else each argument child in turn
     * (skipping nodes whose requirement fails); returns the node reached at the end of the input.
     */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) throws CommandSyntaxException {
        if (!reader.canRead()) return node;
        int start = reader.getCursor();
        int end = reader.getString().indexOf(' ', start);
        CommandNode<S> literal = node.getChild(reader.getString().substring(start, end < 0 ? reader.getString().length() : end));
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getChildren()) {
            if ((literal != null ? child != literal : child.isLiteral()) || !child.canUse(source)) continue;
            StringReader copy = new StringReader(reader);
            try {
                Object value = child.parse(copy);
                if (copy.canRead()) {
                    if (copy.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", copy);
                    copy.skip();
                }
                Map<String, Object> next = new HashMap<>(args);
                if (value != null) next.put(child.getName(), value);
                CommandNode<S> reached = parse(child, copy, source, next);
                args.clear();
                args.putAll(next);
                return reached;
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
            }
        }
        if (error != null) throw error;
        throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command", reader);
    }
}
