package dalvavio.eroutil;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.triangulate.IncrementalDelaunayTriangulator;
import org.locationtech.jts.triangulate.quadedge.QuadEdgeSubdivision;
import org.locationtech.jts.triangulate.quadedge.Vertex;

public class Eroutil {
	public static class Point {
		public float x, y;

		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	public static class Triangle {
		public Point[] vs;

		public Triangle(Point a, Point b, Point c) {
			vs = new Point[] { a, b, c };
		}
	}

	/** vertex holds the input points in input order; the corners of tris are those same objects. */
	public static class Mesh {
		public List<Point> vertex = new ArrayList<>();
		public List<Triangle> tris = new ArrayList<>();
	}

	// A triangulation site that keeps its input point
	private static class Site extends Vertex {
		final Point p;

		Site(Point p) {
			super(p.x, p.y);
			this.p = p;
		}
	}

	/** Delaunay triangulation of points; the bounds frame the triangulation and must hold every point. */
	public static Mesh delaunayTriangulation2(Point[] points, float xmin, float xmax, float ymin, float ymax) {
		Mesh mesh = new Mesh();
		QuadEdgeSubdivision sub = new QuadEdgeSubdivision(new Envelope(xmin, xmax, ymin, ymax), 0);
		IncrementalDelaunayTriangulator dt = new IncrementalDelaunayTriangulator(sub);
		for (Point p : points) {
			mesh.vertex.add(p);
			dt.insertSite(new Site(p));
		}
		for (Object o : sub.getTriangleVertices(false)) {
			Vertex[] t = (Vertex[]) o;
			mesh.tris.add(new Triangle(((Site) t[0]).p, ((Site) t[1]).p, ((Site) t[2]).p));
		}
		return mesh;
	}

	public static class StreamNode {
		public float x, y, height, uplift, drainage_area, pass_water;
		public int isborder, tree, receive_count, sign, neighbor_count;
		public Stratum stratum;
		public StreamNode[] neighbors, upstreams;
		public StreamNode downstream;
	}

	/**
	 * One node per mesh vertex, in vertex order, joined along the mesh edges. uplift and domain are
	 * square row-major grids; nodes outside the inland marker 200 are the border (river mouths).
	 */
	public static class StreamGraph {
		public Mesh mesh;
		public StreamNode[] nodes, bordernode;

		public StreamGraph(Mesh mesh, float[] uplift, float[] domain) {
			this.mesh = mesh;
			int w = (int) Math.sqrt(uplift.length);
			nodes = new StreamNode[mesh.vertex.size()];
			Map<Point, Integer> of = new IdentityHashMap<>();
			List<StreamNode> border = new ArrayList<>();
			List<List<StreamNode>> adj = new ArrayList<>();
			for (int i = 0; i < nodes.length; i++) {
				Point p = mesh.vertex.get(i);
				StreamNode n = nodes[i] = new StreamNode();
				n.x = p.x;
				n.y = p.y;
				int c = (int) p.y * w + (int) p.x;
				n.uplift = uplift[c];
				if (domain[c] < 100) {
					n.isborder = 1;
					border.add(n);
				}
				of.put(p, i);
				adj.add(new ArrayList<>());
			}
			for (Triangle t : mesh.tris) {
				Point a = t.vs[0], b = t.vs[1], c = t.vs[2];
				// Each corner drains a third of the triangle
				float area = Math.abs((b.x - a.x) * (c.y - a.y) - (c.x - a.x) * (b.y - a.y)) / 6;
				for (int k = 0; k < 3; k++) {
					int n = of.get(t.vs[k]);
					nodes[n].drainage_area += area;
					for (int m = 1; m < 3; m++) {
						StreamNode o = nodes[of.get(t.vs[(k + m) % 3])];
						List<StreamNode> l = adj.get(n);
						if (!l.contains(o))
							l.add(o);
					}
				}
			}
			for (int i = 0; i < nodes.length; i++) {
				nodes[i].neighbors = adj.get(i).toArray(new StreamNode[0]);
				nodes[i].neighbor_count = nodes[i].neighbors.length;
				nodes[i].upstreams = new StreamNode[nodes[i].neighbor_count];
			}
			bordernode = border.toArray(new StreamNode[0]);
		}
	}

	public static class vertex3f {
		public float x, y, z, nx, ny, nz;
		public List<Triangle3f> tris = new ArrayList<>();

		public vertex3f(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		// Unit normal, facing up, from the summed normals of the triangles that share this vertex
		public void computeNormal() {
			nx = ny = nz = 0;
			for (Triangle3f t : tris) {
				float ax = t.v1.x - t.v0.x, ay = t.v1.y - t.v0.y, az = t.v1.z - t.v0.z;
				float bx = t.v2.x - t.v0.x, by = t.v2.y - t.v0.y, bz = t.v2.z - t.v0.z;
				float cx = ay * bz - az * by, cy = az * bx - ax * bz, cz = ax * by - ay * bx, s = cz < 0 ? -1 : 1;
				nx += s * cx;
				ny += s * cy;
				nz += s * cz;
			}
			float l = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
			if (l > 0) {
				nx /= l;
				ny /= l;
				nz /= l;
			}
		}
	}

	public static class Triangle3f {
		public vertex3f v0, v1, v2;

		public Triangle3f(vertex3f v0, vertex3f v1, vertex3f v2) {
			this.v0 = v0;
			this.v1 = v1;
			this.v2 = v2;
		}
	}

	/** Height change per cell at each cell of a row-major w x h map, by central differences (one-sided at the edges). */
	public static float[] calcslope(float[] map, int w, int h) {
		float[] s = new float[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int l = Math.max(x - 1, 0), r = Math.min(x + 1, w - 1), u = Math.max(y - 1, 0), d = Math.min(y + 1, h - 1);
				float dx = (map[y * w + r] - map[y * w + l]) / (r - l), dy = (map[d * w + x] - map[u * w + x]) / (d - u);
				s[y * w + x] = (float) Math.sqrt(dx * dx + dy * dy);
			}
		return s;
	}
}
