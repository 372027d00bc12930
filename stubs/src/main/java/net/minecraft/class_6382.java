package net.minecraft;

/** Stand-in for the game's narration output (Minecraft); the stand-in game has no narrator. */
public interface class_6382 {
}
