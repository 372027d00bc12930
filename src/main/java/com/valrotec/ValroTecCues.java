package com.valrotec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Cue points for a track, stored in "&lt;track name&gt;.cue" next to the MP3 file.
 * Format (Java properties):
 *   offset_seconds=0
 *   cues=55:50;136:30;271:10
 * Cue entry: time_seconds:hp_percent[:loop_end_seconds]; hp_percent is the enemy HP below
 * which the music jumps to (or loops at) the cue. Entries with a negative time or an HP
 * outside 0..100 are skipped.
 */
public class ValroTecCues {
    private ValroTecCues() {
    }

    public static class Cue {
        /** Absolute position in the MP3 file (seconds). */
        public final double timeSeconds;
        /** Enemy health in percent at which this cue takes over. */
        public final int hpPercent;
        /** If &gt; timeSeconds: the cue has a loop region between timeSeconds and loopEndSeconds. */
        public final double loopEndSeconds;

        public Cue(double timeSeconds, int hpPercent) {
            this(timeSeconds, hpPercent, 0);
        }

        public Cue(double timeSeconds, int hpPercent, double loopEndSeconds) {
            this.timeSeconds = timeSeconds;
            this.hpPercent = hpPercent;
            this.loopEndSeconds = loopEndSeconds;
        }

        /**
         * A loop end of 0, or any value not after the cue time, means the cue has no loop.
         */
        public boolean hasLoopEnd() {
            return loopEndSeconds > timeSeconds;
        }
    }

    public static class CueData {
        public final double offsetSeconds;
        public final List<Cue> cues;

        public CueData(double offsetSeconds, List<Cue> cues) {
            this.offsetSeconds = offsetSeconds;
            this.cues = cues;
        }
    }

    /** The .cue file belonging to a track - next to the MP3 file. */
    public static Path getCueFile(Path mp3) {
        String name = mp3.getFileName().toString();
        // The extension check ignores case: "Song.MP3" maps to "Song.cue". Any other name keeps
        // its full name, e.g. "a.ogg" maps to "a.ogg.cue".
        if (name.toLowerCase().endsWith(".mp3")) name = name.substring(0, name.length() - 4);
        return mp3.resolveSibling(name + ".cue");
    }

    /** Loads the cue data for a track. Missing file -> empty data without offset. */
    public static CueData load(Path mp3) {
        Path file = getCueFile(mp3);
        double offset = 0;
        List<Cue> cues = new ArrayList<>();
        if (Files.isRegularFile(file)) {
            Properties props = new Properties();
            try (InputStream in = Files.newInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                // After a read error, parsing goes on with whatever was loaded, so missing keys
                // fall back to their defaults.
                ValroTecMod.LOGGER.warn("Failed to read cue file '{}'", file, e);
            }
            offset = parseDouble(props.getProperty("offset_seconds", "0"), 0);
            String raw = props.getProperty("cues", "");
            for (String part : raw.split(";")) {
                part = part.trim();
                if (part.isEmpty()) continue;
                // Fields after the third are ignored.
                String[] fields = part.split(":");
                if (fields.length < 2) continue;
                double time = parseDouble(fields[0].trim(), -1);
                // The HP value may be written with decimals and is rounded, e.g. "49.6" becomes
                // 50.
                int hp = (int) Math.round(parseDouble(fields[1].trim(), -1));
                double loopEnd = fields.length >= 3 ? parseDouble(fields[2].trim(), 0) : 0;
                // "55:50" is kept, "-1:50" is dropped for its negative time, and "10:120" is
                // dropped for an HP above 100.
                if (time >= 0 && hp >= 0 && hp <= 100) cues.add(new Cue(time, hp, loopEnd));
            }
        }
        return new CueData(offset, cues);
    }

    public static void save(Path mp3, CueData data) {
        Properties props = new Properties();
        // Locale.ROOT always writes '.' as the decimal mark, which Double.parseDouble reads back.
        // Two decimals are kept, e.g. 55.555 is written as "55.56".
        props.setProperty("offset_seconds", String.format(Locale.ROOT, "%.2f", data.offsetSeconds));
        StringBuilder sb = new StringBuilder();
        for (Cue cue : data.cues) {
            if (sb.length() > 0) sb.append(';');
            sb.append(String.format(Locale.ROOT, "%.2f", cue.timeSeconds))
                    .append(':').append(cue.hpPercent);
            // The loop end is written only when it lies after the cue time, so a cue without a
            // loop round-trips as two fields.
            if (cue.hasLoopEnd())
                sb.append(':').append(String.format(Locale.ROOT, "%.2f", cue.loopEndSeconds));
        }
        props.setProperty("cues", sb.toString());
        try (OutputStream out = Files.newOutputStream(getCueFile(mp3))) {
            props.store(out, "Music PVP cue points: timeSeconds:hpPercent[:loopEndSeconds], hpPercent = jump/loop when enemy HP drops below");
        } catch (IOException e) {
            ValroTecMod.LOGGER.warn("Failed to write cue file for '{}'", mp3, e);
        }
    }

    private static double parseDouble(String value, double fallback) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
