package jv.geom;

import jv.vecmath.PiVector;

/**
 * Closed boundary loop of an element set. The polygon holds copies of the
 * boundary vertices and the indices of these vertices in the element set.
 */
public class PgBndPolygon extends PgPolygon {

	/** Indices of the polygon vertices in the element set. */
	protected PiVector			m_vertexInd;

	/**
	 * Boundary loop of an element set through the vertices with given indices.
	 */
	public PgBndPolygon(PgElementSet elementSet, PiVector vertexInd) {
		super(elementSet.getDimOfVertices());
		if (getClass() == PgBndPolygon.class) {
			init();
		}
		m_vertexInd		= new PiVector(vertexInd.getSize());
		m_vertexInd.copyArray(vertexInd);
		setNumVertices(vertexInd.getSize());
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
	 * Apply the constraint of the boundary to its vertices in the element set.
	 * No constraint is set on the boundary loops of an element set, so no vertex is moved.
	 * @return	true if there is no constraint, or on success.
	 */
	public boolean constrain() {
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
