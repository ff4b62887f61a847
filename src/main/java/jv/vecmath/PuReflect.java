package jv.vecmath;

/**
 * Static methods creating 4x4 homogeneous matrices of reflections and rotations in 3D.
 * Vectors with fewer than 3 entries get 0 as missing entries.
 */
public final class PuReflect {

	/**
	 * Matrix of the point reflection at p, x -> 2p - x.
	 */
	public static PdMatrix pointReflect(PdVector p) {
		double[] c = get3(p);
		PdMatrix m = new PdMatrix(4);
		m.setIdentity();
		for (int i = 0; i < 3; i++) {
			// The linear part -I with translation 2p gives x -> 2p - x.
			m.m_data[i][i] = -1.;
			m.m_data[i][3] = 2.*c[i];
		}
		return m;
	}

	/**
	 * Matrix of the rotation by 180 degrees about the line through base with direction dir.
	 * @return null if dir has zero length.
	 */
	public static PdMatrix rotateLine(PdVector base, PdVector dir) {
		double[] d = unit(get3(dir));
		if (d == null)
			return null;
		// Linear part 2dd^T - I fixes d and negates the orthogonal complement.
		PdMatrix m = new PdMatrix(4);
		m.setIdentity();
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				m.m_data[i][j] = 2.*d[i]*d[j] - (i == j ? 1. : 0.);
		// The translation p - Ap fixes base; since d is fixed too, the whole line stays fixed.
		setFixedPoint(m, get3(base));
		return m;
	}

	/**
	 * Matrix of the reflection in the plane through the points a, b, c.
	 * @return null if the points are collinear.
	 */
	public static PdMatrix planeReflect(PdVector a, PdVector b, PdVector c) {
		// get3 returns new arrays, so the in-place subtraction leaves a, b and c unchanged.
		double[] p = get3(a), u = get3(b), v = get3(c);
		for (int i = 0; i < 3; i++) {
			u[i] -= p[i];
			v[i] -= p[i];
		}
		// The normal is zero, and unit gives null, for collinear or coincident points.
		double[] n = unit(new double[] {u[1]*v[2] - u[2]*v[1], u[2]*v[0] - u[0]*v[2], u[0]*v[1] - u[1]*v[0]});
		if (n == null)
			return null;
		// Linear part I - 2nn^T negates the normal n.
		PdMatrix m = new PdMatrix(4);
		m.setIdentity();
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				m.m_data[i][j] = (i == j ? 1. : 0.) - 2.*n[i]*n[j];
		setFixedPoint(m, p);
		return m;
	}

	/**
	 * Set dest to the matrix of the rotation by angle (radians) about axis through the
	 * origin, right-handed about the axis.
	 * @return false if axis has zero length, then dest is unchanged.
	 */
	public static boolean makeRotation(PdMatrix dest, PdVector axis, double angle) {
		double[] d = unit(get3(axis));
		if (d == null)
			return false;
		// Rodrigues rotation. Example: axis z with angle PI/2 gives m01=-1 and m10=1, so x maps to
		// y. setIdentity keeps the translation zero.
		double c = Math.cos(angle), s = Math.sin(angle), t = 1. - c;
		double x = d[0], y = d[1], z = d[2];
		dest.setIdentity();
		double[][] m = dest.m_data;
		m[0][0] = t*x*x + c;	m[0][1] = t*x*y - s*z;	m[0][2] = t*x*z + s*y;
		m[1][0] = t*x*y + s*z;	m[1][1] = t*y*y + c;	m[1][2] = t*y*z - s*x;
		m[2][0] = t*x*z - s*y;	m[2][1] = t*y*z + s*x;	m[2][2] = t*z*z + c;
		return true;
	}

	/** Set the translation of m such that p is a fixed point of x -> Ax + t. */
	private static void setFixedPoint(PdMatrix m, double[] p) {
		for (int i = 0; i < 3; i++) {
			double ap = 0.;
			for (int j = 0; j < 3; j++)
				ap += m.m_data[i][j]*p[j];
			// Example: with A=-I and p=(1,0,0) the translation is (2,0,0).
			m.m_data[i][3] = p[i] - ap;
		}
	}

	/** First three entries of v, missing entries are 0. */
	private static double[] get3(PdVector v) {
		double[] c = new double[3];
		System.arraycopy(v.m_data, 0, c, 0, Math.min(3, v.getSize()));
		return c;
	}

	/** Normalized copy of a 3D vector, or null if it has zero length. */
	private static double[] unit(double[] v) {
		double len = Math.sqrt(v[0]*v[0] + v[1]*v[1] + v[2]*v[2]);
		// Only an exact zero length gives null; tiny vectors are still scaled up.
		if (len == 0.)
			return null;
		return new double[] {v[0]/len, v[1]/len, v[2]/len};
	}
}
