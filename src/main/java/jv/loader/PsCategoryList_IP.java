package jv.loader;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.objectGui.GuiStackLayout;

/** Project dependent implementation class capable of representing
 * lists of object by categories.
 * The first category is selected on default.
 * The list of categories and the list of entries of the current category
 * are displayed side by side together with a text field, which contains
 * the current selection.
 */
public class PsCategoryList_IP extends PsPanel
					implements ActionListener, ItemListener {
// ATTRIBS:
	static protected int		NUM_ROWS = 10;		// Number of rows within viewed lists.

	protected String[] 			m_category;			// List of current categories.
	protected String[][]		m_entry;			// List of current entries.
	protected List 				m_lCategory;		// List widget of categories.
	protected List 				m_lEntry;			// List widget of entries of current category.
	protected TextField			m_tSelectedEntry;	// Text field with current selection.
	/**
	 * Can hold -1 when the category list has no selection, or an index past m_entry.
	 */
	protected int				m_currCatInd = 0;	// Index of current category
	protected Checkbox			m_cClose;			// Close project before adding files?
	protected Checkbox			m_cAdd;				// Add to current project?

// CONSTRUCTORS :
	public PsCategoryList_IP() {
		// subclasses call init themselves
		if (getClass() == PsCategoryList_IP.class)
			init();
	}
	/**
	 * Creates the header labels, the side-by-side category and entry lists, and the selection
	 * field; the entry list gets twice the width of the category list.
	 */
	public void init() {
		super.init();

		addTitle("");
			Container container = new Panel();
			container.setLayout(new GuiStackLayout(0));
			container.add("Left Fill", new Label(PsConfig.getMessage(false, 15000, "Category")));
			container.add("Right Fill*2", new Label(PsConfig.getMessage(true, 15000, "Item")));
			add(container);
		Container cont = new Panel();
		cont.setLayout(new GuiStackLayout(0));

		m_lCategory = new List(NUM_ROWS, false);
		m_lCategory.addItemListener(this);
		cont.add("Left Fill", m_lCategory);
		m_lEntry = new List(NUM_ROWS, false);
		m_lEntry.addActionListener(this);
		m_lEntry.addItemListener(this);
		// The entry list takes the wider right share, matching the header labels above.
		cont.add("Right Fill*2", m_lEntry);
		add(cont);

		cont = new Panel();
		cont.setLayout(new GuiStackLayout(0));

		cont.add("Left Fill", new Label("Selection: ", Label.LEFT));
		m_tSelectedEntry = new TextField(25);
		m_tSelectedEntry.addActionListener(this);
		cont.add("Right Fill*2", m_tSelectedEntry);
		add(cont);
	}

// METHODS:

/** Defines lists of categories and entries within categories
* and  fill categories in list.
* Resulting list consists of categories on the left side and the content
* of the currently selected category on the right side. If a first category
* exists then this is the default selection otherwise the entry field
* is empty.
* Every implementation of this method should make sure to act on
* the case that the content of the selected category is void.
* @param category Array containing the general categories.
* @param entry Array containing the entry per category.
*/
	public void setCategories(String[] category, String[][] entry) {
		// Arrays are kept by reference, not copied, so later changes by the caller show up here.
		// Both must be non-null, and entry needs one row per category for each category to show
		// its items.
		m_category = category;
		m_entry = entry;

		m_lCategory.removeAll();
		for (int i=0; i<m_category.length; i++)
			m_lCategory.add(m_category[i]);
		// Fills the entry list for the first category but does not highlight it in the category
		// widget.
		selectCategory(0);
	}
/* Add checkboxes for
* closing or adding to current project.
*/
	public void addProjectCheckboxes() {
	Container cont = new Panel();
	cont.setLayout(new GuiStackLayout(0));
	cont.add("Left Fill", new Label("", Label.LEFT));
	Container listpan = new Panel();
	listpan.setLayout(new GridLayout(2,1));
	// checkbox for close current project or not
	CheckboxGroup cg = new CheckboxGroup();
	m_cClose = new Checkbox(PsConfig.getMessage(true, 15000, "Close current project"), cg, true);
	m_cClose.addItemListener(this);
	listpan.add(m_cClose);
	m_cAdd = new Checkbox(PsConfig.getMessage(true, 15000, "Add to current project"), cg, false);
	m_cAdd.addItemListener(this);
	listpan.add(m_cAdd);
	cont.add("Right Fill*2", listpan);
	add(cont);
	}

/** Set chosen action by checkboxes.
* @param flag Set current state of close project or not.
*/
	public void setClosing(boolean flag) {
		// Requires addProjectCheckboxes to have run first, otherwise m_cClose is null.
		m_cClose.setState(flag);
	}

/** Return chosen processing of current project by checkboxes.
* @return Project is closed before next one is added.
*/
	public boolean isClosing() {
		// Also requires addProjectCheckboxes; turning adding on turns closing off through the
		// group.
		return m_cClose.getState();
	}

/**
* @param ind index of category
* Define list of current entries for selected category
*/
	public void selectCategory(int ind) {
		// Without entries, or with no category selected (index -1), the index is left as it was.
		if (m_entry == null || ind < 0)
			return;
		// The index is stored before the bounds check, so an out-of-range value still becomes
		// current while the entry list keeps its old items.
		m_currCatInd = ind;
		if (m_currCatInd >= m_entry.length)
			return;
		m_lEntry.removeAll();
		for (int i=0; i<m_entry[m_currCatInd].length; i++)
			m_lEntry.add(m_entry[m_currCatInd][i]);
	}

/** Monitors selection events and assign the selected value to the
 * corresponding text field.
 */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		if (source == m_lEntry) {
			// Guards against events fired after the list was emptied.
			if (m_lEntry.getItemCount() > 0) {
				m_tSelectedEntry.setText(m_lEntry.getSelectedItem());
			}
		} else if (source == m_lCategory) {
			selectCategory(m_lCategory.getSelectedIndex());
		}
	}

/**	Take over selected entry.
 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == m_lEntry || source == m_tSelectedEntry) {
			if ("".compareTo(m_tSelectedEntry.getText()) == 0) {
				return;
			}
		}
	}

/** @return Current category.
 */
	public String getSelectedCategory() {
		// Throws when m_category is null or the current index is out of range.
		return m_category[m_currCatInd];
	}

/**
 * @return Current entry string.
 */
	public String getSelectedEntry() {
		return m_tSelectedEntry.getText();
	}

} // end of class definition <PsCategoryList_IP>
