// Stand-in for Minecraft 1.21.4's EntityModelLayer (net.minecraft.client.render.entity.model.EntityModelLayer), written for this mod's calls.
package net.minecraft;

public record class_5601(class_2960 id, String name) {
    @Override
    public String toString() { return id + "#" + name; }
}
