package jv.geom;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Static utility methods for geometries.
 */
public final class PgUtil {

	private PgUtil() {}

	/**
	 * Triangulate a simple planar polygon, which may be non-convex, by ear clipping.
	 * The triangles have the orientation of the polygon.
	 * @param	poly	at least 3 vertices of the polygon in their order, the last one is
	 *					connected with the first one.
	 * @return	n-2 triangles as indices into poly, or null if no ear was found.
	 */
	public static PiVector[] triangulate(PdVector[] poly) {
		int n = poly.length;
		// Coordinates in 3D, missing ones are zero.
		double[][] v = new double[n][3];
		// Coordinates beyond the third are ignored and missing ones stay zero, so a 2D polygon
		// lies in the plane z=0.
		for (int i=0; i<n; i++)
			for (int k=0; k<3 && k<poly[i].getSize(); k++)
				v[i][k] = poly[i].m_data[k];
		// Normal of the polygon plane by Newell's method, it gives the orientation.
		double[] normal = new double[3];
		// Twice the signed area per axis. Example: the unit square (0,0),(1,0),(1,1),(0,1) gives
		// normal (0,0,2), so counterclockwise in the xy-plane points along +z.
		for (int i=0; i<n; i++) {
			double[] a = v[i], b = v[(i+1)%n];
			normal[0] += (a[1]-b[1])*(a[2]+b[2]);
			normal[1] += (a[2]-b[2])*(a[0]+b[0]);
			normal[2] += (a[0]-b[0])*(a[1]+b[1]);
		}
		int[] ind = new int[n];
		for (int i=0; i<n; i++)
			ind[i] = i;
		// Needs n >= 3: n=2 fails when storing the last triangle, and smaller n gives a negative
		// array size.
		PiVector[] tri = new PiVector[n-2];
		int numTri = 0;
		int num = n;
		while (num > 3) {
			int ear = -1;
			for (int i=0; i<num && ear == -1; i++) {
				int a = ind[(i+num-1)%num], b = ind[i], c = ind[(i+1)%num];
				// An ear is a convex corner whose triangle contains no other vertex.
				if (side(v[a], v[b], v[c], normal) <= 1.e-12)
					continue;
				boolean empty = true;
				for (int j=0; j<num && empty; j++) {
					int p = ind[j];
					if (p == a || p == b || p == c)
						continue;
					// A vertex on the triangle's border also blocks the ear.
					if (side(v[a], v[b], v[p], normal) >= 0. && side(v[b], v[c], v[p], normal) >= 0. &&
						side(v[c], v[a], v[p], normal) >= 0.)
						empty = false;
				}
				if (empty)
					ear = i;
			}
			// No ear, e.g. for a self-intersecting polygon.
			if (ear == -1)
				return null;
			tri[numTri] = new PiVector(3);
			tri[numTri++].set(ind[(ear+num-1)%num], ind[ear], ind[(ear+1)%num]);
			// Removes the ear's tip and keeps the order of the other vertices.
			System.arraycopy(ind, ear+1, ind, ear, num-ear-1);
			num--;
		}
		tri[numTri] = new PiVector(3);
		tri[numTri].set(ind[0], ind[1], ind[2]);
		return tri;
	}

	/**
	 * Signed area of triangle (a,b,p) seen from the normal: positive if p lies left of the edge a-b.
	 */
	private static double side(double[] a, double[] b, double[] p, double[] normal) {
		double[] e = {b[0]-a[0], b[1]-a[1], b[2]-a[2]};
		double[] d = {p[0]-a[0], p[1]-a[1], p[2]-a[2]};
		return (e[1]*d[2]-e[2]*d[1])*normal[0]+(e[2]*d[0]-e[0]*d[2])*normal[1]+(e[0]*d[1]-e[1]*d[0])*normal[2];
	}
}
