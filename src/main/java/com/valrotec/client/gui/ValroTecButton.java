/*
 * Draws a flat clickable button by itself and passes each press to a Runnable given at
 * construction. Rendering picks one of four colour sets by state, in priority order inactive,
 * pressed, hovered, idle. It then paints border, fill and accent as nested rectangles and centres
 * the label, trimmed with an ellipsis so it fits the width.
 */
package com.valrotec.client.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11907;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4264;
import net.minecraft.class_6382;

/**
 * A flat button drawn with a border, a dark fill and a top accent line. The
 * colours change while hovered, while pressed with the left mouse button and
 * when inactive.
 */
@Environment(EnvType.CLIENT)
public class ValroTecButton extends class_4264 {
    /**
     * This runs on every press, and the button keeps no state of its own about it.
     */
    private final Runnable onPress;

    public ValroTecButton(int x, int y, int width, int height, class_2561 message, Runnable onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    public void method_25306(class_11907 input) {
        this.onPress.run();
    }

    @Override
    protected void method_47399(class_6382 narrationElementOutput) {
        this.method_37021(narrationElementOutput);
    }

    @Override
    protected void method_75752(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int x = this.method_46426();
        int y = this.method_46427();
        int w = this.method_25368();
        int h = this.method_25364();
        boolean hover = this.method_25367();
        // Counts as pressed only while the cursor is over the button and the left mouse button is
        // held.
        boolean pressed = hover && class_310.method_1551().field_1729.method_1608();

        int border, fill, accent;
        // An inactive button gets the dim set even when hovered or clicked.
        if (!this.field_22763) {
            border = 0xFF2A2F4A;
            fill = 0xFF141824;
            accent = 0xFF2A2F4A;
        } else if (pressed) {
            border = ValroTecUi.ACCENT2;
            fill = 0xFF141931;
            accent = ValroTecUi.ACCENT2;
        } else if (hover) {
            border = ValroTecUi.ACCENT;
            fill = 0xFF2A3366;
            accent = ValroTecUi.ACCENT2;
        } else {
            border = 0xFF3A4470;
            fill = 0xFF1C2240;
            accent = ValroTecUi.ACCENT;
        }

        // The fill is inset by 1 pixel to leave a 1-pixel border. The accent then covers the two
        // rows just inside the top border (y + 1 and y + 2).
        graphics.method_25294(x, y, x + w, y + h, border);
        graphics.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, fill);
        // Top accent line for a flat, modern look.
        graphics.method_25294(x + 1, y + 1, x + w - 1, y + 3, accent);

        int textColor = !this.field_22763 ? ValroTecUi.TEXT_DIM : hover ? 0xFFFFFFFF : ValroTecUi.TEXT;
        // Leaves 4 pixels of padding on each side of the label.
        String label = fitText(this.method_25369().getString(), w - 8);
        // (h - 8) / 2 centres text about 8 pixels tall vertically, e.g. y + 6 for a 20-pixel
        // button.
        graphics.method_25300(class_310.method_1551().field_1772, label, x + w / 2, y + (h - 8) / 2, textColor);
    }

    private static String fitText(String text, int maxWidth) {
        class_327 font = class_310.method_1551().field_1772;
        if (font.method_1727(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "\u2026";
        // Drops one character at a time until text plus ellipsis fits. It stops at one character,
        // so on a very narrow button the label can still be wider than maxWidth.
        while (text.length() > 1 && font.method_1727(text + ellipsis) > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return text + ellipsis;
    }
}
