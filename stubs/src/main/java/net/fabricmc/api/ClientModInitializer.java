package net.fabricmc.api;

/** Stand-in for Fabric Loader's entrypoint of a mod's client part ("client" in fabric.mod.json). */
public interface ClientModInitializer {
    void onInitializeClient();
}
