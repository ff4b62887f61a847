package jv.vecmath;

import java.io.Serializable;

/**
 * Base class of vectors, with a name and bit tags 0..31.
 */
public abstract class P_Vector implements Cloneable, Serializable {

	/** Name of vector. */
	protected String		m_name;
	/** Bit field of tags, tag i is bit i. */
	protected int			m_tag;

	/**
	 * Get name of vector.
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Set name of vector.
	 */
	public void setName(String name) {
		m_name = name;
	}

	/**
	 * Check whether tag 0..31 is set.
	 */
	public boolean hasTag(int tag) {
		// Java uses only the low 5 bits of a shift count, so tag 32 acts as tag 0 and tag -1 as
		// tag 31.
		return (m_tag & (1 << tag)) != 0;
	}

	/**
	 * Set tag 0..31.
	 */
	public void setTag(int tag) {
		m_tag |= 1 << tag;
	}

	/**
	 * Clear tag 0..31.
	 */
	public void clearTag(int tag) {
		m_tag &= ~(1 << tag);
	}

	/**
	 * Reverse the order of the first n entries of an array of any objects.
	 */
	public static void invert(Object[] array, int n) {
		if (array == null)
			return;
		// n of 0 or 1 swaps nothing; n larger than the array throws.
		for (int i = 0, j = n-1; i < j; i++, j--) {
			Object tmp	= array[i];
			array[i]		= array[j];
			array[j]		= tmp;
		}
	}
}
