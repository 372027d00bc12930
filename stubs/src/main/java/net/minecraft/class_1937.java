package net.minecraft;

/** Stand-in for the game's world (Minecraft). */
public class class_1937 {
}
