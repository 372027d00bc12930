/*
 * Lets the user pick an MP3 track from a paged list, edit its start offset and hp cues, save them
 * through ValroTecCues and try playback through ValroTecClient. Every state change (track choice,
 * page turn, cue add or delete, save) first updates selectedTrack, data or page and then calls
 * method_41843, after which method_25426 lays out all widgets again from those fields. The cue
 * list inside data is edited in place and only reaches disk when a Save button runs save. Choosing
 * another track replaces data with a fresh load.
 */
package com.valrotec.client.gui;

import com.valrotec.ValroTecCues;
import com.valrotec.ValroTecMod;
import com.valrotec.client.ValroTecClient;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/**
 * Screen for picking a track and editing its start offset and hp cues,
 * with Play / Stop buttons for trying the result.
 */
@Environment(EnvType.CLIENT)
public class CueEditorScreen extends class_437 {
    private static final int TRACKS_PER_PAGE = 8;
    private static final int TRACK_ROW = 22;
    private static final int MAX_CUES = 6;

    /**
     * Read once when the screen is built; page and the track buttons index into this list.
     */
    private final List<Path> tracks = ValroTecMod.findMp3Tracks();
    private Path selectedTrack;
    private ValroTecCues.CueData data;
    private int page;

    private class_342 offsetBox;
    private class_342 timeBox;
    private class_342 hpBox;
    private class_342 endBox;

    public CueEditorScreen() {
        super(class_2561.method_43470("Cue Editor"));
        // With no tracks, selectedTrack and data stay null, so both layout and rendering skip the
        // right-hand editor.
        if (!tracks.isEmpty()) {
            selectTrack(tracks.get(0));
        }
    }

    private void selectTrack(Path track) {
        this.selectedTrack = track;
        this.data = ValroTecCues.load(track);
    }

    @Override
    protected void method_25426() {
        // For example, 17 tracks give ceil(17 / 8.0) = 3 pages, and zero tracks still give 1. The
        // clamping below is what bounds page, because the arrow buttons change it without any
        // check.
        int pageCount = Math.max(1, (int) Math.ceil(tracks.size() / (double) TRACKS_PER_PAGE));
        if (page < 0) {
            page = 0;
        }
        if (page >= pageCount) {
            page = pageCount - 1;
        }

        int leftX = this.field_22789 / 2 - 175;
        int rightX = this.field_22789 / 2 + 15;
        int y0 = 35;

        // For example, on the third page (page 2) of 17 tracks: start = 16 and end = min(24, 17) =
        // 17, so one button is shown.
        int start = page * TRACKS_PER_PAGE;
        int end = Math.min(start + TRACKS_PER_PAGE, tracks.size());
        for (int i = start; i < end; i++) {
            Path track = tracks.get(i);
            boolean isSelected = track.equals(selectedTrack);
            int y = y0 + (i - start) * TRACK_ROW;
            // Clicking reloads data for that track and rebuilds, which moves the "» " marker to
            // it.
            this.method_37063(new ValroTecButton(
                    leftX, y, 160, 20,
                    class_2561.method_43470((isSelected ? "» " : "") + track.getFileName().toString()),
                    () -> {
                        selectTrack(track);
                        this.method_41843();
                    }
            ));
        }

        if (pageCount > 1) {
            // The arrows sit below a full page of rows, even when the last page is shorter.
            int y = y0 + TRACKS_PER_PAGE * TRACK_ROW;
            this.method_37063(new ValroTecButton(leftX, y, 70, 20, class_2561.method_43470("<"), () -> {
                page--;
                this.method_41843();
            }));
            this.method_37063(new ValroTecButton(leftX + 80, y, 70, 20, class_2561.method_43470(">"), () -> {
                page++;
                this.method_41843();
            }));
        }

        if (selectedTrack == null || data == null) {
            return;
        }

        // Offset row.
        offsetBox = new class_342(this.field_22793, rightX, y0 + 20, 70, 20, class_2561.method_43470("Offset seconds"));
        offsetBox.method_1880(8);
        offsetBox.method_1852(format(data.offsetSeconds));
        this.method_37063(offsetBox);
        // This uses the same save as "Save cues", so the offset and the cue list are always
        // written together.
        this.method_37063(new ValroTecButton(rightX + 75, y0 + 20, 75, 20, class_2561.method_43470("Save offset"), this::save));

        // Existing cues list.
        int cy = y0 + 48;
        for (int i = 0; i < data.cues.size(); i++) {
            ValroTecCues.Cue cue = data.cues.get(i);
            // The delete lambda needs an effectively final copy of i. After a removal the rebuild
            // creates fresh buttons, so each index matches its current cue again.
            int idx = i;
            int y = cy + i * TRACK_ROW;
            // A cue without a loop end is shown as "..", e.g. "1. 12.0-.. @ <50".
            String range = cue.hasLoopEnd() ? format(cue.loopEndSeconds) : "..";
            this.method_37063(new ValroTecButton(rightX, y, 150, 20,
                    class_2561.method_43470((i + 1) + ". " + format(cue.timeSeconds) + "-" + range + " @ <" + cue.hpPercent + "  [Del]"), () -> {
                        data.cues.remove(idx);
                        this.method_41843();
                    }));
        }

        // New cue row.
        timeBox = new class_342(this.field_22793, rightX, cy + 110 + 22, 45, 20, class_2561.method_43470("Time s"));
        // The new-cue row is fixed at cy + 132, just below room for MAX_CUES rows (6 × 22 = 132),
        // so it does not move as cues are added.
        timeBox.method_1880(8);
        timeBox.method_1852("0");
        this.method_37063(timeBox);

        hpBox = new class_342(this.field_22793, rightX + 45, cy + 110 + 22, 40, 20, class_2561.method_43470("HP %"));
        hpBox.method_1880(3);
        hpBox.method_1852("50");
        this.method_37063(hpBox);

        endBox = new class_342(this.field_22793, rightX + 85, cy + 110 + 22, 45, 20, class_2561.method_43470("End s"));
        endBox.method_1880(8);
        endBox.method_1852("0");
        this.method_37063(endBox);

        this.method_37063(new ValroTecButton(rightX + 130, cy + 110 + 22, 20, 20, class_2561.method_43470("Add"), this::addCue));
        this.method_37063(new ValroTecButton(rightX, cy + 110 + 48, 150, 20, class_2561.method_43470("Save cues"), this::save));
        this.method_37063(new ValroTecButton(rightX, cy + 110 + 74, 150, 20, class_2561.method_43470("Play from start"), () ->
                ValroTecClient.getInstance().playTrack(selectedTrack, parseOffset())));
        this.method_37063(new ValroTecButton(rightX, cy + 110 + 100, 150, 20, class_2561.method_43470("Stop"), () ->
                ValroTecClient.getInstance().stopTrack()));
    }

    private void addCue() {
        // Unparseable time or hp fall back to -1 and are rejected by the check below, while an
        // unparseable end falls back to 0, which the label calls auto. The hp is rounded, e.g.
        // "50.6" becomes 51. Once MAX_CUES cues exist, further adds are ignored. The rebuild runs
        // either way and resets the boxes to their defaults.
        double time = parseDouble(timeBox.method_1882(), -1);
        int hp = (int) Math.round(parseDouble(hpBox.method_1882(), -1));
        double end = parseDouble(endBox.method_1882(), 0);
        if (time >= 0 && hp >= 0 && hp <= 100 && data.cues.size() < MAX_CUES) {
            data.cues.add(new ValroTecCues.Cue(time, hp, end));
        }
        this.method_41843();
    }

    private void save() {
        // The new CueData keeps the same cue list object and only replaces the offset.
        data = new ValroTecCues.CueData(parseOffset(), data.cues);
        ValroTecCues.save(selectedTrack, data);
        this.method_41843();
    }

    private double parseOffset() {
        // Bad text falls back to the stored offset, and negative values are clamped, e.g. "-3"
        // gives 0.0.
        return Math.max(0.0, parseDouble(offsetBox.method_1882(), data.offsetSeconds));
    }

    private static double parseDouble(String value, double fallback) {
        try {
            // Trimming lets padded input such as " 12 " parse.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String format(double value) {
        // Locale.ROOT keeps '.' as the decimal separator, so shown values parse back through
        // parseDouble. For example, 12.34 is shown as "12.3".
        return String.format(Locale.ROOT, "%.1f", value);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float partialTick) {
        // The background is drawn in method_25394 instead.
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Background and panel are drawn before super so the widgets appear above them, and the
        // title is drawn last, on top.
        ValroTecUi.drawBackground(context, this.field_22789, this.field_22790);
        ValroTecUi.drawPanel(context, this.field_22789 / 2 - 190, 38, 380, this.field_22790 - 130);
        super.method_25394(context, mouseX, mouseY, delta);
        ValroTecUi.drawTitle(context, this.field_22793, "Cue Editor", this.field_22789);

        int pageCount = Math.max(1, (int) Math.ceil(tracks.size() / (double) TRACKS_PER_PAGE));
        // For example, "Tracks (17, page 2/3)".
        context.method_25303(this.field_22793, "Tracks (" + tracks.size() + ", page " + (page + 1) + "/" + pageCount + ")", this.field_22789 / 2 - 175, 25, 0xAAAAAA);

        if (selectedTrack == null || data == null) {
            return;
        }
        int rightX = this.field_22789 / 2 + 15;
        context.method_25303(this.field_22793, "Track: " + selectedTrack.getFileName().toString(), rightX, 25, 0xAAAAAA);
        context.method_25303(this.field_22793, "Offset (skip start, s):", rightX, y(48), 0xAAAAAA);
        context.method_25303(this.field_22793, "Cues: start-end @ <hp% (click to delete):", rightX, y(76), 0xAAAAAA);
        context.method_25303(this.field_22793, "New: time / hp% / end (0=auto):", rightX, y(188), 0xAAAAAA);
    }

    /**
     * Uses the same base of 35 as y0 in method_25426.
     */
    private int y(int row) {
        return 35 + row;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
