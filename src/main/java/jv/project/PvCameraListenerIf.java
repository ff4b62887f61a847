package jv.project;

/**
 * Listener of camera events of a display, informed when the camera is
 * picked (changed) or dragged.
 */
public interface PvCameraListenerIf
{
	/** Name of the listener. */
	public String getName();
	/** The camera was picked or changed. */
	public void pickCamera(PvCameraEvent event);
	/** The camera is dragged. */
	public void dragCamera(PvCameraEvent event);
}
