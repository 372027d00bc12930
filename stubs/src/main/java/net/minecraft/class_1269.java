package net.minecraft;

/** Stand-in for the game's action result (Minecraft). */
public final class class_1269 {
    /** Pass: the action goes on as usual. */
    public static final class_1269 field_5811 = new class_1269();
}
