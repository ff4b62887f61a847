package jv.vecmath;

/**
 * Static geometric computations with points and lines given as base point and direction.
 */
public final class PuVectorGeom {

	/**
	 * Distance of the line through p with direction u to the line through q with direction v.
	 */
	public static double distOfLineToLine(PdVector p, PdVector u, PdVector q, PdVector v) {
		PdVector a = new PdVector(p.getSize());
		intersectionOfLineAndLine(a, p, u, q, v);
		// Foot on the second line of the nearest point a of the first line.
		PdVector w = PdVector.subNew(a, q);
		// Projection parameter of a - q onto v, so w minus s*v is the part of w orthogonal to the
		// second line.
		double s = PdVector.dot(w, v) / PdVector.dot(v, v);
		w.blendBase(w, -s, v);
		return w.length();
	}

	/**
	 * Compute the point res on the line through p with direction u, which is nearest to the
	 * line through q with direction v. For parallel lines it is the point nearest to q.
	 * @return the parameter t with res = p + t*u.
	 */
	public static double intersectionOfLineAndLine(PdVector res, PdVector p, PdVector u,
														 PdVector q, PdVector v) {
		PdVector w = PdVector.subNew(p, q);
		double a = PdVector.dot(u, u);
		double b = PdVector.dot(u, v);
		double c = PdVector.dot(v, v);
		double d = PdVector.dot(u, w);
		double e = PdVector.dot(v, w);
		double denom = a*c - b*b;
		double t;
		// The test is relative to |u|²|v|², so it does not depend on the lengths of u and v. For
		// parallel lines denom vanishes and t = -d/a gives the foot of q on the first line.
		if (Math.abs(denom) <= 1.e-12*a*c)
			t = -d/a;
		else
			t = (b*e - c*d)/denom;
		res.blendBase(p, t, u);
		return t;
	}
}
