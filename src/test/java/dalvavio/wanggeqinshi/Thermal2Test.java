/*
 * Exercises Thermal2.thermal2MT, which takes a height map, an int mask, a river-depth map, the
 * width, the height and a thread count. It returns a MAP of per-cell stone, soil and sediment
 * layers. The tests check that a cliff slumps with its total mass kept, that results match exactly
 * across thread counts, and that a masked river cell is cut down and holds no sediment.
 */
package dalvavio.wanggeqinshi;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import org.junit.jupiter.api.Test;

class Thermal2Test {
	/**
	 * A cell's surface height is the sum of its three layers.
	 */
	static float[] heights(MAP mp) {
		float[] r = new float[mp.cells.length];
		for (int i = 0; i < r.length; i++) r[i] = mp.cells[i].stone_h + mp.cells[i].soil_h + mp.cells[i].sedi_h;
		return r;
	}

	@Test
	void steepStepSlidesDownAndMassIsKept() {
		int w = 8, h = 5;
		float[] map = new float[w * h];
		// Columns 0 to 3 are 20 high and columns 4 to 7 are 0, giving a 20-unit step on every row.
		for (int i = 0; i < map.length; i++) map[i] = i % w < 4 ? 20 : 0;
		MAP mp = Thermal2.thermal2MT(map, new int[w * h], new float[w * h], w, h, 2);
		float[] r = heights(mp);
		double before = 0, after = 0;
		for (int i = 0; i < r.length; i++) { before += map[i]; after += r[i]; }
		// Material only moves between cells, so the summed height must match within 1e-3.
		assertEquals(before, after, 1e-3);
		for (int y = 0; y < h; y++) {
			int top = y * w + 3, foot = y * w + 4;
			assertTrue(r[top] < 20 && r[foot] > 0, "row " + y);
			assertTrue(mp.cells[foot].sedi_h > 0, "arrivals are sediment");
			assertTrue(r[top] - r[foot] < 20);
		}
	}

	@Test
	void sameResultForOneAndSeveralThreads() {
		int w = 9, h = 7;
		Random rnd = new Random(5);
		float[] map = new float[w * h], river = new float[w * h];
		int[] mask = new int[w * h];
		for (int i = 0; i < map.length; i++) map[i] = 30 * rnd.nextFloat();
		mask[20] = 255;
		river[20] = 4;
		// The same inputs are run with one thread and with three threads.
		MAP a = Thermal2.thermal2MT(map, mask, river, w, h, 1), b = Thermal2.thermal2MT(map, mask, river, w, h, 3);
		for (int i = 0; i < map.length; i++) {
			// Exact float equality: splitting the work over threads must not change any value.
			assertEquals(a.cells[i].stone_h, b.cells[i].stone_h);
			assertEquals(a.cells[i].soil_h, b.cells[i].soil_h);
			assertEquals(a.cells[i].sedi_h, b.cells[i].sedi_h);
		}
	}

	@Test
	void riverCellIsCutAndHoldsNoSediment() {
		int w = 5, h = 5, c = 12;
		float[] map = new float[w * h], river = new float[w * h];
		int[] mask = new int[w * h];
		java.util.Arrays.fill(map, 10);
		mask[c] = 255;
		river[c] = 3;
		MAP mp = Thermal2.thermal2MT(map, mask, river, w, h, 2);
		float[] r = heights(mp);
		// A flat height of 10 less a river depth of 3 gives 7 at the centre cell (x 2, y 2), even
		// though the banks slide toward it.
		assertEquals(7, r[c], 1e-4);
		assertEquals(0, mp.cells[c].sedi_h);
		assertTrue(r[c + 1] < 10, "banks slide into the river");
	}
}
