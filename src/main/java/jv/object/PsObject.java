package jv.object;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class of all objects with a name, tags, a father receiving update events
 * and a registry of inspector panels. The panel of an inspector is an instance of the
 * class named as the class of the object (or of a super class) plus a suffix such as "_IP".
 */
public class PsObject implements PsUpdateIf, Cloneable, Serializable {
	/** Number of objects created so far. */
	private static int				m_numObjects = 0;
	/** Name of the object. */
	protected String				m_name;
	/** Bit tags of the object. */
	protected int					m_tag;
	/** Parent which receives update events. */
	protected PsUpdateIf			m_father;
	/** Registered inspector panels, accessed by their name such as "Info". */
	protected transient Hashtable	m_inspector;
	/** All panels of this object, registered or made by newInspector, refreshed on updates. */
	protected transient Vector		m_panel;

	/**
	 * Constructor, counts the new object.
	 */
	public PsObject() {
		// The counter is static, never decreases, and also counts clones. It is not synchronized.
		m_numObjects++;
		// A subclass gets no init() call from here. Its field initializers run after this
		// constructor and would overwrite the values set by init().
		if (getClass() == PsObject.class)
			init();
	}
	/**
	 * Initialization, subclasses call super.init() first.
	 */
	public void init() {
	}
	/**
	 * Get number of objects created so far, used to make unique names.
	 */
	public static int getNumObjects() {
		return m_numObjects;
	}
	/**
	 * Get the name of the object.
	 */
	public String getName() {
		return m_name;
	}
	/**
	 * Set the name of the object.
	 */
	public void setName(String name) {
		m_name = name;
	}
	/**
	 * Set the bit tag with given index 0..31.
	 */
	public void setTag(int tag) {
		// Java uses only the low five bits of a shift count, so index 32 sets bit 0 and index 33
		// sets bit 1.
		m_tag |= 1 << tag;
	}
	/**
	 * Check whether the bit tag with given index 0..31 is set.
	 */
	public boolean hasTag(int tag) {
		return (m_tag & (1 << tag)) != 0;
	}
	/**
	 * Get the parent which receives update events of this object.
	 */
	public PsUpdateIf getFather() {
		return m_father;
	}
	/**
	 * Set the parent which receives update events of this object.
	 */
	public void setParent(PsUpdateIf parent) {
		m_father = parent;
	}
	/**
	 * Update the object. Events are not handled here: the panels of the object are refreshed
	 * and the father is told that this object has changed.
	 * @param event object which has changed, or null if this object itself changed.
	 * @return true if the event was handled.
	 */
	public boolean update(Object event) {
		// Panels are refreshed before the father hears of the change. The result is the father's
		// answer, or true without a father.
		updatePanels(event);
		if (m_father != null)
			return m_father.update(this);
		return true;
	}
	/**
	 * Refresh all panels of this object without telling the father. Panels which were
	 * given to another parent meanwhile are skipped.
	 * @param event object which caused the change; a panel which is the event itself is skipped.
	 */
	public void updatePanels(Object event) {
		if (m_panel == null)
			return;
		Enumeration e = m_panel.elements();
		while (e.hasMoreElements()) {
			PsPanel panel = (PsPanel)e.nextElement();
			// The panel that reported the change is not refreshed again. A panel that has
			// meanwhile been given to another parent stays in the list but is no longer refreshed.
			if (panel != event && panel.getFather() == this)
				panel.update(this);
		}
	}
	/**
	 * Get the info panel, i.e. the registered inspector "Info" of class name plus "_IP".
	 */
	public PsPanel getInfoPanel() {
		return assureInspector("Info", "_IP");
	}
	/**
	 * Create a new inspector panel whose class name is the name of the class of this object,
	 * or of its next super class with such a panel, plus the given suffix.
	 * The panel is refreshed with this object, but not registered under a name.
	 * @param suffix suffix of panel class, e.g. "_IP".
	 * @return the new panel with this object as parent, or null if no such class exists.
	 */
	public PsPanel newInspector(String suffix) {
		// The panel class is searched along the super classes, e.g. "PgPolygon_IP", then the class
		// of its super class plus "_IP".
		PsPanel panel = (PsPanel)PsUtil.newInstance(getClass(), suffix);
		if (panel == null)
			return null;
		addPanel(panel);
		return panel;
	}
	/** Keep the panel for updates, make this object its parent and refresh it. */
	private void addPanel(PsPanel panel) {
		if (m_panel == null)
			m_panel = new Vector();
		// A panel is kept only once, even if it is added again.
		if (!m_panel.contains(panel))
			m_panel.addElement(panel);
		panel.setParent(this);
		panel.update(this);
	}
	/**
	 * Get the registered inspector of given name, or create and register a new one.
	 * A registered panel built in another language than the current one is replaced.
	 * @param name name of inspector, e.g. "Info".
	 * @param suffix suffix of panel class, e.g. "_IP".
	 * @return the panel, or null if no panel class exists.
	 */
	public PsPanel assureInspector(String name, String suffix) {
		if (hasInspector(name)) {
			PsPanel panel = (PsPanel)m_inspector.get(name);
			// A panel whose language differs from the current one is rebuilt, so its labels follow
			// a language switch.
			if (PsConfig.getLanguage().equals(panel.getLanguage()))
				return panel;
			m_inspector.remove(name);
			// Every registered inspector went through addPanel, so m_panel is not null here.
			m_panel.removeElement(panel);
		}
		PsPanel panel = newInspector(suffix);
		if (panel == null)
			return null;
		if (m_inspector == null)
			m_inspector = new Hashtable();
		m_inspector.put(name, panel);
		return panel;
	}
	/**
	 * Register a panel as inspector of given name and make this object its parent.
	 */
	public void addInspector(String name, PsPanel panel) {
		if (m_inspector == null)
			m_inspector = new Hashtable();
		m_inspector.put(name, panel);
		addPanel(panel);
	}
	/**
	 * Check whether an inspector of given name is registered.
	 */
	public boolean hasInspector(String name) {
		return m_inspector != null && m_inspector.containsKey(name);
	}
	/**
	 * Make a copy of this object. The copy counts as new object and has no inspectors.
	 */
	public Object clone() {
		PsObject obj;
		try {
			obj = (PsObject)super.clone();
		} catch (CloneNotSupportedException e) {
			// PsObject implements Cloneable, so this branch is not reached by this class.
			return null;
		}
		m_numObjects++;
		// The clone starts without panels. Sharing the Vector would let both objects refresh and
		// remove the same panels.
		obj.m_inspector = null;
		obj.m_panel = null;
		return obj;
	}
}
