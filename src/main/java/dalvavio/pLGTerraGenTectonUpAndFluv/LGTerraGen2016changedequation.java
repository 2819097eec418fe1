/*
 * Builds a 4096×4096 terrain map by letting river erosion balance tectonic uplift on an irregular
 * river graph. genMap makes uplift and continent fields from noise, scatters and triangulates
 * points, builds a stream graph, gives each node rock strata and then runs 300 passes of
 * Iteration2. Each pass rebuilds drainage by steepest descent, routes closed basins into
 * neighbouring trees with lakeflow, sums water with computeUpstreamWater, resets heights from the
 * outlets upward with erodeTree3 on a thread pool, and uplifts nodes erosion did not reach. Final
 * node heights become triangles that are rasterised, with the rivers, into the returned map.
 */
package dalvavio.pLGTerraGenTectonUpAndFluv;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import dalvavio.eroutil.Eroutil;
import dalvavio.eroutil.MyUtil;
import dalvavio.eroutil.Stratum;

public class LGTerraGen2016changedequation {

    /**
     * Steps must run in this order: the stream graph reads the finished uplift and domain arrays,
     * strata must exist before erosion reads kerosion, and the mesh is only rasterised after the
     * last pass.
     */
    public static LGTerraGen2016.LGTGMAP genMap(int seed)
    {
        LGTerraGen2016.LGTGMAP lgtgmap = new LGTerraGen2016.LGTGMAP();
        final int LENGTH = 4096;
        long st = System.currentTimeMillis();
        // All five noise arrays are indexed as LENGTH×LENGTH row-major grids; each call's first
        // two arguments multiply to 4096.
        float[] uplift = MyUtil.genTerraPf(128, 32, 32, 0, 0, true, seed);
        float[] upliftarea = MyUtil.genTerraPf(1024, 4, 4, 0, 0, true, seed);
        float[] domain2 = MyUtil.genTerraPf(128, 32, 32, 0, 0, true, seed + 1);
        float[] domain1 = MyUtil.genTerraPf(256, 16, 16, 0, 0, true, seed + 2);
        float[] domain = MyUtil.genTerraPf(512, 8, 8, 0, 0, true, seed + 3);
        for (int i = 0; i < LENGTH; i++)
            for (int j = 0; j < LENGTH; j++) {
                // Squared distance from the map centre, scaled: 0 at (2048,2048) and about 3.28 at
                // a corner, so the field rises outward.
                float value = ((i - 2048) * (i - 2048) + (j - 2048) * (j - 2048)) / 2560000.0f;
                float combined = 2 * (domain[i * LENGTH + j] + 0.5f * domain1[i * LENGTH + j] + 0.25f * domain2[i * LENGTH + j]);
                value = value + .25f * (combined - 1);
                // Maps 0.765625 to 0 and 1.0 to 1.0, since 0.234375 × 4.2667 = 1; only raw values
                // in that band land strictly between 0 and 1.
                value = (float) ((float) (value - 0.765625) * 4.266666666666667);
                // The domain cell was already read on the line above, so it can be overwritten in
                // place.
                domain[i * LENGTH + j] = 0;
                if (value < 0) {
                    domain[i * LENGTH + j] = 200;
                }
                else if (value > 1)
                    domain[i * LENGTH + j] = 1;
                else
                    domain[i * LENGTH + j] = value;
                // Where upliftarea exceeds -0.18 uplift is the flat 0.0005; elsewhere the uplift
                // noise at that cell is read before being replaced by 0.00001 plus a small noise
                // term.
                if (upliftarea[i * LENGTH + j] > -0.18f) {
                    uplift[i * LENGTH + j] = 0.00005f * 10;
                } else
                    uplift[i * LENGTH + j] = 0.00001f + 0.000006f * uplift[i * LENGTH + j];
            }
        lgtgmap.uplift = uplift;
        lgtgmap.continent = domain;
        long et = System.currentTimeMillis();
        et = et - st;
        System.out.println("Gen uplift and domain used " + et + "ms");
        /**   # 5 stage gen rivergraph
         * /
         -      Gen points
         -      Gen Delaunay
         -      gen rivernetwork(trackdown steepest)
         -      track upstreams
         -      delineation rivermouths
         *
         *
         * */
        // gen points
        st = System.currentTimeMillis();
        float[][] fpoints = LGTerraGen2016.possionDiskSample(512, 1);
        Eroutil.Point[] points = new Eroutil.Point[fpoints.length];
        for (int i = 0; i < fpoints.length; i++) {
            // Scaling by 8 spreads the sample points across the 4096-unit grid.
            fpoints[i][0] = fpoints[i][0] * 8;
            fpoints[i][1] = fpoints[i][1] * 8;
            points[i] = new Eroutil.Point(fpoints[i][0], fpoints[i][1]);
        }
        et = System.currentTimeMillis();
        et = et - st;
        System.out.println("possionDiskSample used " + et + "ms");
        //gen delaunay
        st = System.currentTimeMillis();
        // The triangulation bounds reach 10 units past each side of the 0 to 4096 square.
        Eroutil.Mesh mesh = Eroutil.delaunayTriangulation2(points, -10, 4106, -10, 4106);
        et = System.currentTimeMillis();
        et = et - st;
        System.out.println("delauneyTri used " + et + "ms");
        //gen stream graph
        st = System.currentTimeMillis();
        Eroutil.StreamGraph streamgraph = new Eroutil.StreamGraph(mesh,uplift, domain);
        et = System.currentTimeMillis();
        et = et - st;
        System.out.println("Gen Streamgraph used " + et + "ms");
        //set stratum
        for (int i = 0; i < streamgraph.nodes.length; i++) {
            // Every node starts at height 180 before the first pass.
            streamgraph.nodes[i].height = 180;
        }
        //createStratum
        st = System.currentTimeMillis();
        // seed mod 100 is used as an angle in radians; for seed 0, dirx is 1 and diry is 0, so dp
        // below equals node.x.
        float dirx = (float) (Math.cos((seed) % 100)), diry = (float) (Math.sin((seed) % 100));
        for (int i = 0; i < streamgraph.nodes.length; i++) {
            Eroutil.StreamNode node = streamgraph.nodes[i];
            float mounttype = MyUtil.getPerlinfAt(node.x * 0.0005, node.y * 0.0005, seed);
            // dp projects the node on that direction, so the sine terms below vary in bands across
            // it.
            float dp = dirx * node.x + diry * node.y;
            // Nodes above this uplift threshold get mountain strata; the rest get one softer layer
            // with a wider kerosion swing.
            if (node.uplift > 0.000020) {
                // Negative Perlin noise picks the four-layer stack, positive the single layer.
                if (mounttype < 0) {
                    node.stratum = new Stratum(4);
                    node.stratum.kerosion[0] = 9e-9f + 2.9e-9f * (float) (Math.sin((MyUtil.getPerlinfAt(node.x * 0.0005f, node.y * 0.0005f, seed) * 1600 + MyUtil.getPerlinfAt(node.x * 0.001f, node.y * 0.001f, seed) * 800 + dp) * .02f));
                    node.stratum.kthermal[0] = (float) (1 * .1);
                    node.stratum.height[0] = 10;
                    node.stratum.kerosion[1] = 5e-9f + 2.9e-9f * (float) (Math.sin((MyUtil.getPerlinfAt(node.x * 0.0005f, node.y * 0.0005f, seed) * 1600 + MyUtil.getPerlinfAt(node.x * 0.001f, node.y * 0.001f, seed) * 800 + dp) * .02f));
                    node.stratum.kthermal[1] = (float) (5 * .1);
                    node.stratum.height[1] = 109;
                    node.stratum.kerosion[2] = 0.0000000005f;
                    node.stratum.kthermal[2] = (1 * 20f);
                    node.stratum.height[2] = 110;
                    node.stratum.kerosion[3] = 0.00000001f;
                    node.stratum.kthermal[3] = (float) (.4);
                } else {
                    node.stratum = new Stratum(1);
                    node.stratum.kerosion[0] = 4e-9f + 2.9e-9f * (float) (Math.sin((MyUtil.getPerlinfAt(node.x * 0.0005f, node.y * 0.0005f, seed) * 1600 + MyUtil.getPerlinfAt(node.x * 0.001f, node.y * 0.001f, seed) * 800 + dp) * .02f));
                    node.stratum.kthermal[0] = (float) (.9);
                }
            } else {
                node.stratum = new Stratum(1);
                node.stratum.kerosion[0] = 8e-9f + 5.9e-9f * (float) (Math.sin((MyUtil.getPerlinfAt(node.x * 0.0005f, node.y * 0.0005f, seed) * 1600 + MyUtil.getPerlinfAt(node.x * 0.001f, node.y * 0.001f, seed) * 800 + dp) * .02f));
                node.stratum.kthermal[0] = (float) (0.2);

            }
        }
        et = System.currentTimeMillis();
        et = et - st;
        System.out.println("set stratum " + et + "ms\navg " + (et / 500.0) + "ms");
        // iteration
        st = System.currentTimeMillis();
        // Arguments are 2 threads, k = 2e-10, rain = 200, dt = 1e6 and Kthermal = 0.9.
        Iteration2 itera2 = new Iteration2(2, streamgraph, 2f * 1e-10f, 200f, 1e6f, 0.9f);
        for (int i = 0; i < 300; i++) {
            itera2.iterate();
        }
        // The fixed pool's threads are not daemon threads, so without shutdown they would keep the
        // JVM alive.
        itera2.es.shutdown();
        et = System.currentTimeMillis();
        et = et - st;
        System.out.println("1000iterations of LGTG2016 total " + et + "ms\navg " + (et / 500.0) + "ms");
        // tri3f to grid
        Eroutil.Triangle3f[] tri3fs2 = new Eroutil.Triangle3f[streamgraph.mesh.tris.size()];
        Eroutil.vertex3f[] vertex3fs2 = new Eroutil.vertex3f[streamgraph.mesh.vertex.size()];
        for (int i = 0; i < vertex3fs2.length; i++) {
            // Vertex i is paired with nodes[i], so mesh vertex order and node order must match.
            vertex3fs2[i] = new Eroutil.vertex3f(streamgraph.mesh.vertex.get(i).x, streamgraph.mesh.vertex.get(i).y, streamgraph.nodes[i].height);
        }
        for (int i = 0; i < tri3fs2.length; i++) {
            // indexOf is a linear search, so building triangles costs time proportional to
            // triangles times vertices.
            tri3fs2[i] = new Eroutil.Triangle3f(vertex3fs2[streamgraph.mesh.vertex.indexOf(streamgraph.mesh.tris.get(i).vs[0])], vertex3fs2[streamgraph.mesh.vertex.indexOf(streamgraph.mesh.tris.get(i).vs[1])], vertex3fs2[streamgraph.mesh.vertex.indexOf(streamgraph.mesh.tris.get(i).vs[2])]);
            // Each vertex must hold every triangle touching it before computeNormal runs, which is
            // why normals are a separate loop afterwards.
            tri3fs2[i].v0.tris.add(tri3fs2[i]);
            tri3fs2[i].v1.tris.add(tri3fs2[i]);
            tri3fs2[i].v2.tris.add(tri3fs2[i]);
        }
        // compute normal
        for (int i = 0; i < vertex3fs2.length; i++) {
            vertex3fs2[i].computeNormal();
        }
        // drop to grid
        lgtgmap.heightmap = LGTerraGen2016.tri3fToGrid(tri3fs2, 0, 0, LENGTH, LENGTH, 1);
        LGTerraGen2016.riverToGrid(streamgraph, lgtgmap, 0, 0, LENGTH, LENGTH, 1);
        return lgtgmap;
    }

    /**
     * Holds the parameters, the thread pool and one reusable erosion task per border node; iterate
     * performs one full rebuild, erosion and uplift pass over the shared stream graph.
     */
    public static class Iteration2 {
        int threadc;

        float k;
        float rain;
        float dt;
        float Kthermal;
        ExecutorService es;
        /**
         * One future per border node, refilled on every iterate call.
         */
        Future[] f;
        /**
         * Built once in the constructor and resubmitted unchanged each pass.
         */
        ErodeATree2[] erodetrees;
        Eroutil.StreamGraph sg;

        public Iteration2(int threadcount, Eroutil.StreamGraph sg, float k, float rain,
                          float dt, float Kthermal) {
            this.k = k;
            this.Kthermal = Kthermal;
            this.rain = rain;
            this.dt = dt;
            this.sg = sg;
            this.threadc = threadcount;
            this.es = Executors.newFixedThreadPool(this.threadc);
            this.f = new Future[sg.bordernode.length];
            erodetrees = new ErodeATree2[sg.bordernode.length];
            for (int i = 0; i < sg.bordernode.length; i++) {
                erodetrees[i] = new ErodeATree2(sg.bordernode[i], dt, k, Kthermal);
            }
        }

        /**
         * Every per-node field cleared here is rebuilt below, so iterate can be called any number
         * of times on the same graph.
         */
        public void iterate() {
            //  reset
            Eroutil.StreamNode[] rootnodes = new Eroutil.StreamNode[sg.nodes.length];
            int rootnodes_count = 0;
            for (int i = 0; i < sg.nodes.length; i++) {
                sg.nodes[i].receive_count = 0;
                sg.nodes[i].downstream = null;
                sg.nodes[i].pass_water = 0;
                sg.nodes[i].sign = 0;
            }
            //  track down to find downstream
            for (int i = 0; i < sg.nodes.length; i++) {
                // Starting at 0 means only a strictly lower neighbour can become downstream; a
                // node with none on a flat or in a pit becomes a root.
                float minSlope = 0;
                for (int n = 0; n < sg.nodes[i].neighbor_count; n++) {
                    float slope = (sg.nodes[i].neighbors[n].x - sg.nodes[i].x) * (sg.nodes[i].neighbors[n].x - sg.nodes[i].x) +
                            (sg.nodes[i].neighbors[n].y - sg.nodes[i].y) * (sg.nodes[i].neighbors[n].y - sg.nodes[i].y);
                    // Slope is height change over distance: a neighbour 2 units away and 1 lower
                    // gives -0.5, and the most negative wins.
                    slope = (sg.nodes[i].neighbors[n].height - sg.nodes[i].height) / (float) (Math.sqrt(slope));
                    if (slope < minSlope) {
                        minSlope = slope;
                        sg.nodes[i].downstream = sg.nodes[i].neighbors[n];
                    }
                }
                if (sg.nodes[i].downstream == null) {
                    rootnodes[rootnodes_count] = sg.nodes[i];
                    rootnodes_count++;
                } else {
                    sg.nodes[i].downstream.upstreams[sg.nodes[i].downstream.receive_count] = sg.nodes[i];
                    sg.nodes[i].downstream.receive_count++;
                }
            }
            for (int i = 0; i < rootnodes_count; i++) {
                // Tree ids are the root's index in rootnodes, so every node reachable through
                // upstreams carries its root's id.
                maketree(rootnodes[i], i);
            }
            //  find lake nodes
            // Non-border roots have no lower neighbour. lakeflow finds a pass into another tree,
            // the root's tree is relabelled to that tree, and the root is hung under the pass
            // node. Relabelling here changes what later lakeflow calls see.
            for (int i = 0; i < rootnodes_count; i++) {
                if (rootnodes[i].isborder == 1) {
                } else {
                    Eroutil.StreamNode[] npair = lakeflow(rootnodes[i]);
                    maketree(rootnodes[i], npair[1].tree);
                    npair[1].upstreams[npair[1].receive_count] = rootnodes[i];
                    npair[1].receive_count++;
                }
            }
            // catchment water
            for (int i = 0; i < sg.bordernode.length; i++) {
                // Only border trees are summed, but lake roots were hung under pass nodes above,
                // so their water reaches a border outlet.
                computeUpstreamWater(sg.bordernode[i], rain);
            }

            // erode
            for (int i = 0; i < sg.bordernode.length; i++) {
                // Trees are eroded in parallel, one task per border node.
                f[i] = es.submit(erodetrees[i]);

            }
            for (int i = 0; i < sg.bordernode.length; i++)
                try {
                    // Waiting on every future before the push-up matters, because that loop reads
                    // the sign flags erosion writes; a failed task is printed and the others still
                    // complete.
                    f[i].get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // push up
            for (int i = 0; i < sg.nodes.length; i++) {
                // Nodes reached by erosion already got an equilibrium height, so only unvisited
                // ones (sign 0) rise; with dt = 1e6 and uplift 0.0005 that is 500 per pass.
                if (sg.nodes[i].sign == 0) {
                    sg.nodes[i].height += dt * sg.nodes[i].uplift;
                    sg.nodes[i].sign = 1;
                }
            }
            for (int i = 0; i < sg.bordernode.length; i++) {
                // Border nodes are pinned to 0 and act as base level for the next pass.
                sg.bordernode[i].height = 0;
            }
        }
    }

    /**
     * Recursively gives a whole subtree the same tree id.
     */
    public static void maketree(Eroutil.StreamNode node, int tree) {
        node.tree = tree;
        for (int i = 0; i < node.receive_count; i++) {
            maketree(node.upstreams[i], tree);
        }
    }

    /**
     * Searches the subtree under node for the lowest pass into a different tree and returns {node
     * inside, neighbour outside}, or null if no node in the subtree touches another tree.
     */
    public static Eroutil.StreamNode[] lakeflow(Eroutil.StreamNode node) {
        Eroutil.StreamNode[] npair1 = new Eroutil.StreamNode[2];
        Eroutil.StreamNode[] npair2 = null;
        float h = -1;
        for (int i = 0; i < node.neighbor_count; i++) {
            if (node.neighbors[i].tree != node.tree) {
                // The first foreign neighbour seeds h; later ones replace npair1[1] only if node
                // plus neighbour height is smaller.
                if (h < 0) {
                    h = node.height + node.neighbors[i].height;
                    npair1[0] = node;
                    npair1[1] = node.neighbors[i];
                }
                if ((node.height + node.neighbors[i].height) < h) {
                    h = (node.height + node.neighbors[i].height);
                    npair1[1] = node.neighbors[i];
                }
            }
        }
        for (int i = 0; i < node.receive_count; i++) {
            if (node.upstreams[i].tree == node.tree) {
                npair2 = lakeflow(node.upstreams[i]);
                if (npair2 != null) {
                    // With no pass at this node, the first child result is taken and h set
                    // positive, so this call no longer returns null.
                    if (h < 0) {
                        npair1[0] = npair2[0];
                        npair1[1] = npair2[1];
                        h = 1;
                    }
                    // A child pair wins when its higher endpoint is lower, preferring the lowest
                    // spill point in the subtree.
                    if (Math.max(npair1[0].height, npair1[1].height) > Math.max(npair2[0].height, npair2[1].height)) {
                        npair1[0] = npair2[0];
                        npair1[1] = npair2[1];
                    }
                }
            }
        }
        if (h < 0) return null;
        else return npair1;
    }

    /**
     * Total water leaving node: its own drainage_area times rainfall plus everything from its
     * upstreams, e.g. two leaves of area 10 at rain 200 give 2000 each, and a parent of area 5
     * gives 4000 + 1000 = 5000.
     */
    public static float computeUpstreamWater(Eroutil.StreamNode node, float rainfall) {
        float upstreamwater = 0;
        for (int i = 0; i < node.receive_count; i++) {
            upstreamwater += computeUpstreamWater(node.upstreams[i], rainfall);
        }
        node.pass_water = upstreamwater + (node.drainage_area * rainfall);
        return node.pass_water;
    }

    /**
     * Sets node height from its downstream neighbour, then recurses upward, so heights are fixed
     * outlet-first and each child sees its parent's new height.
     */
    public static void erodeTree3(Eroutil.StreamNode node, float downstreamh, float distance,
                                  float dt, float k, float kthermal) {
        // The layer is chosen from the height before this update.
        int lc = node.stratum.getlayerindex(node.height);
        float wt = (node.pass_water);
        if (node.isborder == 1) {
        } else {
            float oldHeight = node.height;
            // Equilibrium height from uplift against erosion: with uplift 0.0005, kerosion 1e-8
            // and water 5e4 the root is 1, so a node 8 units away sits 8 above its downstream.
            node.height = (float) (downstreamh + distance * Math.sqrt((node.uplift) / (node.stratum.kerosion[lc]
                    * wt)));
            // thermal erosion
            if ((node.height - downstreamh) / distance > node.stratum.kthermal[lc])
                node.height = downstreamh + node.stratum.kthermal[lc] * distance;
            node.height = node.stratum.clampheight(lc, node.height);
            // A minimum rise of 0.0001 keeps every node strictly above its downstream, so the next
            // steepest-descent pass finds the same direction.
            if (node.height <= downstreamh + 0.0001f) {
                node.height = downstreamh + 0.0001f;
            }
        }
        //setup fordown
        float nodeX = node.x;
        float nodeY = node.y;
        // Marks the node as eroded so iterate's push-up skips it.
        node.sign = 1;
        for (int i = 0; i < node.receive_count; i++) {
            // Lake roots hung under a pass keep downstream null, so this check skips them and
            // their subtrees; those nodes keep sign 0 and are uplifted in iterate instead.
            if (node.upstreams[i].downstream != null) {
                float d = (float) Math.sqrt((nodeX - node.upstreams[i].x) * (nodeX - node.upstreams[i].x) +
                        (nodeY - node.upstreams[i].y) * (nodeY - node.upstreams[i].y));
                erodeTree3(node.upstreams[i], node.height, d, dt, k, kthermal);
            }
        }
    }

    /**
     * Runnable wrapper so one border tree can be eroded on the executor.
     */
    public static class ErodeATree2 implements Runnable {
        Eroutil.StreamNode startnode;
        float dt;
        float k;
        float kthermal;

        public ErodeATree2(Eroutil.StreamNode startnode, float dt, float k, float kthermal) {
            this.startnode = startnode;
            this.dt = dt;
            this.k = k;
            this.kthermal = kthermal;
        }

        @Override
        public void run() {
            // If the start node is flagged as border its height is left alone, so the 0.001 and 1
            // passed here only matter for a start node without that flag.
            erodeTree3(startnode, 0.001f, 1, dt, k, kthermal);
        }

    }

}
