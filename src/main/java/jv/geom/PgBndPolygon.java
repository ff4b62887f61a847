package jv.geom;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Closed boundary loop of an element set. The polygon holds copies of the
 * boundary vertices and the indices of these vertices in the element set.
 * The copied vertices are the curve the boundary is constrained to.
 */
public class PgBndPolygon extends PgPolygon {

	/** Element set whose boundary this polygon is. */
	protected PgElementSet		m_elementSet;
	/** Indices of the polygon vertices in the element set. */
	protected PiVector			m_vertexInd;

	/**
	 * Boundary loop of an element set through the vertices with given indices.
	 */
	public PgBndPolygon(PgElementSet elementSet, PiVector vertexInd) {
		super(elementSet.getDimOfVertices());
		// init() runs before the vertices are copied, so the reset cannot discard them, and it
		// makes the polygon closed.
		if (getClass() == PgBndPolygon.class) {
			init();
		}
		m_elementSet	= elementSet;
		m_vertexInd		= new PiVector(vertexInd.getSize());
		m_vertexInd.copyArray(vertexInd);
		setNumVertices(vertexInd.getSize());
		// The coordinates are copied, so the curve keeps its shape when the element set's vertices
		// later move.
		for (int i=0; i<m_numVertices; i++)
			m_vertex[i].copyArray(elementSet.getVertex(vertexInd.getEntry(i)));
	}

	/**
	 * Reset, default values.
	 */
	public void init() {
		super.init();
		setClosed(true);
	}

	/**
	 * Move the boundary vertices of the element set onto the boundary curve,
	 * each to the nearest point of the closed polygon.
	 * @return	true if there is no curve to constrain to, or on success.
	 */
	public boolean constrain() {
		// Fewer than two vertices give no edge to project onto.
		if (m_elementSet == null || m_vertexInd == null || m_numVertices < 2)
			return true;
		PdVector edge	= new PdVector(m_dim);
		PdVector diff	= new PdVector(m_dim);
		PdVector near	= new PdVector(m_dim);
		PdVector best	= new PdVector(m_dim);
		for (int i=0; i<m_vertexInd.getSize(); i++) {
			PdVector v = m_elementSet.getVertex(m_vertexInd.getEntry(i));
			if (v == null)
				return false;
			double minDist = Double.MAX_VALUE;
			for (int j=0; j<m_numVertices; j++) {
				PdVector a = m_vertex[j];
				// The modulo adds the closing edge from the last vertex back to the first.
				edge.sub(m_vertex[(j+1)%m_numVertices], a);
				diff.sub(v, a);
				double len = edge.sqrLength();
				// t is the projection parameter, clamped to the segment; a zero-length edge yields
				// its start. Example: a = (0,0), edge = (2,0), v = (3,1) give t = 1.5, clamped to
				// 1, near = (2,0).
				double t = len > 0. ? PdVector.dot(diff, edge)/len : 0.;
				t = Math.max(0., Math.min(1., t));
				near.blend(1., a, t, edge);
				double dist = PdVector.dist(near, v);
				if (dist < minDist) {
					minDist = dist;
					best.copyArray(near);
				}
			}
			v.copyArray(best);
		}
		return true;
	}

	/**
	 * For debugging purposes.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		sb.append(super.toString());
		sb.append("\t ******* PgBndPolygon ***********\n");
		sb.append("\t m_vertexInd = ");
		if (m_vertexInd != null)
			for (int i=0; i<m_vertexInd.getSize(); i++)
				sb.append(m_vertexInd.getEntry(i) + " ");
		sb.append("\n");
		return sb.toString();
	}
}
