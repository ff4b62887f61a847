package jv.project;

import java.awt.Point;
import java.util.EventObject;

import jv.vecmath.PdVector;

/**
 * Event sent by a display to its camera listeners, holding the camera,
 * the mouse location and the world point under the mouse.
 */
public class PvCameraEvent extends EventObject
{
	/** Camera of the display. */
	protected PvCameraIf	m_camera;
	/** Mouse location in the display. */
	protected Point			m_location;
	/** World coordinates of the mouse location. */
	protected PdVector		m_vertex;

	/**
	 * Create event of a display.
	 * @param source display sending the event.
	 * @param dim dimension of the world point.
	 */
	public PvCameraEvent(Object source, int dim) {
		super(source);
		// Allocated with the given dimension so the event holds a point before any setVertex call.
		m_vertex = new PdVector(dim);
	}
	/** Get camera of the event. */
	public PvCameraIf getCamera() {
		return m_camera;
	}
	/** Set camera of the event. */
	public void setCamera(PvCameraIf camera) {
		m_camera = camera;
	}
	/** Set mouse location in the display. */
	public void setLocation(Point location) {
		m_location = location;
	}
	/** Set world point under the mouse. */
	public void setVertex(PdVector vertex) {
		// Stores the given vector itself, replacing the one from the constructor, so later changes
		// by the caller show in the event.
		m_vertex = vertex;
	}
}
