/*
 * Manages preset folders under the preset directory: listing them, creating one with its battle,
 * idle and kill subfolders, deleting one recursively, and choosing the active one. Creation passes
 * the typed name through sanitize first. setActive only stores a name whose folder currently
 * exists.
 */
package com.valrotec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Preset: a folder with three subfolders battle/ (PVP), idle/ (outside PVP) and
 * kill/ (kill sound). Stored under valrotec/presets/&lt;name&gt;/.
 */
public class ValroTecPresets {
    private ValroTecPresets() {
    }

    public static List<String> listPresets() {
        Path dir = ValroTecMod.getPresetDir();
        if (!Files.isDirectory(dir)) return List.of();
        List<String> names = new ArrayList<>();
        try (Stream<Path> stream = Files.list(dir)) {
            // Only subdirectories count as presets, returned sorted by name; loose files in the
            // folder are ignored.
            stream.filter(Files::isDirectory)
                    .map(p -> p.getFileName().toString())
                    .sorted()
                    .forEach(names::add);
        } catch (IOException e) {
            ValroTecMod.LOGGER.warn("Failed to list presets", e);
        }
        return names;
    }

    /** Creates a new preset folder including the three subfolders (+ README). */
    public static void createPreset(String name) {
        String safe = sanitize(name);
        if (safe.isEmpty()) return;
        // The folder uses the cleaned name, so the preset later shows up in listPresets under that
        // name rather than the one typed.
        Path presetDir = ValroTecMod.getPresetDir().resolve(safe);
        try {
            Files.createDirectories(presetDir.resolve("battle"));
            Files.createDirectories(presetDir.resolve("idle"));
            Files.createDirectories(presetDir.resolve("kill"));
            Path readme = presetDir.resolve("README.txt");
            if (!Files.exists(readme)) {
                Files.writeString(readme,
                        "Music PVP preset\n"
                                + "battle/  - music during PVP\n"
                                + "idle/    - music outside PVP\n"
                                + "kill/    - kill sound (only .mp3 files are played)\n");
            }
        } catch (IOException e) {
            ValroTecMod.LOGGER.warn("Failed to create preset '{}'", safe, e);
        }
    }

    /** Deletes a preset folder including its contents. */
    public static void deletePreset(String name) {
        Path presetDir = ValroTecMod.getPresetDir().resolve(name);
        if (!Files.isDirectory(presetDir)) return;
        try (Stream<Path> stream = Files.walk(presetDir)) {
            // Reverse path order puts the entries below a folder before the folder itself, so
            // files are removed before the directories holding them. A failed entry is logged and
            // the walk continues.
            stream.sorted(Comparator.reverseOrder()).forEach(p -> {
                try {
                    Files.deleteIfExists(p);
                } catch (IOException ex) {
                    ValroTecMod.LOGGER.warn("Failed to delete preset '{}'", name, ex);
                }
            });
        } catch (IOException e) {
            ValroTecMod.LOGGER.warn("Failed to delete preset '{}'", name, e);
        }
    }

    /** Sets the active preset (empty = fallback folders) and stores it in the config. */
    public static void setActive(String name) {
        if (name == null || name.isEmpty()) {
            ValroTecConfig.setActivePreset("");
            return;
        }
        // An unknown preset name is ignored, and the previous setting stays.
        if (!Files.isDirectory(ValroTecMod.getPresetDir().resolve(name))) return;
        ValroTecConfig.setActivePreset(name);
    }

    /** Cleans the name for use as a file name (no path separators etc.). */
    public static String sanitize(String name) {
        // Removes the characters \ / : * ? " < > |, strips leading and trailing dots and spaces,
        // and cuts the result to 40 characters. For example, "  ../My:Set?  " becomes "MySet".
        String clean = name.trim().replaceAll("[\\\\/:*?\"<>|]", "").replaceAll("^[. ]+|[. ]+$", "");
        return clean.length() > 40 ? clean.substring(0, 40) : clean;
    }
}
