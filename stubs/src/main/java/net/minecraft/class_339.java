package net.minecraft;

/** Stand-in for the game's widget (Minecraft): a box with a message that takes left presses while active. */
public abstract class class_339 {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private class_2561 message;
    private boolean hovered;
    public boolean field_22763 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public boolean method_25367() {
        return hovered;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    protected void method_37021(class_6382 output) {
    }

    /** Subclasses draw themselves after this. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        hovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** True when this active widget is pressed with the left button. */
    public boolean method_25402(class_11909 click, boolean inside) {
        return field_22763 && click.method_74245() == 0 && click.comp_4798() >= x && click.comp_4799() >= y
                && click.comp_4798() < x + width && click.comp_4799() < y + height;
    }

    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        return false;
    }
}
