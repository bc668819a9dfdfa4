// Stand-in for the host, not the host: a config spec whose values load from a TOML file (night-config).
package net.minecraftforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

public class ForgeConfigSpec {
    /** Every value, in definition order, with its dotted path (e.g. "ball.gravity"). */
    public final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /**
     * Loads the config from its TOML file: a value missing or out of its range takes its default.
     * A missing file is written with every default and its comment.
     */
    public void load(Path file) throws IOException {
        if (Files.notExists(file)) {
            CommentedConfig toml = TomlFormat.newConfig(LinkedHashMap::new);
            for (ConfigValue<?> v : values) {
                v.reset();
                toml.set(v.path, v.defaultValue);
                toml.setComment(v.path, v.fileComment());
            }
            Files.createDirectories(file.getParent());
            TomlFormat.instance().createWriter().write(toml, file, WritingMode.REPLACE);
            return;
        }
        CommentedConfig toml = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR);
        for (ConfigValue<?> v : values) v.read(toml.get(v.path));
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(name, defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            List<String> p = new ArrayList<>(path);
            p.add(value.path);
            value.path = String.join(".", p);
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }

    public static class ConfigValue<T> {
        public String path;
        public String comment;
        public final T defaultValue;
        T value;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        void reset() {
            value = defaultValue;
        }

        /** Takes the value read from the file (null when missing), or the default. */
        void read(Object raw) {
            reset();
        }

        /** The comment written above the value in a new file. */
        String fileComment() {
            return comment;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        void read(Object raw) {
            double d = raw instanceof Number n ? n.doubleValue() : Double.NaN;
            value = d >= min && d <= max ? d : defaultValue;
        }

        @Override
        String fileComment() {
            return (comment == null ? "" : comment + "\n") + "Range: " + min + " to " + max + ", default " + defaultValue;
        }
    }
}
