package net.minecraft;

/** Stand-in for the game's key binding (Minecraft): counts the presses of its key not yet taken. */
public class class_304 {
    private final int keyCode;
    private int presses;

    public class_304(String id, class_3675.class_307 type, int keyCode, class_11900 category) {
        this.keyCode = keyCode;
    }

    /** True once for each press not yet taken. */
    public boolean method_1436() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    /** The stand-in game presses a key: counted when it is this binding's key. */
    public void press(int code) {
        if (code == keyCode) presses++;
    }

    /** Key binding category. */
    public static final class class_11900 {
        public static final class_11900 field_62556 = new class_11900();
    }
}
