package net.minecraft;

/** Stand-in for the game's client (Minecraft): the player, the world, the input and the open screen. */
public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_1657 field_1724;
    public class_1937 field_1687;
    public final class_312 field_1729 = new class_312();
    public final class_327 field_1772 = new class_327();
    /** The open screen, or null. */
    public class_437 field_1755;

    public static class_310 method_1551() {
        return INSTANCE;
    }

    /** Opens a screen on the scaled window of 960x540, or closes the open one with null. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.init(this, 960, 540);
    }
}
