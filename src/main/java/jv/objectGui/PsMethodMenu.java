package jv.objectGui;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * Base class of method menus of objects. A method menu fills submenus such as "Info" or "Show"
 * into a given menu. Selecting an item calls applyMethod with the label of the item,
 * and if the method was handled the parent object is updated.
 * Usage: setMenu(menu), then init(parent).
 */
public class PsMethodMenu implements PsUpdateIf, ActionListener, ItemListener {
	/** Menu receiving the submenus. */
	protected Menu			m_menu;
	/** Object whose methods are applied. */
	protected PsUpdateIf	m_father;

	/**
	 * Set the menu into which the submenus are added.
	 */
	public void setMenu(Menu menu) {
		// This must be set before init(), since the menus are added into m_menu.
		m_menu = menu;
	}
	/**
	 * Initialize the menu for the given object. Subclasses call super.init(parent) first
	 * and then add their menus and items.
	 */
	public void init(PsObject parent) {
		// Subclasses add their menus after this call, so m_father is set when their items are
		// built.
		setParent(parent);
	}
	/**
	 * Apply the method with given name to the parent. Subclasses handle their methods
	 * after calling super.applyMethod.
	 * @return true if the method was handled, here always false.
	 */
	public boolean applyMethod(String method) {
		return false;
	}
	/**
	 * Update the menu. An event from the parent refreshes the items in subclasses;
	 * other events are passed to the parent.
	 * @return true if the event was handled.
	 */
	public boolean update(Object event) {
		// apply() calls m_father.update(m_father), and the father refreshes this menu with
		// update(this). This branch ends that exchange instead of sending it back to the father.
		if (event == m_father)
			return true;
		if (m_father != null)
			return m_father.update(event);
		return false;
	}
	/**
	 * Get the object whose methods are applied.
	 */
	public PsUpdateIf getFather() {
		return m_father;
	}
	/**
	 * Set the object whose methods are applied.
	 */
	public void setParent(PsUpdateIf parent) {
		m_father = parent;
	}
	/**
	 * Get the index of a method name in a list of names.
	 * @return index, or -1 if not found.
	 */
	public static int getIndexOfMethod(String[] methods, String method) {
		for (int i=0; i<methods.length; i++) {
			if (methods[i].equals(method))
				return i;
		}
		return -1;
	}
	/**
	 * Add a submenu with given label, or get the existing submenu with this label.
	 */
	public Menu addMenu(String label) {
		// Adding an existing label returns the present submenu, so submenu labels stay unique.
		Menu menu = getMenu(label);
		if (menu != null)
			return menu;
		menu = new Menu(label);
		m_menu.add(menu);
		return menu;
	}
	/**
	 * Get the submenu with given label, or null.
	 */
	public Menu getMenu(String label) {
		for (int i=0; i<m_menu.getItemCount(); i++) {
			MenuItem item = m_menu.getItem(i);
			// Only submenus match. A plain item with the same label is skipped.
			if (item instanceof Menu && label.equals(item.getLabel()))
				return (Menu)item;
		}
		return null;
	}
	/**
	 * Check whether a submenu with given label exists.
	 */
	public boolean hasMenu(String label) {
		return getMenu(label) != null;
	}
	/**
	 * Remove the submenu with given label.
	 */
	public void removeMenu(String label) {
		Menu menu = getMenu(label);
		if (menu != null)
			m_menu.remove(menu);
	}
	/**
	 * Add an item calling the method of given name to a submenu.
	 * @return the new item, or null if the submenu is missing.
	 */
	public MenuItem addMenuItem(String menuLabel, String method) {
		Menu menu = getMenu(menuLabel);
		if (menu == null) {
			PsDebug.warning("missing menu = "+menuLabel);
			return null;
		}
		MenuItem item = new MenuItem(method);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}
	/**
	 * Add a checkbox item calling the method of given name to a submenu.
	 * @param state initial state of the checkbox.
	 * @return the new item, or null if the submenu is missing.
	 */
	public CheckboxMenuItem addMenuItem(String menuLabel, String method, boolean state) {
		Menu menu = getMenu(menuLabel);
		if (menu == null) {
			PsDebug.warning("missing menu = "+menuLabel);
			return null;
		}
		CheckboxMenuItem item = new CheckboxMenuItem(method, state);
		item.addItemListener(this);
		menu.add(item);
		return item;
	}
	/**
	 * Get the item with given label of a submenu, or null.
	 */
	public MenuItem getMenuItem(String menuLabel, String method) {
		Menu menu = getMenu(menuLabel);
		if (menu == null)
			return null;
		for (int i=0; i<menu.getItemCount(); i++) {
			// The first item with this label is returned.
			if (method.equals(menu.getItem(i).getLabel()))
				return menu.getItem(i);
		}
		return null;
	}
	/**
	 * A menu item was selected: apply its method.
	 */
	public void actionPerformed(ActionEvent event) {
		// The label is the method name. Items with equal labels in different submenus call the
		// same method.
		apply(((MenuItem)event.getSource()).getLabel());
	}
	/**
	 * A checkbox item was switched: apply its method.
	 */
	public void itemStateChanged(ItemEvent event) {
		// The checkbox has already switched when this is called, so applyMethod can read the new
		// state through getMenuItem.
		apply(((MenuItem)event.getSource()).getLabel());
	}
	/** Apply the method and update the parent if the method was handled. */
	private void apply(String method) {
		// The father is updated only if a subclass handled the method. The base applyMethod always
		// returns false.
		if (applyMethod(method) && m_father != null)
			m_father.update(m_father);
	}
}
