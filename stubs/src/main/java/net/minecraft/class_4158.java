// Stand-in for Minecraft 1.21.4's PointOfInterestType (net.minecraft.world.poi.PointOfInterestType), written for PointOfInterestHelper.
package net.minecraft;

import java.util.Set;

public record class_4158(Set<class_2680> comp_815, int comp_816, int comp_817) {
}
