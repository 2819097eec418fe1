/*
 * Starts the mod through StandInGame with a fixed seed, fills one chunk, and compares blocks and
 * biomes with the area PNGs written under mod_dir. BeforeAll records the existing threads first so
 * a later test can wait for new pool threads. All tests share this one generated area 0, 0.
 */
package dalvavio.shanhe;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dalvavio.eroutil.MyUtil;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.gen.ChunkGenerator;
import stubhost.StandInGame;

// One area generated from the mod's start through the stand-in host
class AreaGenerationTest {
	static final long SEED = 2016;
	@TempDir
	static File dir;
	static ChunkGenerator gen;
	static ChunkPrimer chunk;
	static Set<Thread> before;

	@BeforeAll
	static void generate() throws Exception {
		before = new HashSet<>(Thread.getAllStackTraces().keySet());
		// This must be set before start, because DalvaVio creates mod_dir when constructed.
		DalvaVio.mod_dir = new File(dir, "shanhe").getPath();
		gen = StandInGame.start(SEED, StandInGame.overworld());
		// Chunk 128, 130 begins at block 2048, 2080 in area 0, 0, which matches the loops below.
		chunk = StandInGame.fill(gen, 128, 130);
	}

	@Test
	void chunkAndBiomesFollowTheAreaMaps() throws Exception {
		String base = DalvaVio.mod_dir + "\\" + SEED + "\\0_0.";
		for (String kind : new String[] { "height", "river", "uplift", "slope" })
			assertEquals(4096, ImageIO.read(new File(base + kind + ".png")).getWidth(), kind);
		int[] height = MyUtil.readImageFromArray(base + "height.png"), river = MyUtil.readImageFromArray(base + "river.png"),
				uplift = MyUtil.readImageFromArray(base + "uplift.png");
		for (int x = 2048; x < 2064; x++)
			for (int z = 2080; z < 2096; z++) {
				int h = height[z * 4096 + x];
				// Block states print as names here: stone at h - 1, water at h only on river
				// cells, and nothing above.
				assertEquals("stone", String.valueOf(chunk.getBlockState(new BlockPos(x, h - 1, z))));
				assertEquals(river[z * 4096 + x] == 255 ? "water" : "null", String.valueOf(chunk.getBlockState(new BlockPos(x, h, z))));
				assertNull(chunk.getBlockState(new BlockPos(x, h + 1, z)));
			}
		Map<String, Integer> seen = new HashMap<>();
		int min = 255, max = 0;
		// One sample per biome cell. x/4 and z/4 are noise coordinates, which getNoiseBiome
		// multiplies back by 4.
		for (int z = 0; z < 4096; z += 4)
			for (int x = 0; x < 4096; x += 4) {
				int p = z * 4096 + x;
				String b = gen.getBiomeProvider().getNoiseBiome(x / 4, 0, z / 4).toString();
				assertEquals(river[p] == 255 ? "minecraft:river" : uplift[p] == 100 ? "minecraft:mountains" : "minecraft:plains", b);
				seen.merge(b, 1, Integer::sum);
				min = Math.min(min, height[p]);
				max = Math.max(max, height[p]);
			}
		// All three biomes must occur, and the height range must exceed 60.
		assertEquals(3, seen.size(), seen.toString());
		assertTrue(max - min > 60, min + ".." + max);
	}

	@Test
	void generationLeavesNoWorkerThreads() throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("pool-")) {
				// Waits up to 10 seconds for each new pool- thread before requiring it to have
				// ended.
				t.join(10000);
				assertFalse(t.isAlive(), t.getName());
			}
	}

	@Test
	void gettersReturnMapsOnlyForGeneratedAreas() {
		assertNotNull(SHTerrainGenerator.getAreaRivermap(SEED, 0, 0));
		assertNotNull(SHTerrainGenerator.getAreaUpliftmap(SEED, 0, 0));
		assertNotNull(SHTerrainGenerator.getAreaSlopemap(SEED, 0, 0));
		// Area 1, 0 was never generated, so no slope map exists for it.
		assertNull(SHTerrainGenerator.getAreaSlopemap(SEED, 1, 0));
	}
}
