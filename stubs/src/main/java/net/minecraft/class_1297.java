package net.minecraft;

/** Stand-in for the game's entity (Minecraft). */
public class class_1297 {
    /** Set by the stand-in game when the entity leaves the world. */
    public boolean removed;

    public boolean method_31481() {
        return removed;
    }

    public boolean method_5805() {
        return !removed;
    }

    /** Plays a game sound: the stand-in game prints it. */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        System.out.println("[Sound] " + sound.id());
    }
}
