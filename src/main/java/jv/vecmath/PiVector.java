package jv.vecmath;

/**
 * Vector of integers, e.g. the vertex indices of an element. The size of the vector
 * is the length of m_data.
 */
public class PiVector extends P_Vector {

	/** Entries of the vector. */
	public int[]		m_data;

	/**
	 * Create an empty vector.
	 */
	public PiVector() {
		this(0);
	}

	/**
	 * Create a vector of given size with entries 0.
	 */
	public PiVector(int size) {
		m_data = new int[size];
	}

	/**
	 * Clone vector including a copy of its entries, name and tags.
	 */
	public Object clone() {
		PiVector v;
		try {
			v = (PiVector)super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
		// super.clone copies name and tags; the entries get their own array.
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
	 * A vector whose data was cleared to null gets new data.
	 */
	public void setSize(int size) {
		// The null check lets a vector with cleared data get data again.
		if (m_data != null && size == m_data.length)
			return;
		int[] data = new int[size];
		if (m_data != null)
			System.arraycopy(m_data, 0, data, 0, Math.min(size, m_data.length));
		m_data = data;
	}

	/**
	 * Get entry i.
	 */
	public int getEntry(int i) {
		return m_data[i];
	}

	/**
	 * Set entry i.
	 */
	public void setEntry(int i, int value) {
		m_data[i] = value;
	}

	/**
	 * Append an entry, the size increases by one.
	 */
	public void addEntry(int value) {
		// Each append copies the whole array, so n appends cost time quadratic in n.
		setSize(m_data.length+1);
		m_data[m_data.length-1] = value;
	}

	/**
	 * Set first two entries.
	 */
	public void set(int a, int b) {
		m_data[0] = a;
		m_data[1] = b;
	}

	/**
	 * Set first three entries.
	 */
	public void set(int a, int b, int c) {
		m_data[0] = a;
		m_data[1] = b;
		m_data[2] = c;
	}

	/**
	 * Set first four entries.
	 */
	public void set(int a, int b, int c, int d) {
		m_data[0] = a;
		m_data[1] = b;
		m_data[2] = c;
		m_data[3] = d;
	}

	/**
	 * Set all entries to a value.
	 */
	public void setConstant(int value) {
		for (int i = 0; i < m_data.length; i++)
			m_data[i] = value;
	}

	/**
	 * Copy the leading entries of v, does not change the size of this vector.
	 */
	public void copyArray(PiVector v) {
		System.arraycopy(v.m_data, 0, m_data, 0, Math.min(m_data.length, v.m_data.length));
	}

	/**
	 * Copy all entries of v, the size of this vector becomes that of v.
	 */
	public void copy(PiVector v) {
		setSize(v.m_data.length);
		System.arraycopy(v.m_data, 0, m_data, 0, m_data.length);
	}

	/**
	 * Copy n vectors src[srcOff..] into the existing vectors dst[dstOff..].
	 */
	public static void copy(PiVector[] dst, int dstOff, PiVector[] src, int srcOff, int n) {
		// The dst vectors must already exist. The copy runs front to back, so with dst the same
		// array as src and dstOff > srcOff, overlapping ranges read entries already overwritten.
		for (int i = 0; i < n; i++)
			dst[dstOff+i].copy(src[srcOff+i]);
	}

	/**
	 * Reverse the order of the entries.
	 */
	public void invert() {
		for (int i = 0, j = m_data.length-1; i < j; i++, j--) {
			int tmp		= m_data[i];
			m_data[i]	= m_data[j];
			m_data[j]	= tmp;
		}
	}

	/**
	 * Get an array of n vectors of size dim. Vectors of the old array, which may be null,
	 * are reused and resized.
	 */
	public static PiVector[] realloc(PiVector[] old, int n, int dim) {
		PiVector[] array = old;
		// Returns old when its length is n; otherwise surplus old vectors are dropped. Reused
		// vectors keep their leading entries.
		if (old == null || old.length != n) {
			array = new PiVector[n];
			if (old != null)
				System.arraycopy(old, 0, array, 0, Math.min(n, old.length));
		}
		for (int i = 0; i < n; i++) {
			if (array[i] == null)
				array[i] = new PiVector(dim);
			else
				array[i].setSize(dim);
		}
		return array;
	}
}
