package jv.object;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Dialog with a row of standard buttons at the bottom. The flag of the button
 * which closed the dialog is available as user action.
 */
public class PsDialog extends Dialog implements ActionListener, PsUpdateIf {
	/** Flag of bottom button Cancel. */
	public static final int		BUTTON_CANCEL	= 1;
	/** Flag of bottom button Close. */
	public static final int		BUTTON_CLOSE	= 2;
	/** Flag of bottom button OK. */
	public static final int		BUTTON_OK		= 4;
	/** Flag of bottom button Hide. */
	public static final int		BUTTON_HIDE		= 16;

	/** Bottom buttons, null if not requested. */
	protected Button			m_bOk;
	protected Button			m_bCancel;
	protected Button			m_bClose;
	protected Button			m_bHide;
	/** Flag of the button which closed the dialog, 0 if none. */
	protected int				m_userAction;
	/** Parent which receives update events. */
	protected PsUpdateIf		m_father;

	/**
	 * Constructor. Closing the window disposes the dialog.
	 */
	public PsDialog(Frame frame, String title, boolean modal) {
		// Modal dialogs block in show() until they are hidden or disposed.
		super(frame, title, modal);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing by the window frame leaves m_userAction unchanged, so it stays 0 unless
				// a button was pressed earlier.
				dispose();
			}
		});
	}
	/**
	 * Get a panel with a row of buttons selected by bit flags:
	 * 1 Cancel, 2 Close, 4 OK and 16 Hide.
	 */
	public Panel getBottomButtons(int flags) {
		Panel panel = new Panel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER));
		// Buttons are added in the order OK, Cancel, Close, Hide, whatever the flag values are. A
		// second call replaces the button fields. Buttons of the earlier panel still report here
		// but no longer match any field.
		if ((flags & BUTTON_OK) != 0)
			m_bOk = addButton(panel, "bOk");
		if ((flags & BUTTON_CANCEL) != 0)
			m_bCancel = addButton(panel, "bCancel");
		if ((flags & BUTTON_CLOSE) != 0)
			m_bClose = addButton(panel, "bClose");
		if ((flags & BUTTON_HIDE) != 0)
			m_bHide = addButton(panel, "bHide");
		return panel;
	}
	/** Add a button with the message of given key to the panel. */
	private Button addButton(Panel panel, String key) {
		Button button = new Button(PsConfig.getMessage(key));
		button.addActionListener(this);
		panel.add(button);
		return button;
	}
	/**
	 * Get the flag of the button which closed the dialog: 1 Cancel, 2 Close, 4 OK, 16 Hide,
	 * or 0 if the dialog was closed otherwise.
	 */
	public int getUserAction() {
		return m_userAction;
	}
	/**
	 * Handle the bottom buttons: record the user action, tell the father and
	 * hide (Hide) or dispose (other buttons) the dialog.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		// Sources are compared by identity. Events from any other component return without
		// changing the user action.
		if (source == m_bOk)
			m_userAction = BUTTON_OK;
		else if (source == m_bCancel)
			m_userAction = BUTTON_CANCEL;
		else if (source == m_bClose)
			m_userAction = BUTTON_CLOSE;
		else if (source == m_bHide)
			m_userAction = BUTTON_HIDE;
		else
			return;
		// The father is told before the dialog goes away, so it can still read getUserAction() and
		// the dialog contents.
		if (m_father != null)
			m_father.update(this);
		// Hide keeps the dialog for reuse. All other buttons dispose it.
		if (m_userAction == BUTTON_HIDE)
			setVisible(false);
		else
			dispose();
	}
	/**
	 * Get the parent which receives update events.
	 */
	public PsUpdateIf getFather() {
		return m_father;
	}
	/**
	 * Set the parent which receives update events.
	 */
	public void setParent(PsUpdateIf parent) {
		m_father = parent;
	}
	/**
	 * Update the dialog. An event from the father is not passed back;
	 * other events are passed to the father.
	 */
	public boolean update(Object event) {
		// A refresh coming from the father is not echoed back, which avoids an endless update
		// loop.
		if (event == m_father)
			return true;
		if (m_father != null)
			return m_father.update(event);
		return false;
	}
}
