// Stand-in for the Minecraft/Forge class of this name, written for this project's runs.
package net.minecraftforge.common.world;

import net.minecraft.util.registry.Registry;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.DimensionSettings;

public class ForgeWorldType {
	private final IBasicChunkGeneratorFactory factory;
	public ForgeWorldType(IBasicChunkGeneratorFactory factory) { this.factory = factory; }
	public ChunkGenerator createChunkGenerator(Registry<Biome> biomes, Registry<DimensionSettings> settings, long seed) {
		return factory.createChunkGenerator(biomes, settings, seed);
	}
	public interface IBasicChunkGeneratorFactory {
		ChunkGenerator createChunkGenerator(Registry<Biome> biomes, Registry<DimensionSettings> settings, long seed);
	}
}
