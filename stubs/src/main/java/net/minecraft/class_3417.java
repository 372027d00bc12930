package net.minecraft;

/** Stand-in for the game's sound events (Minecraft). */
public final class class_3417 {
    private class_3417() {
    }

    public static final class_3414 field_14709 = new class_3414("entity.player.levelup");
}
