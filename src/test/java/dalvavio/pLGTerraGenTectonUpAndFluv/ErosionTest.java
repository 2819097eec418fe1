/*
 * Checks the erosion pipeline on small inputs: an island graph iterated by Iteration2, the
 * lakeflow pass search, Poisson sampling, and rasterising heights and rivers into LGTGMAP.
 */
package dalvavio.pLGTerraGenTectonUpAndFluv;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import dalvavio.eroutil.Eroutil;
import dalvavio.eroutil.Stratum;

class ErosionTest {
    /**
     * Only height, tree and the neighbour links are set. Position and downstream keep their
     * defaults.
     */
    static Eroutil.StreamNode node(float height, int tree, Eroutil.StreamNode... neighbors) {
        Eroutil.StreamNode n = new Eroutil.StreamNode();
        n.height = height;
        n.tree = tree;
        n.neighbors = neighbors;
        n.neighbor_count = neighbors.length;
        n.upstreams = new Eroutil.StreamNode[4];
        return n;
    }

    @Test
    void iterationPinsMouthsKeepsRiversDownhillAndSumsWater() {
        // An island: the inland marker 200 within radius 12 of the centre, coast outside
        float[][] f = LGTerraGen2016.possionDiskSample(32, 2);
        Eroutil.Point[] pts = new Eroutil.Point[f.length];
        for (int i = 0; i < f.length; i++) pts[i] = new Eroutil.Point(f[i][0], f[i][1]);
        float[] uplift = new float[32 * 32], domain = new float[32 * 32];
        for (int i = 0; i < uplift.length; i++) {
            uplift[i] = 0.0005f;
            // StreamGraph treats domain values below 100 as border, so the coast outside radius 12
            // becomes river mouths.
            domain[i] = Math.hypot(i % 32 - 16, i / 32 - 16) < 12 ? 200 : 0.5f;
        }
        Eroutil.StreamGraph sg = new Eroutil.StreamGraph(Eroutil.delaunayTriangulation2(pts, -10, 42, -10, 42), uplift, domain);
        for (Eroutil.StreamNode n : sg.nodes) {
            n.height = 180;
            n.stratum = new Stratum(1);
            n.stratum.kerosion[0] = 9e-9f;
            n.stratum.kthermal[0] = 0.5f;
        }
        LGTerraGen2016changedequation.Iteration2 it = new LGTerraGen2016changedequation.Iteration2(2, sg, 2e-10f, 200f, 1e6f, 0.9f);
        for (int i = 0; i < 3; i++) it.iterate();
        // Shutting it.es down ends its worker threads once iteration is over.
        it.es.shutdown();
        assertTrue(sg.bordernode.length > 0 && sg.bordernode.length < sg.nodes.length);
        for (Eroutil.StreamNode b : sg.bordernode) {
            // Each mouth stays at height 0, lies on the coast and passes its whole tree's water,
            // which is each node's drainage_area times 200.
            assertEquals(0, b.height);
            assertTrue(Math.hypot((int) b.x - 16, (int) b.y - 16) >= 12);
            float water = 0;
            for (Eroutil.StreamNode n : sg.nodes)
                if (n.tree == b.tree) water += n.drainage_area * 200;
            assertEquals(water, b.pass_water, water * 1e-4f);
        }
        int rivers = 0;
        for (Eroutil.StreamNode n : sg.nodes)
            if (n.isborder == 0 && n.downstream != null) {
                // Every inland node must lie strictly above its downstream.
                assertTrue(n.height > n.downstream.height);
                rivers++;
            }
        assertTrue(rivers > 0);
    }

    @Test
    void lakeflowTakesTheLowestPassOutOfTheTree() {
        Eroutil.StreamNode low = node(10, 2), up = node(8, 0, low), root = node(5, 0, up, node(50, 1), node(20, 3));
        root.upstreams[0] = up;
        // On its own the root leaves by the neighbour with the lowest height sum
        assertSame(root.neighbors[2], LGTerraGen2016changedequation.lakeflow(root)[1]);
        // With receive_count 1, the expected pass is up's neighbour low from tree 2.
        root.receive_count = 1;
        Eroutil.StreamNode[] pass = LGTerraGen2016changedequation.lakeflow(root);
        assertSame(up, pass[0]);
        assertSame(low, pass[1]);
        // Once every candidate is in tree 0, no pass leaves the tree and null is expected.
        low.tree = root.neighbors[1].tree = root.neighbors[2].tree = 0;
        assertNull(LGTerraGen2016changedequation.lakeflow(root));
    }

    @Test
    void poissonPointsKeepTheirDistanceAndRepeat() {
        float[][] a = LGTerraGen2016.possionDiskSample(20, 1);
        assertArrayEquals(a, LGTerraGen2016.possionDiskSample(20, 1));
        assertTrue(a.length > 200);
        for (int i = 0; i < a.length; i++) {
            assertTrue(a[i][0] >= 0 && a[i][0] < 20 && a[i][1] >= 0 && a[i][1] < 20);
            for (int j = 0; j < i; j++) assertTrue(Math.hypot(a[i][0] - a[j][0], a[i][1] - a[j][1]) >= 1);
        }
    }

    @Test
    void gridsInterpolateTrianglesAndDrawRivers() {
        Eroutil.vertex3f a = new Eroutil.vertex3f(0, 0, 0), b = new Eroutil.vertex3f(8, 0, 8), c = new Eroutil.vertex3f(0, 8, 16);
        float[][] g = LGTerraGen2016.tri3fToGrid(new Eroutil.Triangle3f[] { new Eroutil.Triangle3f(a, b, c) }, 0, 0, 10, 10, 1);
        // Cell (2,3) interpolates to 8. Cell (7,7) lies past the edge x + y = 8 and stays 0.
        assertEquals(2 + 2 * 3, g[2][3], 1e-4f);
        assertEquals(0, g[7][7]);
        LGTerraGen2016.LGTGMAP map = new LGTerraGen2016.LGTGMAP();
        map.heightmap = g;
        Eroutil.StreamNode mouth = node(0, 0), spring = node(4, 0);
        spring.x = spring.y = 8;
        spring.downstream = mouth;
        spring.pass_water = LGTerraGen2016.RIVERWATER * 4;
        // The empty mesh with one-cell maps yields no nodes, and the two hand-built nodes then
        // replace them.
        Eroutil.StreamGraph sg = new Eroutil.StreamGraph(new Eroutil.Mesh(), new float[1], new float[1]);
        sg.nodes = new Eroutil.StreamNode[] { mouth, spring };
        LGTerraGen2016.riverToGrid(sg, map, 0, 0, 10, 10, 1);
        // 4 × RIVERWATER gives depth 4 and radius 1 along the diagonal from (8,8) to (0,0), so
        // (4,4) is painted and (8,0) is not. The grid maximum is 16.
        assertEquals(255, map.rivermask[4][4]);
        assertEquals(0, map.rivermask[8][0]);
        assertTrue(map.river[4][4] > map.river[8][0]);
        assertEquals(g[2][3] / 16, map.mountain[2][3], 1e-6f);
    }
}
