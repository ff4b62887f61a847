package jv.project;

import java.util.Enumeration;
import java.util.Vector;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;

/**
 *  Base class of projects, managing root geometries, displays and an animation.
 */
public class PjProject
	extends PsObject
	implements PsTimeListenerIf, PvPickListenerIf, PsUpdateIf
{
/**
 *  The single display for the project, usually from the next parent display
 */
	protected PvDisplayIf m_display = null;
/**
 *  Several displays, may be empty
 */
	protected Vector m_displayList = null;
/**
 *  The list of root geometries of the scene
 */
	protected Vector m_rootGeometry = null;
/**
 *  The current geometry or NULL
 */
	protected PgGeometryIf m_geometry = null;
/**
 *  The current animation
 */
	protected PsAnimation m_anim = null;
/**
 *  Parameter list given in applet html description. Each row
 *  corresponds to lowercase label, label, value.
 */
	protected String [][] m_parm = null;
	
	/**
	 * Set only through setViewer(); stays null when the project is not part of an applet.
	 */
	private PvViewerIf m_viewer = null;
	protected boolean m_bAutoFit = true;
	
	/**
	 *  Detach the project to reduce workspace
	 */
	public void stop() {
		if(m_anim != null) {
			m_anim.stop();
			if(m_anim.hasAnimationPanel())
				m_anim.getAnimationPanel().setVisible(false);
		}
		// Remove display events.
		if(m_displayList != null) {
			// getDisplays() returns null only when m_displayList is null, which the enclosing test
			// rules out.
			Enumeration displays = getDisplays();
			while(displays.hasMoreElements())
			{
				PvDisplayIf displ = (PvDisplayIf)displays.nextElement();
				// The pick listener is removed before stopping each display so that no pick events
				// reach a stopped project.
				if(displ.hasPickListener(this))
					displ.removePickListener(this);
				displ.stop();
			}
		} else
			return;
	}
	
	/**
	 *  Gets number of geometries.
	 */
	public int getNumGeometries() {
		// Fails with a NullPointerException after dispose(), which sets m_rootGeometry to null.
		return m_rootGeometry.size();
	}
	/**
	 *  Enable auto fitting of displays.
	 */
	public void setEnabledAutoFit(boolean bEnabled) {
		this.m_bAutoFit = bEnabled;
	}
	/**
	 *  tells the project to set geometry to a this time and do the necessary computation to present that time
	 */
	public boolean setTime(PsTimeEvent time) {
		PsDebug.warning("method must be overwritten");
		return false;
	}
	/**
	 *  Gets the viewer if the project is part of an applet.
	 */
	  
	public PvViewerIf getViewer() {
		return m_viewer;
	}
	/**
	 *  Sets the viewer if the project is part of an applet.
	 */
	
	public void setViewer(PvViewerIf viewer) {
		this.m_viewer = viewer;
	}
	/**
	 *  gets the current animation if defined
	 */
	public PsAnimation getAnimation() {
		return m_anim;
	}
	/**
	 *  sets the current animations as the animation for the project
	 */
	public void setAnimation(PsAnimation anim) {
		m_anim = anim;
	}
	/**
	 * Answers if the display is handled by the project. This test
	 * is general, i.e. makes no distinction about other parts of the 
	 * display.
	 */
	public boolean hasDisplay(PvDisplayIf display) {
		if(m_displayList == null)
			return false;
		else
			return m_displayList.contains(display);
	}
	/**
	 * Remove the display from the project.
	 * This method only makes sure, that the display is no
	 * longer contained in m_displayList.
	 *
	 * @param display : the display to remove.
	 */
	public boolean removeDisplay(PvDisplayIf display) {
		if(m_displayList == null)
			return false;
		else
			return m_displayList.removeElement(display);
	}
	/**
	 *  Project method which is invoked on pick display and some geometry.
	 *  Forwards to pickInitial(..).
	 *
	 *  @param event contains the pick events
	 */
	public void dragInitial(PvPickEvent event) {
		pickInitial(event);
	}
	
	/**
	 *  Shows the animation panel if any, registers for pick events of the displays again
	 *  after stop(), and fits the displays if auto fitting is enabled.
	 */
	public void start() {
	    if(m_anim != null && m_anim.hasAnimationPanel()) {
			m_anim.getAnimationPanel().setVisible(true);
		}
		Enumeration displays = getDisplays();
		while(displays != null && displays.hasMoreElements()) {
			PvDisplayIf displ = (PvDisplayIf)displays.nextElement();
			if(!displ.hasPickListener(this))
				displ.addPickListener(this);
		}
	    if(isEnabledAutoFit())
		fitDisplays();
	}
	/** 
	 *  Project has dragged a vertex of a geometry
	 *
	 *  @param geom The geometry which is affected
	 *  @param index The index of the affected vertex
	 */
	public void dragVertex(PgGeometryIf geom, int index, PdVector loc) {
		pickVertex(geom, index, loc);
	}
	/**
	 *  get a paremter identified by the label
	 *
	 *  @param label The label to be searched for.
	 *  @return The paremter or null if no paremter with this label was found.
	 */
	public String getParameter(String label) {
		if(m_parm != null) {
			for(int i = 0; i < m_parm.length; i++)
				if(m_parm[i][0].equals(label.toLowerCase()))
					return m_parm[i][2].trim();
		}
		// Also reached when no parameters were set at all.
		PsDebug.warning("label = "+label+" not found.");
		return null;
	}
	/**
	 *  Sets the paremters of this project.
	 */
	public void setParameter(String par[][]) {
		m_parm = par;
	}
	/**
	 *  Project has unclicked a vertex of a geometry
	 *
	 *  @param event contains the pick events
	 */
	public void unmarkVertices(PvPickEvent event) {
		PsUpdateIf obj = event.getGeometry();
		if(obj != null) {
			obj.update(null);
		}
	}
	/**
	 * Project method which is invoked on pick display and some geometry.
	 * User may intercept all kind of "hit geometry" events here.
	 *
	  *  @param event contains the pick events
	 */
	public void pickInitial(PvPickEvent event) {
	}
	/** 
	 * Add the given geometry to the project.
	 *
	 * @param geom : is the geometry to render.
	 */
	public boolean addGeometry(PgGeometryIf geom) {
		return addGeometry(geom, true);
	}
	/** 
	 * Add the given geometry to the project and update the display.
	 *
	 * @param geom : is the geometry to render.
	 * @param bUpdate: if true, update the display after adding the geometry.
	 *
	 */
	public boolean addGeometry(PgGeometryIf geom, boolean bUpdate) {		
		if(geom == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		// Duplicates are ignored, so adding the same geometry twice leaves one root entry but
		// still returns true.
		if(!m_rootGeometry.contains(geom)) {
			m_rootGeometry.addElement(geom);
		}
		if(m_display != null) {
			if(!m_display.containsGeometry(geom)) {
				m_display.addGeometry(geom);
				if(bUpdate)
					m_display.update(m_display);
			}
		}
		// The first geometry added becomes the current one; later additions do not change the
		// selection.
		if(m_geometry == null) {
			m_geometry = geom;
		}
		return true;
	}
	/**
	 *  Project has clicked a set of vertices
	 *
	 *  @param event contains the pick events
	 */
	public void markVertices(PvPickEvent event) {
		PsUpdateIf obj = event.getGeometry();
		if(obj != null) {
			obj.update(null);
		}
	}
	/** 
	 *  Set the given display to the project.
	 *
	 *  @param display is the pick EventSource used in the project.
	 */
	public void setDisplay(PvDisplayIf display) {
		if(display == null) {
			PsDebug.warning("missing argument");
			return;
		}
		// The previous display is not removed from m_displayList, so it stays part of the project
		// and is still fitted and stopped.
		m_display = display;
		
		if(!hasDisplay(display))
			addDisplay(display);

		// Display all existing geometries.
		Enumeration geoms = m_rootGeometry.elements();
		while(geoms.hasMoreElements()) {
			PgGeometryIf geom = (PgGeometryIf)geoms.nextElement();
			// Geometries added before any display was set are attached here, so the order of
			// addGeometry and setDisplay does not matter.
			if(!m_display.containsGeometry(geom))
				m_display.addGeometry(geom);
		}
		// Select active geometry.
		if(m_geometry != null)
			m_display.selectGeometry(m_geometry);
		// The project registers itself for pick events on every call; repeated calls with the same
		// display add the listener again unless the display itself rejects duplicates.
		m_display.addPickListener(this);
		m_display.update(m_display);
	}
	/**
	 *  Gets the display used by the project.
	 */
	public PvDisplayIf getDisplay() {
		return m_display;
	}
	/**
	 *  Sets the currently active display of the project which must be contained
	 *  in the project. Return false if display is not handled by the project.
	 *
	 */
	public boolean selectDisplay(PvDisplayIf display) {
		// Only displays already added through addDisplay or setDisplay can become the active
		// display.
		if(!hasDisplay(display))
			return false;
		else
			m_display = display;

		return true;
	}
	/** 
	 *  Fit all displays of the project.
	 */
	public void fitDisplays() {
		if(m_displayList == null)
			return;

		Enumeration displays = m_displayList.elements();
		while(displays.hasMoreElements())
		{
			PvDisplayIf displ = (PvDisplayIf)displays.nextElement();
			displ.fit();
			displ.update(null);
		}
	}
	/** 
	 *  Get all displays of the project, or null if none was added.
	 */
	public Enumeration getDisplays() {
		if(m_displayList == null)
			return null;
		else
			return m_displayList.elements();
	}
	/**
	 * Constructs a new PjProject with default values.
	 * @param name : name of project.
	 */
	public PjProject(String name) {
		setTag(4);
		setName(name);
		m_rootGeometry = new Vector(1);
		// init() is called only for a plain PjProject; subclasses run before their own fields are
		// set, so they must call init() themselves.
		if(getClass() == PjProject.class) {
			 // protect against erroneous call from sub object constructors
			init();
		}
	}
	/** 
	 * Shall the project be automatically fitted during start of the project
	 * @return true if autofit is enabled.
	 */
	public boolean isEnabledAutoFit() {
		return m_bAutoFit;
	}
	/** 
	 * Set the given geometry to be selected.
	 * @param geom : is the geometry to render.
	 */
	public void selectGeometry(PgGeometryIf geom) {
		if(geom == null) {
			PsDebug.warning("missing argument");
			return;
		}
		// Verify, that geometry has been registered.
		if(!m_rootGeometry.contains(geom)) {
			return;
		}
		
		m_geometry = geom;
		if(m_display != null) {
			m_display.selectGeometry(m_geometry);
			m_display.update(m_display);
		}
	}
	/**
	 * Gets the top level geometry of the i'th geometry tree.
	 * @param i : is index of geometry
	 */
	public PgGeometryIf getGeometry(int i) {
		return (PgGeometryIf)m_rootGeometry.elementAt(i);
	}
	/**
	 * Get current geometry.
	 */
	public PgGeometryIf getGeometry() {
		return m_geometry;
	}

	/**
	 *  Remove all root geometries from all displays and from the project.
	 */
	public void removeGeometries() {
		// With no display only the root geometries and m_geometry are cleared.
		Enumeration displays = m_displayList != null ? m_displayList.elements() : new Vector().elements();
			while(displays.hasMoreElements())
			{
				PvDisplayIf displ = (PvDisplayIf)displays.nextElement();
				// Clean up all project geometries.
				Enumeration geoms = m_rootGeometry.elements();
				while(geoms.hasMoreElements()) {
					PgGeometryIf geom = (PgGeometryIf)geoms.nextElement();
					if(displ.containsGeometry(geom))
						displ.removeGeometry(geom);
				}
				displ.update(displ);
			}
			// Clearing happens after all displays are processed, since the inner loop enumerates
			// m_rootGeometry for each display.
			m_rootGeometry.removeAllElements();
			m_geometry = null;
	}

	/**
	 *  Answers if the project has animation.
	 */
	public boolean hasAnimation() {
		if(m_anim != null)
			return true;
		else
			return false;
	}
	/**
	 *  Project has dragged nearby the display, but no geometry.
	 */
	public void dragDisplay(PvPickEvent event) {
		pickDisplay(event);
	}
	/**
	 *  Deletes the references from the project to
	 *  display, geometries and vertices in order to
	 *  delete the objects which these references refer to.
	 */
	public void dispose() {
		// stop() runs first so the animation and displays are halted before geometries are
		// removed.
		stop();
 		if(m_anim != null && m_anim.hasAnimationPanel())
			m_anim.getAnimationPanel().dispose();
		
		removeGeometries();
		// After this the project cannot take geometries again; addGeometry and getNumGeometries
		// would throw on the null vector.
		m_rootGeometry = null;
	  	m_display = null;
	  	m_displayList = null;
		m_anim = null;
	}
	/**
	 * Add the given display to the project.
	 *
	 * @param display of display to add.
	 */
	public boolean addDisplay(PvDisplayIf display) {
		if(m_displayList == null)
			// Create a display list.
			m_displayList = new Vector();
		else {
			// A repeated display returns false with a warning; the first display needs no check
			// since the list was just created.
			if(hasDisplay(display)) {
				PsDebug.warning("display = "+display.getName()+
					" of display already registered.");
				return false;
			}
		}
		m_displayList.addElement(display);
		return true;
	}
	/**
	 *  Project has clicked some part of the display, other than any other geometry.
	 *
	 *  @param event contains the pick events
	 */
	public void pickDisplay(PvPickEvent event) {
	}
	/**
	 *  Initialisation which stops the animation if any.
	 * 	Users may overwrite it to adjust project dependent parameters.
	 */
	  
	public void init() {
		super.init();
		if(m_anim != null)
			m_anim.stop();
	}

	/** 
	 * Remove any geometry from root vector and display.
	 * @param geom : is the geometry to remove.
	 */
	public void removeGeometry(PgGeometryIf geom) {
		if(geom == null) {
			PsDebug.warning("missing argument");
			return;
		}

		// Only the active display is cleaned; other displays in m_displayList keep the geometry.
		m_rootGeometry.removeElement(geom);
		if(m_display != null) {
			if(m_display.containsGeometry(geom)) {
				m_display.removeGeometry(geom);
			}
		}
		
		// Set geometry.
		if(m_geometry == geom) {
			// When the current geometry is removed, the first remaining root geometry becomes
			// current, or null if none remain.
			if(m_rootGeometry.elements().hasMoreElements()) {
				m_geometry = (PgGeometryIf)m_rootGeometry.firstElement();
				// selectGeometry also updates the display, so the display gets a second update
				// below.
				selectGeometry(m_geometry);
			} else
				m_geometry = null;
		}
		if(m_display != null)
			m_display.update(m_display);
	}
	  
	/**
	 *  Project has clicked a certain vertex of a geometry or "nearby" the vertex
	 *
	 *  @param geom The different geometry which is affected
	 *  @param index The index of the affected vertex or -1 if no index is given
	 *  @param loc   World coordinates of the intersection.
	 */
	public void pickVertex(PgGeometryIf geom, int index, PdVector loc) {
	}
}
