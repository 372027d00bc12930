package net.minecraft;

/** Stand-in for the game's entity hit result (Minecraft). */
public class class_3966 {
}
