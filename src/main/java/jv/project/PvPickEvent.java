package jv.project;

import java.awt.Point;

import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Event of a pick in a display: the geometry hit, the point of intersection
 * with the pick ray, the hit element and vertex, or the box of a marking.
 */
public class PvPickEvent
{
	/** Geometry which was hit. */
	protected PgGeometryIf	m_geometry;
	/** Point of intersection. */
	protected PdVector		m_vertex;
	/** Ray parameter of the intersection, measured from the view base. */
	protected double		m_distance;
	/** Index of the hit element or -1. */
	protected int			m_elementInd;
	/** Index of the hit vertex or edge within the element or -1. */
	protected int			m_elementSubInd;
	/** Index of the hit vertex or -1. */
	protected int			m_vertexInd;
	/** Barycentric coordinates of the intersection within the element. */
	protected PdBary		m_bary;
	/** Normal at the intersection. */
	protected PdVector		m_normal;
	/** Base point of the pick ray. */
	protected PdVector		m_viewBase;
	/** Direction of the pick ray. */
	protected PdVector		m_viewDir;
	/** Mouse location in the display. */
	protected Point			m_location;
	/** Mark box in screen coordinates x0, y0, x1, y1. */
	protected PiVector		m_markBox;
	/** Corners of the mark box and the view direction in world coordinates. */
	protected PdVector[]	m_markBoxWorld;

	/**
	 * Create event with points of given dimension.
	 * @param dim dimension of the intersection point.
	 */
	public PvPickEvent(int dim) {
		// Allocated here so getVertex returns a vector of the requested dimension even if
		// setVertex is never called.
		m_vertex		= new PdVector(dim);
		// The indices start at -1, meaning nothing was hit. A pick of the display alone leaves
		// them so, and listeners test for -1 before indexing into a geometry.
		m_elementInd	= -1;
		m_elementSubInd	= -1;
		m_vertexInd		= -1;
	}
	/** Get geometry which was hit. */
	public PgGeometryIf getGeometry() {
		return m_geometry;
	}
	/** Set geometry which was hit. */
	public void setGeometry(PgGeometryIf geom) {
		m_geometry = geom;
	}
	/** Get point of intersection. */
	public PdVector getVertex() {
		// Returns the stored vector itself, so a listener that changes it changes the event for
		// every later listener.
		return m_vertex;
	}
	/** Set point of intersection. */
	public void setVertex(PdVector vertex) {
		// Keeps the reference and does not copy. The caller must not reuse the vector while the
		// event is still being delivered.
		m_vertex = vertex;
	}
	/** Get ray parameter of the intersection. */
	public double getDistance() {
		return m_distance;
	}
	/** Set ray parameter of the intersection. */
	public void setDistance(double dist) {
		m_distance = dist;
	}
	/** Get index of the hit element, or -1. */
	public int getElementInd() {
		return m_elementInd;
	}
	/** Set index of the hit element. */
	public void setElementInd(int ind) {
		m_elementInd = ind;
	}
	/** Set index of the hit vertex or edge within the element. */
	public void setElementSubInd(int ind) {
		m_elementSubInd = ind;
	}
	/** Get index of the hit vertex, or -1. */
	public int getVertexInd() {
		return m_vertexInd;
	}
	/** Set index of the hit vertex. */
	public void setVertexInd(int ind) {
		m_vertexInd = ind;
	}
	/** Set barycentric coordinates of the intersection. */
	public void setBary(PdBary bary) {
		m_bary = bary;
	}
	/** Set normal at the intersection. */
	public void setNormal(PdVector normal) {
		m_normal = normal;
	}
	/** Set base point of the pick ray. */
	public void setViewBase(PdVector base) {
		m_viewBase = base;
	}
	/** Set direction of the pick ray. */
	public void setViewDir(PdVector dir) {
		m_viewDir = dir;
	}
	/** Set mouse location in the display. */
	public void setLocation(Point location) {
		m_location = location;
	}
	/** Set mark box in screen coordinates. */
	public void setMarkBox(PiVector box) {
		m_markBox = box;
	}
	/** Set mark box corners and view direction in world coordinates. */
	public void setMarkBoxWorld(PdVector[] box) {
		m_markBoxWorld = box;
	}
}
