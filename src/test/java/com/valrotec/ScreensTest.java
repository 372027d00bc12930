/*
 * Opens each sub-screen from the main menu by clicking its button, then works it only through
 * clicks, typed text and the drawn labels. Each test checks the class of the open screen and then
 * the effects of its actions: config values, the client's current track and player volume, the
 * saved cue file and the preset folders. The tracks and cue file each test needs are written
 * inside the test itself.
 */
package com.valrotec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valrotec.client.gui.AmbientScreen;
import com.valrotec.client.gui.CueEditorScreen;
import com.valrotec.client.gui.PresetScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The ambient music, cue editor and presets screens, opened from the main menu. */
class ScreensTest extends GameTest {
    /**
     * Reopens the main menu first, so the button is clicked from a known screen.
     */
    static void open(String button) throws Exception {
        openMenu();
        click(button);
    }

    @Test
    void ambientScreenPlaysTogglesAndCycles() throws Exception {
        mp3(gameDir.resolve("valrotec/idle"), "i1.mp3");
        mp3(gameDir.resolve("valrotec/idle"), "i2.mp3");
        // The battle and idle volumes differ, so the volume check below shows which of the two the
        // preview used.
        ValroTecConfig.setVolume(0.9f);
        ValroTecConfig.setIdleVolume(0.3f);
        open("Ambient music...");
        assertTrue(CLIENT.field_1755 instanceof AmbientScreen);
        click("i2.mp3");
        assertEquals("i2.mp3", client().getCurrentTrackName());
        // targetVolume is read by reflection from the client's mp3Player; a preview of an ambient
        // track must use the idle volume, 0.3.
        assertEquals(0.3f, field(field(client(), "mp3Player"), "targetVolume"));
        // Clicking an ambient track also switches the idle order to "selected".
        assertEquals("selected", ValroTecConfig.getIdleTrackOrder());
        click("Mode: Selected");
        assertEquals("cycle", ValroTecConfig.getIdleTrackOrder());
        assertShows("Mode: Cycle");

        // Enabling starts ambient music within 2 s of ticks.
        click("Enabled: OFF");
        assertTrue(ValroTecConfig.isIdleEnabled());
        assertTrue(ticksUntil(() -> playing() != null, 2));
        click("Enabled: ON");
        assertFalse(ValroTecConfig.isIdleEnabled());
        // Disabling is checked with until, which runs no ticks, so the music must stop without
        // one.
        assertTrue(until(() -> playing() == null, 2));
    }

    @Test
    void cueEditorLoadsAddsDeletesSavesAndPlays() throws Exception {
        Path music = gameDir.resolve("valrotec/music");
        mp3(music, "c.mp3");
        Path track = mp3(music, "d.mp3");
        // d.cue holds a 1.5 s offset and one cue at 3 s for health below 40%.
        Files.writeString(music.resolve("d.cue"), "offset_seconds=1.5\ncues=3:40\n");
        open("Cue editor...");
        assertTrue(CLIENT.field_1755 instanceof CueEditorScreen);
        // The editor opens on c.mp3, the first track by name.
        assertShows("Track: c.mp3");
        click("d.mp3");
        // Rows read "index. start-loop end @ <health"; ".." marks a cue with no loop end.
        assertShows("1. 3.0-.. @ <40  [Del]");

        // The fields drawn as "0" and "50" take the cue time and health, and the button drawn as
        // "A…" adds the cue: 4 s at 20 becomes row 2.
        click("0");
        run("text 4");
        click("50");
        run("text 20");
        click("A\u2026");
        assertShows("2. 4.0-.. @ <20  [Del]");
        // An empty time, a time that is not a number, and health 101 are each rejected, so the
        // list keeps two rows.
        for (String[] bad : List.of(new String[] {"", "20"}, new String[] {"x", "20"}, new String[] {"5", "101"})) {
            click("0");
            run("text " + bad[0]);
            click("50");
            run("text " + bad[1]);
            click("A\u2026");
            assertShows("2. 4.0-.. @ <20  [Del]");
            assertFalse(look().stream().anyMatch(t -> t.startsWith("3. ")), String.join(",", bad));
        }
        // Five more adds stop at six rows: row 6 reads 0.0 at <50, and no row 7 appears.
        for (int i = 0; i < 5; i++) click("A\u2026");
        assertShows("6. 0.0-.. @ <50  [Del]");
        assertFalse(look().stream().anyMatch(t -> t.startsWith("7. ")));
        // A click on a row deletes it, and the rows after it are renumbered.
        click("1. 3.0-.. @ <40  [Del]");
        assertShows("1. 4.0-.. @ <20  [Del]");

        // The offset field drawn as "1.5" is set to 2 before saving. Reloading the file shows the
        // offset 2.0, five cues (six minus the deleted one) and 20% for the first cue.
        click("1.5");
        run("text 2");
        click("Save cues");
        ValroTecCues.CueData saved = ValroTecCues.load(track);
        assertEquals(2.0, saved.offsetSeconds);
        assertEquals(5, saved.cues.size());
        assertEquals(20, saved.cues.get(0).hpPercent);

        click("Play from start");
        assertEquals("d.mp3", client().getCurrentTrackName());
        // Outside a fight, with ambient music off, the next tick stops the preview.
        assertTrue(until(() -> client().getPositionSeconds() >= 2, 1));
        click("Stop");
    }

    @Test
    void presetsScreenCreatesActivatesAndDeletes() throws Exception {
        open("Presets...");
        assertTrue(CLIENT.field_1755 instanceof PresetScreen);
        // The name field is drawn with an empty label; clicking it gives it focus for the typed
        // text.
        click("");
        run("text Set A");
        click("Create preset");
        // Creating a preset makes its folders and makes it active, and the list marks the active
        // one with "»".
        assertTrue(Files.isDirectory(gameDir.resolve("valrotec/presets/Set A/kill")));
        assertEquals("Set A", ValroTecConfig.getActivePreset());
        assertShows("» Set A");

        // An empty name creates nothing.
        click("");
        run("text");
        click("Create preset");
        assertEquals(List.of("Set A"), ValroTecPresets.listPresets());

        click("");
        run("text B");
        click("Create preset");
        // Set A is already active; after the click it is still active, and deleting it makes the
        // active preset "" and moves the music folder back to the default.
        click("Set A");
        assertEquals("Set A", ValroTecConfig.getActivePreset());
        click("Delete selected preset");
        assertEquals(List.of("B"), ValroTecPresets.listPresets());
        assertEquals("", ValroTecConfig.getActivePreset());
        assertEquals(gameDir.resolve("valrotec/music"), ValroTecMod.getMusicDir());
        assertShows("Active preset: (default folders)");
    }
}
