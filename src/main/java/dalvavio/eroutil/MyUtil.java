/*
 * Seeded hashing, gradient noise and grey-image reading and writing. hash21 mixes two longs into
 * one; angle turns that hash into a gradient direction at a lattice point. genTerraPf and
 * getPerlinfAt both pass the four corner dot products of a cell to blend, so a whole grid and a
 * single-point lookup give the same values. The image helpers read and write band 0 of an 8-bit
 * grey image and rethrow IOException as UncheckedIOException.
 */
package dalvavio.eroutil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class MyUtil {
	public static long hash21(long a, long b) {
		return mix(mix(a) + b);
	}

	private static long mix(long h) {
		h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
		h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
		return (h ^ (h >>> 31)) + 0x9E3779B97F4A7C15L;
	}

	// Direction of the gradient at lattice point (ix, iy)
	private static double angle(long ix, long iy, long seed) {
		// >>> 11 keeps the top 53 bits, an integer in [0, 2^53), and the factor 2π/2^53 maps it to
		// an angle in [0, 2π). The lattice hash is nested inside the seed hash, so each seed gives
		// its own gradient field.
		return (hash21(seed, hash21(ix, iy)) >>> 11) * (2 * Math.PI / (1L << 53));
	}

	private static double fade(double t) {
		// 6t^5 - 15t^4 + 10t^3 runs from 0 at t = 0 to 1 at t = 1 with flat ends, for example
		// fade(0.5) = 0.125 · 4 = 0.5.
		return t * t * t * (t * (t * 6 - 15) + 10);
	}

	private static float blend(double fx, double fy, double g00, double g10, double g01, double g11, boolean smooth) {
		double u = smooth ? fade(fx) : fx, v = smooth ? fade(fy) : fy;
		double a = g00 + u * (g10 - g00), b = g01 + u * (g11 - g01);
		// Interpolates along x on the top and bottom edges, then along y, and scales by sqrt(2) to
		// stretch the range toward -1..1.
		return (float) ((a + v * (b - a)) * Math.sqrt(2));
	}

	/**
	 * Gradient noise of about -1..1 on a (cell*gw) x (cell*gh) grid, row-major. One lattice cell is
	 * cell pixels; the lattice starts at (offx, offy) cells, so grids offset by their size meet without
	 * a seam, and each pixel equals getPerlinfAt(offx + x / cell, offy + y / cell, seed).
	 */
	public static float[] genTerraPf(int cell, int gw, int gh, int offx, int offy, boolean smooth, long seed) {
		// gw cells need gw + 1 corner columns and gh + 1 corner rows. The right edge is hashed
		// from the same global lattice coordinates as the left edge of the area at offx + gw,
		// which is why neighbouring areas meet.
		int w = cell * gw, lw = gw + 1;
		double[] gx = new double[lw * (gh + 1)], gy = new double[gx.length];
		for (int j = 0; j <= gh; j++)
			for (int i = 0; i < lw; i++) {
				double a = angle(offx + i, offy + j, seed);
				gx[j * lw + i] = Math.cos(a);
				gy[j * lw + i] = Math.sin(a);
			}
		float[] out = new float[w * cell * gh];
		for (int y = 0; y < cell * gh; y++) {
			int cy = y / cell;
			double fy = (y % cell) / (double) cell;
			for (int x = 0; x < w; x++) {
				// c is the top-left corner of the pixel's cell, and c + 1, c + lw and c + lw + 1
				// are the other corners. For example, with cell 4 and x = 9 the pixel is in column
				// 2 with fx = 0.25.
				int c = cy * lw + x / cell;
				double fx = (x % cell) / (double) cell;
				out[y * w + x] = blend(fx, fy, gx[c] * fx + gy[c] * fy, gx[c + 1] * (fx - 1) + gy[c + 1] * fy,
						gx[c + lw] * fx + gy[c + lw] * (fy - 1), gx[c + lw + 1] * (fx - 1) + gy[c + lw + 1] * (fy - 1), smooth);
			}
		}
		return out;
	}

	public static float getPerlinfAt(double x, double y, long seed) {
		long ix = (long) Math.floor(x), iy = (long) Math.floor(y);
		double fx = x - ix, fy = y - iy, a = angle(ix, iy, seed), b = angle(ix + 1, iy, seed), c = angle(ix, iy + 1, seed),
				d = angle(ix + 1, iy + 1, seed);
		return blend(fx, fy, Math.cos(a) * fx + Math.sin(a) * fy, Math.cos(b) * (fx - 1) + Math.sin(b) * fy,
				Math.cos(c) * fx + Math.sin(c) * (fy - 1), Math.cos(d) * (fx - 1) + Math.sin(d) * (fy - 1), true);
	}

	// 8-bit grey samples, row-major
	public static int[] readImageFromArray(String file) {
		try {
			BufferedImage img = ImageIO.read(new File(file));
			return img.getRaster().getSamples(0, 0, img.getWidth(), img.getHeight(), 0, (int[]) null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void writeImageFromArray(String file, String format, int[] data, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		img.getRaster().setSamples(0, 0, w, h, 0, data);
		try {
			ImageIO.write(img, format, new File(file));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
