/*
 * Builds the Music PVP client screen: a paged list of MP3 tracks, a settings column that reads and
 * writes ValroTecConfig, and a now-playing strip, each on a panel the user can drag by its header
 * band. Widgets are created in method_25426 from the current drag offsets, page and config values.
 * Every action that changes one of those calls method_41843, so the widgets are laid out again and
 * their labels show the new values. Track rows and page arrows are not widgets: they are
 * hit-tested in method_25402 and drawn in method_25394 from the same geometry, so the two must
 * change together. Playback goes through the ValroTecClient instance.
 */
package com.valrotec.client.gui;

import com.valrotec.ValroTecConfig;
import com.valrotec.ValroTecMod;
import com.valrotec.client.ValroTecClient;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Song Picker + Settings panel. Two-column layout: the paged song list on the left, settings on
 * the right, controls at the bottom.
 */
@Environment(EnvType.CLIENT)
public class ValroTecScreen extends class_437 {

    /**
     * With eight rows of 22 pixels, the rows span 8 × 22 = 176 pixels, which puts the page arrows
     * at y 240 below the row start of 64.
     */
    private static final int TRACKS_PER_PAGE = 8;
    /**
     * Row pitch: each row is hit-tested and highlighted 20 pixels tall, leaving a 2-pixel gap
     * before the next row.
     */
    private static final int TRACK_ROW = 22;

    /**
     * Filled once in the constructor, so files added to the music folder appear only after a new
     * screen is created.
     */
    private final List<Path> tracks;
    /**
     * Used only when Play finds no selected track and falls back to a random pick.
     */
    private final Random random = new Random();

    /**
     * Zero-based page index that survives rebuilds; method_25426 pulls it back into range, which
     * is what keeps the page arrows bounded.
     */
    private int page;
    // Per-panel drag offsets: left list, right settings, bottom toolbar.
    private int leftDx, leftDy, rightDx, rightDy, bottomDx, bottomDy;
    // Which panel is being dragged: "left", "right", "bottom", or null.
    private String dragging;
    // The part of a drag below one pixel, carried to the next drag event.
    private double dragRestX, dragRestY;

    public ValroTecScreen() {
        super(class_2561.method_43470("Music PVP"));
        this.tracks = ValroTecMod.findMp3Tracks();
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The backdrop is drawn in method_25394; this no-op replaces the default screen background.
    }

    @Override
    protected void method_25426() {
        // For example, 17 tracks give ceil(17 / 8.0) = 3 pages; an empty list still counts as one
        // page, so the clamps below leave page at 0.
        int pageCount = Math.max(1, (int) Math.ceil(tracks.size() / (double) TRACKS_PER_PAGE));
        if (page < 0) page = 0;
        if (page >= pageCount) page = pageCount - 1;

        // The settings column sits 10 pixels inside its panel, which is drawn and hit-tested
        // starting at width / 2 + rightDx.
        int rightX = field_22789 / 2 + 10 + rightDx;
        int sy = 64 + rightDy;
        // Volume slider + numeric spinners.
        method_37063(new ValueSlider(rightX, sy, 150, "Volume",
                ValroTecConfig.getVolume(), v -> ValroTecConfig.setVolume((float) v)));
        // The buttons step the timeout by one second and hold it between 1 and 60; the label text
        // is fixed at build time and refreshed by the rebuild each button triggers.
        addValueRow(rightX, sy + 26, "Timeout: " + ValroTecConfig.getTimeoutSeconds() + "s",
                () -> ValroTecConfig.setTimeoutSeconds(Math.max(1, ValroTecConfig.getTimeoutSeconds() - 1)),
                () -> ValroTecConfig.setTimeoutSeconds(Math.min(60, ValroTecConfig.getTimeoutSeconds() + 1)));
        // Steps of 500 ms, shown as seconds with one decimal; for example, 1500 ms reads "1.5s".
        addValueRow(rightX, sy + 52, "Fade-in: " + String.format("%.1f", ValroTecConfig.getFadeInMs() / 1000.0) + "s",
                () -> ValroTecConfig.setFadeInMs(ValroTecConfig.getFadeInMs() - 500),
                () -> ValroTecConfig.setFadeInMs(ValroTecConfig.getFadeInMs() + 500));
        // Steps of 100 ms, so a value of 300 ms reads "0.3s".
        addValueRow(rightX, sy + 78, "Cue fade: " + String.format("%.1f", ValroTecConfig.getCueFadeMs() / 1000.0) + "s",
                () -> ValroTecConfig.setCueFadeMs(ValroTecConfig.getCueFadeMs() - 100),
                () -> ValroTecConfig.setCueFadeMs(ValroTecConfig.getCueFadeMs() + 100));

        // The Mode label changes only because method_41843 rebuilds the button after cycleOrder.
        method_37063(new ValroTecButton(rightX, sy + 104, 150, 20, class_2561.method_43470("Mode: " + orderLabel()),
                () -> { cycleOrder(); method_41843(); }));
        method_37063(new ValroTecButton(rightX, sy + 130, 70, 20, class_2561.method_43470("Play"), this::playSelected));
        method_37063(new ValroTecButton(rightX + 80, sy + 130, 70, 20, class_2561.method_43470("Stop"),
                () -> ValroTecClient.getInstance().stopTrack()));
        method_37063(new ValroTecButton(rightX, sy + 156, 150, 20, class_2561.method_43470("Open music folder"),
                this::openFolder));
        method_37063(new ValroTecButton(rightX, sy + 182, 150, 20, class_2561.method_43470("Ambient music..."),
                () -> field_22787.method_1507(new AmbientScreen())));
        method_37063(new ValroTecButton(rightX, sy + 208, 150, 20, class_2561.method_43470("Presets..."),
                () -> field_22787.method_1507(new PresetScreen())));

        // Both lower buttons add bottomDx and bottomDy, so they move together with the now-playing
        // panel when it is dragged.
        method_37063(new ValroTecButton(field_22789 / 2 - 75 + bottomDx, field_22790 - 122 + bottomDy, 150, 20,
                class_2561.method_43470("Always play: " + (ValroTecConfig.isAlwaysPlay() ? "ON" : "OFF")),
                () -> { ValroTecConfig.setAlwaysPlay(!ValroTecConfig.isAlwaysPlay()); method_41843(); }));

        method_37063(new ValroTecButton(field_22789 / 2 - 75 + bottomDx, field_22790 - 146 + bottomDy, 150, 20,
                class_2561.method_43470("Cue editor..."), () -> field_22787.method_1507(new CueEditorScreen())));
    }

    /** Adds a ["-"] [label] ["+"] spinner row. */
    private void addValueRow(int x, int y, String label, Runnable minus, Runnable plus) {
        // Both ends call method_41843 after the change, so the middle label, whose action does
        // nothing, shows the new value.
        method_37063(new ValroTecButton(x, y, 20, 20, class_2561.method_43470("-"), () -> { minus.run(); method_41843(); }));
        method_37063(new ValroTecButton(x + 20, y, 110, 20, class_2561.method_43470(label), () -> {}));
        method_37063(new ValroTecButton(x + 130, y, 20, 20, class_2561.method_43470("+"), () -> { plus.run(); method_41843(); }));
    }

    /**
     * Stores the file name as the selection, switches the order to "selected" and starts playback
     * at once.
     */
    private void chooseTrack(Path track) {
        ValroTecConfig.setSelectedTrack(track.getFileName().toString());
        ValroTecConfig.setTrackOrder("selected");
        ValroTecClient.getInstance().playTrack(track);
        method_41843();
    }

    /**
     * A row click only records the selection and switches the order to "selected"; playback waits
     * for the Play button.
     */
    private void selectTrack(Path track) {
        ValroTecConfig.setSelectedTrack(track.getFileName().toString());
        ValroTecConfig.setTrackOrder("selected");
        method_41843();
    }

    /**
     * Matches by file name. If the stored name is not in the list, it plays a random track
     * instead, and with no tracks it does nothing.
     */
    private void playSelected() {
        String selected = ValroTecConfig.getSelectedTrack();
        for (Path track : tracks) {
            if (track.getFileName().toString().equals(selected)) {
                chooseTrack(track);
                return;
            }
        }
        if (!tracks.isEmpty()) {
            chooseTrack(tracks.get(random.nextInt(tracks.size())));
        }
    }

    private String orderLabel() {
        // An unset or unrecognised order value is shown as Random.
        return switch (ValroTecConfig.getTrackOrder()) {
            case "selected" -> "Selected";
            case "cycle" -> "Cycle";
            default -> "Random";
        };
    }

    private void cycleOrder() {
        // Cycles selected → cycle → random → selected; any unrecognised value goes to "selected".
        String next = switch (ValroTecConfig.getTrackOrder()) {
            case "selected" -> "cycle";
            case "cycle" -> "random";
            default -> "selected";
        };
        ValroTecConfig.setTrackOrder(next);
    }

    private void openFolder() {
        try {
            Path dir = ValroTecMod.getMusicDir();
            // The empty default means a missing property falls through to the xdg-open branch.
            String os = System.getProperty("os.name", "").toLowerCase();
            if (os.contains("win")) {
                // start() launches the viewer without waiting for it; only an IOException from
                // launching is caught and logged.
                new ProcessBuilder("explorer.exe", dir.toString()).start();
            } else if (os.contains("mac")) {
                new ProcessBuilder("open", dir.toString()).start();
            } else {
                new ProcessBuilder("xdg-open", dir.toString()).start();
            }
        } catch (IOException e) {
            ValroTecMod.LOGGER.warn("Failed to open music folder", e);
        }
    }

    // ============================================================
    //  Panel dragging
    // ============================================================

    @Override
    public boolean method_25402(class_11909 event, boolean inside) {
        // Only button 0 presses inside the screen are handled here. A header band wins over track
        // rows, and rows win over page arrows; anything else reaches the widgets through super.
        if (inside && event.method_74245() == 0) {
            if (startDragIfHeader(event.comp_4798(), event.comp_4799())) return true;
            if (handleTrackClick(event.comp_4798(), event.comp_4799())) return true;
            if (handlePageClick(event.comp_4798(), event.comp_4799())) return true;
        }
        return super.method_25402(event, inside);
    }

    @Override
    public boolean method_25403(class_11909 event, double offsetX, double offsetY) {
        // Once a header press has set dragging, every drag event moves that panel and none reaches
        // the widgets.
        if (dragging != null) {
            moveDragging(offsetX, offsetY);
            return true;
        }
        return super.method_25403(event, offsetX, offsetY);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // Any release ends the drag, whichever button it is.
        dragging = null;
        return super.method_25406(event);
    }

    /**
     * Each header band is the top 18 pixels of its panel at the panel's current offset; the
     * rectangles match those used by panelCollides and the drawing code.
     */
    private boolean startDragIfHeader(double mx, double my) {
        // Left panel header band.
        int leftX = field_22789 / 2 - 175 + leftDx;
        int leftY = 38 + leftDy;
        if (my >= leftY && my <= leftY + 18 && mx >= leftX && mx <= leftX + 175) {
            dragging = "left";
            return true;
        }
        // Right panel header band.
        int rightX = field_22789 / 2 + rightDx;
        int rightY = 38 + rightDy;
        if (my >= rightY && my <= rightY + 18 && mx >= rightX && mx <= rightX + 160) {
            dragging = "right";
            return true;
        }
        // Bottom toolbar header band.
        int bx = field_22789 / 2 - 133 + bottomDx;
        int by = field_22790 - 205 + bottomDy;
        if (my >= by && my <= by + 18 && mx >= bx && mx <= bx + 266) {
            dragging = "bottom";
            return true;
        }
        return false;
    }

    /**
     * Sub-pixel motion is carried over between events. For example, two events of 0.6 first move 0
     * and keep 0.6, then sum to 1.2, move 1 and keep 0.2. The (int) cast truncates toward zero, so
     * negative motion carries the same way.
     */
    private void moveDragging(double dx, double dy) {
        dx += dragRestX;
        dy += dragRestY;
        dragRestX = dx - (int) dx;
        dragRestY = dy - (int) dy;
        switch (dragging) {
            case "left" -> {
                // Left and right panels may move from -width/2 + 60 to width/2 - 60 horizontally
                // and from -80 to height - 260 vertically.
                int nx = clamp(leftDx + (int) dx, -field_22789 / 2 + 60, field_22789 / 2 - 60);
                int ny = clamp(leftDy + (int) dy, -80, field_22790 - 260);
                // The horizontal and vertical steps are checked one at a time, each with the other
                // axis at its current offset. A panel blocked on one axis can therefore still
                // slide along the edge of the panel blocking it.
                if (!panelCollides(field_22789 / 2 - 175 + nx, 38 + leftDy, 175, leftPanelHeight(), "left")) leftDx = nx;
                if (!panelCollides(field_22789 / 2 - 175 + leftDx, 38 + ny, 175, leftPanelHeight(), "left")) leftDy = ny;
            }
            case "right" -> {
                int nx = clamp(rightDx + (int) dx, -field_22789 / 2 + 60, field_22789 / 2 - 60);
                int ny = clamp(rightDy + (int) dy, -80, field_22790 - 260);
                if (!panelCollides(field_22789 / 2 + nx, 38 + rightDy, 160, 236, "right")) rightDx = nx;
                if (!panelCollides(field_22789 / 2 + rightDx, 38 + ny, 160, 236, "right")) rightDy = ny;
            }
            default -> {
                int nx = clamp(bottomDx + (int) dx, -field_22789 / 2 + 133, field_22789 / 2 - 133);
                int ny = clamp(bottomDy + (int) dy, -field_22790 + 120, field_22790 - 120);
                if (!panelCollides(field_22789 / 2 - 133 + nx, field_22790 - 205 + bottomDy, 266, 52, "bottom")) bottomDx = nx;
                if (!panelCollides(field_22789 / 2 - 133 + bottomDx, field_22790 - 205 + ny, 266, 52, "bottom")) bottomDy = ny;
            }
        }
        // Rebuilds the widgets so the buttons follow the panel's new offsets.
        method_41843();
    }

    /** Left panel body height. */
    private int leftPanelHeight() {
        // From y 38, a height of 226 reaches 264, covering the header, the rows from 64 to 240 and
        // the page arrows from 240 to 260.
        return 226;
    }

    /**
     * Tests a candidate rectangle against the other two panels at their current offsets; the panel
     * named by self is skipped so it never blocks itself.
     */
    private boolean panelCollides(int x, int y, int w, int h, String self) {
        int m = 2;
        if (!self.equals("left") && intersects(x, y, w, h,
                field_22789 / 2 - 175 + leftDx, 38 + leftDy, 175, leftPanelHeight(), m)) return true;
        if (!self.equals("right") && intersects(x, y, w, h,
                field_22789 / 2 + rightDx, 38 + rightDy, 160, 236, m)) return true;
        if (!self.equals("bottom") && intersects(x, y, w, h,
                field_22789 / 2 - 133 + bottomDx, field_22790 - 205 + bottomDy, 266, 52, m)) return true;
        return false;
    }

    private static boolean intersects(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh, int m) {
        // Rectangles closer than m pixels count as colliding. With m = 2, ax = bx + bw + 2 is
        // allowed, but ax = bx + bw + 1 collides when the rectangles also overlap vertically.
        return ax < bx + bw + m && ax + aw + m > bx && ay < by + bh + m && ay + ah + m > by;
    }

    private static int clamp(int v, int lo, int hi) {
        // If lo exceeds hi, the result is lo.
        return Math.max(lo, Math.min(hi, v));
    }

    // ============================================================
    //  Song list interaction
    // ============================================================

    private int trackRowsStart() {
        // Shared by click handling and rendering, so hit areas and drawn rows start at the same y.
        return 64;
    }

    /**
     * Only rows on the current page are tested. For example, on page 1 with 10 tracks, indices 8
     * and 9 are checked at rowY and rowY + 22.
     */
    private boolean handleTrackClick(double mx, double my) {
        int leftX = field_22789 / 2 - 175 + leftDx;
        int rowY = trackRowsStart() + leftDy;
        int start = page * TRACKS_PER_PAGE;
        int end = Math.min(start + TRACKS_PER_PAGE, tracks.size());
        for (int i = start; i < end; i++) {
            int y = rowY + (i - start) * TRACK_ROW;
            if (mx >= leftX + 2 && mx <= leftX + 173 && my >= y && my < y + 20) {
                selectTrack(tracks.get(i));
                return true;
            }
        }
        return false;
    }

    private boolean handlePageClick(double mx, double my) {
        int pageCount = Math.max(1, (int) Math.ceil(tracks.size() / (double) TRACKS_PER_PAGE));
        if (pageCount <= 1) return false;
        int leftX = field_22789 / 2 - 175 + leftDx;
        // The arrow row sits directly below the last row slot, even when the page holds fewer than
        // eight tracks.
        int y = trackRowsStart() + TRACKS_PER_PAGE * TRACK_ROW + leftDy;
        if (my >= y && my < y + 20) {
            // page is not bounded here. Pressing "<" on page 0 gives -1, and the rebuild through
            // method_41843 runs method_25426, which sets it back to 0.
            if (mx >= leftX + 2 && mx <= leftX + 70) { page--; method_41843(); return true; }
            if (mx >= leftX + 82 && mx <= leftX + 150) { page++; method_41843(); return true; }
        }
        return false;
    }

    // ============================================================
    //  Rendering
    // ============================================================

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Custom backdrop in place of the default screen background.
        ValroTecUi.drawBackground(context, field_22789, field_22790);

        int leftX = field_22789 / 2 - 175 + leftDx;
        int rightX = field_22789 / 2 + 10 + rightDx;
        int leftH = leftPanelHeight();

        // Panels (drawn under widgets so buttons render on top).
        ValroTecUi.drawPanel(context, leftX, 38 + leftDy, 175, leftH);
        ValroTecUi.drawPanel(context, rightX - 10, 38 + rightDy, 160, 236);
        ValroTecUi.drawPanel(context, field_22789 / 2 - 133 + bottomDx, field_22790 - 205 + bottomDy, 266, 52);

        // Draws the widgets, after the panels and before the text laid over them.
        super.method_25394(context, mouseX, mouseY, delta);

        ValroTecUi.drawTitle(context, field_22793, "Music PVP", field_22789);
        ValroTecUi.drawHeader(context, field_22793, "MUSIC TRACKS", leftX + 8, 44 + leftDy);
        ValroTecUi.drawHeader(context, field_22793, "SETTINGS", rightX - 2, 44 + rightDy);

        renderTrackRows(context, mouseX, mouseY);
        renderPageButtons(context, mouseX, mouseY);

        // Now-playing strip.
        int bx = field_22789 / 2 - 133 + bottomDx;
        int by = field_22790 - 205 + bottomDy;
        String now = "Nothing playing";
        // When nothing is playing the fallback text stays, but the time still comes from
        // getPositionSeconds.
        if (ValroTecClient.getInstance().isPlayingTrack()) {
            now = ValroTecClient.getInstance().getCurrentTrackName();
        }
        context.method_25303(field_22793, "NOW PLAYING", bx + 8, by + 8, ValroTecUi.TEXT_DIM);
        String time = formatTime(ValroTecClient.getInstance().getPositionSeconds());
        String line = truncate(now, 22) + "   " + time;
        context.method_25303(field_22793, line, bx + 8, by + 22, ValroTecUi.TEXT);
        ValroTecUi.drawEqualizer(context, bx + 230, by + 18, ValroTecClient.getInstance().isPlayingTrack());
    }

    private void renderTrackRows(class_332 context, int mouseX, int mouseY) {
        int leftX = field_22789 / 2 - 175 + leftDx;
        int rowY = trackRowsStart() + leftDy;
        int start = page * TRACKS_PER_PAGE;
        int end = Math.min(start + TRACKS_PER_PAGE, tracks.size());

        // Stays null when idle, so no row is marked as now playing.
        String nowPlayingName = null;
        if (ValroTecClient.getInstance().isPlayingTrack()) {
            nowPlayingName = ValroTecClient.getInstance().getCurrentTrackName();
        }
        String selected = ValroTecConfig.getSelectedTrack();

        for (int i = start; i < end; i++) {
            Path track = tracks.get(i);
            String name = track.getFileName().toString();
            int y = rowY + (i - start) * TRACK_ROW;
            boolean hovered = mouseX >= leftX + 2 && mouseX <= leftX + 173 && mouseY >= y && mouseY < y + 20;
            boolean isSelected = name.equals(selected);
            boolean isNow = name.equals(nowPlayingName);

            if (hovered) {
                // The hover tint is drawn first and the selection fill over it; a selected row
                // also gets a 2-pixel accent stripe on its left edge.
                context.method_25294(leftX + 2, y, leftX + 173, y + 20, 0x2AFFFFFF);
            }
            if (isSelected) {
                context.method_25294(leftX + 2, y, leftX + 173, y + 20, 0x338B5CF6);
                context.method_25294(leftX + 2, y, leftX + 4, y + 20, ValroTecUi.ACCENT);
            }

            int textX = leftX + 8;
            if (isNow) {
                // The note glyph pushes the name 12 pixels right.
                context.method_25303(field_22793, "\u266B", leftX + 6, y + 6, ValroTecUi.ACCENT2);
                textX = leftX + 20;
            }
            // Colour priority: now playing, then selected, then hovered, then dim.
            int color = isNow ? ValroTecUi.ACCENT2 : (isSelected ? ValroTecUi.TEXT : (hovered ? 0xFFCFCFFF : ValroTecUi.TEXT_DIM));
            context.method_25303(field_22793, truncate(name, 17), textX, y + 6, color);
        }
    }

    private void renderPageButtons(class_332 context, int mouseX, int mouseY) {
        int pageCount = Math.max(1, (int) Math.ceil(tracks.size() / (double) TRACKS_PER_PAGE));
        if (pageCount <= 1) return;
        int leftX = field_22789 / 2 - 175 + leftDx;
        int y = trackRowsStart() + TRACKS_PER_PAGE * TRACK_ROW + leftDy;
        for (int idx = 0; idx < 2; idx++) {
            // The x ranges leftX+2..+70 and leftX+82..+150 match the ones handlePageClick accepts.
            int bx = leftX + 2 + idx * 80;
            boolean hovered = mouseX >= bx && mouseX <= bx + 68 && mouseY >= y && mouseY < y + 20;
            context.method_25294(bx, y, bx + 68, y + 20, hovered ? 0x558B5CF6 : 0x333A4468);
            context.method_25300(field_22793, idx == 0 ? "<" : ">",
                    bx + 34, y + 6, ValroTecUi.TEXT);
        }
        // Shown one-based; for example, page 0 of 3 reads "1/3".
        String pageLabel = (page + 1) + "/" + pageCount;
        context.method_25303(field_22793, pageLabel, leftX + 160, y + 6, ValroTecUi.TEXT_DIM);
    }

    private static String truncate(String s, int max) {
        if (s.length() <= max) return s;
        // Keeps max - 1 characters and adds an ellipsis; a 20-character name with max 17 becomes
        // 16 characters plus "…".
        return s.substring(0, max - 1) + "\u2026";
    }

    private static String formatTime(double seconds) {
        // Negative positions show as 0:00; 125.7 seconds truncates to 125 and shows "2:05".
        int total = (int) Math.max(0, seconds);
        return String.format("%d:%02d", total / 60, total % 60);
    }

    @Override
    public boolean method_25421() {
        // Returning false means the screen does not report itself as a pause screen.
        return false;
    }
}
