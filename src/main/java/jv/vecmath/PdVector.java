package jv.vecmath;

/**
 * Vector of doubles. The size of the vector is the length of m_data.
 */
public class PdVector extends P_Vector {

	/** Smallest length which is normalized. */
	private static final double	EPS_LENGTH = 1.e-14;

	/** Entries of the vector. */
	public double[]		m_data;

	/**
	 * Create a vector of given size with entries 0.
	 */
	public PdVector(int size) {
		m_data = new double[size];
	}

	/**
	 * Create a 3D vector.
	 */
	public PdVector(double x, double y, double z) {
		m_data = new double[] {x, y, z};
	}

	/**
	 * Create a 4D vector.
	 */
	public PdVector(double x, double y, double z, double w) {
		m_data = new double[] {x, y, z, w};
	}

	/**
	 * Clone vector including a copy of its entries, name and tags.
	 */
	public Object clone() {
		PdVector v;
		try {
			// super.clone copies name and tags; the entries are copied next so the clone shares no
			// array.
			v = (PdVector)super.clone();
		} catch (CloneNotSupportedException e) {
			// Not reached, since P_Vector implements Cloneable.
			return null;
		}
		v.m_data = m_data.clone();
		return v;
	}

	/**
	 * Get size of vector.
	 */
	public int getSize() {
		return m_data.length;
	}

	/**
	 * Set size of vector, keeps the leading entries and fills new ones with 0.
	 */
	public void setSize(int size) {
		// At equal size m_data stays the same array; otherwise a new array replaces it.
		if (size == m_data.length)
			return;
		double[] data = new double[size];
		System.arraycopy(m_data, 0, data, 0, Math.min(size, m_data.length));
		m_data = data;
	}

	/**
	 * Get entry i.
	 */
	public double getEntry(int i) {
		return m_data[i];
	}

	/**
	 * Set entry i.
	 */
	public void setEntry(int i, double value) {
		m_data[i] = value;
	}

	/**
	 * Set first three entries.
	 */
	public void set(double x, double y, double z) {
		m_data[0] = x;
		m_data[1] = y;
		m_data[2] = z;
	}

	/**
	 * Set first four entries.
	 */
	public void set(double x, double y, double z, double w) {
		m_data[0] = x;
		m_data[1] = y;
		m_data[2] = z;
		m_data[3] = w;
	}

	/**
	 * Set all entries to a value.
	 */
	public void setConstant(double value) {
		for (int i = 0; i < m_data.length; i++)
			m_data[i] = value;
	}

	/**
	 * Set all entries of all vectors of an array to a value.
	 */
	public static void setConstant(PdVector[] array, double value) {
		for (int i = 0; i < array.length; i++)
			array[i].setConstant(value);
	}

	/**
	 * Copy a vector into all vectors of an array.
	 */
	public static void setConstant(PdVector[] array, PdVector v) {
		for (int i = 0; i < array.length; i++)
			array[i].copy(v);
	}

	/**
	 * Copy the leading entries of v, does not change the size of this vector.
	 */
	public void copyArray(PdVector v) {
		// Entries of this beyond the size of v keep their values.
		System.arraycopy(v.m_data, 0, m_data, 0, Math.min(m_data.length, v.m_data.length));
	}

	/**
	 * Copy all entries of v, the size of this vector becomes that of v.
	 */
	public void copy(PdVector v) {
		// Resizing first makes the copy length equal to the size of v.
		setSize(v.m_data.length);
		System.arraycopy(v.m_data, 0, m_data, 0, m_data.length);
	}

	/**
	 * Create a copy of a vector.
	 */
	public static PdVector copyNew(PdVector v) {
		PdVector w = new PdVector(v.getSize());
		w.copy(v);
		return w;
	}

	/**
	 * Create an array with copies of the first n vectors of an array.
	 */
	public static PdVector[] copyNew(PdVector[] array, int n) {
		PdVector[] copy = new PdVector[n];
		for (int i = 0; i < n; i++)
			copy[i] = copyNew(array[i]);
		return copy;
	}

	/**
	 * Get an array of n vectors of size dim. Vectors of the old array, which may be null,
	 * are reused and resized.
	 */
	public static PdVector[] realloc(PdVector[] old, int n, int dim) {
		PdVector[] array = old;
		// The old array is returned when its length is n. Otherwise a new array takes the leading
		// old vectors and drops the surplus. Reused vectors keep their leading entries.
		if (old == null || old.length != n) {
			array = new PdVector[n];
			if (old != null)
				System.arraycopy(old, 0, array, 0, Math.min(n, old.length));
		}
		for (int i = 0; i < n; i++) {
			if (array[i] == null)
				array[i] = new PdVector(dim);
			else
				array[i].setSize(dim);
		}
		return array;
	}

	/**
	 * Add v to this vector.
	 */
	public void add(PdVector v) {
		// The loop runs over the size of this, so v needs at least as many entries.
		for (int i = 0; i < m_data.length; i++)
			m_data[i] += v.m_data[i];
	}

	/**
	 * Subtract v from this vector.
	 */
	public void sub(PdVector v) {
		for (int i = 0; i < m_data.length; i++)
			m_data[i] -= v.m_data[i];
	}

	/**
	 * Set this = a - b.
	 */
	public void sub(PdVector a, PdVector b) {
		// Each entry is read before it is written, so a or b may be this.
		for (int i = 0; i < m_data.length; i++)
			m_data[i] = a.m_data[i] - b.m_data[i];
	}

	/**
	 * Create new vector a - b.
	 */
	public static PdVector subNew(PdVector a, PdVector b) {
		PdVector v = new PdVector(a.getSize());
		v.sub(a, b);
		return v;
	}

	/**
	 * Multiply all entries with a scalar.
	 */
	public void multScalar(double s) {
		for (int i = 0; i < m_data.length; i++)
			m_data[i] *= s;
	}

	/**
	 * Set this = a*u + b*v.
	 */
	public void blend(double a, PdVector u, double b, PdVector v) {
		// u or v may be this, since each entry is read before it is written.
		for (int i = 0; i < m_data.length; i++)
			m_data[i] = a*u.m_data[i] + b*v.m_data[i];
	}

	/**
	 * Create new vector a*u + b*v.
	 */
	public static PdVector blendNew(double a, PdVector u, double b, PdVector v) {
		PdVector w = new PdVector(u.getSize());
		w.blend(a, u, b, v);
		return w;
	}

	/**
	 * Set this = base + t*dir.
	 */
	public void blendBase(PdVector base, double t, PdVector dir) {
		for (int i = 0; i < m_data.length; i++)
			m_data[i] = base.m_data[i] + t*dir.m_data[i];
	}

	/**
	 * Dot product of two vectors.
	 */
	public static double dot(PdVector a, PdVector b) {
		double s = 0.;
		// The loop runs over the size of a; b needs at least as many entries.
		for (int i = 0; i < a.m_data.length; i++)
			s += a.m_data[i]*b.m_data[i];
		return s;
	}

	/**
	 * Square of the euclidean length.
	 */
	public double sqrLength() {
		return dot(this, this);
	}

	/**
	 * Euclidean length.
	 */
	public double length() {
		return Math.sqrt(sqrLength());
	}

	/**
	 * Euclidean length of the first n entries of an array.
	 */
	public static double length(int n, double[] a) {
		double s = 0.;
		// n must not exceed a.length.
		for (int i = 0; i < n; i++)
			s += a[i]*a[i];
		return Math.sqrt(s);
	}

	/**
	 * Normalize vector to length 1.
	 * @return false if the vector has zero length, then it is unchanged.
	 */
	public boolean normalize() {
		return setLength(1.);
	}

	/**
	 * Scale vector to given length.
	 * @return false if the vector has zero length, then it is unchanged.
	 */
	public boolean setLength(double length) {
		double len = length();
		// Lengths below EPS_LENGTH count as zero, so scaling by length/len cannot blow up.
		if (len < EPS_LENGTH)
			return false;
		// Example: (3,4) has length 5, and setLength(10) multiplies by 2, giving (6,8). A negative
		// length reverses the direction.
		multScalar(length/len);
		return true;
	}

	/**
	 * Euclidean distance to v.
	 */
	public double dist(PdVector v) {
		return dist(this, v);
	}

	/**
	 * Euclidean distance of two vectors.
	 */
	public static double dist(PdVector a, PdVector b) {
		double s = 0.;
		// The loop runs over the size of a; b needs at least as many entries.
		for (int i = 0; i < a.m_data.length; i++) {
			double d = a.m_data[i] - b.m_data[i];
			s += d*d;
		}
		return Math.sqrt(s);
	}

	/**
	 * Set this = a x b. Vectors with fewer than 3 entries get 0 as missing entries,
	 * and only the first three entries of this vector are set.
	 */
	public void cross(PdVector a, PdVector b) {
		// Entries go to locals before any write, so a or b may be this.
		double a0 = a.getEntryOr0(0), a1 = a.getEntryOr0(1), a2 = a.getEntryOr0(2);
		double b0 = b.getEntryOr0(0), b1 = b.getEntryOr0(1), b2 = b.getEntryOr0(2);
		double[] c = {a1*b2 - a2*b1, a2*b0 - a0*b2, a0*b1 - a1*b0};
		// Entries beyond index 2 keep their values; a 2-vector gets only the first two products.
		for (int i = 0; i < Math.min(3, m_data.length); i++)
			m_data[i] = c[i];
	}

	/** Entry i, or 0 if i exceeds the size. */
	private double getEntryOr0(int i) {
		return i < m_data.length ? m_data[i] : 0.;
	}

	/**
	 * Create new 3D vector a x b.
	 */
	public static PdVector crossNew(PdVector a, PdVector b) {
		PdVector c = new PdVector(3);
		c.cross(a, b);
		return c;
	}

	/**
	 * Set this to a unit vector perpendicular to v. In 2D this is v rotated by 90 degrees
	 * counterclockwise.
	 * @return false if v has zero length.
	 */
	public boolean normalToVector(PdVector v) {
		int n = v.getSize();
		// This needs at least as many entries as v; only the two entries set below become nonzero.
		setConstant(0.);
		if (n == 2) {
			m_data[0] = -v.m_data[1];
			m_data[1] = v.m_data[0];
		} else {
			int k = 0;
			// The largest entry keeps the result nonzero unless v is zero.
			for (int i = 1; i < n; i++)
				if (Math.abs(v.m_data[i]) > Math.abs(v.m_data[k]))
					k = i;
			// Swapping entries k and l with a sign gives a dot product of v_k*(-v_l) + v_l*v_k =
			// 0. Example: v=(1,2,3) gives k=2, l=0 and (3,0,-1).
			int l = (k+1) % n;
			m_data[k] = -v.m_data[l];
			m_data[l] = v.m_data[k];
		}
		// A zero v leaves a zero vector, and normalize returns false.
		return normalize();
	}

	/**
	 * Signed angle from a to b in (-PI, PI], positive if a x b points along axis.
	 */
	public static double angleWithOrientation(PdVector a, PdVector b, PdVector axis) {
		// sin = |a||b|sin and cos = |a||b|cos, so atan2 does not depend on the lengths. Example:
		// a=(1,0,0), b=(0,1,0), axis=(0,0,1) gives PI/2; axis (0,0,-1) gives -PI/2.
		PdVector c = crossNew(a, b);
		double sin = c.length();
		double[] ax = {axis.getEntryOr0(0), axis.getEntryOr0(1), axis.getEntryOr0(2)};
		// The sign flips only for a nonzero cross product, so collinear a and b give 0 or PI.
		if (c.m_data[0]*ax[0] + c.m_data[1]*ax[1] + c.m_data[2]*ax[2] < 0.)
			sin = -sin;
		double cos = 0.;
		for (int i = 0; i < Math.min(a.getSize(), b.getSize()); i++)
			cos += a.m_data[i]*b.m_data[i];
		return Math.atan2(sin, cos);
	}

	/**
	 * Signed interior angle at each vertex of the closed polygon pts[0..n-1]: in (0, PI) at
	 * convex vertices and negative at reflex vertices, with respect to the orientation of the polygon.
	 */
	public static void angleWithOrientation(double[] angle, PdVector[] pts, int n) {
		PdVector normal = new PdVector(3);
		PdVector c = new PdVector(3);
		// For a closed polygon, the sum of the cross products of consecutive points is twice the
		// vector area. Its direction fixes the orientation whatever the origin.
		for (int i = 0; i < n; i++) {
			c.cross(pts[i], pts[(i+1) % n]);
			normal.add(c);
		}
		PdVector next = new PdVector(3);
		PdVector prev = new PdVector(3);
		for (int i = 0; i < n; i++) {
			// Points need at least three entries, since sub reads three entries of pts[i].
			next.copyArray(pts[(i+1) % n]);
			next.sub(pts[i]);
			prev.copyArray(pts[(i+n-1) % n]);
			prev.sub(pts[i]);
			// Angle from the next edge to the previous edge. Example: counterclockwise square
			// (0,0),(1,0),(1,1),(0,1) gives +PI/2 at (0,0).
			angle[i] = angleWithOrientation(next, prev, normal);
		}
	}

	/**
	 * Set this = m * this, without division by a homogeneous coordinate.
	 */
	public void leftMultMatrix(PdMatrix m) {
		leftMultMatrix(m, this);
	}

	/**
	 * Set this = m * v, without division by a homogeneous coordinate.
	 */
	public void leftMultMatrix(PdMatrix m, PdVector v) {
		// Uses at most as many rows as this has entries, and as many columns as v has entries.
		// Entries of this beyond n keep their values. The buffer res lets v be this.
		int n = Math.min(m_data.length, m.getSize());
		int k = Math.min(v.m_data.length, m.getSize());
		double[] res = new double[n];
		for (int i = 0; i < n; i++)
			for (int j = 0; j < k; j++)
				res[i] += m.m_data[i][j]*v.m_data[j];
		System.arraycopy(res, 0, m_data, 0, n);
	}

	/**
	 * Index of the smallest entry.
	 */
	public int indexOfMin() {
		// Ties keep the first index; an empty vector gives 0.
		int ind = 0;
		for (int i = 1; i < m_data.length; i++)
			if (m_data[i] < m_data[ind])
				ind = i;
		return ind;
	}

	/**
	 * Set dst to the componentwise minimum of the first n vectors of an array.
	 * Entries missing in shorter vectors count as 0.
	 */
	public static void min(PdVector dst, PdVector[] src, int n) {
		for (int j = 0; j < dst.m_data.length; j++) {
			// src[0] is read even when n is 0, so n must be at least 1.
			dst.m_data[j] = src[0].getEntryOr0(j);
			for (int i = 1; i < n; i++)
				dst.m_data[j] = Math.min(dst.m_data[j], src[i].getEntryOr0(j));
		}
	}

	/**
	 * Set dst to the componentwise maximum of the first n vectors of an array.
	 * Entries missing in shorter vectors count as 0.
	 */
	public static void max(PdVector dst, PdVector[] src, int n) {
		for (int j = 0; j < dst.m_data.length; j++) {
			dst.m_data[j] = src[0].getEntryOr0(j);
			for (int i = 1; i < n; i++)
				dst.m_data[j] = Math.max(dst.m_data[j], src[i].getEntryOr0(j));
		}
	}

	/**
	 * Entries separated by blanks.
	 */
	public String toShortString() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < m_data.length; i++) {
			if (i > 0)
				buf.append(' ');
			buf.append(m_data[i]);
		}
		return buf.toString();
	}
}
