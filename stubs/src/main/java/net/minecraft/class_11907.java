package net.minecraft;

/** Stand-in for the game's input event (Minecraft), handed to a pressed widget. */
public interface class_11907 {
}
