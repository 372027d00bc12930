package com.valrotec;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valrotec.client.ValroTecClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in game with the mod in a temporary game folder, once for each test class. */
public abstract class GameTest {
    @TempDir
    static Path gameDir;
    static final class_310 CLIENT = class_310.method_1551();

    @BeforeAll
    static void startGame() throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        Main.loadMods();
        Main.join();
    }

    static ValroTecClient client() {
        return ValroTecClient.getInstance();
    }

    static String playing() {
        return client().isPlayingTrack() ? client().getCurrentTrackName() : null;
    }

    /** Copies the test track into the folder under the name. */
    static Path mp3(Path dir, String name) throws IOException {
        Files.createDirectories(dir);
        try (InputStream in = GameTest.class.getResourceAsStream("/tone.mp3")) {
            Files.copy(in, dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        }
        return dir.resolve(name);
    }

    /** Polls 20 times a second until the condition holds, for at most the given seconds. */
    public static boolean until(BooleanSupplier condition, double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(50);
        }
        return true;
    }

    /** Ticks the game 20 times a second until the condition holds, for at most the given seconds. */
    static boolean ticksUntil(BooleanSupplier condition, double seconds) throws InterruptedException {
        return until(() -> {
            if (condition.getAsBoolean()) return true;
            Main.tick();
            return false;
        }, seconds);
    }

    static void ticks(double seconds) throws InterruptedException {
        ticksUntil(() -> false, seconds);
    }

    /** Runs commands of the stand-in game, one a line. */
    static void run(String... commands) throws IOException {
        for (String command : commands) Main.run(command);
    }

    /** The texts that the open screen draws, as "text @ x,y". */
    static List<String> look() {
        return Main.render(CLIENT.field_1755).texts;
    }

    /** The first text that the open screen draws as the label, as "label @ x,y". */
    static Optional<String> shown(String label) {
        return look().stream().filter(t -> t.startsWith(label + " @ ")).findFirst();
    }

    /** Where the open screen draws the label. */
    static int[] position(String label) {
        String text = shown(label).orElseThrow(() -> new AssertionError("no " + label + " in " + look()));
        String[] at = text.substring(text.lastIndexOf(" @ ") + 3).split(",");
        return new int[] {Integer.parseInt(at[0]), Integer.parseInt(at[1])};
    }

    /** Clicks the first text that the open screen draws as the label. */
    static void click(String label) throws IOException {
        int[] at = position(label);
        run("click " + (at[0] + 1) + " " + (at[1] + 1));
    }

    static void assertShows(String label) {
        assertTrue(shown(label).isPresent(), label + " not in " + look());
    }

    /** Opens the main menu afresh with the M key. */
    static void openMenu() throws Exception {
        run("esc", "key M");
        ticks(0.1);
    }

    /** What the body prints to standard output (the stand-in game's chat and sounds). */
    static String output(Executable body) throws Throwable {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            body.execute();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
