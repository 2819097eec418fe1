/*
 * Runs both terrace forms twice on a rising ramp and checks that results repeat, never descend,
 * keep both rows equal, and contain flat runs and risers.
 */
package dalvavio.noiseoperations;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StratifyTest {
	@Test
	void rampBecomesFlatStepsForBothForms() {
		int w = 640, h = 2;
		float[] ramp = new float[w * h];
		// Each row rises 0.5 per column from -20, so the ramp spans -20 to 299.5, several steps
		// for either form.
		for (int i = 0; i < ramp.length; i++) ramp[i] = -20 + (i % w) * 0.5f;
		for (int form = 0; form < 2; form++) {
			float[] m = ramp.clone(), m2 = ramp.clone();
			if (form == 0) { Stratify.stratify(m, w, h, 42); Stratify.stratify(m2, w, h, 42); }
			else { Stratify.stratifyTAIHANG(m, w, h, 42); Stratify.stratifyTAIHANG(m2, w, h, 42); }
			assertArrayEquals(m, m2, "deterministic in the seed");
			int flat = 0, risers = 0;
			for (int x = 1; x < w; x++) {
				float d = m[x] - m[x - 1];
				assertTrue(d >= -1e-4f, "non-decreasing at " + x);
				assertEquals(m[x], m[w + x]);
				if (d < 0.125f) flat++; // a quarter of the ramp slope
				if (d > 1f) risers++;
			}
			assertTrue(flat > w / 3, "flat runs: " + flat);
			assertTrue(risers > 0, "risers: " + risers);
		}
	}
}
