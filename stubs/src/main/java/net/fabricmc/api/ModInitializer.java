package net.fabricmc.api;

/** Stand-in for Fabric Loader's entrypoint of a mod's common part ("main" in fabric.mod.json). */
public interface ModInitializer {
    void onInitialize();
}
