package jv.number;

import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * A named integer value with bounds and line/page increments, inspected by
 * a panel with label, text field and scrollbar. User changes in the panel
 * set the value and are reported to the parent with parent.update(this).
 */
public class PuInteger extends PsObject {

	/** Current value. */
	protected int		m_value;
	/** Current bounds and increments. */
	protected int		m_min, m_max, m_lineIncr, m_pageIncr;
	/** Default value, applied by init(). */
	protected int		m_defValue		= 0;
	/** Default bounds and increments, applied by init(). */
	protected int		m_defMin		= 0;
	protected int		m_defMax		= 100;
	protected int		m_defLineIncr	= 1;
	protected int		m_defPageIncr	= 10;
	/** Enabled state of the inspectors. */
	protected boolean	m_bEnabled		= true;

	/**
	 * Constructor of a named number with parent which receives update(this)
	 * whenever the value is changed in an inspector panel.
	 */
	public PuInteger(String name, PsUpdateIf parent) {
		super();
		setName(name);
		setParent(parent);
		// Only an exact PuInteger runs init() here, so a subclass's init() does not run before its
		// fields are set.
		if (getClass() == PuInteger.class)
			init();
	}

	/**
	 * Reset value, bounds and increments to their defaults.
	 */
	public void init() {
		super.init();
		m_min		= m_defMin;
		m_max		= m_defMax;
		m_lineIncr	= m_defLineIncr;
		m_pageIncr	= m_defPageIncr;
		m_value		= m_defValue;
		updatePanels(this);
	}

	/** Set default bounds and increments, applied by the next init(). */
	public void setDefBounds(int min, int max, int lineIncr, int pageIncr) {
		// The current bounds stay unchanged until the next init().
		m_defMin		= min;
		m_defMax		= max;
		m_defLineIncr	= lineIncr;
		m_defPageIncr	= pageIncr;
	}

	/** Set default value, applied by the next init(). */
	public void setDefValue(int value) {
		m_defValue = value;
	}

	/** Get lower bound. */
	public int getMin() {
		return m_min;
	}
	/** Get upper bound. */
	public int getMax() {
		return m_max;
	}
	/** Get small increment. */
	public int getLineIncr() {
		return m_lineIncr;
	}
	/** Get large increment. */
	public int getPageIncr() {
		return m_pageIncr;
	}

	/** Get value. */
	public int getValue() {
		return m_value;
	}

	/**
	 * Set value and refresh the inspectors. The parent is not notified,
	 * since the caller itself made the change.
	 */
	public void setValue(int value) {
		// The value is not clamped to the bounds; only input from the panel is bounded.
		m_value = value;
		updatePanels(this);
	}

	/** Enable or disable the inspectors. */
	public void setEnabled(boolean flag) {
		m_bEnabled = flag;
		updatePanels(this);
	}

	/** Check whether the inspectors are enabled. */
	public boolean isEnabled() {
		return m_bEnabled;
	}
}
