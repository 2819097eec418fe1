/*
 * Runs ITER passes of thermal erosion over stone, a SOIL-thick soil layer and sediment. Each pass
 * first stores every cell's share factor in k, then moves material using its own k and its
 * neighbours' k. par waits for all row slices, and that wait is the barrier the second step
 * depends on. hb's two buffers swap roles each pass.
 */
package dalvavio.wanggeqinshi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Thermal erosion in Jacobi form: every pass reads only the previous pass's arrays and each cell
 * writes only itself, so the result does not depend on the thread count.
 */
public class Thermal2 {
	static final int ITER = 64;
	static final float TALUS = 1.5f, RATE = 0.25f, SOIL = 1f;

	interface Rows {
		void run(int y0, int y1);
	}

	public static MAP thermal2MT(float[] map, int[] rivermask, float[] rivermap, int w, int h, int threads) {
		int n = w * h;
		float[] stone = new float[n], soil = new float[n], sedi = new float[n];
		float[][] hb = { new float[n], new float[n] };
		float[] k = new float[n];
		for (int i = 0; i < n; i++) {
			soil[i] = SOIL;
			// River cells start lowered by their channel depth.
			stone[i] = map[i] - SOIL - (rivermask[i] == 255 ? rivermap[i] : 0);
			hb[0][i] = stone[i] + soil[i];
		}
		ExecutorService pool = Executors.newFixedThreadPool(threads);
		try {
			for (int it = 0; it < ITER; it++) {
				// Even passes read hb[0] and write hb[1], and odd passes do the reverse. H is only
				// read during a pass.
				float[] H = hb[it & 1], H2 = hb[(it + 1) & 1];
				// pass 1: share factor k, outflow to a lower neighbour = k * (drop - TALUS)
				par(pool, threads, h, (y0, y1) -> {
					for (int y = y0; y < y1; y++)
						for (int x = 0; x < w; x++) {
							int i = y * w + x;
							float hc = H[i] - TALUS, sum = 0, max = 0, d;
							if (x > 0) { d = pos(hc - H[i - 1]); sum += d; max = Math.max(max, d); }
							if (x < w - 1) { d = pos(hc - H[i + 1]); sum += d; max = Math.max(max, d); }
							if (y > 0) { d = pos(hc - H[i - w]); sum += d; max = Math.max(max, d); }
							if (y < h - 1) { d = pos(hc - H[i + w]); sum += d; max = Math.max(max, d); }
							// k caps the total outflow at RATE·max. For example, drops of 2 and 1
							// beyond TALUS give sum 3 and k = 0.25·2/3, so the outflow is 0.25·2 =
							// 0.5.
							k[i] = sum > 0 ? RATE * max / sum : 0;
						}
				});
				// pass 2: gather inflow from higher neighbours, remove own outflow loosest first
				par(pool, threads, h, (y0, y1) -> {
					for (int y = y0; y < y1; y++)
						for (int x = 0; x < w; x++) {
							int i = y * w + x;
							float hc = H[i], ki = k[i], in = 0, out = 0, d;
							// in mirrors the neighbour's own out term, using its k and the same
							// drop seen from its side, so material leaving one cell arrives at the
							// other.
							if (x > 0) { d = hc - H[i - 1]; out += ki * pos(d - TALUS); in += k[i - 1] * pos(-d - TALUS); }
							if (x < w - 1) { d = hc - H[i + 1]; out += ki * pos(d - TALUS); in += k[i + 1] * pos(-d - TALUS); }
							if (y > 0) { d = hc - H[i - w]; out += ki * pos(d - TALUS); in += k[i - w] * pos(-d - TALUS); }
							if (y < h - 1) { d = hc - H[i + w]; out += ki * pos(d - TALUS); in += k[i + w] * pos(-d - TALUS); }
							if (out == 0 && in == 0) { H2[i] = hc; continue; }
							// Outflow comes from sediment first, then soil, then stone, and each
							// shortfall passes down to the next layer.
							float s = sedi[i] - out;
							if (s < 0) {
								float so = soil[i] + s;
								s = 0;
								if (so < 0) { stone[i] += so; so = 0; }
								soil[i] = so;
							}
							s = rivermask[i] == 255 ? 0 : s + in; // rivers carry arrivals away
							sedi[i] = s;
							H2[i] = stone[i] + soil[i] + s;
						}
				});
			}
		} finally {
			pool.shutdown();
		}
		MAP mp = new MAP();
		mp.cells = new MAP.Cell[n];
		for (int i = 0; i < n; i++) {
			MAP.Cell c = mp.cells[i] = new MAP.Cell();
			c.stone_h = stone[i];
			c.soil_h = soil[i];
			c.sedi_h = sedi[i];
		}
		return mp;
	}

	private static float pos(float d) {
		return d > 0 ? d : 0;
	}

	private static void par(ExecutorService pool, int threads, int h, Rows r) {
		List<Future<?>> fs = new ArrayList<>();
		for (int t = 0; t < threads; t++) {
			// h·t/threads splits the rows with no gap or overlap. For example, h = 10 with 3
			// threads gives 0-3, 3-6 and 6-10.
			int y0 = h * t / threads, y1 = h * (t + 1) / threads;
			fs.add(pool.submit(() -> r.run(y0, y1)));
		}
		try {
			// A task's exception surfaces from get and is rethrown as RuntimeException.
			for (Future<?> f : fs) f.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
