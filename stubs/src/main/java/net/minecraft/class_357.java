package net.minecraft;

/** Stand-in for the game's slider (Minecraft): a press or drag sets the value 0..1 from the mouse x. */
public abstract class class_357 extends class_339 {
    protected double field_22753;

    protected class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    /** Updates the message from the value. */
    protected abstract void method_25346();

    /** Applies the value. */
    protected abstract void method_25344();

    @Override
    public boolean method_25402(class_11909 click, boolean inside) {
        if (!super.method_25402(click, inside)) return false;
        setValueFromMouse(click.comp_4798());
        return true;
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        setValueFromMouse(click.comp_4798());
        return true;
    }

    private void setValueFromMouse(double mouseX) {
        // The 8 px handle moves within the slider, so its centre runs from x + 4 to x + width - 4.
        double value = Math.max(0, Math.min(1, (mouseX - (method_46426() + 4)) / (method_25368() - 8)));
        if (value != field_22753) {
            field_22753 = value;
            method_25344();
        }
        method_25346();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x, y, x + method_25368(), y + method_25364(), 0xFF202020);
        int handle = x + (int) (field_22753 * (method_25368() - 8));
        context.method_25294(handle, y, handle + 8, y + method_25364(), 0xFFC0C0C0);
        context.method_25300(class_310.method_1551().field_1772, method_25369().getString(),
                x + method_25368() / 2, y + (method_25364() - 8) / 2, 0xFFFFFFFF);
    }
}
