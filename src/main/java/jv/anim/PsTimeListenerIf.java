package jv.anim;

/**
 * Interface of objects which show a time dependent state and are driven by an animation.
 */
public interface PsTimeListenerIf {
	/**
	 * Show the state at the time of the event.
	 * @return true if the time was applied.
	 */
	public boolean setTime(PsTimeEvent event);
	/**
	 * Set the animation driving this object.
	 */
	public void setAnimation(PsAnimation anim);
	/**
	 * Get the animation driving this object, or null.
	 */
	public PsAnimation getAnimation();
	/**
	 * Check whether an animation drives this object.
	 */
	public boolean hasAnimation();
	/**
	 * Get the name of this object.
	 */
	public String getName();
}
