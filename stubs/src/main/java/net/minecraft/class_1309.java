package net.minecraft;

/** Stand-in for the game's living entity (Minecraft). */
public class class_1309 extends class_1297 {
    /** Set by the stand-in game. */
    public float health = 20;

    public float method_6032() {
        return health;
    }

    public float method_6063() {
        return 20;
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && health > 0;
    }
}
