/*
 * Builds each chunk column from its area's height and river maps. The default block fills the
 * column up to the stored height, and river cells get one default fluid block on top.
 */
package dalvavio.shanhe;

import java.util.function.Supplier;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IWorld;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.DimensionSettings;
import net.minecraft.world.gen.feature.structure.StructureManager;

public class SHChunkGenerator extends ChunkGenerator {
	private final long seed;
	private final Supplier<DimensionSettings> settings;

	public SHChunkGenerator(SHBiomeProvider provider, long seed, Supplier<DimensionSettings> settings) {
		super(provider);
		this.seed = seed;
		this.settings = settings;
	}

	@Override
	public void func_230352_b_(IWorld world, StructureManager structures, IChunk chunk) {
		DimensionSettings s = settings.get();
		int x0 = chunk.getPos().getXStart(), z0 = chunk.getPos().getZStart();
		// 4096 is a multiple of 16, so the whole chunk lies in one area.
		int ax = Math.floorDiv(x0, 4096), az = Math.floorDiv(z0, 4096);
		byte[] height = SHTerrainGenerator.getAreaheightmap(seed, ax, az);
		byte[] river = SHTerrainGenerator.getAreaRivermap(seed, ax, az);
		for (int x = x0; x < x0 + 16; x++) {
			for (int z = z0; z < z0 + 16; z++) {
				// This is the same row-major area offset the biome provider uses, so blocks and
				// biomes read the same sample.
				int p = Math.floorMod(z, 4096) * 4096 + Math.floorMod(x, 4096);
				// & 0xFF reads the byte as 0..255, so heights above 127 stay positive. Blocks fill
				// y = 0..h-1.
				int h = height[p] & 0xFF;
				for (int y = 0; y < h; y++) chunk.setBlockState(new BlockPos(x, y, z), s.getDefaultBlock(), false);
				// The water block sits at y = h, directly above the top solid block.
				if (river != null && (river[p] & 0xFF) == 255) chunk.setBlockState(new BlockPos(x, h, z), s.getDefaultFluid(), false);
			}
		}
	}
}
