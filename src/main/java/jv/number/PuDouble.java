package jv.number;

import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * A named double value with bounds and line/page increments, inspected by
 * a panel with label, text field and scrollbar. User changes in the panel
 * set the value and are reported to the parent with parent.update(this).
 */
public class PuDouble extends PsObject {

	/** Current value. */
	protected double		m_value;
	/** Current bounds and increments. */
	protected double		m_min, m_max, m_lineIncr, m_pageIncr;
	/** Default value, applied by init(). */
	protected double		m_defValue		= 0.;
	/** Default bounds and increments, applied by init(). */
	protected double		m_defMin		= 0.;
	protected double		m_defMax		= 1.;
	protected double		m_defLineIncr	= 0.01;
	protected double		m_defPageIncr	= 0.1;
	/** Enabled state of the inspectors. */
	protected boolean		m_bEnabled		= true;

	/**
	 * Constructor of a named number with parent which receives update(this)
	 * whenever the value is changed in an inspector panel.
	 */
	public PuDouble(String name, PsUpdateIf parent) {
		super();
		setName(name);
		setParent(parent);
		// Only an exact PuDouble runs init() here, so a subclass's init() does not run before its
		// fields are set.
		if (getClass() == PuDouble.class)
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
	public void setDefBounds(double min, double max, double lineIncr, double pageIncr) {
		// The current bounds stay unchanged until the next init().
		m_defMin		= min;
		m_defMax		= max;
		m_defLineIncr	= lineIncr;
		m_defPageIncr	= pageIncr;
	}

	/** Set default value, applied by the next init(). */
	public void setDefValue(double value) {
		m_defValue = value;
	}

	/** Set bounds; the increments keep their ratio to the width of the bounds, to fit the new ones. */
	public void setBounds(double min, double max) {
		// Scaling example: going from 0..1 with increments 0.01/0.1 to 0..10 gives scale 10 and
		// increments 0.1/1. If either the old or the new range is empty or reversed, scale 1 keeps
		// the increments as they are.
		double scale = (m_max > m_min && max > min) ? (max-min)/(m_max-m_min) : 1.;
		setBounds(min, max, m_lineIncr*scale, m_pageIncr*scale);
	}

	/** Set bounds and increments. */
	public void setBounds(double min, double max, double lineIncr, double pageIncr) {
		// The value is not moved into the new bounds.
		m_min		= min;
		m_max		= max;
		m_lineIncr	= lineIncr;
		m_pageIncr	= pageIncr;
		updatePanels(this);
	}

	/** Get lower bound. */
	public double getMin() {
		return m_min;
	}
	/** Get upper bound. */
	public double getMax() {
		return m_max;
	}
	/** Get small increment. */
	public double getLineIncr() {
		return m_lineIncr;
	}
	/** Get large increment. */
	public double getPageIncr() {
		return m_pageIncr;
	}

	/** Get value. */
	public double getValue() {
		return m_value;
	}

	/**
	 * Set value and refresh the inspectors. The parent is not notified,
	 * since the caller itself made the change.
	 */
	public void setValue(double value) {
		// The value is not clamped; only input from the panel is bounded.
		m_value = value;
		updatePanels(this);
	}

	/** Set value to the weighted sum w1*d1 + w2*d2. */
	public void blend(double w1, PuDouble d1, double w2, PuDouble d2) {
		// The blended value is not clamped to the bounds.
		setValue(w1*d1.m_value + w2*d2.m_value);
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
