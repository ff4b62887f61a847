package jv.vecmath;

import java.io.Serializable;

/**
 * Square matrix of doubles, e.g. a 4x4 matrix of a homogeneous transformation.
 */
public class PdMatrix implements Serializable {

	/** Entries, m_data[row][column]. */
	public double[][]		m_data;

	/**
	 * Create a zero matrix of size n x n.
	 */
	public PdMatrix(int n) {
		m_data = new double[n][n];
	}

	/**
	 * Get number of rows.
	 */
	public int getSize() {
		return m_data.length;
	}

	/**
	 * Set to identity.
	 */
	public void setIdentity() {
		for (int i = 0; i < m_data.length; i++)
			for (int j = 0; j < m_data.length; j++)
				m_data[i][j] = (i == j) ? 1. : 0.;
	}

	/**
	 * Copy entries of a matrix, resizes this matrix if needed.
	 */
	public void copy(PdMatrix m) {
		// Rows are reused only if the row count agrees.
		setData(m.m_data);
	}

	/**
	 * Multiply all entries with a scalar.
	 */
	public void multScalar(double s) {
		for (int i = 0; i < m_data.length; i++)
			for (int j = 0; j < m_data.length; j++)
				m_data[i][j] *= s;
	}

	/**
	 * Set this = transpose of m, where m may be this.
	 */
	public void transpose(PdMatrix m) {
		// Copying first lets m be this; each pair above the diagonal is swapped once with its
		// mirror entry.
		copy(m);
		for (int i = 0; i < m_data.length; i++)
			for (int j = i+1; j < m_data.length; j++) {
				double tmp		= m_data[i][j];
				m_data[i][j]	= m_data[j][i];
				m_data[j][i]	= tmp;
			}
	}

	/**
	 * Determinant of the upper left 3x3 block.
	 */
	public double det33() {
		double[][] a = m_data;
		// Reads only rows and columns 0..2, so the matrix needs at least 3 rows.
		return a[0][0]*(a[1][1]*a[2][2] - a[1][2]*a[2][1])
			- a[0][1]*(a[1][0]*a[2][2] - a[1][2]*a[2][0])
			+ a[0][2]*(a[1][0]*a[2][1] - a[1][1]*a[2][0]);
	}

	/**
	 * Set this to the inverse of an affine 4x4 matrix m, i.e. a 3x3 block A and a
	 * translation t in the last column, and last row (0,0,0,1). m may be this.
	 * @return false if A is singular, then this is unchanged.
	 */
	public boolean invert34(PdMatrix m) {
		double det = m.det33();
		// Only an exact zero fails; a nearly singular block is still inverted.
		if (det == 0.)
			return false;
		double[][] a = m.m_data;
		// A new array lets m be this: all entries of a are read before setData writes.
		double[][] inv = new double[4][4];
		// Inverse of A from its cofactors.
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++) {
				// Cyclic indices give the signed cofactor of a[j][i], which is the adjugate.
				// Example: inv[0][0] = (a11*a22 - a12*a21)/det.
				int j1 = (j+1) % 3, j2 = (j+2) % 3, i1 = (i+1) % 3, i2 = (i+2) % 3;
				inv[i][j] = (a[j1][i1]*a[j2][i2] - a[j1][i2]*a[j2][i1]) / det;
			}
		// Translation -A^-1 t.
		for (int i = 0; i < 3; i++)
			inv[i][3] = -(inv[i][0]*a[0][3] + inv[i][1]*a[1][3] + inv[i][2]*a[2][3]);
		// The last row of m is never read; the result is always 4x4 and this is resized if needed.
		inv[3][3] = 1.;
		setData(inv);
		return true;
	}

	/** Copy entries into the rows of m_data, which are kept if the size agrees. */
	private void setData(double[][] data) {
		// Assumes square input: each row copies data.length entries.
		if (m_data.length != data.length)
			m_data = new double[data.length][data.length];
		for (int i = 0; i < data.length; i++)
			System.arraycopy(data[i], 0, m_data[i], 0, data.length);
	}
}
