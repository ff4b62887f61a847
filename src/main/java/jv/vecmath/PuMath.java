package jv.vecmath;

/**
 * Static mathematical utilities.
 */
public final class PuMath {

	/**
	 * Sort the first n keys ascending by heapsort. The keys are unchanged,
	 * idx[0..n-1] is filled with the indices of the keys in ascending order.
	 */
	public static void heapsort(int n, double[] key, int[] idx) {
		for (int i = 0; i < n; i++)
			idx[i] = i;
		// Builds a max-heap bottom up, starting at the last parent n/2-1.
		for (int i = n/2-1; i >= 0; i--)
			siftDown(key, idx, i, n);
		// Moves the current maximum to the end and shrinks the heap. Equal keys may change order;
		// n of 0 or 1 only fills idx.
		for (int end = n-1; end > 0; end--) {
			int tmp	= idx[0];
			idx[0]	= idx[end];
			idx[end]	= tmp;
			siftDown(key, idx, 0, end);
		}
	}

	/** Restore the max-heap property of idx[root..n-1] below root. */
	private static void siftDown(double[] key, int[] idx, int root, int n) {
		while (2*root+1 < n) {
			int child = 2*root+1;
			if (child+1 < n && key[idx[child+1]] > key[idx[child]])
				child++;
			if (key[idx[root]] >= key[idx[child]])
				return;
			int tmp		= idx[root];
			idx[root]	= idx[child];
			idx[child]	= tmp;
			root = child;
		}
	}
}
