// Stand-in for the Minecraft/Forge class of this name, written for this project's runs.
package net.minecraft.world.gen;

import net.minecraft.world.IWorld;
import net.minecraft.world.biome.provider.BiomeProvider;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.feature.structure.StructureManager;

public abstract class ChunkGenerator {
	private final BiomeProvider biomeProvider;
	public ChunkGenerator(BiomeProvider biomeProvider) { this.biomeProvider = biomeProvider; }
	public BiomeProvider getBiomeProvider() { return biomeProvider; }
	public abstract void func_230352_b_(IWorld world, StructureManager structures, IChunk chunk);
}
