package net.minecraft;

/** Stand-in for the game's mouse click (Minecraft): x and y in scaled screen coordinates, and the button (0 = left). */
public record class_11909(double comp_4798, double comp_4799, int method_74245) implements class_11907 {
}
