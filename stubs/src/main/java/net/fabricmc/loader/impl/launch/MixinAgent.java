// Stand-in for Fabric Loader's Mixin bootstrap (net.fabricmc.loader.impl.launch.FabricMixinBootstrap / Knot), done as a javaagent.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.List;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    private static IMixinTransformer transformer;

    public static void premain(String args, Instrumentation inst) throws Exception {
        // As Knot does: name the service outright, since ServiceLoader would trip over sponge-mixin's LaunchWrapper entry.
        System.setProperty("mixin.service", AgentMixinService.class.getName());
        MixinBootstrap.init();
        String side = FabricLoaderImpl.INSTANCE.side();
        MixinEnvironment.getDefaultEnvironment().setSide(side.equals("server")
                ? MixinEnvironment.Side.SERVER : MixinEnvironment.Side.CLIENT);
        for (JsonObject mod : FabricLoaderImpl.INSTANCE.modJsons()) {
            if (!mod.has("mixins")) continue;
            for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                String config = entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString();
                String env = entry.isJsonObject() && entry.getAsJsonObject().has("environment")
                        ? entry.getAsJsonObject().get("environment").getAsString() : "*";
                if (env.equals("*") || env.equals(side)) Mixins.addConfiguration(config);
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        if (AgentMixinService.factory == null) throw new IllegalStateException("Mixin offered no transformer factory");
        transformer = AgentMixinService.factory.createTransformer();
        // Mixin packages go through the transformer too, as under Knot: Mixin makes their synthetic inner classes
        // (switch maps) public and refuses direct loads of the mixins themselves.
        List<String> packages = Mixins.getConfigs().stream()
                .map(config -> (config.getConfig().getMixinPackage() + ".").replace("..", ".").replace('.', '/')).toList();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null || redefined != null) return null;
                // Only Minecraft classes and mixin packages reach Mixin; Knot passes every class
                // it loads, so mixins aimed at other classes do nothing here.
                if (!name.startsWith("net/minecraft/") && packages.stream().noneMatch(name::startsWith)) return null;
                try {
                    synchronized (MixinAgent.class) {
                        String dotted = name.replace('/', '.');
                        return transformer.transformClassBytes(dotted, dotted, bytes);
                    }
                } catch (Throwable t) {
                    System.err.println("[MixinAgent] applying mixins to " + name + " failed:");
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }

    private MixinAgent() {
    }
}
