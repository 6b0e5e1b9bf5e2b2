// Stand-in for Minecraft 1.21.4's MinecraftClient (net.minecraft.client.MinecraftClient), written for this mod's calls.
package net.minecraft;

import java.util.concurrent.Executor;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.server.MinecraftServer;

/** One client per JVM, joined to an integrated server started in the same JVM. */
public class class_310 implements Executor {
    private static final class_310 INSTANCE = new class_310();
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    private final class_898 entityRenderDispatcher = new class_898();
    private boolean initialized;

    public static class_310 method_1551() { return INSTANCE; }

    /** Stand-in start: runs the "client" entrypoints (once per JVM), reloads the client resources
     *  (reload listeners, model layers, entity renderers) and joins the server's overworld. */
    public static synchronized class_310 start(MinecraftServer server) {
        class_310 client = INSTANCE;
        if (!client.initialized) {
            client.initialized = true;
            FabricLoaderImpl.INSTANCE.invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        }
        client.reloadResources();
        client.field_1755 = null;
        client.field_1687 = new class_638(server.method_30002());
        return client;
    }

    public boolean isStarted() { return field_1687 != null; }

    /** Stand-in: the resource reload; assets are read from the class path. */
    public void reloadResources() {
        class_3300 manager = class_3300.ofClassPath(class_3264.field_14188, Thread.currentThread().getContextClassLoader());
        ResourceManagerHelper.get(class_3264.field_14188).reload(manager);
        entityRenderDispatcher.reload();
    }

    public class_898 method_1561() { return entityRenderDispatcher; }

    /**
     * A null screen stays null here; Minecraft opens the title screen while no world is loaded.
     */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        // Fixed size here; Minecraft passes the window's scaled width and height.
        if (screen != null) { screen.method_25423(this, 427, 240); }
    }

    /** Runs a task on the client thread; the stand-in runs it at once. */
    @Override
    public void execute(Runnable task) { task.run(); }

    /** Stand-in frame: draws the current screen (if any) into a fresh DrawContext and returns it. */
    public class_332 render() {
        class_332 context = new class_332();
        if (field_1755 != null) { field_1755.method_25394(context, 0, 0, 1.0F); }
        return context;
    }

    /** Stand-in: renders one entity of the world with its renderer; returns its render state (null without renderer). */
    public class_10017 renderEntity(class_1297 entity) {
        return entityRenderDispatcher.render(entity, 0.0F, new class_4587(), new class_4597() {
        }, 0xF000F0);
    }
}
