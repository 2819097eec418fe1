/*
 * Checks the four area-map getters against PNG files named by seed and area coordinates. With no
 * file present, the river, uplift and slope getters return null. Once a 4x4 grayscale PNG is
 * written, each getter decodes it into a byte array. After the file is deleted, the same array
 * instance is still returned, so it came from a cache and not from disk.
 */
package dalvavio.shanhe;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AreaMapCacheTest {
	@Test
	void gettersReadFilesThenServeCache(@TempDir File tmp) throws Exception {
		SHTerrainGenerator.init();
		DalvaVio.mod_dir = new File(tmp, "mod").getPath();
		long seed = 424242L;
		String[] kinds = { "river", "uplift", "slope", "height" };
		List<Supplier<byte[]>> getters = Arrays.asList(
				() -> SHTerrainGenerator.getAreaRivermap(seed, 3, -2),
				() -> SHTerrainGenerator.getAreaUpliftmap(seed, 3, -2),
				() -> SHTerrainGenerator.getAreaSlopemap(seed, 3, -2),
				() -> SHTerrainGenerator.getAreaheightmap(seed, 3, -2));
		int[] px = { 0, 100, 200, 255 };
		for (int k = 0; k < kinds.length; k++) {
			File f = new File(DalvaVio.mod_dir + "\\" + seed + "\\3_-2." + kinds[k] + ".png");
			// A missing height file would start generation instead of giving null.
			if (k < 3) assertNull(getters.get(k).get(), kinds[k]);
			BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_BYTE_GRAY);
			// Only the first row is set, to 0, 100, 200 and 255. The other twelve pixels stay 0.
			img.getRaster().setPixels(0, 0, 4, 1, px);
			assertTrue(ImageIO.write(img, "png", f));
			byte[] map = getters.get(k).get();
			// Java bytes are signed, so 200 reads back as -56 unless it is masked with 0xFF.
			for (int i = 0; i < px.length; i++) assertEquals(px[i], map[i] & 0xFF, kinds[k]);
			assertTrue(f.delete());
			assertSame(map, getters.get(k).get(), kinds[k]);
		}
	}
}
