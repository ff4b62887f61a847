package jv.thirdParty.ruler;

import java.awt.Checkbox;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Control panel of coordinate axes, shown in the axis inspector.
 */
public class PgAxes_CP extends PsPanel implements ItemListener {
	/** Axes controlled by this panel. */
	protected PgAxes				m_axes;
	/** Show titles of the axes. */
	protected Checkbox			m_cTitles;

	public PgAxes_CP() {
		super();
		// Only the exact class builds itself here, so a subclass constructor can call init once
		// after its own setup.
		if (getClass() == PgAxes_CP.class)
			init();
	}

	/** Build the panel. */
	public void init() {
		super.init();
		addTitle("");
		m_cTitles = new Checkbox(PsConfig.getMessage(false, 24000, "ShowTitle"));
		m_cTitles.addItemListener(this);
		add(m_cTitles);
	}

	/** Set the axes controlled by this panel. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PgAxes, or the cast throws a ClassCastException.
		m_axes = (PgAxes)parent;
		setTitle(m_axes.getName());
	}

	/** Show the state of the axes. */
	public boolean update(Object event) {
		// Events from any other source go on to the superclass.
		if (m_axes != null && event == m_axes) {
			m_cTitles.setState(m_axes.isShowingTitles());
			return true;
		}
		return super.update(event);
	}

	/** Show or hide the titles. */
	public void itemStateChanged(ItemEvent event) {
		m_axes.showTitles(m_cTitles.getState());
		// Passes the axes as the event, so the change spreads like any other update of the axes.
		m_axes.update(m_axes);
	}
}
