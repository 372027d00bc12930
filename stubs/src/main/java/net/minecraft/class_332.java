package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's draw context (Minecraft): paints into an image, and keeps every text it
 * drew with its position ("text @ x,y").
 */
public class class_332 {
    public final BufferedImage image;
    public final List<String> texts = new ArrayList<>();
    private final Graphics2D graphics;

    public class_332(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 10));
    }

    /** Fills a box between two corners. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        graphics.setPaint(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Fills a box with a vertical gradient from the top colour to the bottom one. */
    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        graphics.setPaint(new GradientPaint(x1, y1, new Color(colorTop, true), x1, y2, new Color(colorBottom, true)));
        graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    /** Draws a text with its top left corner at x,y; a colour without alpha is drawn opaque. */
    public void method_25303(class_327 font, String text, int x, int y, int color) {
        texts.add(text + " @ " + x + "," + y);
        graphics.setPaint(new Color((color & 0xFC000000) == 0 ? color | 0xFF000000 : color, true));
        graphics.drawString(text, x, y + 8);
    }

    /** Draws a text centred on x. */
    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        method_25303(font, text, centerX - font.method_1727(text) / 2, y, color);
    }
}
