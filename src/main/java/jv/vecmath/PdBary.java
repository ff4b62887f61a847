package jv.vecmath;

/**
 * Barycentric coordinates of a point with respect to the vertices of a simplex.
 */
public class PdBary extends PdVector {

	/**
	 * Create barycentric coordinates with respect to n vertices.
	 */
	public PdBary(int n) {
		super(n);
	}

	/**
	 * Compute the barycentric coordinates of the projection of p onto the line through
	 * the vertices a and b, i.e. p' = bary[0]*a + bary[1]*b with bary[0]+bary[1] = 1.
	 * @return false if a and b coincide.
	 */
	public static boolean getBary(PdBary bary, PdVector p, PdVector a, PdVector b) {
		// t = (b-a).(p-a) / |b-a|^2. Example: a=(0,0), b=(2,0), p=(1,5) gives len=4, t=2/4 and
		// bary=(0.5,0.5).
		double len = 0., t = 0.;
		// The loop runs over the size of a, so p and b need at least as many entries, and bary
		// needs at least 2.
		for (int i = 0; i < a.getSize(); i++) {
			double e = b.m_data[i] - a.m_data[i];
			len	+= e*e;
			t		+= e*(p.m_data[i] - a.m_data[i]);
		}
		// Only exact coincidence fails; nearly equal a and b give very large t.
		if (len == 0.)
			return false;
		t /= len;
		bary.m_data[0] = 1. - t;
		bary.m_data[1] = t;
		return true;
	}

	/**
	 * Check whether the point lies inside the simplex, i.e. no coordinate is negative.
	 */
	public boolean isInside() {
		for (int i = 0; i < m_data.length; i++)
			if (m_data[i] < 0.)
				return false;
		return true;
	}
}
