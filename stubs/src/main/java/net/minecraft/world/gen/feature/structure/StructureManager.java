// Stand-in for the Minecraft/Forge class of this name, written for this project's runs.
package net.minecraft.world.gen.feature.structure;

public class StructureManager {
}
