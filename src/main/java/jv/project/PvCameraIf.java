package jv.project;

import jv.vecmath.PdVector;

/**
 * Camera of a display, positioned by its interest point, view direction,
 * up vector, roll angle and distance.
 */
public interface PvCameraIf
{
	/** Set distance of camera position from the interest point. */
	public void setDist(double dist);
	/** Set the point the camera looks at. */
	public void setInterest(PdVector interest);
	/** Set roll angle around the view direction. */
	public void setRoll(double roll);
	/** Set up vector of the camera. */
	public void setUpVector(PdVector upVector);
	/** Set viewing direction of the camera. */
	public void setViewDir(PdVector viewDir);
}
