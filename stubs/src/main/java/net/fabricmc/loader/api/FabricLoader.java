package net.fabricmc.loader.api;

import java.nio.file.Path;

/** Stand-in for Fabric Loader: knows the game folder that the stand-in game was started with. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of("").toAbsolutePath();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** Set by the stand-in game from its --gameDir argument. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
    }
}
