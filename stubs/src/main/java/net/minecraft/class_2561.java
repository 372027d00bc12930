package net.minecraft;

/** Stand-in for the game's text (Minecraft). */
@FunctionalInterface
public interface class_2561 {
    String getString();

    /** A literal text. */
    static class_2561 method_43470(String text) {
        return () -> text;
    }
}
