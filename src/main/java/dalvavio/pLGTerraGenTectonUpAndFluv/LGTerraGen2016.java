/*
 * Turns point sets and eroded stream graphs into grids for a terrain area. possionDiskSample
 * spreads sites, tri3fToGrid rasterises triangle heights into a height grid, and riverToGrid reads
 * map.heightmap to fill mountain before painting channels from each node to its downstream.
 * LGTGMAP carries these grids between the calls.
 */
package dalvavio.pLGTerraGenTectonUpAndFluv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import dalvavio.eroutil.Eroutil;

public class LGTerraGen2016 {
    // Water a node must pass to carry a river
    static final float RIVERWATER = 4e6f;

    /** Grids are [x][y]; uplift and continent are row-major. */
    public static class LGTGMAP {
        public float[] uplift, continent;
        public float[][] heightmap, river, mountain;
        public int[][] rivermask;
    }

    /** Bridson's Poisson-disk sampling in [0,size)^2; the random seed is fixed, so every area gets the same points. */
    public static float[][] possionDiskSample(int size, float r) {
        Random rnd = new Random(2016);
        // With cs = r/√2 a cell's diagonal is r, so each cell holds at most one point and grid can
        // store a single index, with -1 meaning empty.
        float cs = r / (float) Math.sqrt(2);
        int gn = (int) Math.ceil(size / cs);
        int[] grid = new int[gn * gn];
        Arrays.fill(grid, -1);
        List<float[]> pts = new ArrayList<>();
        List<Integer> active = new ArrayList<>();
        pts.add(new float[] { rnd.nextFloat() * size, rnd.nextFloat() * size });
        grid[(int) (pts.get(0)[1] / cs) * gn + (int) (pts.get(0)[0] / cs)] = 0;
        active.add(0);
        while (!active.isEmpty()) {
            int ai = rnd.nextInt(active.size());
            float[] p = pts.get(active.get(ai));
            boolean found = false;
            for (int k = 0; k < 30 && !found; k++) {
                // Each candidate lies at a distance of r to 2r from the chosen active point, in a
                // random direction.
                double a = rnd.nextDouble() * 2 * Math.PI, d = r * (1 + rnd.nextDouble());
                float x = (float) (p[0] + d * Math.cos(a)), y = (float) (p[1] + d * Math.sin(a));
                if (x < 0 || y < 0 || x >= size || y >= size) continue;
                int gx = (int) (x / cs), gy = (int) (y / cs);
                boolean free = true;
                // Only the 5x5 cells around the candidate can hold a point closer than r, because
                // two cells span 2·cs ≈ 1.41r.
                for (int j = Math.max(0, gy - 2); free && j <= Math.min(gn - 1, gy + 2); j++)
                    for (int i = Math.max(0, gx - 2); free && i <= Math.min(gn - 1, gx + 2); i++) {
                        int q = grid[j * gn + i];
                        if (q >= 0) {
                            float dx = pts.get(q)[0] - x, dy = pts.get(q)[1] - y;
                            free = dx * dx + dy * dy >= r * r;
                        }
                    }
                if (free) {
                    grid[gy * gn + gx] = pts.size();
                    active.add(pts.size());
                    pts.add(new float[] { x, y });
                    found = true;
                }
            }
            // An active point with no accepted candidate is retired by moving the last active
            // entry into its slot, an O(1) removal.
            if (!found) {
                int last = active.remove(active.size() - 1);
                if (ai < active.size()) active.set(ai, last);
            }
        }
        return pts.toArray(new float[0][]);
    }

    /** Heights interpolated over each triangle at the cells (x0 + i*step, y0 + j*step); cells outside all triangles stay 0. */
    public static float[][] tri3fToGrid(Eroutil.Triangle3f[] tris, float x0, float y0, int w, int h, float step) {
        float[][] grid = new float[w][h];
        for (Eroutil.Triangle3f t : tris) {
            Eroutil.vertex3f a = t.v0, b = t.v1, c = t.v2;
            float det = (b.y - c.y) * (a.x - c.x) + (c.x - b.x) * (a.y - c.y);
            // det is twice the signed area. A degenerate triangle gives 0 and is skipped to avoid
            // dividing by it.
            if (det == 0) continue;
            // Only grid positions inside the triangle's bounding box, clipped to the grid, are
            // tested.
            int i0 = Math.max(0, (int) Math.ceil((Math.min(a.x, Math.min(b.x, c.x)) - x0) / step));
            int i1 = Math.min(w - 1, (int) Math.floor((Math.max(a.x, Math.max(b.x, c.x)) - x0) / step));
            int j0 = Math.max(0, (int) Math.ceil((Math.min(a.y, Math.min(b.y, c.y)) - y0) / step));
            int j1 = Math.min(h - 1, (int) Math.floor((Math.max(a.y, Math.max(b.y, c.y)) - y0) / step));
            for (int i = i0; i <= i1; i++)
                for (int j = j0; j <= j1; j++) {
                    float px = x0 + i * step - c.x, py = y0 + j * step - c.y;
                    // l0 and l1 are the barycentric weights of a and b. For the triangle (0,0,0),
                    // (8,0,8), (0,8,16), cell (2,3) gives det 64, l0 = 0.375 and l1 = 0.25, so the
                    // height is 0.25·8 + 0.375·16 = 8.
                    float l0 = ((b.y - c.y) * px + (c.x - b.x) * py) / det, l1 = ((c.y - a.y) * px + (a.x - c.x) * py) / det;
                    // The small tolerance keeps cells lying on an edge. A later triangle
                    // overwrites a cell it shares.
                    if (l0 >= -1e-6f && l1 >= -1e-6f && l0 + l1 <= 1 + 1e-6f)
                        grid[i][j] = l0 * a.z + l1 * b.z + (1 - l0 - l1) * c.z;
                }
        }
        return grid;
    }

    /**
     * Draws every node that passes at least RIVERWATER along its edge to its downstream: river holds the
     * channel depth, growing with the water, rivermask 255 on river cells. mountain is each cell's height
     * over the highest height, so heightmap must be set first.
     */
    public static void riverToGrid(Eroutil.StreamGraph sg, LGTGMAP map, float x0, float y0, int w, int h, float step) {
        map.river = new float[w][h];
        map.rivermask = new int[w][h];
        map.mountain = new float[w][h];
        float max = 0;
        for (float[] col : map.heightmap)
            for (float v : col) max = Math.max(max, v);
        for (int i = 0; i < w; i++)
            for (int j = 0; j < h; j++) map.mountain[i][j] = max > 0 ? Math.max(0, map.heightmap[i][j] / max) : 0;
        for (Eroutil.StreamNode n : sg.nodes) {
            Eroutil.StreamNode d = n.downstream;
            if (d == null || n.pass_water < RIVERWATER) continue;
            // Depth grows by 1 for each doubling of water beyond RIVERWATER, starting at 2 and
            // capped at 8. For example, 4 × RIVERWATER gives 2 + 2 = 4.
            float depth = (float) Math.min(8, 2 + Math.log(n.pass_water / RIVERWATER) / Math.log(2));
            // rad is the brush half-width, so depth 4 gives 1 and a 3x3 brush. steps places about
            // two stamps per cell of edge length so the line has no gaps. For example, an edge
            // from (8,8) to (0,0) gives steps 23.
            int rad = (int) (depth / 3), steps = (int) (2 * Math.hypot(d.x - n.x, d.y - n.y) / step) + 1;
            for (int s = 0; s <= steps; s++) {
                int ci = Math.round((n.x + (d.x - n.x) * s / steps - x0) / step), cj = Math.round((n.y + (d.y - n.y) * s / steps - y0) / step);
                for (int i = Math.max(0, ci - rad); i <= Math.min(w - 1, ci + rad); i++)
                    for (int j = Math.max(0, cj - rad); j <= Math.min(h - 1, cj + rad); j++) {
                        // Where channels overlap, the deeper one is kept.
                        map.river[i][j] = Math.max(map.river[i][j], depth);
                        map.rivermask[i][j] = 255;
                    }
            }
        }
    }
}
