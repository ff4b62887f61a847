package jv.object;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Console window showing the messages, warnings and errors of PsDebug.
 * Switches enable each kind of output, and Clear removes the text.
 */
public class PsConsole extends PsDialog implements ItemListener {
	protected TextArea	m_text;
	protected Checkbox	m_cNotify;
	protected Checkbox	m_cWarning;
	protected Checkbox	m_cError;
	protected Button	m_bClear;

	/**
	 * Constructor of a non-modal console showing the text written so far.
	 */
	public PsConsole(Frame frame) {
		super(frame, PsConfig.getMessage("Console"), false);
		setLayout(new BorderLayout());
		// The console opens with everything PsDebug wrote before it existed.
		m_text = new TextArea(PsDebug.m_text.toString(), 15, 60);
		m_text.setEditable(false);
		add("Center", m_text);

		Panel pBottom = new Panel();
		pBottom.setLayout(new BorderLayout());
		Panel pSwitch = new Panel();
		m_cNotify = new Checkbox(PsConfig.getMessage("cNotify"), PsDebug.m_bNotify);
		m_cNotify.addItemListener(this);
		pSwitch.add(m_cNotify);
		m_cWarning = new Checkbox(PsConfig.getMessage("cWarning"), PsDebug.m_bWarning);
		m_cWarning.addItemListener(this);
		pSwitch.add(m_cWarning);
		m_cError = new Checkbox(PsConfig.getMessage("cError"), PsDebug.m_bError);
		m_cError.addItemListener(this);
		pSwitch.add(m_cError);
		m_bClear = new Button(PsConfig.getMessage("bClear"));
		// Clear is handled in actionPerformed below; all other buttons go to PsDialog.
		m_bClear.addActionListener(this);
		pSwitch.add(m_bClear);
		pBottom.add("Center", pSwitch);
		pBottom.add("South", getBottomButtons(BUTTON_CLOSE));
		add("South", pBottom);
		pack();
	}
	/**
	 * Append text at the end.
	 */
	public void append(String text) {
		m_text.append(text);
	}
	/**
	 * Set the output switches of PsDebug.
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		// The switches set the PsDebug flags directly, so they affect all later output from any
		// caller.
		if (source == m_cNotify)
			PsDebug.m_bNotify = m_cNotify.getState();
		else if (source == m_cWarning)
			PsDebug.m_bWarning = m_cWarning.getState();
		else if (source == m_cError)
			PsDebug.m_bError = m_cError.getState();
	}
	/**
	 * Clear removes all text; other buttons are handled by PsDialog.
	 */
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == m_bClear) {
			// This takes the same lock as the synchronized PsDebug.append, so no line can be added
			// between clearing the buffer and clearing the text area.
			synchronized (PsDebug.class) {
				PsDebug.m_text.setLength(0);
				m_text.setText("");
			}
		} else
			super.actionPerformed(event);
	}
}
