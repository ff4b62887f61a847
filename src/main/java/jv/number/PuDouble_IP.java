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
 * Inspector panel of a PuDouble: label, text field and scrollbar.
 * The scrollbar moves in steps of the line increment of the number.
 */
public class PuDouble_IP extends PsPanel implements ActionListener, AdjustmentListener {

	/** Number inspected with this panel. */
	protected PuDouble		m_number;
	protected Label			m_lName;
	protected TextField		m_tValue;
	protected Scrollbar		m_sValue;

	/** Constructor. */
	public PuDouble_IP() {
		super();
		if (getClass() == PuDouble_IP.class)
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
		// The parent must be a PuDouble, or the cast throws ClassCastException.
		m_number = (PuDouble)parent;
	}

	/** Refresh label, text field and scrollbar from the number. */
	public boolean update(Object event) {
		if (m_number == null || event != m_number)
			return super.update(event);
		m_lName.setText(m_number.getName());
		m_tValue.setText(toText(m_number.getValue()));
		double line = m_number.getLineIncr();
		int steps = (int)Math.round((m_number.getMax()-m_number.getMin())/line);
		int pos = (int)Math.round((m_number.getValue()-m_number.getMin())/line);
		// Positions run from 0 to steps, because the visible amount of 1 makes steps+1 the
		// exclusive maximum.
		m_sValue.setValues(pos, 1, 0, steps+1);
		m_sValue.setUnitIncrement(1);
		// At least 1, so that a page increment below half a line increment still moves the
		// scrollbar.
		m_sValue.setBlockIncrement(Math.max(1, (int)Math.round(m_number.getPageIncr()/line)));
		PsPanel.assureEnable(m_lName, m_number.isEnabled());
		PsPanel.assureEnable(m_tValue, m_number.isEnabled());
		PsPanel.assureEnable(m_sValue, m_number.isEnabled());
		return true;
	}

	/** Text field entry: set the value, clamped to the bounds. */
	public void actionPerformed(ActionEvent event) {
		double value;
		try {
			value = Double.parseDouble(m_tValue.getText().trim());
		} catch (NumberFormatException e) {
			// Unparsable text is replaced by the stored value, and nothing is reported.
			update(m_number);
			return;
		}
		setValueByUser(value);
	}

	/** Scrollbar move: set the value to the chosen step. */
	public void adjustmentValueChanged(AdjustmentEvent event) {
		int pos = m_sValue.getValue();
		if (pos >= m_sValue.getMaximum()-1)
			setValueByUser(m_number.getMax());
		else
			setValueByUser(m_number.getMin()+pos*m_number.getLineIncr());
	}

	/** Set value within bounds and report the change to the parent of the number. */
	protected void setValueByUser(double value) {
		// Out-of-range input is pinned to the nearest bound; for example, 5 with max 1 becomes 1.
		value = Math.max(m_number.getMin(), Math.min(m_number.getMax(), value));
		m_number.setValue(value);
		// The value is stored and the panels refreshed before the report, so the receiver reads
		// the new value.
		m_number.update(this);
	}

	/** Short decimal representation of a value. */
	protected static String toText(double value) {
		// This keeps at most five decimals; for example, 0.1234567 gives "0.12346".
		return String.valueOf(Math.round(value*100000.)/100000.);
	}
}
