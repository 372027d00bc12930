package com.valrotec.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Shared drawing primitives for the Music PVP screens.
 */
@Environment(EnvType.CLIENT)
public final class ValroTecUi {
    private ValroTecUi() {}

    public static final int ACCENT = 0xFF8B5CF6;   // violet accent
    public static final int ACCENT2 = 0xFF22D3EE;  // cyan accent
    public static final int TEXT = 0xFFEDEDF5;
    public static final int TEXT_DIM = 0xFF9B9BB4;
    public static final int PANEL_FILL = 0xE6202737; // translucent dark panel
    public static final int PANEL_BORDER = 0xFF404B6E;

    /** Full-screen backdrop: deep translucent gradient. */
    public static void drawBackground(class_332 g, int width, int height) {
        g.method_25296(0, 0, width, height, 0xE60C0C16, 0xF0040406);
        // Soft accent tint fading out over the top half.
        g.method_25296(0, 0, width, Math.max(1, height / 2), 0x1E8B5CF6, 0x00331FE0);
    }

    /**
     * Panel styling: translucent fill, a one-pixel border, and an accent bar along the top edge.
     */
    public static void drawPanel(class_332 g, int x, int y, int w, int h) {
        g.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, PANEL_FILL);
        g.method_25294(x, y, x + w, y + 1, PANEL_BORDER);           // top edge (accent line follows)
        g.method_25294(x, y + h - 1, x + w, y + h, PANEL_BORDER);   // bottom
        g.method_25294(x, y, x + 1, y + h, PANEL_BORDER);            // left
        g.method_25294(x + w - 1, y, x + w, y + h, PANEL_BORDER);    // right
        // Drawn last, so it covers the top border row and the first fill row below it.
        g.method_25294(x, y, x + w, y + 2, ACCENT);                  // accent bar across top
    }

    /** Label used for section headers inside panels. */
    public static void drawHeader(class_332 g, class_327 r, String label, int x, int y) {
        g.method_25303(r, label, x, y, ACCENT2);
    }

    /** Big centered screen title with an accent tick. */
    public static void drawTitle(class_332 g, class_327 r, String title, int width) {
        String t = "\u266B " + title;
        int cx = width / 2;
        g.method_25300(r, t, cx, 13, TEXT);
        int tw = r.method_1727(t);
        // Integer halving drops a pixel on odd text widths, so the underline can be 1 px narrower
        // than the title.
        g.method_25294(cx - tw / 2, 29, cx + tw / 2, 31, ACCENT); // underline tick
    }

    /**
     * Animated mini equalizer that pulses while something is playing, collapses to flat bars when
     * idle. Uses the system clock so it animates every frame regardless of tick rate.
     */
    public static void drawEqualizer(class_332 g, int x, int y, boolean active) {
        // t steps 0..7, one step every 140 ms. Bar i uses base[(t + 3i) % 6]: for t = 7 and i = 1
        // that is index 4, height 7.
        long t = (System.currentTimeMillis() / 140) % 8;
        int[] base = {6, 12, 9, 14, 7, 10};
        for (int i = 0; i < base.length; i++) {
            int h = active ? base[(int) ((t + i * 3) % base.length)] : 4;
            int color = active ? ACCENT2 : 0x33FFFFFF;
            // Bars are 3 px wide on a 4 px pitch and all share a bottom edge at y + 14. Idle bars
            // are 4 px tall.
            g.method_25294(x + i * 4, y + 14 - h, x + i * 4 + 3, y + 14, color);
        }
    }
}
