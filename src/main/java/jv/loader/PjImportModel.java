package jv.loader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsActionSupport;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUtil;
import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.project.PjProject;

/**
 * Small import project for demo geometries supplied with JavaView.
 * This project gives access to 15 models related with the JavaView
 * package.
 * Parameters:<u>
 * <br>Base directory: <i>   codeBase+ /models/  </i>
 * <br>Category Name: <i>    byu/                </i>
 * <br>File Name: <i>        Brezel_96.byu.      </i></u>
 * The models are located in subdirectories having names according to
 * the categories given above.
 *
 */

public class PjImportModel extends PjProject {

	/**
	 * Parent project.
	 */
	protected PjProject m_parentProject;

	/**
	 * Geometry list.
	 */
	protected PgGeometry m_geomList[];

	/**
	 * Models list size.
	 */
	protected static final int m_numModels = 15;

	/**
	 * Type of information panel.
	 */
	public static int FULL_INFO_PANEL = 0;
	/**
	 * These are mutable statics, so comparisons with m_infoPanelType depend on nobody reassigning
	 * them.
	 */
	public static int SMALL_INFO_PANEL = 1;
	protected int m_infoPanelType = FULL_INFO_PANEL;

	/**
	 * Name of file containing listing all files and subdirectories.
	 */
	public static String DIR_LIST = "_modelList.xml";

	/**
	 * Base directory.
	 */
	protected String m_defBaseDir   = "models/";
	/**
	 * Stays null until init() runs; subclasses that skip init() must set it themselves.
	 */
	protected String m_baseDir;

	/**
	 * Directory path name relative to base directory.
	 */
	protected String m_defCategory = "byu/";
	protected String m_category;

	/**
	 * Model name.
	 */
	protected String m_defFileName  = "Brezel_96.byu";
	protected String m_fileName;

	/**
	 * Full model name including path and category.
	 */
	protected String m_fullFileName = m_defBaseDir + m_defCategory + m_defFileName;
	/**
	 * Has user confirmed model selection or cancelled it.
	 */
	public static int CONFIRM_OK        = 0;
	public static int CONFIRM_CANCEL    = 1;
	public static int CONFIRM_CLICKED   = 2;
	protected int m_confirm;

	/**
	 * Action listener.
	 */
	private PsActionSupport	m_actionSupport = null;

	/**
	 * Instantiates an import dialog.
	 */
	public PjImportModel() {
		super("Import Model");
		this.m_infoPanelType = FULL_INFO_PANEL;
		m_geomList = new PgGeometry[1];
		m_geomList[0] = new PgJvxSrc();
		m_geomList[0].setName("Import Geometry");
		// Subclasses run init() themselves, so their own fields are set before it is called.
		if(getClass() == jv.loader.PjImportModel.class)
			init();
	}
	
	/** 
	 * Setup default project with the option to set the proper member values.
	 */
	public void init() {
		super.init();
		String codeBase = PsConfig.getCodeBase();
		// The separator is appended only when the code base lacks '/', so a trailing '\' still
		// gets one more.
		if(!codeBase.endsWith("/"))
			codeBase += PsConfig.getFileSeparator();
		m_baseDir	= codeBase + m_defBaseDir;
		m_category  = m_defCategory;
		m_fileName  = m_defFileName;
		m_geomList[0].init();
		m_confirm = CONFIRM_OK;
		// The placeholder geometry is registered and selected before any file has been loaded.
		addGeometry(m_geomList[0]);
		selectGeometry(m_geomList[0]);
	}

	/**
	 * Set confirmation state.
	 * @param confirm one of CONFIRM_OK, CONFIRM_CANCEL or CONFIRM_CLICKED
	 */
	protected void setConfirm(int confirm) {
		m_confirm = confirm;
		if(m_parentProject == null || m_geomList==null || m_geomList.length <= 0)
			return;
		// Cancel removes every imported geometry from the parent, while OK only selects the first.
		if(m_confirm == CONFIRM_CANCEL) {
			// Remove all models from parent.
			for(int i=0; i<m_geomList.length; i++)
				m_parentProject.removeGeometry(m_geomList[i]);
		} else if(m_confirm == CONFIRM_OK) {
			// Notify parent of geometries to be stored.
			m_parentProject.selectGeometry(m_geomList[0]);
		}
	}

	/**
	 * Get confirmation state.
	 * @return one of CONFIRM_OK, CONFIRM_CANCEL or CONFIRM_CLICKED
	 */
	public int getConfirm() {
		return m_confirm;
	}

	/**
	 * Adds specified action listener to receive action events generated.
	 * Applies only to this class, not for sub applets.
	 * @param	l	action listener
	 */
	public void addActionListener(ActionListener l) {
		if (m_actionSupport==null)
			m_actionSupport = new PsActionSupport();
		m_actionSupport.addActionListener(l);
	}

	/**
	 * Removes the specified action listener so that it no longer
	 * receives action events from this dialog. Applies only to
	 * this class, not for sub applets.
	 * @param 	l 	action listener
	 */
	public void removeActionListener(ActionListener l) {
		if (m_actionSupport!= null)
			m_actionSupport.removeActionListener(l);
	}

	/**
	 * Set base directory. Default value is the code base.
	 * @param base base directory path
	 */
	public void setBase(String base) {
		m_baseDir=base;
	}

	/**
	 * Set category of model (subdirectory name)
	 * @param category full category path name
	 */
	public void setCategory(String category) {
		m_category  = category;
	}

	/**
	 * Returns category of model.
	 */
	public String	getCategory() {
		return m_category;
	}

	/**
	 * Get base directory.
	 */
	public String	getBaseDir() {
		return m_baseDir;
	}

	/** Set filename for view of model.
	 * @param fileName view file name
	 */
	public void setFileName(String fileName) {
		// Sets the full path used by start() and load(), not m_fileName.
		m_fullFileName = fileName;
	}

	/**
	 * Get file name for extern view file.
	 * @return view file name
	 */
	public String getFileName() {
		return m_fullFileName;
	}

	/**
	 * Set parent creator for imported geometry.
	 * @param parent geometry creating parent
	 */
	public void setParentProject(PjProject parent) {
		m_parentProject = parent;
		if(m_parentProject == null)
			return;
		// Adds the current geometries to the parent, so they show up there before any load.
		for(int i=0; i<m_geomList.length; i++)
			m_parentProject.addGeometry(m_geomList[i]);
	}

	/** Selector for type of information panel. 
	 * @param type Set to FULL_INFO_PANEL or SMALL_INFO_PANEL
	 */
	public void setTypeOfInfoPanel(int type) {
		m_infoPanelType = type;
	}

	/** Returns information panel. 
	 */
	public PsPanel getInfoPanel() {
		// Each request for the panel resets the confirmation state to cancel first.
		setConfirm(CONFIRM_CANCEL);
		if (hasInspector("Info"))
			return super.getInfoPanel();
		else {
			if(m_infoPanelType == FULL_INFO_PANEL) {
				return super.getInfoPanel();
			} else if(m_infoPanelType == SMALL_INFO_PANEL) {
				// The panel class is looked up by name as the class name plus "_InfoBox".
				PsPanel infoPanel = (PsPanel) PsUtil.newInstance(getClass(), "_InfoBox");
				if (infoPanel==null)
					return null;
				else {
					addInspector("Info",infoPanel);
					return infoPanel;
				}
			} 
			else
				PsDebug.warning("unknown panel type.");
				// The else branch has no braces, so only the warning depends on it.
				return null;
		}
	}

	/** Fire an action event to registered listeners.
	 * @param id event id.
	 * @param command action command.
	 */
	protected void fireAction(int id, String command) {
		if(m_actionSupport != null)
			m_actionSupport.fireAction(new ActionEvent(this, id, command));
	}

	/** Fire an action event to registered listeners.
	 * @param id event id.
	 * @param command action command.
	 * @param modifiers modifier keys.
	 */
	protected void fireAction(int id, String command, int modifiers) {
		if(m_actionSupport != null)
			m_actionSupport.fireAction(new ActionEvent(this, id, command, modifiers));
	}

	public void start() {
		if(m_fullFileName != null)
			load(m_fullFileName);
		super.start();
	}

	/** Load geometries from specified file name.
	 * @param fName file name.
	 * @return true on success.
	 */	
	public boolean load(String fName) {
		if(fName == null) {
			PsDebug.warning("missing fullFileName");
			return false;
		}
		// Passes a copy so PgLoader can fill existing objects, which keeps their identity where
		// possible.
		PgGeometry geomList[] = new PgGeometry[m_geomList.length];
		for(int i=0; i<m_geomList.length; i++)
			geomList[i] = m_geomList[i];
		geomList = PgLoader.load(geomList, fName);
		if(geomList == null || geomList.length == 0 || geomList[0] == null) {
			PsDebug.warning("loading failed");
			return false;
		}

		// Display attributes from global PgLoader may have been changed.
		PvDisplayOption opt = PgLoader.getDisplayOption();
		if(opt != null) {
			if(m_display != null)
				opt.configure(m_display);
			else if(m_parentProject != null && m_parentProject.getDisplay() != null)
				opt.configure(m_parentProject.getDisplay());
		}
		m_fullFileName = fName;

		// Remove old geometries if needed.
		boolean upd = true;
		// Display updates are paused while surplus geometries are removed, to avoid repaints part
		// way through.
		if(m_display != null) {
			upd = m_display.isEnabledUpdate();
			m_display.setEnabledUpdate(false);
		}
		// For example, with 3 old and 2 loaded geometries, len is 2 and only index 2 is removed.
		int len = Math.min(geomList.length, m_geomList.length);
		for(int i=len; i<m_geomList.length; i++)
			if(m_geomList[i] != null) {
				removeGeometry(m_geomList[i]);
				if(m_parentProject != null)
					m_parentProject.removeGeometry(m_geomList[i]);
			}
		if(m_display != null)
			m_display.setEnabledUpdate(upd);
		for(int i=0; i<Math.min(geomList.length, m_geomList.length); i++)
			if(geomList[i] != m_geomList[i]) {
				removeGeometry(m_geomList[i]);
				if(m_parentProject != null) {
					m_parentProject.removeGeometry(m_geomList[i]);
					if(geomList[i] != null)
						m_parentProject.addGeometry(geomList[i]);
				}
				addGeometry(geomList[i],false);
			} else {
				addGeometry(geomList[i],false);
				geomList[i].update(geomList[i]);
			}

		// Now set new geometries
		for(int i=len; i<geomList.length; i++) {
			if(m_parentProject != null && geomList[i] != null)
				m_parentProject.addGeometry(geomList[i]);
			addGeometry(geomList[i],false);
		}
		if(m_display != null)
			m_display.update(m_display);

		// Takes over the loaded array, so its length may differ from the earlier one.
		m_geomList = geomList;
		if(m_geomList[0] != null) {
			selectGeometry(m_geomList[0]);
			if(m_parentProject != null) {
				m_parentProject.selectGeometry(m_geomList[0]);
				// The parent fits its displays first, then this project fits its own if asked to.
				if(m_parentProject.isEnabledAutoFit())
					m_parentProject.fitDisplays();
			}
		}
		// Fit display if user requested it.
		if(isEnabledAutoFit())
			fitDisplays();

		update(this);
		return true;
	}


}
