package com.zenrolio.bluelocksoccer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import net.minecraft.client.KeyMapping;
import standin.Host;
import standin.HostConsole;

/**
 * Base of the tests: the mod is loaded once per test JVM by the host console, as its start does,
 * with a Portuguese client, and each test types console lines and reads what they printed.
 */
public abstract class ConsoleTest {
    static {
        try {
            System.setProperty("world", java.nio.file.Files.createTempDirectory("world").toString());
            HostConsole.start("Dev");
            HostConsole.run("lang pt"); // the tests read the mod's own (Portuguese) text; job 42's test switches to English
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** No test starts with a screen open or a key held by the one before it. */
    @BeforeEach
    void closeScreenAndReleaseKeys() throws Exception {
        KeyMapping.ALL.values().forEach(KeyMapping::release);
        HostConsole.run("close");
    }

    /** Runs the lines; returns every line printed while they ran. */
    protected static List<String> run(String... lines) throws Exception {
        int from;
        synchronized (Host.class) { from = Host.LOG.size(); }
        for (String line : lines) HostConsole.run(line);
        synchronized (Host.class) { return new ArrayList<>(Host.LOG.subList(from, Host.LOG.size())); }
    }

    /** The printed lines joined, for contains checks. */
    protected static String out(String... lines) throws Exception {
        return String.join("\n", run(lines));
    }
}
