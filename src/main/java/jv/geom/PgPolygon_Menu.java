package jv.geom;

import java.awt.CheckboxMenuItem;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;
import jv.project.PvDisplayIf;
import jv.vecmath.PiVector;

/**
  * The PgPolygon_Menu class provides a menu for the objects 
  * of the PgPolygon class. <BR>
  * @see PgPolygon
  */

public class PgPolygon_Menu extends PgPointSet_Menu {
	/**
	 * Indices of the methods in m_polygonMethod.
	 */
	public final static int MTHD_CLOSE				= 0;
	/**
	 * Each constant is the index of its label in m_polygonMethod, so the constants and the array
	 * must be kept in the same order.
	 */
	public final static int MTHD_TRIANGULATE		= 1;
	public final static int MTHD_LENGTH				= 2;
	public final static int MTHD_MAKE_VERTEX_NORMALS= 3;
	public final static int MTHD_SHOW_POLYGON_START_ARROW= 4;
	public final static int MTHD_SHOW_POLYGON_END_ARROW= 5;
	public final static int MTHD_SHOW_EDGE_LABELS	= 6;
	public static final int MTHD_MAKE_VERTEX_BINORMALS        = 7;
    public static final int MTHD_MAKE_VERTEX_OFFSET_NORMALS   = 8;
    public static final int MTHD_MAKE_VERTEX_CURVATURE_NORMALS= 9;
	
	public final static String[] m_polygonMethod= {
		PsConfig.getMessage("Close"),
        PsConfig.getMessage("Triangulate"),
        PsConfig.getMessage("Length"),
		PsConfig.getMessage("MakeVertexNormals"),
        PsConfig.getMessage("ShowPolygonStartArrow"),
        PsConfig.getMessage("ShowPolygonEndArrow"),
        PsConfig.getMessage("ShowEdgeLabels"),
        PsConfig.getMessage("MakeVertexBiNormals"),
        PsConfig.getMessage("MakeVertexOffsetNormals"),
        PsConfig.getMessage("MakeVertexCurvatureNormals")
		};
		
	protected PgPolygon m_polygon; 
  
	/**
	 * Method init does display initialization depending
	 * on display visibility. <BR>
	 * Invoked by PsObject.
	 * @param object parent object managed by this gui object.
	 */
	public void init(PsObject object){
		
		super.init(object);
		m_polygon= (PgPolygon) object;
		
		// Remove texture menu
		String str= PsConfig.getMessage("Texture");
		// The super menus are built first, so that the Texture menu they add can be removed here.
		if(hasMenu(str)) removeMenu(str);
		
		// Info
		str= PsConfig.getMessage("Info");
		addMenu(str);
		addMenuItem(str, m_polygonMethod[MTHD_LENGTH]);
		
		// Show
		str= PsConfig.getMessage("Show");
		addMenu(str);
		addMenuItem(str, m_polygonMethod[MTHD_SHOW_EDGE_LABELS], m_polygon.isShowingEdgeLabels());
		addMenuItem(str, m_polygonMethod[MTHD_SHOW_POLYGON_START_ARROW], m_polygon.isShowingPolygonStartArrow());
		addMenuItem(str, m_polygonMethod[MTHD_SHOW_POLYGON_END_ARROW], m_polygon.isShowingPolygonEndArrow());
		
		// Modeling
		str= PsConfig.getMessage("Modeling");
		addMenu(str);
		// Close is a checkbox that starts in the polygon's current closed state, and update keeps
		// it in sync.
		addMenuItem(str, m_polygonMethod[MTHD_CLOSE], m_polygon.isClosed());
		addMenuItem(str, m_polygonMethod[MTHD_MAKE_VERTEX_NORMALS]);
		addMenuItem(str, m_polygonMethod[MTHD_MAKE_VERTEX_BINORMALS]);
        addMenuItem(str, m_polygonMethod[MTHD_MAKE_VERTEX_OFFSET_NORMALS]);
        addMenuItem(str, m_polygonMethod[MTHD_MAKE_VERTEX_CURVATURE_NORMALS]);
		
		// Effect
		str= PsConfig.getMessage("Effect");
		addMenu(str);
		addMenuItem(str, m_polygonMethod[MTHD_TRIANGULATE]);
	}
		
	/**
	 * Method to call a method defined by string id. <BR>
	 * @return true if method has been recognized. <BR>
	 * @param method string id of method to call. <BR>
	 */
	public boolean applyMethod(String method) {
		// Check if a method from the super classes has been activated.
		if(super.applyMethod(method)) return true;

		// Find index of method.
		int meth_id= PsMethodMenu.getIndexOfMethod(m_polygonMethod, method);
		PvDisplayIf display= null;		
		switch(meth_id) {
			// Return false if not found.
			case -1:					return false;

			// Constructive geometry.
			case MTHD_CLOSE:
				// Toggles between open and closed, so the same menu item both closes and reopens
				// the polygon.
				m_polygon.setClosed(!m_polygon.isClosed());
				break;
			case MTHD_TRIANGULATE:
				PiVector[] poly = m_polygon.triangulate();
				// A null or empty triangulation adds nothing, and the method still reports the
				// label as handled.
				boolean result = (poly != null && poly.length != 0);
				if (!result) break;
				else {
					// Build an element set from the triangles and show it in all displays.
					PgElementSet eleSet = new PgElementSet(m_polygon.getDimOfVertices());
					eleSet.setName("Triangulated Polygon");
					eleSet.setNumVertices(m_polygon.getNumVertices());
					// The triangles index into the polygon's vertex array, which is why the same
					// vertices are passed to the element set.
					eleSet.setVertices(m_polygon.getVertices());
					eleSet.setNumElements(poly.length);
					eleSet.setElements(poly);
					Enumeration displays = m_polygon.getDisplays();
					// Every display of the polygon adds and selects the new element set. With no
					// displays, nothing is shown.
					while (displays != null && displays.hasMoreElements()) {
						display = (PvDisplayIf) displays.nextElement();
						display.addGeometry(eleSet);
						display.selectGeometry(eleSet);
					}
				}
				break;
			case MTHD_LENGTH:
				PsDebug.message("Polygon = " + m_polygon.getName()
								+ "\n\tlength = " + m_polygon.getLength());
				// Returns at once, with the same result as breaking to the final return true.
				return true;
				
			// Construct normals from geometry.
			case MTHD_MAKE_VERTEX_NORMALS:
				m_polygon.makeNormals();
				m_polygon.showVertexNormals(true);
				break;

			// Show config.
			case MTHD_SHOW_POLYGON_START_ARROW:
				m_polygon.showPolygonStartArrow(!m_polygon.isShowingPolygonStartArrow());
				break;
			case MTHD_SHOW_POLYGON_END_ARROW:
				m_polygon.showPolygonEndArrow(!m_polygon.isShowingPolygonEndArrow());
				break;
			case MTHD_SHOW_EDGE_LABELS:
				m_polygon.showEdgeLabels(!m_polygon.isShowingEdgeLabels());
				break;
                
            case MTHD_MAKE_VERTEX_BINORMALS:
                m_polygon.makeBiNormals();
                m_polygon.showVertexNormals(true);
                break;
            case MTHD_MAKE_VERTEX_OFFSET_NORMALS:
                m_polygon.makeOffsetNormals();
                m_polygon.showVertexNormals(true);
                break;
            case MTHD_MAKE_VERTEX_CURVATURE_NORMALS: 
                m_polygon.makeCurvatureNormals();
                m_polygon.showVertexNormals(true);
                break;
			default :
				PsDebug.warning("method string = "+method
								+" does not match a constant");
				return false;
		}

		return true;
	}
	
	/**
	* Method to update the PgPolygon_Menu to changes happened in the underlying
	* polygon. <BR>			  
	* @param   event object to update from.
	*/
	public boolean update(Object event) {
		
		// Only events from the managed polygon are handled. Any other event returns false without
		// calling super.update.
		if(event == null || event != m_polygon) return false;
		
		// General.
		String str= PsConfig.getMessage("Show");
		if(hasMenu(str)) {
			CheckboxMenuItem item;
			item=	(CheckboxMenuItem)getMenuItem(str, m_polygonMethod[MTHD_SHOW_EDGE_LABELS]);
			if(item != null && item.getState() != m_polygon.isShowingEdgeLabels())
				item.setState(m_polygon.isShowingEdgeLabels());
			item=	(CheckboxMenuItem)getMenuItem(str, m_polygonMethod[MTHD_SHOW_POLYGON_START_ARROW]);
			if(item != null && item.getState() != m_polygon.isShowingPolygonStartArrow())
				item.setState(m_polygon.isShowingPolygonStartArrow());
			item=	(CheckboxMenuItem)getMenuItem(str, m_polygonMethod[MTHD_SHOW_POLYGON_END_ARROW]);
			if(item != null && item.getState() != m_polygon.isShowingPolygonEndArrow())
				item.setState(m_polygon.isShowingPolygonEndArrow());
		}
	
		// Modeling.
		str= PsConfig.getMessage("Modeling");
		if(hasMenu(str)) {
			// The Close checkbox is synced with isClosed, so a change made outside the menu shows
			// up here.
			CheckboxMenuItem item=	(CheckboxMenuItem)getMenuItem(str, m_polygonMethod[MTHD_CLOSE]);
			if(item != null && item.getState() != m_polygon.isClosed())
				item.setState(m_polygon.isClosed());
		}

		return super.update(event);
	}

}
