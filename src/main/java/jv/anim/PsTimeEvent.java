package jv.anim;

/**
 * Event sent by an animation to its time listeners, holding the new time.
 */
public class PsTimeEvent {
	/** Time of the event. */
	protected double m_time;

	/**
	 * Constructor.
	 * @param time new time.
	 */
	public PsTimeEvent(double time) {
		// The time is fixed once the event is created; there is no setter.
		m_time = time;
	}
	/**
	 * Get the time of the event.
	 */
	public double getTime() {
		return m_time;
	}
}
