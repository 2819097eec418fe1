// Stand-in for the Minecraft/Forge class of this name, written for this project's runs.
package net.minecraft.world.biome;

import net.minecraft.util.RegistryKey;

public class Biomes {
	public static final RegistryKey<Biome> PLAINS = new RegistryKey<>("minecraft:plains");
	public static final RegistryKey<Biome> RIVER = new RegistryKey<>("minecraft:river");
	public static final RegistryKey<Biome> MOUNTAINS = new RegistryKey<>("minecraft:mountains");
}
