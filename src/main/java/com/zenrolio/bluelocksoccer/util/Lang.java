/*
 * Loads a Portuguese-to-English string table from a bundled JSON resource once, when the class
 * loads, and translates text on demand. tr does a whole-string lookup. text falls back to
 * replacing each known fragment inside a longer string, caches the result and compiles one
 * alternation pattern lazily on first use. Both depend on clientThread and clientEnglish, which
 * are set elsewhere.
 */
package com.zenrolio.bluelocksoccer.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PT-BR to EN translation hook. Source text stays Portuguese at every call site. English is only
 * produced on the client thread while the client has English enabled; everywhere else the
 * Portuguese text is returned unchanged.
 */
public final class Lang {
    /**
     * Filled once by load and never modified afterwards, so the lazily built pattern stays in step
     * with it.
     */
    private static final Map<String, String> TABLE = load();
    /**
     * Maps whole input strings to their fragment-translated output; it is emptied once it grows
     * past 2048 entries.
     */
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();
    private static volatile Pattern pieces;
    public static volatile Thread clientThread;
    public static volatile boolean clientEnglish;

    private Lang() {
    }

    /**
     * Any failure, such as a missing resource, bad JSON or an I/O error, is swallowed and leaves
     * the table with whatever was collected, usually nothing, so every lookup then returns its
     * input.
     */
    private static Map<String, String> load() {
        Map<String, String> table = new HashMap<>();
        try (InputStream in = Lang.class.getResourceAsStream("/assets/redkey/i18n/en.json")) {
            if (in != null) {
                Map<String, String> read = new Gson().fromJson(
                        new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, String>>() {
                        }.getType());
                if (read != null) {
                    table.putAll(read);
                }
            }
        } catch (Exception ignored) {
        }
        return table;
    }

    /**
     * Returns its argument as is, without consulting the table or the thread check.
     */
    public static String pt(String pt) {
        return pt;
    }

    public static boolean english() {
        // Both conditions are needed, because the flag alone would also translate text built on
        // server or worker threads.
        return clientEnglish && Thread.currentThread() == clientThread;
    }

    public static String tr(String pt) {
        if (pt == null || !english()) {
            return pt;
        }
        String en = TABLE.get(pt);
        return en != null ? en : pt;
    }

    /**
     * Tries an exact table hit, then the cache, then fragment replacement; null and empty input
     * return directly.
     */
    public static String text(String s) {
        if (s == null || s.isEmpty() || !english()) {
            return s;
        }
        String exact = TABLE.get(s);
        if (exact != null) {
            return exact;
        }
        String hit = CACHE.get(s);
        if (hit != null) {
            return hit;
        }
        // Replace every known fragment, longest keys first
        Matcher m = pattern().matcher(s);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            // Every match is literally a key, so the lookup is never null here. quoteReplacement
            // stops a '$' or '\' in a translation from being read as a group reference.
            m.appendReplacement(out, Matcher.quoteReplacement(TABLE.get(m.group())));
        }
        m.appendTail(out);
        String done = out.toString();
        if (CACHE.size() > 2048) {
            CACHE.clear();
        }
        CACHE.put(s, done);
        return done;
    }

    private static Pattern pattern() {
        Pattern p = pieces;
        if (p != null) {
            return p;
        }
        List<String> keys = new ArrayList<>(TABLE.keySet());
        // Blank keys are dropped because charAt(0) below would throw on an empty key.
        keys.removeIf(key -> key.isBlank());
        // Longest first matters because alternation takes the first alternative that matches. With
        // keys "ab" and "abc", the input "abc" is replaced as one "abc" fragment rather than "ab"
        // plus a leftover "c".
        Collections.sort(keys, (a, b) -> b.length() - a.length());
        StringBuilder re = new StringBuilder();
        for (String k : keys) {
            if (re.length() > 0) {
                re.append('|');
            }
            // Word-edge guards are added only where a key starts or ends with a letter or digit,
            // so the key "ab" does not match inside "cab" or "abc".
            if (Character.isLetterOrDigit(k.charAt(0))) {
                re.append("(?<![\\p{L}\\p{N}])");
            }
            re.append(Pattern.quote(k));
            if (Character.isLetterOrDigit(k.charAt(k.length() - 1))) {
                re.append("(?![\\p{L}\\p{N}])");
            }
        }
        // "(?!)" never matches, so with an empty table text returns its input unchanged.
        p = Pattern.compile(keys.isEmpty() ? "(?!)" : re.toString());
        pieces = p;
        return p;
    }
}
