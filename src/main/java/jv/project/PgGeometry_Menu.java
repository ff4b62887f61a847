package jv.project;

import java.awt.CheckboxMenuItem;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMethodMenu;
import jv.vecmath.PdVector;

/**
 * Methods which operate directly only on PgGeometry.
 * This class provides methods which are valid for the 
 * most generic data container PgGeometry and its examples such as
 * PgPointSet, PgPolygonSet and PgNurbsSurface and flavours.
 *
 */	

public class PgGeometry_Menu extends PsMethodMenu implements PsUpdateIf
{
	public static final int MTHD_UPDATE = 0;
	public static final int MTHD_PRINT_ALL = 1;
	public static final int MTHD_PRINT_CENTER = 2;
	public static final int MTHD_PRINT_BNDBOX = 3;
	public static final int MTHD_SHOW_TITLE = 4;
	public static final int MTHD_SHOW_BNDBOX = 5;
	public static final int MTHD_SHOW_CENTER = 6;
	/**
	 * Entries are indexed by the MTHD_ constants above, so their order must match; inserting or
	 * reordering an entry shifts every method after it.
	 */
	public final static String [] m_geometryMethod = new String [] {
		PsConfig.getMessage(false, 21000, "Update"),
		PsConfig.getMessage(false, 21000, "PrintAll"),
		PsConfig.getMessage(false, 21000, "PrintCenter"),
		PsConfig.getMessage(false, 21000, "PrintBndBox"),
		PsConfig.getMessage(false, 21000, "ShowTitle"),
		PsConfig.getMessage(true, 21000, "Show Bounding Box"), // draw bounding box in the viewer
		PsConfig.getMessage(true, 21000, "Show Center") // draw center point in the viewer
	};
	protected PgGeometry m_geometry;

	/**
	 * Apply the method to the current geometry.
	 * @param methodString name of operation
	 * @return true if the method was handled, false otherwise.
	 */
	public boolean applyMethod(String methodString)
	{
		// Handle operations which are valid for any sub class of PsObject.
		if(super.applyMethod(methodString))
			return true;
		// Handle operations which are specific to this sub class of PsObject.
		int method = PsMethodMenu.getIndexOfMethod(m_geometryMethod, methodString);
		// An index of -1 means the string is not one of these entries, so the caller can try
		// another handler; the default case covers an index beyond the known constants and also
		// returns false after a warning.
		switch (method) {
		case -1:
			return false;
		case MTHD_UPDATE:
			// standard update
			break;
		case MTHD_PRINT_ALL:
			PsDebug.message(m_geometry.toString());
			break;
		case MTHD_PRINT_CENTER:
			PsDebug.message("PgGeometry = "+m_geometry.getName()+"\n\t"+
				PsConfig.getMessage(true, 33000, "Center")+": ");
			PdVector center = m_geometry.getCenter();
			if(center == null) {
				PsDebug.message("\t missing center");
				// A missing center still counts as handled, so true is returned after the notice
				// rather than falling through to other handlers.
				return true;
			}		
			PsDebug.message(center.toShortString());
			break;
		case MTHD_PRINT_BNDBOX:
			PsDebug.message("PgGeometry = "+m_geometry.getName()+"\n\t"+
				PsConfig.getMessage(true, 33000, "Bounding Box")+": ");
			PdVector[] bndBox = m_geometry.getBounds();
			if(bndBox == null) {
				PsDebug.message("\t missing bounding box");
				return true;
			}		
			// Index 0 and 1 are printed as the two corners of the box; a non-null result is read
			// as holding at least two vectors.
			PsDebug.message(bndBox[0].toShortString());
			PsDebug.message(bndBox[1].toShortString());
			break;
		case MTHD_SHOW_TITLE:
			// Each show entry toggles the current state, so the menu item state and the geometry
			// state stay paired only if update() is called afterwards.
			m_geometry.showTitle(!m_geometry.isShowingTitle());
			break;
		case MTHD_SHOW_BNDBOX:
			m_geometry.showBndBox(!m_geometry.isShowingBndBox());
			break;
		case MTHD_SHOW_CENTER:
			m_geometry.showCenter(!m_geometry.isShowingCenter());
			break;
		default:
			PsDebug.warning("method string = "+methodString+" not found");
			return false;
		}
		return true;
	}
	/**
	 * Update the CheckBoxMenuItem according to their state.
	 */
	public boolean update(Object event) {
		
		if(event == null)
			return false;

		// Only events from the geometry this menu was initialised with refresh the check boxes;
		// events from any other source are ignored and return false.
		if(event != m_geometry)
			return false;
		
		// The group name must be built by the same lookup used in init(), otherwise hasMenu()
		// finds no group and no check box is synchronised.
		String showGroup = PsConfig.getMessage(false, 21000, "Show");
		if(hasMenu(showGroup)) {
			// Update Show/Title
			CheckboxMenuItem ctrlItem = 
				(CheckboxMenuItem)getMenuItem(showGroup, m_geometryMethod[MTHD_SHOW_TITLE]);
			// Only change state if it has other value.
			if((ctrlItem != null) && 
			   (ctrlItem.getState() != m_geometry.isShowingTitle()))
				ctrlItem.setState(m_geometry.isShowingTitle());

			// Update Show/Bounding Box
			ctrlItem = 
				(CheckboxMenuItem)getMenuItem(showGroup, m_geometryMethod[MTHD_SHOW_BNDBOX]);
			// Only change state if it has other value.
			if((ctrlItem != null) && 
			   (ctrlItem.getState() != m_geometry.isShowingBndBox()))
				ctrlItem.setState(m_geometry.isShowingBndBox());

			// Update Show/Center Point
			ctrlItem = 
				(CheckboxMenuItem)getMenuItem(showGroup, m_geometryMethod[MTHD_SHOW_CENTER]);
			// Only change state if it has other value.
			if((ctrlItem != null) && 
			   (ctrlItem.getState() != m_geometry.isShowingCenter()))
				ctrlItem.setState(m_geometry.isShowingCenter());
		}

		// Update the super class.
		return super.update(event);
	}
	
	/**
	 * Initialize methods of module.
	 */
	public void init(PsObject parent) {
		super.init(parent);
		// The parent is cast without a check, so init() must only be called with a PgGeometry; any
		// other PsObject fails here with a ClassCastException.
		m_geometry = (PgGeometry)parent;

		String infoGroup = PsConfig.getMessage("Info");
		addMenu(infoGroup);
		addMenuItem(infoGroup, m_geometryMethod[MTHD_UPDATE]);
		addMenuItem(infoGroup, m_geometryMethod[MTHD_PRINT_ALL]);
		addMenuItem(infoGroup, m_geometryMethod[MTHD_PRINT_CENTER]);
		addMenuItem(infoGroup, m_geometryMethod[MTHD_PRINT_BNDBOX]);
		
		String showGroup = PsConfig.getMessage("Show");
		addMenu(showGroup);
		// Only the title item is added; the bounding box and center lookups in update() then
		// return null and are skipped by their null tests.
		addMenuItem(showGroup, m_geometryMethod[MTHD_SHOW_TITLE], m_geometry.isShowingTitle());
	}
}
