/*
 * Checks the utilities by properties: the empty-circumcircle rule and full point use for the
 * Delaunay mesh, Stratum layer lookup and clamping, a grey PNG round trip, and seamless, bounded
 * noise.
 */
package dalvavio.eroutil;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EroutilTest {
	@Test
	void delaunayKeepsEveryPointAndLeavesCircumcirclesEmpty() {
		Random r = new Random(5);
		Eroutil.Point[] pts = new Eroutil.Point[300];
		for (int i = 0; i < pts.length; i++)
			pts[i] = new Eroutil.Point(r.nextFloat() * 100, r.nextFloat() * 100);
		Eroutil.Mesh mesh = Eroutil.delaunayTriangulation2(pts, -10, 110, -10, 110);
		assertArrayEquals(pts, mesh.vertex.toArray());
		Set<Eroutil.Point> corners = Collections.newSetFromMap(new IdentityHashMap<>());
		for (Eroutil.Triangle t : mesh.tris) {
			Eroutil.Point a = t.vs[0], b = t.vs[1], c = t.vs[2];
			Collections.addAll(corners, t.vs);
			// o is the triangle's orientation sign, so the in-circle test works for either
			// winding.
			double o = Math.signum((b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x));
			for (Eroutil.Point d : pts) {
				double ax = a.x - d.x, ay = a.y - d.y, bx = b.x - d.x, by = b.y - d.y, cx = c.x - d.x, cy = c.y - d.y;
				// in · o is positive when d lies strictly inside the circumcircle and 0 at the
				// corners. The 1e-2 slack absorbs float rounding.
				double in = (ax * ax + ay * ay) * (bx * cy - cx * by) - (bx * bx + by * by) * (ax * cy - cx * ay) + (cx * cx + cy * cy) * (ax * by - bx * ay);
				assertTrue(in * o < 1e-2, "point inside a circumcircle");
			}
		}
		assertEquals(pts.length, corners.size());
	}

	@Test
	void stratumIndexCountsBoundariesBelowAndClampStopsAtTheLayerFloor() {
		Stratum s = new Stratum(3);
		s.height[0] = 10;
		s.height[1] = 100;
		assertEquals(0, s.getlayerindex(10));
		assertEquals(1, s.getlayerindex(50));
		assertEquals(2, s.getlayerindex(150));
		// 40 lies above height[1] = 100's lower neighbour, in layer 2, whose floor is 100, so it
		// is raised to 100. 300 is already above that floor.
		assertEquals(100, s.clampheight(2, 40));
		assertEquals(10, s.clampheight(1, 3));
		assertEquals(3, s.clampheight(0, 3));
		assertEquals(300, s.clampheight(2, 300));
	}

	@Test
	void greyPngRoundTripsEveryValue(@TempDir File dir) {
		int[] data = new int[256 * 2];
		for (int i = 0; i < data.length; i++)
			data[i] = i < 256 ? i : 511 - i;
		String f = new File(dir, "a.png").getPath();
		MyUtil.writeImageFromArray(f, "png", data, 256, 2);
		assertArrayEquals(data, MyUtil.readImageFromArray(f));
	}

	@Test
	void noiseAreasMeetWithoutASeam() {
		// whole is 6 cells wide. right starts at offx 3, so with cell 4 its pixel x equals whole's
		// pixel 12 + x.
		float[] whole = MyUtil.genTerraPf(4, 6, 2, 0, 0, true, 9), left = MyUtil.genTerraPf(4, 3, 2, 0, 0, true, 9),
				right = MyUtil.genTerraPf(4, 3, 2, 3, 0, true, 9);
		float min = 0, max = 0;
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 12; x++) {
				assertEquals(whole[y * 24 + x], left[y * 12 + x]);
				assertEquals(whole[y * 24 + 12 + x], right[y * 12 + x]);
				assertEquals(whole[y * 24 + x], MyUtil.getPerlinfAt(x / 4.0, y / 4.0, 9), 1e-6f);
				min = Math.min(min, whole[y * 24 + x]);
				max = Math.max(max, whole[y * 24 + x]);
			}
		assertTrue(min < -0.05f && max > 0.05f && min >= -1 && max <= 1);
	}
}
