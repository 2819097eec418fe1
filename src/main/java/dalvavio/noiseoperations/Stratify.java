package dalvavio.noiseoperations;

import java.util.Random;

/** Terraces a height map in place: flat steps joined by risers. */
public class Stratify {
	public static void stratify(float[] map, int w, int h, int seed) {
		terrace(map, w * h, 8 + new Random(seed).nextInt(5), 4);
	}

	public static void stratifyTAIHANG(float[] map, int w, int h, int seed) {
		terrace(map, w * h, 20 + new Random(seed).nextInt(9), 8);
	}

	private static void terrace(float[] map, int n, float step, double p) {
		for (int i = 0; i < n; i++) {
			double t = map[i] / step, fl = Math.floor(t);
			// f^p stays near 0 for most of the step, then rises to the next step
			map[i] = (float) ((fl + Math.pow(t - fl, p)) * step);
		}
	}
}
