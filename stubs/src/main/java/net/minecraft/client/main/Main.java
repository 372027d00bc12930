package net.minecraft.client.main;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11909;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/**
 * Stand-in for the game client (Minecraft) with Fabric Loader: loads the mods that every
 * fabric.mod.json on the classpath names, joins a world with the local player and one other
 * player, ticks 20 times a second and runs the commands read from standard input between ticks.
 */
public final class Main {
    private static final class_310 CLIENT = class_310.method_1551();
    private static final BlockingQueue<String> COMMANDS = new LinkedBlockingQueue<>();
    /** The other player in the world, whom "attack" hits. */
    private static class_1657 other;
    private static long resumeAt;
    private static boolean quit;

    private Main() {
    }

    /**
     * Unlike the game's own entry point, only --gameDir is read from the arguments and all other
     * options are ignored.
     */
    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) FabricLoader.getInstance().setGameDir(Path.of(args[i + 1]));
        }
        loadMods();
        join();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) COMMANDS.add(line.trim());
            } catch (IOException ignored) {
            }
            COMMANDS.add("quit");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        while (!quit) {
            long next = System.currentTimeMillis() + 50;
            tick();
            String command = System.currentTimeMillis() >= resumeAt ? COMMANDS.poll() : null;
            if (command != null && !command.isEmpty()) run(command);
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }

    /** Creates the entrypoints that the mods name: onInitialize on the main ones, then onInitializeClient. */
    public static void loadMods() throws Exception {
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(in).getAsJsonObject());
            }
        }
        for (String kind : List.of("main", "client")) {
            for (JsonObject mod : mods) {
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                JsonArray names = entrypoints == null ? null : entrypoints.getAsJsonArray(kind);
                if (names == null) continue;
                for (JsonElement name : names) {
                    // Only plain class names are handled; Fabric Loader also accepts entries
                    // written as objects with value and adapter keys, and Class::member
                    // references.
                    Object entrypoint = Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
                    if (kind.equals("main")) ((ModInitializer) entrypoint).onInitialize();
                    else ((ClientModInitializer) entrypoint).onInitializeClient();
                }
            }
        }
    }

    /** Joins a fresh world with the local player and one other player, both 20/20 health. */
    public static void join() {
        CLIENT.field_1724 = new class_1657();
        CLIENT.field_1687 = new class_1937();
        other = new class_1657();
    }

    public static void tick() {
        // Only the end-of-tick event fires; in the game Fabric API also fires START_CLIENT_TICK at
        // the start of each tick.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(CLIENT);
    }

    /** Runs one command of standard input. */
    public static void run(String line) throws IOException {
        String[] words = line.split("\\s+");
        class_437 screen = CLIENT.field_1755;
        switch (words[0]) {
            case "key" -> KeyBindingHelper.KEYS.forEach(key -> key.press(Character.toUpperCase(words[1].charAt(0))));
            case "click" -> mouse(screen, number(words[1]), number(words[2]), 0, 0);
            case "drag" -> mouse(screen, number(words[1]), number(words[2]), number(words[3]), number(words[4]));
            case "text" -> {
                if (screen != null && screen.getFocused() instanceof class_342 field)
                    field.method_1852(line.length() > 5 ? line.substring(5) : "");
            }
            case "esc" -> CLIENT.method_1507(null);
            // The result is discarded and no damage follows, whereas in the game a result other
            // than pass cancels the attack.
            case "attack" -> AttackEntityCallback.EVENT.invoker()
                    .interact(CLIENT.field_1724, CLIENT.field_1687, new class_1268(), other, null);
            case "health" -> other.health = (float) number(words[1]);
            case "die" -> CLIENT.field_1724.health = 0;
            case "leave" -> {
                CLIENT.field_1724 = null;
                CLIENT.field_1687 = null;
                other.removed = true;
            }
            case "join" -> join();
            case "wait" -> resumeAt = System.currentTimeMillis() + (long) (number(words[1]) * 1000);
            case "look" -> {
                if (screen == null) System.out.println("No screen open");
                else render(screen).texts.forEach(System.out::println);
            }
            case "shot" -> {
                if (screen != null) ImageIO.write(render(screen).image, "png", new File(words[1]));
            }
            case "quit" -> quit = true;
            default -> System.out.println("Unknown command: " + line);
        }
    }

    /** Renders the screen with the mouse outside it. */
    public static class_332 render(class_437 screen) {
        class_332 context = new class_332(screen.field_22789, screen.field_22790);
        screen.method_25394(context, -1, -1, 0);
        return context;
    }

    /** Presses the left button at x,y, drags it by dx,dy when they are not both 0, and releases it. */
    private static void mouse(class_437 screen, double x, double y, double dx, double dy) {
        if (screen == null) return;
        CLIENT.field_1729.leftDown = true;
        screen.method_25402(new class_11909(x, y, 0), x >= 0 && y >= 0 && x < screen.field_22789 && y < screen.field_22790);
        if (dx != 0 || dy != 0) screen.method_25403(new class_11909(x + dx, y + dy, 0), dx, dy);
        CLIENT.field_1729.leftDown = false;
        screen.method_25406(new class_11909(x + dx, y + dy, 0));
    }

    private static double number(String word) {
        return Double.parseDouble(word);
    }
}
