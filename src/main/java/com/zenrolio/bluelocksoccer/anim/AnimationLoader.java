/*
 * Reads every player animation JSON file under the animations folder when resources reload, and
 * stores the parsed animations in one static map that get and all read from. Each file goes
 * through readFile, then through readAnimation for each entry. That step resolves bone names,
 * collects keyframes per channel into BoneTrack objects, sorts them and works out the length.
 * Times are written in seconds and are multiplied by 20 to become ticks. A file that throws while
 * being read is logged and skipped, but any animations it stored before the failure are kept.
 */
package com.zenrolio.bluelocksoccer.anim;

import com.zenrolio.bluelocksoccer.util.Lang;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

import org.slf4j.Logger;

/**
 * Loads the {@code animations/player/*.animation.json} files into {@link PlayerAnimation}s.
 *
 * <p>Each animation is identified by the namespace of its file and its key under
 * {@code "animations"}. Accepted form:</p>
 * <pre>
 * { "format_version": "1.8.0", "animations": { "wallkick": { "loop": true,
 *     "bones": { "right_arm": { "rotation": { "0.0": [0,0,0],
 *                                             "0.5": { "post": [10,0,0], "lerp_mode": "smooth" } } } } } } }
 * </pre>
 * plus a channel as a bare vector, a channel as a single {@code post}/{@code pre}/{@code vector}
 * wrapper, and {@code "loop"} as a boolean, {@code "loop"} or {@code "hold_on_last_frame"}.
 */
public final class AnimationLoader implements ResourceManagerReloadListener
{
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();

    private static final String FOLDER = "animations/player";

    private static final String SUFFIX = ".animation.json";

    private static final float TICKS_PER_SECOND = 20f;

    /**
     * The reload and the readers share this map. It is cleared at the start of each reload, so a
     * lookup made during a reload sees only the animations loaded so far. Two files in one
     * namespace that use the same animation key overwrite each other, and the one read later wins.
     */
    private static final Map<ResourceLocation, PlayerAnimation> LOADED = new HashMap<>();

    @Nullable
    public static PlayerAnimation get(ResourceLocation id)
    {
        return LOADED.get(id);
    }

    public static Map<ResourceLocation, PlayerAnimation> all()
    {
        // Returns an unmodifiable snapshot, so a later reload does not change a map that was
        // already handed out.
        return Map.copyOf(LOADED);
    }

    @Override
    public void m_6213_(ResourceManager manager)
    {
        LOADED.clear();

        Map<ResourceLocation, Resource> found = manager.m_214159_(FOLDER, file -> file.m_135815_().endsWith(SUFFIX));

        for (Map.Entry<ResourceLocation, Resource> entry : found.entrySet())
        {
            // Any exception from opening, parsing or reading is caught for each file on its own,
            // so one bad file does not stop the others from loading.
            try (BufferedReader reader = entry.getValue().m_215508_())
            {
                readFile(entry.getKey(), GSON.fromJson(reader, JsonObject.class));
            }
            catch (Exception exception)
            {
                LOGGER.warn("Could not load player animation {}", entry.getKey(), exception);
            }
        }
    }

    private static void readFile(ResourceLocation file, JsonObject root)
    {
        JsonObject animations = root.getAsJsonObject("animations");
        if (animations == null)
        {
            throw new IllegalStateException(Lang.tr("sem o bloco \"animations\""));
        }

        for (Map.Entry<String, JsonElement> entry : animations.entrySet())
        {
            // The key becomes the path, so an animation named wallkick in a file of namespace x
            // gets the id x:wallkick. A key that is not a valid path makes this throw, and the
            // rest of that file is skipped.
            ResourceLocation id = new ResourceLocation(file.m_135827_(), entry.getKey());
            LOADED.put(id, readAnimation(id, entry.getValue().getAsJsonObject()));
        }
    }

    static PlayerAnimation readAnimation(ResourceLocation id, JsonObject json)
    {
        PlayerAnimation.Loop loop = readLoop(json.get("loop"));
        Map<AnimBone, BoneTrack> bones = new EnumMap<>(AnimBone.class);

        JsonObject boneJson = json.getAsJsonObject("bones");
        if (boneJson != null)
        {
            for (Map.Entry<String, JsonElement> entry : boneJson.entrySet())
            {
                AnimBone bone = AnimBone.byName(entry.getKey());
                if (bone == null)
                {
                    LOGGER.warn("Unknown bone {} in {}", entry.getKey(), id);
                    continue;
                }

                // Two aliases of one bone, such as right_arm and rightarm, resolve to the same
                // enum value, so their keys merge into one track.
                BoneTrack track = bones.computeIfAbsent(bone, key -> new BoneTrack());
                readBone(track, entry.getValue().getAsJsonObject());
            }
        }

        for (BoneTrack track : bones.values())
        {
            // BoneTrack sampling walks the keys in ascending time, but the keys arrive in file
            // order, so each track is sorted once here before it is used.
            track.sort();
        }

        // An animation_length of 1.5 seconds gives 30 ticks. Without one, the latest key on any
        // channel is used, and Math.max keeps an animation with no keys at 1 tick.
        float length = json.has("animation_length")
            ? json.get("animation_length").getAsFloat() * TICKS_PER_SECOND
            : longestKey(bones);

        return new PlayerAnimation(id, Math.max(1f, length), loop, bones);
    }

    private static float longestKey(Map<AnimBone, BoneTrack> bones)
    {
        float last = 0f;
        for (BoneTrack track : bones.values())
        {
            last = Math.max(last, track.lastTime());
        }
        return last;
    }

    private static PlayerAnimation.Loop readLoop(@Nullable JsonElement element)
    {
        if (element == null)
        {
            return PlayerAnimation.Loop.ONCE;
        }

        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean())
        {
            return element.getAsBoolean() ? PlayerAnimation.Loop.LOOP : PlayerAnimation.Loop.ONCE;
        }

        // A number or any other string falls through to ONCE. A JSON object here makes getAsString
        // throw, and the whole file fails.
        return switch (element.getAsString())
        {
            case "true", "loop" -> PlayerAnimation.Loop.LOOP;
            case "hold_on_last_frame" -> PlayerAnimation.Loop.HOLD;
            default -> PlayerAnimation.Loop.ONCE;
        };
    }

    private static void readBone(BoneTrack track, JsonObject json)
    {
        for (Map.Entry<String, JsonElement> channel : json.entrySet())
        {
            String name = channel.getKey();
            JsonElement value = channel.getValue();

            /* A channel given as a bare vector: a single key at time 0. */
            if (value.isJsonArray())
            {
                track.add(name, key(0f, value.getAsJsonArray(), BoneTrack.Lerp.LINEAR));
                continue;
            }

            // A channel that is neither an array nor an object, such as a bare number, is ignored.
            if (!value.isJsonObject())
            {
                continue;
            }

            /* A single post/pre/vector wrapper: also a single key at time 0. */
            if (value.getAsJsonObject().has("vector") || value.getAsJsonObject().has("post")
                || value.getAsJsonObject().has("pre"))
            {
                track.add(name, readKey(0f, value));
                continue;
            }

            /* Otherwise it is the standard keyframe map, with the time in seconds as the string key. */
            for (Map.Entry<String, JsonElement> frame : value.getAsJsonObject().entrySet())
            {
                // Keys are given in seconds, so "0.5" becomes tick 10. A negative, unparsable or
                // infinite time yields NaN, and that keyframe is dropped.
                float time = parseTime(frame.getKey());
                if (Float.isNaN(time))
                {
                    continue;
                }

                track.add(name, readKey(time, frame.getValue()));
            }
        }
    }

    private static float parseTime(String raw)
    {
        try
        {
            float time = Float.parseFloat(raw) * TICKS_PER_SECOND;
            return Float.isFinite(time) && time >= 0f ? time : Float.NaN;
        }
        catch (NumberFormatException ignored)
        {
            return Float.NaN;
        }
    }

    private static BoneTrack.Key readKey(float time, JsonElement element)
    {
        if (element.isJsonArray())
        {
            return key(time, element.getAsJsonArray(), BoneTrack.Lerp.LINEAR);
        }

        JsonObject json = element.getAsJsonObject();

        // A missing or unknown lerp_mode falls back to linear.
        BoneTrack.Lerp mode = switch (json.has("lerp_mode") ? json.get("lerp_mode").getAsString() : "linear")
        {
            case "smooth" -> BoneTrack.Lerp.SMOOTH;
            case "catmullrom" -> BoneTrack.Lerp.CATMULLROM;
            case "step" -> BoneTrack.Lerp.STEP;
            default -> BoneTrack.Lerp.LINEAR;
        };

        /* The value of a keyframe is taken from "post", else "pre", else "vector". */
        JsonElement values = json.has("post") ? json.get("post") : json.has("pre") ? json.get("pre") : json.get("vector");
        if (values == null)
        {
            return new BoneTrack.Key(time, 0f, 0f, 0f, mode);
        }

        // Handles a value written as [{"vector": [x, y, z]}]. If that inner object has no vector,
        // the key below becomes zeros.
        if (values.isJsonArray() && values.getAsJsonArray().size() == 1 && values.getAsJsonArray().get(0).isJsonObject())
        {
            /* Not a vector: take the "vector" of an object nested inside an array. */
            values = values.getAsJsonArray().get(0).getAsJsonObject().get("vector");
        }

        return values != null && values.isJsonArray()
            ? key(time, values.getAsJsonArray(), mode)
            : new BoneTrack.Key(time, 0f, 0f, 0f, mode);
    }

    private static BoneTrack.Key key(float time, JsonArray array, BoneTrack.Lerp lerp)
    {
        return new BoneTrack.Key(time, number(array, 0), number(array, 1), number(array, 2), lerp);
    }

    private static float number(JsonArray array, int index)
    {
        // Missing trailing components read as 0, so [10] becomes (10, 0, 0).
        if (index >= array.size())
        {
            return 0f;
        }

        JsonElement element = array.get(index);

        try
        {
            float value = element.getAsFloat();
            // This exception is not caught below, so a non-finite component ends the whole file at
            // the reload's catch.
            if (!Float.isFinite(value))
            {
                throw new IllegalArgumentException("Non-finite animation component");
            }

            return value;
        }
        catch (NumberFormatException | UnsupportedOperationException ignored)
        {
            // A non-numeric string or a JSON null component becomes 0 instead of failing the file.
            return 0f;
        }
    }
}
