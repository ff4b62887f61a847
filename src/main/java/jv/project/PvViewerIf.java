package jv.project;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.Panel;

import jv.object.PsDialog;
import jv.object.PsViewerIf;

/**
 * Interface for viewer window based on tools
 * 
 *
 */
public interface PvViewerIf extends PsViewerIf {

	/**
	 * Stop this viewer.
	 */
	public void stop();
	
	/** 
	 * Show the specified dialog inside this viewer.
	 * Dialog is created if not yet existent.
	 * @param ipDialog identifier of dialog to be shown.
	 * @return true if it can be shown
	 */
	public boolean showDialog(int ipDialog);
	
	/** 
	 * Get project of given name.
	 * If more than one project of that name exist then only the first one is returned. 
	 * @param name name of the project
	 * @return project of given name viewer contained the given project.
	 */
	public PjProject getProject(String name);
	
	/**
	 * Select the project of given name.
	 * If it does not exist it is added.
	 * If more than one project of that name exist then only the first one is selected.
	 * @param name name of the project
	 * @return true if it was selected
	 */
	public boolean selectProject(String name);
	
	/**
	 * Get the active display.
	 * @return the active display, might be null if no display is active.
	 */
	public PvDisplayIf getDisplay();

	/**
	 * Select the specified display.
	 * @param display the new active display, must not be null
	 * @return true if the display could be selected
	 */
	public boolean selectDisplay(PvDisplayIf display);

	/**
	 * Get all displays active in this viewer.
	 * @return array of displays
	 */
	public PvDisplayIf[] getDisplays();

	/**
	 * Get an active dialog panel from this viewer.
	 * @param ipDialog identifier of dialog to get.
	 * @return the dialog, or null if there is none
	 */
	public PsDialog getDialog(int ipDialog);

	/** 
	 * Hide the specified dialog.
	 * @param ipDialog identifier of dialog to hide.
	 * @return true if it was hidden 
	 */
	public boolean hideDialog(int ipDialog);

	/**
	 * Get the applet.
	 * @return Applet the main applet
	 */
	public Applet getApplet();
	
	/**
	 * Destroy this viewer.
	 */
	public void destroy();

	/**
	 * Get the main frame.
	 * @return the frame
	 */
	public Frame getFrame();

	/**
	 * Does this viewer contain the specified project.
	 * @param name name of project
	 * @return true if the project exists 
	 */
	public boolean hasProject(String name);

	/**
	 * Remove a given project from this viewer.
	 * @param name name of project
	 * @return true if the project was removed
	 */
	public boolean removeProject(String name);

	/**
	 * Does this viewer contain the given display.
	 * @param display a display
	 * @return true if it does
	 */
	public boolean hasDisplay(PvDisplayIf display);

	/**
	 * Remove a given display from this viewer.
	 * @param display a display
	 * @return true if it was removed
	 */
	public boolean removeDisplay(PvDisplayIf display);
	
	/**
	 * Set the specified geometry in this viewer.
	 * This is convenient for instance if by communication a given 
	 * geometry should be displayed. A display will be opened and 
	 * the geometry will be added to it. 
	 * @param geom geometry to view
	 */
	public void setGeometry(PgGeometryIf geom); 

	/**
	 * Start this viewer.
	 */
	public void start();

	/**
	 * Add a project with given name.
	 * @param name name of the project
	 * @param className class name of project to create
	 * @param parms parameters of the project
	 * @return true if it was added
	 */
	public boolean addProject(String name, String className, String parms[]);
	
	/**
	 * Add an existing project.
	 * @param project the project
	 * @return true if it was added
	 */
	public boolean addProject(PjProject project);

	
	/**
	 * Get the specified parameter.
	 * @return String the value of the specified 
	 * parameter or null if not applicable.
	 */
	public String getParameter(String name);
	
	/**
	 * Add a new display with an automatic name.
	 * The name will be Display_x.
	 * @return the name of the added display.
	 */
	public String newDisplay();
	
	/**
	 * Add a new display with given name using defaults for instantiation.
	 * @param name name of display
	 * @return the new display
	 */
	public PvDisplayIf newDisplay(String name);
	
	/**
	 * Add a new display with given name.
	 * @param name name of display
	 * @param instantiate true when display should also be created
	 * @param select true for making it active
	 * @return the new display
	 */
	public PvDisplayIf newDisplay(String name, boolean instantiate, boolean select);
	
	/**
	 * Add a new display with given name.
	 * @param name name of display
	 * @param select true for making it active
	 * @return the new display
	 */
	public PvDisplayIf newDisplay(String name, boolean select);

	/**
	 * Add an existing display to the viewer.
	 * @param name name to give the added display
	 * @param display the display to add
	 * @return true if the display was added
	 */
	public boolean addDisplay(String name, PvDisplayIf display);

	/** 
	 * Show panel with given identifier.
	 * This activated the registered panel, 
	 * so if it was used as dialog it will make it visible, 
	 * if it was used as embedded panel it will show it.
	 * @param ipPanel identifier of panel to be shown.
	 * @return true if it can be shown
	 */
	public boolean showPanel(int ipPanel);

	/** 
	 * Enable panel with given identifier.
	 * This activated the registered panel, 
	 * so if it was used as dialog it will make it visible, 
	 * if it was used as embedded panel it will show it.
	 * @param ipPanel identifier of panel to be shown.
	 * @param isModal if true the panel will be modal.
	 * @return true if it can be enabled.
	 */
	public boolean enablePanel(int ipPanel, boolean isModal);
	
	/**
	 * Get dialog panel from this viewer.
	 * @param ipPanel identifier of dialog to be shown.
	 * @return the dialog, or null
	 */
	public Panel getPanel(int ipPanel);
	
}
