package jv.vecmath;

/**
 * Static projections of spherical and hyperbolic models into euclidean space. A vector of
 * size n is projected into the first n-1 entries of the result, the last entry becomes 0.
 * The last coordinate is the pole of the sphere resp. the time coordinate of the Lorentz
 * model x_0^2+...+x_(n-2)^2-x_(n-1)^2 = -1. Vectors are homogeneous, i.e. they are first
 * scaled onto the sphere resp. hyperboloid. Result and argument may be the same vector.
 */
public final class PuProj {

	/**
	 * Stereographic projection of the sphere from its pole (0,...,0,1).
	 */
	public static void stereographic(PdVector res, PdVector v) {
		int n = v.getSize();
		// r is the full euclidean length, so scaling v scales the numerator and the denominator
		// alike. Example: (0,0,-1) gives denom 2 and the origin; the pole gives denom 0.
		double r = PdVector.length(n, v.m_data);
		project(res, v, r - v.m_data[n-1], -1, 0.);
	}

	/**
	 * Projection of the Lorentz model to the Klein model in the unit ball.
	 */
	public static void lorentz2Klein(PdVector res, PdVector v) {
		int n = v.getSize();
		// The Klein point is the spatial part divided by the time coordinate.
		project(res, v, v.m_data[n-1], -1, 0.);
	}

	/**
	 * Projection of the Lorentz model to the Poincare model in the unit ball.
	 */
	public static void lorentz2Poincare(PdVector res, PdVector v) {
		int n = v.getSize();
		// Example: (0,0,1) has radius 1 and denom 2, and maps to the origin.
		project(res, v, radius(v) + v.m_data[n-1], -1, 0.);
	}

	/**
	 * Projection of the Lorentz model to the upper half space model, where entry n-2
	 * of the result is the positive height.
	 */
	public static void lorentz2Uhm(PdVector res, PdVector v) {
		int n = v.getSize();
		// Entry n-2 is replaced by the radius; the denominator t - x_(n-2) uses the original
		// entry.
		project(res, v, v.m_data[n-1] - v.m_data[n-2], n-2, radius(v));
	}

	/** Lorentz radius sqrt(x_(n-1)^2 - x_0^2 - ... - x_(n-2)^2) of a homogeneous vector. */
	private static double radius(PdVector v) {
		int n = v.getSize();
		double t = v.m_data[n-1];
		double s = PdVector.length(n-1, v.m_data);
		// The clamp gives radius 0 instead of NaN for vectors off the hyperboloid with s > |t|.
		return Math.sqrt(Math.max(0., t*t - s*s));
	}

	/** Set res_i = v_i/denom for i < n-1, except res_k = value/denom, and res_(n-1) = 0. */
	private static void project(PdVector res, PdVector v, double denom, int k, double value) {
		int n = v.getSize();
		// Callers compute the denominator before any write, and each v_i is read before res_i is
		// written, so res may be v. res needs at least n entries.
		for (int i = 0; i < n-1; i++)
			res.m_data[i] = (i == k ? value : v.m_data[i]) / denom;
		res.m_data[n-1] = 0.;
	}
}
