package jv.number;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Inspector panel of a PuInteger: label, text field and scrollbar.
 */
public class PuInteger_IP extends PsPanel implements ActionListener, AdjustmentListener {

	/** Number inspected with this panel. */
	protected PuInteger		m_number;
	protected Label			m_lName;
	protected TextField		m_tValue;
	protected Scrollbar		m_sValue;

	/** Constructor. */
	public PuInteger_IP() {
		super();
		if (getClass() == PuInteger_IP.class)
			init();
	}

	/** Build label, text field and scrollbar. */
	public void init() {
		super.init();
		setInsetSize(0);
		Panel pRow = new Panel(new GridLayout(1, 2));
		Panel pText = new Panel(new BorderLayout());
		m_lName = new Label();
		pText.add(m_lName, BorderLayout.CENTER);
		m_tValue = new TextField(6);
		m_tValue.addActionListener(this);
		pText.add(m_tValue, BorderLayout.EAST);
		pRow.add(pText);
		m_sValue = new Scrollbar(Scrollbar.HORIZONTAL);
		m_sValue.addAdjustmentListener(this);
		pRow.add(m_sValue);
		add(pRow);
	}

	/** Set the number to be inspected. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PuInteger, or the cast throws ClassCastException.
		m_number = (PuInteger)parent;
	}

	/** Refresh label, text field and scrollbar from the number. */
	public boolean update(Object event) {
		if (m_number == null || event != m_number)
			return super.update(event);
		m_lName.setText(m_number.getName());
		m_tValue.setText(String.valueOf(m_number.getValue()));
		// The exclusive maximum is max+1 with a visible amount of 1, so max itself is reachable;
		// for example, 0..100 gives 101.
		m_sValue.setValues(m_number.getValue(), 1, m_number.getMin(), m_number.getMax()+1);
		// Increments are in value units, since scrollbar positions equal the values here.
		m_sValue.setUnitIncrement(m_number.getLineIncr());
		m_sValue.setBlockIncrement(m_number.getPageIncr());
		PsPanel.assureEnable(m_lName, m_number.isEnabled());
		PsPanel.assureEnable(m_tValue, m_number.isEnabled());
		PsPanel.assureEnable(m_sValue, m_number.isEnabled());
		return true;
	}

	/** Text field entry: set the value, clamped to the bounds. */
	public void actionPerformed(ActionEvent event) {
		int value;
		try {
			value = Integer.parseInt(m_tValue.getText().trim());
		} catch (NumberFormatException e) {
			// Unparsable text, including numbers outside the int range, is replaced by the stored
			// value.
			update(m_number);
			return;
		}
		setValueByUser(value);
	}

	/** Scrollbar move: set the value. */
	public void adjustmentValueChanged(AdjustmentEvent event) {
		setValueByUser(m_sValue.getValue());
	}

	/** Set value within bounds and report the change to the parent of the number. */
	protected void setValueByUser(int value) {
		// Out-of-range input is pinned to the nearest bound; for example, 250 with max 100 becomes
		// 100.
		value = Math.max(m_number.getMin(), Math.min(m_number.getMax(), value));
		m_number.setValue(value);
		// The value is stored before the report, so the receiver reads the new value.
		m_number.update(this);
	}
}
