/*
 * Chooses the biome of a noise cell from the area maps. A river sample of 255 gives river, then an
 * uplift sample of 100 gives mountains, and anything else gives plains.
 */
package dalvavio.shanhe;

import net.minecraft.util.registry.Registry;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.Biomes;
import net.minecraft.world.biome.provider.BiomeProvider;

public class SHBiomeProvider extends BiomeProvider {
	private final long seed;
	private final Registry<Biome> registry;

	public SHBiomeProvider(long seed, boolean legacyBiomeInitLayer, boolean largeBiomes, Registry<Biome> lookupRegistry) {
		this.seed = seed;
		this.registry = lookupRegistry;
	}

	@Override
	public Biome getNoiseBiome(int x, int y, int z) {
		// Noise coordinates count every fourth block, so × 4 gives the block. floorDiv and
		// floorMod split the block into a 4096-block area and a non-negative row-major offset, so
		// block -1 is area -1, column 4095.
		int bx = x * 4, bz = z * 4;
		int ax = Math.floorDiv(bx, 4096), az = Math.floorDiv(bz, 4096);
		int p = Math.floorMod(bz, 4096) * 4096 + Math.floorMod(bx, 4096);
		byte[] river = SHTerrainGenerator.getAreaRivermap(seed, ax, az);
		if (river != null && (river[p] & 0xFF) == 255) return registry.func_243576_d(Biomes.RIVER);
		byte[] uplift = SHTerrainGenerator.getAreaUpliftmap(seed, ax, az);
		if (uplift != null && (uplift[p] & 0xFF) == 100) return registry.func_243576_d(Biomes.MOUNTAINS);
		return registry.func_243576_d(Biomes.PLAINS);
	}
}
