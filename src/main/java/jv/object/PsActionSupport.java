package jv.object;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * List of action listeners which receive the action events fired by an object.
 */
public class PsActionSupport {
	/** Registered listeners. */
	protected Vector m_listener = new Vector();

	/**
	 * Add a listener, a listener is added only once.
	 */
	public void addActionListener(ActionListener l) {
		// contains() compares with equals(), so an equal listener is not added twice.
		if (!m_listener.contains(l))
			m_listener.addElement(l);
	}
	/**
	 * Remove a listener.
	 */
	public void removeActionListener(ActionListener l) {
		m_listener.removeElement(l);
	}
	/**
	 * Send the event to all registered listeners.
	 */
	public void fireAction(ActionEvent event) {
		// Listeners are called from a copy, so a listener may add or remove listeners during
		// firing without disturbing this loop. A listener removed meanwhile still gets this event.
		Vector list = (Vector)m_listener.clone();
		for (int i=0; i<list.size(); i++)
			((ActionListener)list.elementAt(i)).actionPerformed(event);
	}
}
