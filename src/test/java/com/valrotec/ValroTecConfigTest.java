/*
 * Tests ValroTecConfig without starting the game: it sets the game folder itself and writes a
 * config file whose idle volume and timeout do not parse. One test checks that those two keys and
 * the missing ones read as their defaults. The other checks that setters clamp each value to its
 * range and write the file at once, which stored() shows by reading the file back from disk. The
 * two tests touch different keys, so their order does not matter.
 */
package com.valrotec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Settings: defaults, stored values that don't parse, ranges, and the file that every setter writes. */
class ValroTecConfigTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void storeValuesThatDoNotParse() throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        Files.createDirectories(gameDir.resolve("valrotec"));
        // Properties format, one key per line; "loud" and "ten" are not numbers.
        Files.writeString(gameDir.resolve("valrotec/config.properties"), "idle_volume=loud\ntimeout_seconds=ten\n");
    }

    /**
     * Loads the file from disk on each call, so a value seen here was written by the setter
     * itself.
     */
    static Properties stored() throws Exception {
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(gameDir.resolve("valrotec/config.properties"))) {
            props.load(in);
        }
        return props;
    }

    @Test
    void defaultsAndValuesThatDoNotParse() {
        // "loud" gives the default 0.5 and "ten" gives the default 10.
        assertEquals(0.5f, ValroTecConfig.getIdleVolume());
        assertEquals(10, ValroTecConfig.getTimeoutSeconds());
        assertEquals("random", ValroTecConfig.getTrackOrder());
        assertEquals("random", ValroTecConfig.getIdleTrackOrder());
        assertEquals("", ValroTecConfig.getSelectedTrack());
        assertEquals("", ValroTecConfig.getActivePreset());
        assertFalse(ValroTecConfig.isIdleEnabled());
        assertFalse(ValroTecConfig.isAlwaysPlay());
        assertTrue(ValroTecConfig.isKillSoundEnabled());
    }

    @Test
    void settersKeepTheRangesAndWriteTheFile() throws Exception {
        // Volume is clamped to 0..1, fade-in to 0..5000 ms and cue fade to 0..2000 ms. The file
        // keeps the clamped value, so -0.2 is stored as "0.0".
        ValroTecConfig.setVolume(1.3f);
        assertEquals(1.0f, ValroTecConfig.getVolume());
        ValroTecConfig.setVolume(-0.2f);
        assertEquals("0.0", stored().getProperty("volume"));
        ValroTecConfig.setFadeInMs(7000);
        assertEquals(5000, ValroTecConfig.getFadeInMs());
        ValroTecConfig.setFadeInMs(-1);
        assertEquals("0", stored().getProperty("fade_in_ms"));
        ValroTecConfig.setCueFadeMs(2500);
        assertEquals(2000, ValroTecConfig.getCueFadeMs());
        ValroTecConfig.setCueFadeMs(-50);
        assertEquals("0", stored().getProperty("cue_fade_ms"));
        ValroTecConfig.setIdleSelectedTrack("x.mp3");
        assertEquals("x.mp3", stored().getProperty("idle_selected_track"));
    }
}
