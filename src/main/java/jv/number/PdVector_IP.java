package jv.number;

import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;

/**
 * Panel editing a vector with one text field per component. An edited
 * component is written into the vector and reported to the parent panel
 * with parent.update(this).
 */
public class PdVector_IP extends PsPanel implements ActionListener {

	/** Vector edited with this panel. */
	protected PdVector		m_vector;
	/** Panel holding the text fields. */
	protected Panel			m_pFields;
	/** One text field per component. */
	protected TextField[]	m_tEntry;

	/** Constructor. */
	public PdVector_IP() {
		super();
		if (getClass() == PdVector_IP.class)
			init();
	}

	/** Build an empty row of text fields. */
	public void init() {
		super.init();
		m_pFields = new Panel();
		add(m_pFields);
		m_tEntry = new TextField[0];
	}

	/** Set the vector to be edited; the vector is used, not copied. */
	public void setVector(PdVector vector) {
		m_vector = vector;
		// Fields are rebuilt only when the length changes; a vector of the same length reuses the
		// existing fields.
		if (m_tEntry.length != vector.m_data.length) {
			m_pFields.removeAll();
			m_pFields.setLayout(new GridLayout(1, vector.m_data.length));
			m_tEntry = new TextField[vector.m_data.length];
			for (int i=0; i<m_tEntry.length; i++) {
				m_tEntry[i] = new TextField(6);
				// New fields take the current enabled state of the panel.
				m_tEntry[i].setEnabled(isEnabled());
				m_tEntry[i].addActionListener(this);
				m_pFields.add(m_tEntry[i]);
			}
			// The new row of fields needs a layout pass before it shows.
			validate();
		}
		update(m_vector);
	}

	/** Get the edited vector. */
	public PdVector getVector() {
		return m_vector;
	}

	/** Refresh the text fields if the vector has changed. */
	public boolean update(Object event) {
		if (event != m_vector || m_vector == null)
			return super.update(event);
		for (int i=0; i<m_tEntry.length; i++)
			m_tEntry[i].setText(PuDouble_IP.toText(m_vector.m_data[i]));
		return true;
	}

	/** Enable or disable the panel together with its text fields. */
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		for (int i=0; i<m_tEntry.length; i++)
			m_tEntry[i].setEnabled(flag);
	}

	/** Component edited: write it into the vector and tell the parent. */
	public void actionPerformed(ActionEvent event) {
		for (int i=0; i<m_tEntry.length; i++) {
			if (event.getSource() != m_tEntry[i])
				continue;
			try {
				// This writes into the vector's own array, so the change is visible to every
				// holder of that vector.
				m_vector.m_data[i] = Double.parseDouble(m_tEntry[i].getText().trim());
			} catch (NumberFormatException e) {
				// Unparsable text is replaced by the stored component, and nothing is reported.
				update(m_vector);
				return;
			}
			// There may be no enclosing panel; then the edit is stored but not reported.
			PsUpdateIf father = getFather();
			if (father != null)
				father.update(this);
			return;
		}
	}
}
