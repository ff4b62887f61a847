package jv.anim;

import java.util.Enumeration;
import java.util.Vector;

import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;

/**
 * An animation manages a number of dynamic objects and their time dependent
 * motion. It also manages the animation panel containing the GUI for
 * animation.
 */
public class PsAnimation extends PsObject implements Runnable {
	//////////////////////////////////////////////////////////////////////////////////
	//ANIMATION MOTION TYPES
	/**
	 * The animation shall be called with time steps always going forward.
	 */
	public static final int FORWARD 	= 0;
	/**
	 * The animation shall be called with time steps always going backward.
	 */
	public static final int REWIND 		= 1;
	/**
	 * The animation shall be called with time steps always forward but
	 * with a large time steps (step over several slides).
	 */
	public static final int FAST_FORWARD= 2;
	/**
	 * The animation shall be called with time steps always going backward
	 * with a large time steps (step over several slides).
	 */
	public static final int FAST_REWIND = 3;

	//////////////////////////////////////////////////////////////////////////////////
	//ANIMATION REPEAT TYPES
	/**
	 * The animation shall be called once only with time going from 0 to maxTime.
	 */
	public static final int ONE_WAY 	= 0;
	/**
	 * The animation shall be called continuously from 0 to maxTime and then make a
	 * jump from maxTime to 0 and continue.
	 */
	public static final int LOOP 		= 1;
	/**
	 * The animation shall be called continuously from 0 to max then going backwards
	 * to 0, then going forward from 0 to max and so on.
	 */
	public static final int BACK_FORTH = 2;

	/**
	 * A vector containing all dynamic views that want time tick events to be
	 * set so that they show a different snapshot of a motion sequence.
	 */
	protected Vector           m_dynamicList;				// List of all dynamic objects


	protected boolean          m_modal;						// If true then start() blocks the calling
															//thread until the animation is finished.
	protected double		   m_globalTime;				// global setting of time, reapplied when
															//synchronization is switched on again.
	protected PuDouble		   m_currentTime;				// Inspector for time value.

	protected int              m_speedType; 				// current speed type
	private  double            m_timeIncr;					// Current global time increment

	private long               m_sleepInterval;				// number of milliseconds to sleep between two steps.
	protected int              m_repeat;        			// Repeat type: ONE_WAY, LOOP or BACK_FORTH.
	protected boolean          m_syncFlag = true;			// Whether to synchronize elements
	protected boolean          m_enableKeys = false;		// Key panel can be switched on/off
	protected int[]            m_position = { 100, 100, 400, 250 }; // x, y, width, height
	protected transient PsDialog  m_animDialog;             // Animation control panel
	protected transient volatile Thread m_thread;                   	// Thread control variable.

	/**
	 * Constructor of time animation.
	 */
	public PsAnimation(){
		super();
		// Register type of animation object as universal object.
		setTag(4);
		// The time inspector must exist before init(), which resets it; default range is 0 to 100
		// with line increment 1 and page increment 5.
		m_currentTime	= new PuDouble(PsConfig.getMessage(false, 24000, "currentTime"), this);	// Add current animation time as inspector.
		m_currentTime.setDefBounds(0, 100, 1, 5);
		m_currentTime.setDefValue(0);

		// Initialize all animation parameters.
		// The class check makes init() run only for an exact PsAnimation; a subclass constructor
		// is expected to call init() itself, after its own fields exist, since init() is public
		// and may be overridden.
		if (getClass() == PsAnimation.class)
			init();
	}
	/**
	 * Set this animation as modal. When a modal animation is started, the call
	 * to start() does not return before the animation has finished.
	 */
	public void	setModal(boolean modal) {
		m_modal = modal;
	}
	/**
	 * Check whether this animation is modal. When a modal animation is started, the call
	 * to start() does not return before the animation has finished.
	 */
	public boolean isModal() {
		return m_modal;
	}
	/**
	 * Show or hide the key buttons in the animation panel, used for keyframe animations.
	 */
	public void enableKeys(boolean flag) {
		m_enableKeys = flag;
		updatePanels(this);
	}
	/**
	 * Get the global repeat type of the animation: If 0 (ONE_WAY) then the animation runs
	 * only once and then stops. If 1 (LOOP) or 2 (BACK_FORTH) then the
	 * animation continues until the user interrupts it.
	 * @return repeat type: 0 (ONE_WAY), 1 (LOOP) or 2 (BACK_FORTH).
	 */
	public int getRepeat(int type) {
		return m_repeat;
	}
	/**
	 * Set the repeat property of the animation.
	 * @param type type of repeat: ONE_WAY: the animation runs once only forward, with LOOP it runs continuously from
	 * beginning to end and jumps from end to begin or with BACK_FORTH it goes first
	 * forward then backward and then again from back to end and so on ...
	 */
	public void setRepeat(int type) {
		m_repeat = type;
	}
	/**
	 * Set the global time for the animation.
	 */
	public void setTime(double time) {
		// Stored even when synchronization is off, so synchronize(true) can reapply the latest
		// requested time.
		m_globalTime = time;
		// Check to redo only if time value really gets changed.
		if (time == m_currentTime.getValue())
			return;

		// Only proceed if synchronization is enabled.
		if (!m_syncFlag)
			return;

		// Inspector time value set from event method, same reset needed.
		if (setTime(new PsTimeEvent(m_globalTime)))
			m_currentTime.setValue(m_globalTime);
	}
	/**
	 * Get the global time for the animation.
	 */
	public double getTime() {
		return m_currentTime.getValue();
	}
	/**
	 * Get the smallest global time for the animation.
	 */
	public double getMinTime() {
		return m_currentTime.getMin();
	}
	/**
	 * Get the maximal global time for the animation.
	 */
	public double getMaxTime() {
		return m_currentTime.getMax();
	}

	/**
	 * Get the time step increment of the animation.
	 */
	public double getTimeStepIncr() {
		return m_currentTime.getLineIncr();
	}

	/**
	 * Get the page increment for this animation.
	 */
	public double getTimePageIncr() {
		return m_currentTime.getPageIncr();
	}

	/**
	 * Set the global time for the animation by passing an event object
	 * to all time listeners.
	 * @param event Event containing new time to set.
	 * @return always true.
	 */
	protected boolean setTime(PsTimeEvent event) {
		// With no listener registered only the caller's inspector update takes effect.
		if (m_dynamicList == null)
			return true;
		PsTimeListenerIf dynamic;
		for (Enumeration e = m_dynamicList.elements() ; e.hasMoreElements() ;) {
			dynamic = (PsTimeListenerIf)e.nextElement();
			dynamic.setTime(event);
		}
		return true;
	}
	/**
	 * Update the animation. If the event comes from the time inspector then the new
	 * time is passed to all time listeners.
	 */
	public boolean update(Object event) {
		// Slider changes arrive here; both the remembered global time and the listeners follow the
		// inspector value, even when synchronization is off.
		if (event == m_currentTime) {
			m_globalTime = m_currentTime.getValue();						// read value from inspector.
			return setTime(new PsTimeEvent(m_globalTime));			// Set time from inspector.
		} else if (event == m_animDialog) {
			return true;
		}
		return super.update(event);											//Call default update.
	}
	/**
	 * Get the time interval in miliseconds that the animation thread should
	 * sleep before proceeding with the next animation step.
	 */
	public long getSleepInterval() {
		return m_sleepInterval;
	}
	/**
	 * Set the time interval in miliseconds that the animation thread should
	 * sleep before proceeding with the next animation step.
	 * @param milis number of milliseconds to sleep between animation steps.
	 */
	public void setSleepInterval(long milis) {
		m_sleepInterval = milis;
	}
	/**
	 * Start the animation with given animation mode.
	 * @param animType type of animation. See above for a description
	 * of the types.
	 */
	public void start(int animType) {
		setSpeedType(animType);
		start();
	}
	/**
	 * Start the animation. This moves the animation cursor continuously to the next
	 * time step until the last time step has been visualized.
	 */
	public synchronized void start() {
		// Recomputes the increment from the current slider increments, which may have changed
		// since the speed type was set.
		setSpeedType(m_speedType);

		if (m_thread == null) {
			// Only one animation thread exists at a time; a second start() while running only
			// updates the increment and, if modal, waits.
			m_thread = new Thread(this, "JavaView: Animation");
			m_thread.start();
		}

		// Blocks on this monitor until stop() clears m_thread and calls notifyAll(); must not be
		// called from the animation thread itself or it waits forever.
		if (m_modal) {										// If this animation is to be modal then wait until finished.
			try {
				while (m_thread != null)
					wait();
			} catch(InterruptedException e) {}
		}
	}
	/**
	 * Stop the animation thread immediately. Leave animation control
	 * in last time step.
	 */
	public synchronized void stop() {
		if (m_thread != null)
		{													// Undefine thread so that it exits.
			// Clearing the field is the only stop signal; run() checks it at the top of the loop
			// and after each setTime, so the thread ends after at most one more step and one
			// sleep.
			m_thread = null;
			// Only modal starters wait on this monitor, so non-modal stops skip the wake-up.
			if (m_modal) {									// Wake up if this animation is to be modal waiting for finish.
				notifyAll();
			}
		}
	}
	/**
	 * Check whether there is a thread running.
	 */
	public boolean isRunning() {
		if (m_thread != null)
			return true;
		return false;
	}

	/**
	 * Set the speed type of the animation. FORWARD and REWIND step with the line increment
	 * of the time slider towards the end or the start, FAST_FORWARD and FAST_REWIND
	 * step with the page increment.
	 * @param speedType one of FORWARD, REWIND, FAST_FORWARD or FAST_REWIND.
	 */
	public void setSpeedType(int speedType) {
		m_speedType = speedType;
		switch (m_speedType) {
				// Increment is signed: rewind types negate it. With the default bounds, FORWARD
				// steps by 1 and FAST_REWIND by -5. An unknown type leaves the previous increment.
				case FORWARD:
					m_timeIncr = m_currentTime.getLineIncr();
				break;
				case REWIND:
					m_timeIncr = -m_currentTime.getLineIncr();
				break;
				case FAST_FORWARD:
					m_timeIncr = m_currentTime.getPageIncr();
				break;
				case FAST_REWIND:
					m_timeIncr = -m_currentTime.getPageIncr();
				break;
		}
	}

	/**
	 * Disable or enable the synchronization of this animation. While disabled, setting
	 * the time is not passed on to the time listeners. When enabled again, the last
	 * global time is applied.
	 * @param set flag whether synchronization shall be activated or deactivated.
	 */
	public void synchronize(boolean set) {
		if (m_syncFlag==set)
			return;
		m_syncFlag = set;
		// Turning synchronization off needs no action; turning it on pushes the stored global time
		// to listeners.
		if (m_syncFlag)										// re-synchronize animation.
			setTime(m_globalTime);
	}

	/**
	 * Set time interval to be used inside of animation slider.
	 * This method is typically used before the start of an animation
	 * for which the time range is known in advance.
	 * The minimum time may be less the 0.
	 * @param minTime minimum time value.
	 * @param maxTime maximum time value.
	 * @param lineIncr small time increment.
	 * @param pageIncr large time increment.
	 */
	public void setTimeInterval(double minTime, double maxTime, double lineIncr, double pageIncr) {
		m_currentTime.setBounds(minTime, maxTime, lineIncr, pageIncr);
	}
	public void setTimeInterval(double minTime, double maxTime) {
		m_currentTime.setBounds(minTime, maxTime);
	}


	/**
	 * Add a time listener object to the animation.
	 * @param ptli time-dependend object which already has an associated name.
	 */
	public boolean addTimeListener(PsTimeListenerIf ptli) {
		// The duplicate check runs only once the list exists; the first listener is always
		// accepted. A duplicate is rejected with a warning and not re-attached.
		if (m_dynamicList == null)
			m_dynamicList = new Vector();
		else if (hasTimeListener(ptli)) {
			PsDebug.warning("name = "+ptli.getName()+" of listener already used.");
			return false;
		}

		m_dynamicList.addElement(ptli);
		// Back-reference set after the listener is in the list.
		ptli.setAnimation(this);
		return true;
	}
	/**
	 * Check if given listener object is already in the list of time listeners.
	 * @param ptli time-dependend object to look for.
	 */
	public boolean hasTimeListener(PsTimeListenerIf ptli) {
		if (m_dynamicList == null)
			return false;
		return m_dynamicList.contains(ptli);
	}
	/**
	 * Remove given listener object from the list of time listeners.
	 * @param ptli time-dependend object to remove.
	 */
	public boolean removeTimeListener(PsTimeListenerIf ptli) {
		if (m_dynamicList == null)
			return false;
		// Does not clear the listener's animation reference.
		return m_dynamicList.removeElement(ptli);
	}
	/**
	 * Check whether the animation panel exists.
	 * @return flag whether a panel has already been allocated.
	 */
	public boolean hasAnimationPanel() {
		if (m_animDialog != null)
			return true;
		return false;
	}
	/**
	 * Get the animation panel. Get Animation Panel also allocates panel if not yet done.
	 * @return a dialog to control the animation.
	 */
	public PsDialog getAnimationPanel() {
		if (m_animDialog != null)
			return m_animDialog;
			
		// Built once and cached; later calls return the same dialog.
		m_animDialog = new PsDialog(PsConfig.getFrame(), PsConfig.getMessage(false, 24000, "AnimationPanel"), false);
		if (m_animDialog == null) {
			PsDebug.warning("failed allocating animation dialog.");
			return null;
		}
		m_animDialog.add("Center", getInfoPanel());				
		m_animDialog.add("South", m_animDialog.getBottomButtons(PsDialog.BUTTON_HIDE));
		m_animDialog.pack();
		// Placement and size come from m_position as x, y, width, height.
		m_animDialog.setLocation(m_position[0], m_position[1]);
		m_animDialog.setSize(m_position[2], m_position[3]);
		m_animDialog.setParent(this);
		m_animDialog.update(this);
		return m_animDialog;
	}
	/**
	 * Set the animation panel.
	 */
	public void setAnimationPanel(PsDialog dialog) {
		m_animDialog = dialog;
	}
	/**
	 * Animation loop of the thread. Advances the time step by step according to the
	 * speed and repeat type until the animation is stopped.
	 */
	public void run() {
		double time;
		while (m_thread != null) {							// run until user interrupts.
			// The end checks use a tolerance of 1e-10 so a time landing at the bound within
			// rounding counts as reaching it.
			time = m_currentTime.getValue()+m_timeIncr;		// Increment time snapshot.
			if (time > m_currentTime.getMax()-1.e-10)	{	// New time snapshot over end limit?
				// ONE_WAY clamps to the bound, shows that last frame, then ends the thread.
				if (m_repeat == ONE_WAY) {					// Not going to loop?
					setTime(m_currentTime.getMax());
					stop();
					return;
				}else if (m_repeat == LOOP) {				// Looping from max to min?
					// A step that lands within tolerance of max shows max first; only a step past
					// it wraps to min. Example: min 0, max 100, incr 1, time 99 gives 100, then
					// 101 wraps to 0.
					if (time < m_currentTime.getMax()+1.e-10)
						time = m_currentTime.getMax();
					else
						time = m_currentTime.getMin();
				}else if (m_repeat == BACK_FORTH) {			// Ping-Pongiing with time direction?
					time = m_currentTime.getMax();
					// Flipping the sign reverses direction; the shared increment stays negated for
					// later starts with the same speed type until setSpeedType runs again.
					m_timeIncr *= -1;
				}
			}else if (time < m_currentTime.getMin()+1.e-10) {
				if (m_repeat == ONE_WAY) {					// Not going to loop?
					setTime(m_currentTime.getMin());
					stop();
					return;
				}
				else if (m_repeat == LOOP) {				// Looping from min to max?
					// Mirror of the upper bound: within tolerance of min clamps to min, further
					// below wraps to max.
					if (time > m_currentTime.getMin()-1.e-10)
						time = m_currentTime.getMin();
					else
						time = m_currentTime.getMax();
				}else if (m_repeat == BACK_FORTH) {			// Ping-Pongiing with time direction?
					time = m_currentTime.getMin();
					m_timeIncr *= -1;
				}
			}
			setTime(time);
			// stop() may have been called during setTime by a listener or another thread; return
			// before sleeping.
			if (m_thread== null)
				return;
			try {
				// A zero interval gives no pause between steps.
				Thread.sleep(m_sleepInterval);
			} catch (InterruptedException e) {
			}
		}
	}
	/**
	 * Initialize all animation parameters.
	 */
	public void init() {
		super.init();
		m_modal			= false;						// Animation is not modal.
		m_speedType     = FORWARD;
		// Default repeat mode is BACK_FORTH, matching the checkbox selected by default in the
		// panel.
		m_repeat    = BACK_FORTH;       			    // Animation in ping-pong mode.
		m_syncFlag      = true; 			        	// Synchronization enabled.
		m_globalTime   = 0.0;   				    	// Start at time snapshot = 0.0.
		m_sleepInterval = 50; 				    		// Sleep 50 milliseconds during two interpolation steps.
		m_currentTime.init();
	}
}
