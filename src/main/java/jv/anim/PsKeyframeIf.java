package jv.anim;

/**
 * Interface of an animation defined by keys at given times.
 * Previous and next key are relative to the current time.
 */
public interface PsKeyframeIf {
	/** Get the time of the first key. */
	public double getTimeOfFirstKey();
	/** Get the time of the key before the current time. */
	public double getTimeOfPreviousKey();
	/** Get the time of the key after the current time. */
	public double getTimeOfNextKey();
	/** Get the time of the last key. */
	public double getTimeOfLastKey();
}
