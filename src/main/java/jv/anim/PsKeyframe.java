package jv.anim;

import java.util.Vector;

import jv.project.PgGeometry;

/**
 * Keyframe animation of a geometry. Key geometries are stored at key times. When the
 * time is set, the dynamic geometry becomes the blend of the two keys around that time.
 * The keyframe is the father of its dynamic geometry.
 */
public class PsKeyframe extends PgGeometry implements PsTimeListenerIf, PsKeyframeIf {

	/** Animation which sends the time events. */
	protected PsAnimation	m_anim;
	/** Geometry which shows the blended keys. */
	protected PgGeometry	m_dynamic;
	/** Key geometries sorted by their times. */
	protected Vector		m_key;
	/** Times of the keys as Double, ascending. */
	protected Vector		m_keyTime;
	/** Current time. */
	protected double		m_time;

	/**
	 * Create a keyframe animation without keys.
	 */
	public PsKeyframe() {
		super(3);
		m_key		= new Vector();
		m_keyTime	= new Vector();
		// Only the exact class calls init() here; in a subclass an overriding init() would run
		// before the subclass constructor has set its own fields.
		if (getClass() == PsKeyframe.class) {
			init();
		}
	}

	/**
	 * Remove all keys and reset time to 0.
	 */
	public void init() {
		super.init();
		m_key.removeAllElements();
		m_keyTime.removeAllElements();
		m_time = 0.;
	}

	/**
	 * Set the animation which sends the time events. If the keys span a time interval,
	 * the animation runs over it.
	 */
	public void setAnimation(PsAnimation anim) {
		m_anim = anim;
		// With no key or a single key the first and last time coincide, and the interval of the
		// animation is left as it was.
		if (anim != null && getTimeOfFirstKey() < getTimeOfLastKey())
			anim.setTimeInterval(getTimeOfFirstKey(), getTimeOfLastKey());
	}

	/**
	 * Get the animation which sends the time events.
	 */
	public PsAnimation getAnimation() {
		return m_anim;
	}

	/**
	 * Check whether an animation is attached.
	 */
	public boolean hasAnimation() {
		return m_anim != null;
	}

	/**
	 * Add a key geometry at given time; it replaces a key at the same time.
	 */
	public void addKey(PgGeometry key, double time) {
		// m_key and m_keyTime are parallel and stay sorted with unique times. Example: with times
		// 0, 2 and 5, a new key at 3 goes to index 2.
		int i = 0;
		while (i < m_keyTime.size() && getKeyTime(i) < time)
			i++;
		// Times are compared exactly, so 2.0 and 2.0000001 give two separate keys.
		if (i < m_keyTime.size() && getKeyTime(i) == time) {
			m_key.setElementAt(key, i);
			return;
		}
		m_key.insertElementAt(key, i);
		m_keyTime.insertElementAt(Double.valueOf(time), i);
	}

	private double getKeyTime(int i) {
		return ((Double)m_keyTime.elementAt(i)).doubleValue();
	}

	/**
	 * Set the geometry which shows the blended keys, this keyframe becomes its father.
	 */
	public void setDynamic(PgGeometry geom) {
		m_dynamic = geom;
		geom.setParent(this);
	}

	/**
	 * Get the geometry which shows the blended keys.
	 */
	public PgGeometry getDynamic() {
		return m_dynamic;
	}

	/**
	 * Set the current time and blend the two keys around it into the dynamic geometry.
	 * Before the first or after the last key the dynamic geometry is that key.
	 */
	public void setTime(double time) {
		m_time = time;
		int num = m_key.size();
		if (m_dynamic == null || num == 0)
			return;
		// Index of the first key after the time.
		int i = 0;
		// i ends as the first key strictly after the time. With <= a time equal to a key time
		// selects that key with weight 0 for its successor, and the time of the last key falls to
		// the case i == num.
		while (i < num && getKeyTime(i) <= time)
			i++;
		if (i == 0 || i == num) {
			PgGeometry key = (PgGeometry)m_key.elementAt(i == 0 ? 0 : num-1);
			m_dynamic.blend(1., key, 0., key);
		} else {
			// The divisor is positive because key times are unique and ascending. Example: keys at
			// 2 and 5 with time 3 give w = 1/3.
			double w = (time-getKeyTime(i-1))/(getKeyTime(i)-getKeyTime(i-1));
			m_dynamic.blend(1.-w, (PgGeometry)m_key.elementAt(i-1), w, (PgGeometry)m_key.elementAt(i));
		}
		m_dynamic.update(m_dynamic);
	}

	/**
	 * Time event of the animation: set the time.
	 */
	public boolean setTime(PsTimeEvent event) {
		setTime(event.getTime());
		return true;
	}

	/**
	 * Get time of the first key, or the current time if there is no key.
	 */
	public double getTimeOfFirstKey() {
		return m_keyTime.isEmpty() ? m_time : getKeyTime(0);
	}

	/**
	 * Get time of the last key before the current time, or of the first key.
	 */
	public double getTimeOfPreviousKey() {
		int i = m_keyTime.size()-1;
		// A key at exactly the current time does not count as previous; without an earlier key the
		// loop stops at index 0. Example: keys 0, 2 and 5 at time 2 give 0.
		while (i > 0 && getKeyTime(i) >= m_time)
			i--;
		return m_keyTime.isEmpty() ? m_time : getKeyTime(i);
	}

	/**
	 * Get time of the first key after the current time, or of the last key.
	 */
	public double getTimeOfNextKey() {
		int i = 0;
		// Example: keys 0, 2 and 5 at time 2 give 5; after the last key the loop stops at the last
		// index.
		while (i < m_keyTime.size()-1 && getKeyTime(i) <= m_time)
			i++;
		return m_keyTime.isEmpty() ? m_time : getKeyTime(i);
	}

	/**
	 * Get time of the last key, or the current time if there is no key.
	 */
	public double getTimeOfLastKey() {
		return m_keyTime.isEmpty() ? m_time : getKeyTime(m_keyTime.size()-1);
	}
}
