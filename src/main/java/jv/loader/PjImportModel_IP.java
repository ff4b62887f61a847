package jv.loader;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.objectGui.GuiStackLayout;
import jv.project.PjProject_IP;

/**
 * Small panel to import geometry files.
 */

public final class PjImportModel_IP extends PjProject_IP
	implements ActionListener, ItemListener {

	/**
	 * Number of elements seen simultaneously,
	 * sets height of list.
	 */
	protected static int NUM_ROWS = 10;

	/**
	 * Imported project.
	 */
	protected PjImportModel    m_import;

	/**
	 * Names of subdirectories in the current category.
	 */
	protected String		   m_subDir[];

	/**
	 * Repositories for selection choices.
	 */
	protected List			   m_lCategory;
	protected List			   m_lEntry;
	protected TextField		   m_tSelectedEntry;
	protected Label			   m_lCurrDir;

	public PjImportModel_IP() {
		if(getClass() == jv.loader.PjImportModel_IP.class)
			init();
	}

	public void init() {
		super.init();
		addTitle(PsConfig.getMessage("ImportModelsOfJavaView"));
		Panel valuesBox;

		// ---------------------------------------------
		// Simple list of example models
		Panel modelBox	= new Panel();
		modelBox.setLayout(new GuiStackLayout(0));

		// Category repository part.
		// ---------------------------------------------
		Panel categoryBox = new Panel();
		categoryBox.setLayout(new BorderLayout());

		// Top label and selection list.
		categoryBox.add(BorderLayout.NORTH,new Label(PsConfig.getMessage("Category")));
		m_lCategory = new List(NUM_ROWS, false);
		m_lCategory.addItemListener(this);
		categoryBox.add(BorderLayout.CENTER,m_lCategory);

		// Bottom labels
		Panel namesBox  = new Panel();
		namesBox.setLayout(new GridLayout(2,1));
		namesBox.add(new Label(PsConfig.getMessage("Directory")+": ",Label.LEFT));
		namesBox.add(new Label(PsConfig.getMessage("Selection")+": ",Label.LEFT));
		categoryBox.add(BorderLayout.SOUTH,namesBox);
		modelBox.add("Left Fill",categoryBox);

		// Entry repository part.
		Panel entryBox = new Panel();
		entryBox.setLayout(new BorderLayout());

		// Top label and selection list.
		entryBox.add(BorderLayout.NORTH,new Label(PsConfig.getMessage("Model")));
		m_lEntry = new List(NUM_ROWS, false);
		m_lEntry.addActionListener(this);
		m_lEntry.addItemListener(this);
		entryBox.add(BorderLayout.CENTER,m_lEntry);

		// Bottom labels
		valuesBox		= new Panel();
		valuesBox.setLayout(new GridLayout(2,1));
		m_lCurrDir		= new Label();
		valuesBox.add(m_lCurrDir);
		m_tSelectedEntry	= new TextField(25);
		m_tSelectedEntry.addActionListener(this);
		valuesBox.add(m_tSelectedEntry);
		entryBox.add(BorderLayout.SOUTH,valuesBox);
		modelBox.add("Right Fill*2",entryBox);
		add(modelBox);
	}

	/**
	 * Sets new parent. The parent is automatically informed
	 * that this panel is now a user interface
	 * @param parent is new parent
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_import = (PjImportModel)parent;
		// Needs the project's base directory, so the project must be initialized before this is
		// called.
		readCategories(m_import.getBaseDir()+PjImportModel.DIR_LIST);
		selectCategory(m_import.getCategory());
	}

	/**
	 * Update frame.
	 * @param source object triggering update.
	 */
	public boolean update(Object source) {
		if(m_project == null) {
			PsDebug.warning("missing parent, setParent not called");
			return false;
		} else if(source == m_project) {
			String currCategory = m_import.getCategory();
			if(currCategory == null) {
				PsDebug.warning("missing model category in project");
				return false;
			}
			String listCategory = m_lCategory.getSelectedItem();
			// Skips reselecting when the list already shows the current category.
			if(listCategory != null && currCategory.startsWith(listCategory+'/'))
				return true;
			selectCategory(m_import.getCategory());
			return true;
		} else
			return super.update(source);
	}

	/**
	 * Check for user action.
	 * @param evt user event to check
	 */
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();

		if(source == m_lEntry || source == m_tSelectedEntry) {
			String modelFile = m_tSelectedEntry.getText();
			if(!"".equals(modelFile)) {
				// Subdirectory names are opened by itemStateChanged, so they are not loaded here.
				if(m_subDir != null)
					// Check if selected item is a subdirectory
					for(int i=0; i<m_subDir.length; i++)
						if(m_subDir[i].equals(modelFile))
							return;
				String modelPath = m_import.getBaseDir()+
				            m_import.getCategory()+
				            modelFile;
				m_import.setConfirm(PjImportModel.CONFIRM_CLICKED);
				m_import.load(modelPath); 

				// Write a logging message.
				m_import.fireAction(ActionEvent.ACTION_PERFORMED, "OK");
			}
		}
	}

	/**
	 * Select new category name.
	 * @param category new category to show
	 */
	private void selectCategory(String category) {
		// Going up removes two path levels: for "a/b/c/", last is "a/b" and the list reads "a/".
		if(category.equals("..")) {
			// Strip off last part of model name
			String currCategory = m_import.getCategory();
			if(currCategory == null || currCategory.length() == 0)
				return;
			// Cut off last character '/' in string
			currCategory = currCategory.substring(0, currCategory.length()-1);
			// Strip off last directory name from model name
			String last = currCategory.substring(0, currCategory.lastIndexOf('/'));
			// With one level like "byu", lastIndexOf returns -1 and substring throws.
			String lastUp = last.substring(0, last.lastIndexOf('/')+1);
			this.readCategories(m_import.getBaseDir()+lastUp+PjImportModel.DIR_LIST);
			m_import.setCategory(last+'/');
			// Read models from new category.
			this.readModels(m_import.getBaseDir() + m_import.getCategory()+PjImportModel.DIR_LIST);
			return;
		} else {
			// Find index of selected model category.
			int cat = getIndex(m_lCategory, category);
			if(cat == -1) {
				PsDebug.warning("category not found in list.");
				return;
			}
			// Select new category and update model panel for select category.
			m_lCategory.select(cat);
			// Replaces the last directory in the category path with the selected one, keeping the
			// parent path.
			String currCategory = m_import.getCategory();
			// Cut off last character '/' in string
			if(currCategory.length() > 0)
				currCategory = currCategory.substring(0, currCategory.length()-1);
			// Cut off last directory name from model name
			currCategory = currCategory.substring(0, currCategory.lastIndexOf('/')+1);
			// Add new directory to model name
			m_import.setCategory(currCategory+category);
			// Read models from new category.
			this.readModels(m_import.getBaseDir() + m_import.getCategory()+PjImportModel.DIR_LIST);
		}
	}

	/** Fetches the index of the specified String in a list.
	 * @param list java awt list to search in.
	 * @param name name to search for.
	 */
	private int getIndex(List list, String name) {
		String items[] = list.getItems();
		if(items == null || items.length==0 || name == null)
			return -1;
		// But properly trim string
		if(name.endsWith("/"))
			name = name.substring(0, name.length()-1);
		for(int i=0; i<items.length; i++)
			if(items[i] != null && name.equals(items[i]))
				return i;
		return -1;
	}

	/**
	 * Notify of change in selection.
	 * @param evt event that has happened
	 */

	public void itemStateChanged(ItemEvent evt) {
		Object source = evt.getSource();
		if(source == m_lEntry && m_lEntry.getItemCount() > 0){
			String modelFile	= m_lEntry.getSelectedItem();
			boolean found = false;
			if(m_subDir != null)
				// Check if selected item is a subdirectory
				for(int i=0; i<m_subDir.length; i++)
					if(m_subDir[i].equals(modelFile)) {
						found = true;
						// Reads the current folder as categories before moving down into the
						// chosen subdirectory.
						this.readCategories(m_import.getBaseDir()+
						                    m_import.getCategory()+
						                    PjImportModel.DIR_LIST);
						m_import.setCategory(m_import.getCategory()+modelFile+'/');
						selectCategory(modelFile+'/');
						break;
					}
			if(found)
				return;
			m_tSelectedEntry.setText(modelFile);

		} else if(source == m_lCategory) {
			String categoryName = m_lCategory.getSelectedItem();
			// Nothing is selected after the user deselects the category, which then stays.
			if (categoryName == null)
				return;
			if (categoryName.equals("..")) {
				selectCategory(categoryName);
				return;
			} else
				// Make sure our new category ends with a trailing '/'
				selectCategory(categoryName+'/');
		} else {
			return;
		}
	}

	/**
	 * Read categories and put into the categories list.
	 * @param fileName name of file containing hierarchical subdirectory names.
	 */
	private void readCategories(String fileName) {
		try {
			if(!PgLoader.readDirs(m_lCategory, fileName))
				return;
		}
		catch(IOException e) {
			PsDebug.warning("failed reading model list\n\t file = "+fileName);
		}
	}

	/**
	 * Read model categories file and put into entry list.
	 * @param fileName name of file containing hierarchical subdirectory names.
	 */
	private void readModels(String fileName) {
		m_lCurrDir.setText(m_import.getBaseDir()+m_import.getCategory());
		try {
			// The model list is filled first; subdirectory names from the same file are kept for
			// later checks.
			if(!PgLoader.readAll(m_lEntry, fileName))
				return;
			m_subDir = PgLoader.readDirs(fileName);
		}
		catch(IOException e) {
			PsDebug.warning("failed reading model list\n\t file = "+fileName);
		}
	}

	public String getSelection() {
		return m_tSelectedEntry.getText();
	}
}
