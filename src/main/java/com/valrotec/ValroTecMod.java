/*
 * Creates the mod's folders at startup and works out where music and kill sounds are read from.
 * Every folder lookup goes through the active preset read from the config. When that preset names
 * an existing directory, its battle, idle and kill subfolders are used; otherwise the fixed
 * folders under the mod directory are used. The scan helpers turn a folder into a sorted list of
 * MP3 files.
 */
package com.valrotec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValroTecMod implements ModInitializer {
    public static final String MOD_ID = "valrotec";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        try {
            // These paths resolve through the active preset, so if a preset is set in the config
            // at startup, its battle and idle folders are created instead of the fallback ones.
            Path musicDir = getMusicDir();
            Files.createDirectories(musicDir);
            Path idleDir = getIdleDir();
            Files.createDirectories(idleDir);
            Path readme = getModDir().resolve("README.txt");
            // The README is written only once. Its placeholders are replaced with the preset path
            // pattern and the absolute fallback folder paths, so an existing README keeps the
            // paths it was first written with.
            if (!Files.exists(readme)) {
                Files.writeString(readme,
                        ("Music PVP Mod\n"
                                + "Only .mp3 files are played.\n\n"
                                + "PRESETS (recommended):\n"
                                + "Open the mod menu (M key) -> \"Presets...\" -> enter a name -> \"Create preset\".\n"
                                + "Each preset is a folder with 3 subfolders:\n"
                                + "  [preset folder]/battle  - music that plays during PVP\n"
                                + "  [preset folder]/idle   - music that plays outside PVP\n"
                                + "  [preset folder]/kill   - sound played when you kill the enemy\n"
                                + "Click a preset in the list to make it active.\n\n"
                                + "FALLBACK FOLDERS (used when no preset is active):\n"
                                + "[battle folder]  - PVP music\n"
                                + "[idle folder]   - ambient music (enable it in the menu)\n"
                                + "You can also put a single kill.mp3 next to these folders.\n")
                                .replace("[preset folder]", "presets/<preset-name>")
                                .replace("[battle folder]", "Battle music: " + musicDir.toAbsolutePath())
                                .replace("[idle folder]", "Ambient music: " + idleDir.toAbsolutePath()));
            }
            LOGGER.info("Music PVP Mod loaded. Battle music: {} | Ambient music: {}",
                    musicDir.toAbsolutePath(), idleDir.toAbsolutePath());
        } catch (IOException e) {
            LOGGER.error("Failed to create the music folders", e);
        }
    }

    public static Path getModDir() {
        // All mod files live in a "valrotec" folder inside the game directory.
        return FabricLoader.getInstance().getGameDir().resolve(MOD_ID);
    }

    /** valrotec/presets - directory that contains one subfolder per preset. */
    public static Path getPresetDir() {
        return getModDir().resolve("presets");
    }

    /** The directory of the active preset, or null if no preset is active/it does not exist. */
    public static Path getActivePresetDir() {
        String name = ValroTecConfig.getActivePreset();
        // A name that is empty, or whose folder has been deleted or renamed, yields null. That
        // makes every lookup below use the fallback folders instead.
        if (name == null || name.isEmpty()) return null;
        Path dir = getPresetDir().resolve(name);
        return Files.isDirectory(dir) ? dir : null;
    }

    /** Folder for PVP music: preset/battle, or fallback valrotec/music. */
    public static Path getMusicDir() {
        Path preset = getActivePresetDir();
        return preset != null ? preset.resolve("battle") : getModDir().resolve("music");
    }

    /** Folder for ambient music: preset/idle, or fallback valrotec/idle. */
    public static Path getIdleDir() {
        Path preset = getActivePresetDir();
        return preset != null ? preset.resolve("idle") : getModDir().resolve("idle");
    }

    /** Kill sounds: all MP3s from preset/kill, alternatively fallback valrotec/kill.mp3. */
    public static List<Path> findKillSounds() {
        Path preset = getActivePresetDir();
        if (preset != null) {
            List<Path> inPreset = findMp3Tracks(preset.resolve("kill"));
            // An active preset with an empty or missing kill folder still falls back to kill.mp3
            // in the mod folder. The result is empty only when neither source has a file.
            if (!inPreset.isEmpty()) return inPreset;
        }
        Path legacy = getModDir().resolve("kill.mp3");
        if (Files.isRegularFile(legacy)) return List.of(legacy);
        return List.of();
    }

    /** Scans the battle folder for MP3 tracks. */
    public static List<Path> findMp3Tracks() {
        return findMp3Tracks(getMusicDir());
    }

    public static List<Path> findIdleMp3Tracks() {
        return findMp3Tracks(getIdleDir());
    }

    public static List<Path> findMp3Tracks(Path dir) {
        // Only files directly in the folder are listed and subfolders are not searched. A missing
        // folder or a listing error gives an empty list.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> stream = Files.list(dir)) {
            return stream
                    .filter(Files::isRegularFile)
                    .filter(p -> p.getFileName().toString().toLowerCase().endsWith(".mp3"))
                    .sorted()
                    .collect(Collectors.toList());
        } catch (IOException e) {
            LOGGER.error("Failed to scan the music folder {}", dir, e);
            return List.of();
        }
    }
}
