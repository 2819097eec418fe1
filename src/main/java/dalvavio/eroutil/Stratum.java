package dalvavio.eroutil;

/** Rock layers of a node, bottom up: per-layer erodibility and talus, and the layers-1 boundaries between them. */
public class Stratum {
	public float[] kerosion, kthermal, height;

	public Stratum(int layers) {
		kerosion = new float[layers];
		kthermal = new float[layers];
		height = new float[layers - 1];
	}

	// How many boundaries lie below h
	public int getlayerindex(float h) {
		int i = 0;
		while (i < height.length && height[i] < h)
			i++;
		return i;
	}

	// Erosion stops at the floor of layer lc, so one iteration cuts through one layer at most
	public float clampheight(int lc, float h) {
		return lc > 0 ? Math.max(h, height[lc - 1]) : h;
	}
}
