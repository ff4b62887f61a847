package jv.object;

/**
 * Interface of objects which take part in the update protocol: a child reports
 * a change by calling update(this) of its father, and a panel is refreshed
 * by calling its update(object).
 */
public interface PsUpdateIf {
	/**
	 * Update the receiver because the given object has changed, or refresh it.
	 * @param event object which has changed, or null if the receiver itself changed.
	 * @return true if the event was handled.
	 */
	public boolean update(Object event);
	/**
	 * Get the parent which receives update events of this object.
	 */
	public PsUpdateIf getFather();
	/**
	 * Set the parent which receives update events of this object.
	 */
	public void setParent(PsUpdateIf parent);
}
