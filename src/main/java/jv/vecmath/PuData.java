package jv.vecmath;

/**
 * Static utilities on data arrays.
 */
public final class PuData {

	/**
	 * Get an array of length n with the leading entries of old, which may be null.
	 * The old array is returned if its length is n.
	 */
	public static int[] realloc(int[] old, int n) {
		// Callers must use the return value, which is the same array only at equal length; new
		// entries are 0.
		if (old != null && old.length == n)
			return old;
		int[] array = new int[n];
		if (old != null)
			System.arraycopy(old, 0, array, 0, Math.min(n, old.length));
		return array;
	}
}
