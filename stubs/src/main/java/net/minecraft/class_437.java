package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's screen (Minecraft): a list of widgets, drawn in order, with mouse focus. */
public abstract class class_437 {
    public int field_22789;
    public int field_22790;
    protected class_310 field_22787;
    protected class_327 field_22793;
    private final List<class_339> widgets = new ArrayList<>();
    private class_339 focused;

    protected class_437(class_2561 title) {
    }

    /** Called when the screen opens, with the scaled window size. */
    public void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_41843();
    }

    protected void method_25426() {
    }

    /** Clears the widgets and builds them again. */
    protected void method_41843() {
        widgets.clear();
        focused = null;
        method_25426();
    }

    protected void method_37063(class_339 widget) {
        widgets.add(widget);
    }

    /** The widget that took the last press, which the stand-in game types into. */
    public class_339 getFocused() {
        return focused;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_339 widget : widgets) widget.method_25394(context, mouseX, mouseY, delta);
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** Hands the press to the widget under the mouse, which takes focus. */
    public boolean method_25402(class_11909 click, boolean inside) {
        for (class_339 widget : List.copyOf(widgets)) {
            if (widget.method_25402(click, inside)) {
                focused = widget;
                return true;
            }
        }
        return false;
    }

    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        return focused != null && focused.method_25403(click, offsetX, offsetY);
    }

    public boolean method_25406(class_11909 click) {
        return false;
    }

    /** Whether the game pauses while the screen is open. */
    public boolean method_25421() {
        return true;
    }
}
