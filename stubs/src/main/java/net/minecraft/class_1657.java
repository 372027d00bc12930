package net.minecraft;

/** Stand-in for the game's player (Minecraft). */
public class class_1657 extends class_1309 {
    /** Shows a chat message: the stand-in game prints it. */
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[Chat] " + message.getString());
    }
}
