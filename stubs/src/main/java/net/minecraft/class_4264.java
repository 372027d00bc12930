package net.minecraft;

/** Stand-in for the game's pressable widget (Minecraft): a press calls method_25306. */
public abstract class class_4264 extends class_339 {
    protected class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public abstract void method_25306(class_11907 input);

    protected abstract void method_47399(class_6382 output);

    /** Draws the widget's contents. */
    protected abstract void method_75752(class_332 context, int mouseX, int mouseY, float delta);

    @Override
    public boolean method_25402(class_11909 click, boolean inside) {
        if (!super.method_25402(click, inside)) return false;
        // Unlike the game's widgets, a press here plays no click sound before method_25306.
        method_25306(click);
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        method_75752(context, mouseX, mouseY, delta);
    }
}
