package net.minecraft;

/** Stand-in for the game's input utilities (Minecraft). */
public final class class_3675 {
    private class_3675() {
    }

    /** Key type. */
    public enum class_307 {
        field_1668
    }
}
