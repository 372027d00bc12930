/*
 * Tests the mod's folder and file helpers in the game folder GameTest sets up: start-up folders
 * and README, discovery of tracks and kill sounds, the cue file format and preset management.
 * Tests that activate a preset set the active preset back to "" before they end, so that
 * getMusicDir and findKillSounds point at the default folders again.
 */
package com.valrotec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Mod start, music folders, kill sounds, cue files and presets. */
class ValroTecModTest extends GameTest {
    static Path modDir() {
        return gameDir.resolve("valrotec");
    }

    @Test
    void startCreatesTheActiveFoldersAndWritesTheReadmeOnce() throws Exception {
        // The README written at start names the battle music folder by its full path.
        Path readme = modDir().resolve("README.txt");
        assertTrue(Files.isDirectory(modDir().resolve("music")));
        assertTrue(Files.isDirectory(modDir().resolve("idle")));
        assertTrue(Files.readString(readme).contains("Battle music: " + modDir().resolve("music")));

        // The README is replaced by hand, and start-up runs again with a preset that has no
        // subfolders. The preset must gain battle and idle folders, and the existing README must
        // be left as it is.
        Files.writeString(readme, "mine");
        Files.createDirectories(modDir().resolve("presets/bare"));
        ValroTecPresets.setActive("bare");
        new ValroTecMod().onInitialize();
        // Cleared right after start-up, so the assertions and later tests see the default folders.
        ValroTecPresets.setActive("");
        assertTrue(Files.isDirectory(modDir().resolve("presets/bare/battle")));
        assertTrue(Files.isDirectory(modDir().resolve("presets/bare/idle")));
        assertEquals("mine", Files.readString(readme));
    }

    @Test
    void tracksAreTheMp3FilesSortedAndKillSoundsFallBack() throws Exception {
        // Only regular files whose names end in .mp3, in any case, are found, sorted by name.
        // c.txt and the folder named d.mp3 are skipped, and a missing folder gives an empty list.
        Path dir = gameDir.resolve("tracks");
        mp3(dir, "b.MP3");
        mp3(dir, "a.mp3");
        Files.writeString(dir.resolve("c.txt"), "");
        Files.createDirectories(dir.resolve("d.mp3"));
        assertEquals(List.of(dir.resolve("a.mp3"), dir.resolve("b.MP3")), ValroTecMod.findMp3Tracks(dir));
        assertEquals(List.of(), ValroTecMod.findMp3Tracks(gameDir.resolve("missing")));

        // The fallback order: with no kill sound, the list is empty; kill.mp3 in the mod folder is
        // used while the active preset's kill folder is empty, and once that folder holds an mp3,
        // only that file is returned.
        assertEquals(List.of(), ValroTecMod.findKillSounds());
        Path legacy = mp3(modDir(), "kill.mp3");
        assertEquals(List.of(legacy), ValroTecMod.findKillSounds());
        ValroTecPresets.createPreset("killer");
        ValroTecPresets.setActive("killer");
        assertEquals(List.of(legacy), ValroTecMod.findKillSounds());
        Path inPreset = mp3(modDir().resolve("presets/killer/kill"), "k.mp3");
        assertEquals(List.of(inPreset), ValroTecMod.findKillSounds());
        ValroTecPresets.setActive("");
        Files.delete(legacy);
    }

    @Test
    void cueFilesRoundTripAndSkipInvalidEntries() throws Exception {
        Path track = modDir().resolve("music/Song.MP3");
        // Saving next to Song.MP3 writes Song.cue, replacing the extension even in upper case.
        ValroTecCues.save(track, new ValroTecCues.CueData(1.5, List.of(
                new ValroTecCues.Cue(55, 50, 60), new ValroTecCues.Cue(70, 30, 65))));
        assertTrue(Files.exists(modDir().resolve("music/Song.cue")));
        ValroTecCues.CueData data = ValroTecCues.load(track);
        assertEquals(1.5, data.offsetSeconds);
        assertEquals(2, data.cues.size());
        assertEquals(55, data.cues.get(0).timeSeconds);
        assertEquals(50, data.cues.get(0).hpPercent);
        assertEquals(60, data.cues.get(0).loopEndSeconds);
        // The second cue's loop end, 65, lies before its time, 70, so it loads as having no loop
        // end.
        assertFalse(data.cues.get(1).hasLoopEnd());

        // Rejected entries: a negative time, health 120, a health that is not a number, and "9"
        // with no health. Only 5:40:8 remains, and the missing offset reads as 0.
        Files.writeString(modDir().resolve("music/Song.cue"), "cues=-1:50;10:120;7:x;5:40:8;9\n");
        data = ValroTecCues.load(track);
        assertEquals(0, data.offsetSeconds);
        assertEquals(1, data.cues.size());
        assertEquals(5, data.cues.get(0).timeSeconds);
        assertEquals(8, data.cues.get(0).loopEndSeconds);
    }

    @Test
    void presetsAreCreatedListedDeletedAndActivated() throws Exception {
        // The name is cut down to "myset"; "/.." leaves no usable name, so nothing is created.
        ValroTecPresets.createPreset(" ..my/set. ");
        for (String sub : List.of("battle", "idle", "kill", "README.txt"))
            assertTrue(Files.exists(modDir().resolve("presets/myset/" + sub)), sub);
        List<String> before = ValroTecPresets.listPresets();
        ValroTecPresets.createPreset("/..");
        assertEquals(before, ValroTecPresets.listPresets());

        ValroTecPresets.createPreset("b");
        ValroTecPresets.createPreset("a");
        List<String> names = ValroTecPresets.listPresets();
        assertEquals(names.stream().sorted().toList(), names);
        assertTrue(names.containsAll(List.of("a", "b", "myset")));

        ValroTecPresets.setActive("myset");
        // Activating a preset that does not exist leaves the current one active.
        ValroTecPresets.setActive("missing");
        assertEquals("myset", ValroTecConfig.getActivePreset());
        assertEquals(modDir().resolve("presets/myset/battle"), ValroTecMod.getMusicDir());
        mp3(modDir().resolve("presets/myset/battle"), "x.mp3");
        // Deleting removes the folder together with the track inside it, and the music folder
        // falls back to the default.
        ValroTecPresets.deletePreset("myset");
        assertFalse(Files.exists(modDir().resolve("presets/myset")));
        assertEquals(modDir().resolve("music"), ValroTecMod.getMusicDir());
        ValroTecPresets.setActive("");
    }
}
