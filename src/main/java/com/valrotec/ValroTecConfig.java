/*
 * Keeps the mod's settings in one static Properties table that is read lazily from
 * config.properties in the mod folder and rewritten whole after every change. Each getter and
 * setter first calls load, which reads the file at most once per run, and each setter then updates
 * one key and calls save. Getters parse the stored text and return a built-in default when a key
 * is missing or malformed. The volume and fade setters clamp their value before storing it.
 */
package com.valrotec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.slf4j.Logger;

/** Persistent mod settings, stored as properties in the mod folder. */
public class ValroTecConfig {
    private static final Logger LOGGER = ValroTecMod.LOGGER;
    private static final Path FILE = ValroTecMod.getModDir().resolve("config.properties");
    private static final Properties props = new Properties();
    /**
     * Set as soon as the first load attempt starts and never reset, so the file is read at most
     * once even when it is missing or unreadable. Later edits to the file on disk are not picked
     * up during the run.
     */
    private static boolean loaded;

    public static void load() {
        if (loaded) return;
        loaded = true;
        // With no file yet, the table stays empty and every getter returns its default until a
        // setter creates the file.
        if (!Files.exists(FILE)) return;
        try (InputStream in = Files.newInputStream(FILE)) {
            props.load(in);
        } catch (IOException e) {
            LOGGER.warn("Failed to load valrotec config", e);
        }
    }

    /**
     * Creates the mod folder if needed and overwrites the file with every key in the table. Errors
     * are only logged, so a setter's new value stays in memory for this run even when writing
     * fails.
     */
    public static void save() {
        try {
            Files.createDirectories(FILE.getParent());
            try (OutputStream out = Files.newOutputStream(FILE)) {
                props.store(out, "Music PVP Mod config");
            }
        } catch (IOException e) {
            LOGGER.warn("Failed to save valrotec config", e);
        }
    }

    public static float getVolume() {
        load();
        try {
            return Float.parseFloat(props.getProperty("volume", "0.7"));
        } catch (NumberFormatException e) {
            return 0.7f;
        }
    }

    /**
     * Setters load first so that the following save writes the keys already on disk together with
     * the new one, rather than a table holding only this key. Volume is clamped to 0..1, so 1.4 is
     * stored as 1.0 and -0.2 as 0.0.
     */
    public static void setVolume(float volume) {
        load();
        props.setProperty("volume", Float.toString(Math.max(0f, Math.min(1f, volume))));
        save();
    }

    public static int getTimeoutSeconds() {
        load();
        try {
            return Integer.parseInt(props.getProperty("timeout_seconds", "10"));
        } catch (NumberFormatException e) {
            return 10;
        }
    }

    public static void setTimeoutSeconds(int seconds) {
        load();
        props.setProperty("timeout_seconds", Integer.toString(seconds));
        save();
    }

    /** PVP track order (default "random"). */
    public static String getTrackOrder() {
        load();
        return props.getProperty("track_order", "random");
    }

    public static void setTrackOrder(String order) {
        load();
        props.setProperty("track_order", order);
        save();
    }

    /** Selected PVP track file name (empty by default). */
    public static String getSelectedTrack() {
        load();
        return props.getProperty("selected_track", "");
    }

    public static void setSelectedTrack(String fileName) {
        load();
        props.setProperty("selected_track", fileName);
        save();
    }

    /** Music fade-in in milliseconds, kept within 0..5000. */
    public static int getFadeInMs() {
        // Only the setter clamps, so a value edited into the file by hand, such as 9000, is
        // returned unchanged.
        load();
        try {
            return Integer.parseInt(props.getProperty("fade_in_ms", "1000"));
        } catch (NumberFormatException e) {
            return 1000;
        }
    }

    public static void setFadeInMs(int ms) {
        load();
        props.setProperty("fade_in_ms", Integer.toString(Math.max(0, Math.min(5000, ms))));
        save();
    }

    /** Play ambient music outside PVP. */
    public static boolean isIdleEnabled() {
        load();
        // Boolean.parseBoolean yields true only for "true" in any letter case, so a malformed
        // value like "yes" reads as false.
        return Boolean.parseBoolean(props.getProperty("idle_enabled", "false"));
    }

    public static void setIdleEnabled(boolean enabled) {
        load();
        props.setProperty("idle_enabled", Boolean.toString(enabled));
        save();
    }

    /** Volume of the ambient music (separate from the battle volume). */
    public static float getIdleVolume() {
        load();
        try {
            return Float.parseFloat(props.getProperty("idle_volume", "0.5"));
        } catch (NumberFormatException e) {
            return 0.5f;
        }
    }

    public static void setIdleVolume(float volume) {
        load();
        props.setProperty("idle_volume", Float.toString(Math.max(0f, Math.min(1f, volume))));
        save();
    }

    /** Ambient track order (default "random"). */
    public static String getIdleTrackOrder() {
        load();
        return props.getProperty("idle_track_order", "random");
    }

    public static void setIdleTrackOrder(String order) {
        load();
        props.setProperty("idle_track_order", order);
        save();
    }

    /** Selected ambient track file name (empty by default). */
    public static String getIdleSelectedTrack() {
        load();
        return props.getProperty("idle_selected_track", "");
    }

    public static void setIdleSelectedTrack(String fileName) {
        load();
        props.setProperty("idle_selected_track", fileName);
        save();
    }

    /** Whether the kill sound is enabled. */
    public static boolean isKillSoundEnabled() {
        load();
        // The default here is true, but a value that is present and malformed still reads as
        // false, because parseBoolean never falls back to the default.
        return Boolean.parseBoolean(props.getProperty("kill_sound_enabled", "true"));
    }

    public static void setKillSoundEnabled(boolean enabled) {
        load();
        props.setProperty("kill_sound_enabled", Boolean.toString(enabled));
        save();
    }

    /** Name of the active preset (empty = fallback folders in the mod folder). */
    public static String getActivePreset() {
        load();
        return props.getProperty("active_preset", "");
    }

    public static void setActivePreset(String name) {
        load();
        // Null is stored as the empty string because Properties rejects null values. Empty means
        // no preset, so the fallback folders are used.
        props.setProperty("active_preset", name == null ? "" : name);
        save();
    }

    /** "Always play" setting for the battle music. */
    public static boolean isAlwaysPlay() {
        load();
        return Boolean.parseBoolean(props.getProperty("always_play", "false"));
    }

    public static void setAlwaysPlay(boolean enabled) {
        load();
        props.setProperty("always_play", Boolean.toString(enabled));
        save();
    }

    /** Cross-fade duration between cues in milliseconds, kept within 0..2000. */
    public static int getCueFadeMs() {
        load();
        try {
            return Integer.parseInt(props.getProperty("cue_fade_ms", "250"));
        } catch (NumberFormatException e) {
            return 250;
        }
    }

    public static void setCueFadeMs(int ms) {
        load();
        props.setProperty("cue_fade_ms", Integer.toString(Math.max(0, Math.min(2000, ms))));
        save();
    }
}
