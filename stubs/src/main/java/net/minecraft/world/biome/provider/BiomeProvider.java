// Stand-in for the Minecraft/Forge class of this name, written for this project's runs.
package net.minecraft.world.biome.provider;

import net.minecraft.world.biome.Biome;

public abstract class BiomeProvider {
	// Quarter-block coordinates: block x = x * 4.
	public abstract Biome getNoiseBiome(int x, int y, int z);
}
