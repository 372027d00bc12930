package net.minecraft;

/** Stand-in for the game's mouse (Minecraft). */
public class class_312 {
    /** Set by the stand-in game while it holds the left button. */
    public boolean leftDown;

    public boolean method_1608() {
        return leftDown;
    }
}
