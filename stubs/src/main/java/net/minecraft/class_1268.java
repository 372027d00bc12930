package net.minecraft;

/** Stand-in for the game's hand (Minecraft): the hand an attack is made with. */
public class class_1268 {
}
