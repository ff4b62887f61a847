package jv.thirdParty.ruler;

import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PvCameraEvent;
import jv.project.PvCameraListenerIf;
import jv.viewer.PvCamera;
import jv.viewer.PvScene;

/**
 * Keeps coordinate axes along the bounding box of a scene. Registered as camera listener of a
 * display, it moves the axes to the lower left front edges of the box whenever the camera
 * changes, and adapts them to the scene bounds.
 */
public class PjAxes extends PsObject implements PvCameraListenerIf {
	/** Axes geometry. */
	protected PgAxes				m_axes;
	/** Scene whose bounds the axes follow. */
	protected PvScene				m_scene;
	/** Camera of the last camera event. */
	protected PvCamera			m_camera;

	/**
	 * Create axes.
	 * @param dim number of axes.
	 */
	public PjAxes(int dim) {
		super();
		m_axes = new PgAxes(dim);
		// Only the exact class initializes here; subclasses call init after their own setup.
		if (getClass() == PjAxes.class)
			init();
	}

	/** Returns the axes geometry. */
	public PgAxes getAxes() {
		return m_axes;
	}

	/** Set the scene whose bounds the axes follow. */
	public void setScene(PvScene scene) {
		m_scene = scene;
	}

	/** Recompute the axes from the bounds of the scene and the last camera. */
	public boolean update(Object event) {
		// Only the scene as event recomputes the axes; every other event goes on to the
		// superclass.
		if (event != m_scene)
			return super.update(event);
		// Before the first camera event there is no camera, and setBox gets null instead of a view
		// matrix.
		m_axes.setBox(m_scene.getBounds(), m_camera == null ? null : m_camera.m_view.m_data);
		m_axes.update(m_axes);
		// Each part is updated on its own after the axes, so each part shows the new box.
		PgGeometry[] parts = m_axes.getAxes();
		for (int i=0; i<parts.length; i++)
			parts[i].update(parts[i]);
		return true;
	}

	/** The camera has changed, place the axes anew. */
	public void pickCamera(PvCameraEvent event) {
		// The camera of the event must be a PvCamera, or the cast throws.
		m_camera = (PvCamera)event.getCamera();
		update(m_scene);
	}

	/** The camera is dragged, place the axes anew. */
	public void dragCamera(PvCameraEvent event) {
		// Every drag step recomputes the axes, the same as a pick.
		pickCamera(event);
	}
}
