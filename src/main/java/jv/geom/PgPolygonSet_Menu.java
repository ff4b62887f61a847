/*
 * Builds and drives the menu for a polygon set. init stores the managed set, removes the inherited
 * texture menu and adds entries under Info, Delete, Modeling, Show, Color and Effect. applyMethod
 * turns a chosen label into its index in m_polygonSetMethod and calls the matching operation on
 * the set, while update copies the set's show and color flags back into the checkbox items. init
 * must run first, because it assigns the m_polygonSet field that both other methods read. The
 * superclass menu handles each method and each update first.
 */
package jv.geom;

import java.awt.CheckboxMenuItem;
import java.awt.MenuItem;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;
import jv.project.PvDisplayIf;
import jv.vecmath.PiVector;

/**
* The PgPolygonSet_Menu class provides a menu for the objects of the PgPolygonSet
* class. <BR>
* 
* @see PgPolygonSet
*/

public class PgPolygonSet_Menu extends PgPointSet_Menu {
    /**
     * Indices of the methods in m_polygonSetMethod.
     */
    public static final int MTHD_ASSURE_DIM_OF_POLYGONS = 0;
    public static final int MTHD_MAKE_VERTEX_NORMALS = 1;
    public static final int MTHD_LENGTH = 2;
    public static final int MTHD_COMPRESS = 3;
    public static final int MTHD_SHOW_POLYGON_START_ARROW = 4;
    public static final int MTHD_SHOW_POLYGON_END_ARROW = 5;
    public static final int MTHD_SHOW_GLOBAL_POLYGON_COLOR = 6;
    public static final int MTHD_POLYGON_COLOR_FROM_XYZ = 7;
    public static final int MTHD_POLYGON_COLOR_FROM_Z = 8;
    public static final int MTHD_POLYGON_COLOR_FROM_Z_HUE = 9;
    public static final int MTHD_SHOW_EDGE_LABELS = 10;
    public static final int MTHD_SHOW_POLYGON_LABELS = 11;
    public static final int MTHD_SHOW_POLYGON_NORMAL_ARROW = 12;
    public static final int MTHD_MAKE_VERTEX_BINORMALS = 13;
    public static final int MTHD_MAKE_VERTEX_OFFSET_NORMALS = 14;
    public static final int MTHD_MAKE_VERTEX_CURVATURE_NORMALS = 15;
    /**
     * Each MTHD_ value must equal the position of its label in m_polygonSetMethod, because
     * applyMethod matches labels by their array index.
     */
    public static final int MTHD_CLOSE = 16;
    public static final int MTHD_TRIANGULATE = 17;

    /**
     * Labels are looked up through PsConfig when the class loads, and their order must follow the
     * constants. For example, index 3 holds the "RemoveUnusedVertices" text, which is the slot
     * MTHD_COMPRESS selects.
     */
    public final static String[] m_polygonSetMethod = {
	PsConfig.getMessage("AssureDimOfPolygons"),
	PsConfig.getMessage("MakeVertexNormals"),
	PsConfig.getMessage("Length"),
	PsConfig.getMessage("RemoveUnusedVertices"),
	PsConfig.getMessage("ShowPolygonStartArrow"),
	PsConfig.getMessage("ShowPolygonEndArrow"),
	PsConfig.getMessage("ShowGlobalPolygonColor"),
	PsConfig.getMessage("MakePolygonColorFromXYZ"),
	PsConfig.getMessage("MakePolygonColorFromZ"),
	PsConfig.getMessage("MakePolygonColorFromZHue"),
	PsConfig.getMessage("ShowEdgeLabels"),
	PsConfig.getMessage("ShowPolygonLabels"),
	PsConfig.getMessage("ShowPolygonNormalArrow"),
	PsConfig.getMessage("MakeVertexBiNormals"),
	PsConfig.getMessage("MakeVertexOffsetNormals"),
	PsConfig.getMessage("MakeVertexCurvatureNormals"),
	PsConfig.getMessage("Close"), PsConfig.getMessage("Triangulate")

    };

    /**
     * This is null until init casts the managed object into it, and every later method reads it
     * without checking.
     */
    protected PgPolygonSet m_polygonSet;

    /**
     * Method init does display initialization depending on display visibility.
     * <BR>
     * Invoked by PsObject.
     * 
     * @param object
     *            parent object managed by this gui object.
     */
    public void init(PsObject object) {
	// The superclass runs first, so the inherited point-set menus exist before the texture menu is
	// removed and new menus are added.
	super.init(object);
	m_polygonSet = (PgPolygonSet) object;

	// Remove texture menu
	String str = PsConfig.getMessage("Texture");
	if (hasMenu(str))
	    removeMenu(str);

	// Info
	str = PsConfig.getMessage("Info");
	addMenu(str);
	addMenuItem(str, m_polygonSetMethod[MTHD_LENGTH]);

	// Delete
	str = PsConfig.getMessage("Delete");
	addMenu(str);
	addMenuItem(str, m_polygonSetMethod[MTHD_COMPRESS]);

	// Modeling
	str = PsConfig.getMessage("Modeling");
	addMenu(str);
	addMenuItem(str, m_polygonSetMethod[MTHD_ASSURE_DIM_OF_POLYGONS]);
	addMenuItem(str, m_polygonSetMethod[MTHD_MAKE_VERTEX_NORMALS]);
	addMenuItem(str, m_polygonSetMethod[MTHD_MAKE_VERTEX_BINORMALS]);
	addMenuItem(str, m_polygonSetMethod[MTHD_MAKE_VERTEX_OFFSET_NORMALS]);
	addMenuItem(str,
		m_polygonSetMethod[MTHD_MAKE_VERTEX_CURVATURE_NORMALS]);

	// Show
	str = PsConfig.getMessage("Show");
	addMenu(str);
	// Passing a boolean seeds a checkbox item with the set's current flag. update later casts
	// these items to CheckboxMenuItem, so they must stay checkbox items.
	addMenuItem(str,
		m_polygonSetMethod[MTHD_SHOW_POLYGON_NORMAL_ARROW],
		m_polygonSet.isShowingPolygonNormalArrow());
	addMenuItem(str, m_polygonSetMethod[MTHD_SHOW_EDGE_LABELS],
		m_polygonSet.isShowingEdgeLabels());
	addMenuItem(str, m_polygonSetMethod[MTHD_SHOW_POLYGON_LABELS],
		m_polygonSet.isShowingPolygonLabels());
	addMenuItem(str,
		m_polygonSetMethod[MTHD_SHOW_POLYGON_START_ARROW],
		m_polygonSet.isShowingPolygonStartArrow());
	addMenuItem(str, m_polygonSetMethod[MTHD_SHOW_POLYGON_END_ARROW],
		m_polygonSet.isShowingPolygonEndArrow());

	// Coloring
	str = PsConfig.getMessage("Color");
	addMenu(str);
	// The checkbox is checked while polygon colors are not shown, and stays disabled while the set
	// has no polygon colors.
	MenuItem item = addMenuItem(str, m_polygonSetMethod[MTHD_SHOW_GLOBAL_POLYGON_COLOR],
		!m_polygonSet.isShowingPolygonColors());
	if (!m_polygonSet.hasPolygonColors())
	    item.setEnabled(false);
	addMenuItem(str, m_polygonSetMethod[MTHD_POLYGON_COLOR_FROM_XYZ]);
	addMenuItem(str, m_polygonSetMethod[MTHD_POLYGON_COLOR_FROM_Z]);
	addMenuItem(str, m_polygonSetMethod[MTHD_POLYGON_COLOR_FROM_Z_HUE]);

	// Effect
	str = PsConfig.getMessage("Effect");
	addMenu(str);
	addMenuItem(str, m_polygonSetMethod[MTHD_TRIANGULATE]);
    }

    /**
     * Method to call a method defined by string id. <BR>
     * 
     * @return true if method has been recognized. <BR>
     * @param method
     *            string id of method to call. <BR>
     */
    public boolean applyMethod(String method) {
	// Check if a method from the super classes has been activated.
	if (super.applyMethod(method))
	    return true;

	// Find index of method.
	int meth_id = PsMethodMenu.getIndexOfMethod(m_polygonSetMethod, method);
	// Only the triangulate case assigns this variable, when it walks the displays.
	PvDisplayIf display = null;
	// An index of -1 means the label is not in m_polygonSetMethod, so the method returns false and
	// the caller knows it was not handled. Every handled case ends in true, either directly or
	// through the final return.
	switch (meth_id) {
	// Return false if not found.
	case -1:
	    return false;

	// Assure dimension of polygons.
	case MTHD_ASSURE_DIM_OF_POLYGONS:
	    PsDebug.message("DimOfPolygons of PgPolygonSet = "
		    + m_polygonSet.getName());
	    // The returned flag is only written to the debug log and does not change the return value.
	    boolean correctDim = m_polygonSet.assureDimOfPolygons();
	    PsDebug.message("\t Dimension was correct? = " + correctDim);
	    break;

	// Construct normals from geometry.
	case MTHD_MAKE_VERTEX_NORMALS:
	    // The normals are computed before showVertexNormals(true) so that the new normals are
	    // visible at once. The binormal, offset and curvature cases follow the same pattern.
	    m_polygonSet.makeNormals();
	    m_polygonSet.showVertexNormals(true);
	    break;

	// Print length of geometry.
	case MTHD_LENGTH:
	    PsDebug.message("Length of PgPolygonSet = " + m_polygonSet.getName()
		    + "\n\tLength = " + m_polygonSet.getLength());
	    return true;

	// Compress geometry, i.e. remove unused vertices.
	case MTHD_COMPRESS:
	    m_polygonSet.removeUnusedVertices();
	    break;

	// Show config.
	case MTHD_SHOW_POLYGON_START_ARROW:
	    // Each show case toggles by reading the current flag first. For example, a start arrow
	    // that is showing becomes hidden.
	    m_polygonSet
		    .showPolygonStartArrow(!m_polygonSet
			    .isShowingPolygonStartArrow());
	    break;
	case MTHD_SHOW_POLYGON_END_ARROW:
	    m_polygonSet.showPolygonEndArrow(!m_polygonSet
		    .isShowingPolygonEndArrow());
	    break;

	// Coloring
	case MTHD_SHOW_GLOBAL_POLYGON_COLOR:
	    // This flips whether colors are shown. The matching checkbox shows the inverse state, as
	    // set in init and update.
	    m_polygonSet.showPolygonColors(!m_polygonSet.isShowingPolygonColors());
	    break;
	case MTHD_POLYGON_COLOR_FROM_XYZ:
	    // After the colors are computed, both polygon colors and polygons are switched on so the
	    // result can be seen. The two Z variants do the same.
	    m_polygonSet.makePolygonColorsFromXYZ();
	    m_polygonSet.showPolygonColors(true);
	    m_polygonSet.showPolygons(true);
	    break;
	case MTHD_POLYGON_COLOR_FROM_Z:
	    m_polygonSet.makePolygonColorsFromZ();
	    m_polygonSet.showPolygonColors(true);
	    m_polygonSet.showPolygons(true);
	    break;
	case MTHD_POLYGON_COLOR_FROM_Z_HUE:
	    m_polygonSet.makePolygonColorsFromZHue();
	    m_polygonSet.showPolygonColors(true);
	    m_polygonSet.showPolygons(true);
	    break;
	case MTHD_SHOW_EDGE_LABELS:
	    m_polygonSet.showEdgeLabels(!m_polygonSet.isShowingEdgeLabels());
	    break;
	case MTHD_SHOW_POLYGON_LABELS:
	    m_polygonSet.showPolygonLabels(!m_polygonSet.isShowingPolygonLabels());
	    break;
	case MTHD_SHOW_POLYGON_NORMAL_ARROW:
	    m_polygonSet.showPolygonNormalArrow(!m_polygonSet
		    .isShowingPolygonNormalArrow());
	    return true;
	case MTHD_MAKE_VERTEX_BINORMALS:
	    m_polygonSet.makeBiNormals();
	    m_polygonSet.showVertexNormals(true);
	    break;
	case MTHD_MAKE_VERTEX_OFFSET_NORMALS:
	    m_polygonSet.makeOffsetNormals();
	    m_polygonSet.showVertexNormals(true);
	    break;
	case MTHD_MAKE_VERTEX_CURVATURE_NORMALS:
	    m_polygonSet.makeCurvatureNormals();
	    m_polygonSet.showVertexNormals(true);
	    break;
	case MTHD_CLOSE:
	    // Each polygon's closed flag is flipped on its own rather than all being set to one state.
	    // For example, flags [true, false] become [false, true].
	    for (int i = 0; i < m_polygonSet.getNumPolygons(); i++)
		m_polygonSet.setClosed(i, !m_polygonSet.isClosed(i));
	    break;
	case MTHD_TRIANGULATE:
	    // A null or empty result adds no geometry, but the method still returns true because the
	    // label was recognized.
	    PiVector[] poly = m_polygonSet.triangulate();
	    boolean result = (poly != null && poly.length != 0);
	    if (!result) break;
	    else {
		// Build an element set from the triangles and show it in all displays.
		PgElementSet eleSet = new PgElementSet(m_polygonSet.getDimOfVertices());
		eleSet.setName("Triangulated PolygonSet");
		// The element set takes the polygon set's vertex count and vertices, so the indices inside
		// each triangle vector point at those same vertices.
		eleSet.setNumVertices(m_polygonSet.getNumVertices());
		eleSet.setVertices(m_polygonSet.getVertices());
		eleSet.setNumElements(poly.length);
		eleSet.setElements(poly);
		// The new geometry is added to and selected in every display that currently holds the
		// polygon set. A null enumeration skips this step.
		Enumeration displays = m_polygonSet.getDisplays();
		while (displays != null && displays.hasMoreElements()) {
		    display = (PvDisplayIf) displays.nextElement();
		    display.addGeometry(eleSet);
		    display.selectGeometry(eleSet);
		}
	    }
	    break;
	default:
	    // Every index from 0 to 17 has its own case, so this branch runs only if the lookup
	    // returns a value other than those or -1.
	    PsDebug.warning("method string = " + method
		    + " does not match a constant");
	    return false;
	}

	return true;
    }
    
    /**
     * Method to update the PgPolygonSet_Menu to changes happened in the
     * underlying Polygon set. <BR>
     * 
     * @param source object to update from.
     */
    public boolean update(Object source) {
	// Only this menu's own set is handled. Any other source returns false without reaching
	// super.update.
	if (source == null || source != m_polygonSet)
	    return false;

	// General.
	String str = PsConfig.getMessage("Show");
	// The Show menu may be absent, so it is checked first. Each item is set only when its state
	// differs from the set's flag.
	if (hasMenu(str)) {
	    CheckboxMenuItem item;
	    item = (CheckboxMenuItem) getMenuItem(str, m_polygonSetMethod[MTHD_SHOW_POLYGON_NORMAL_ARROW]);
	    if (item != null && item.getState() != m_polygonSet.isShowingPolygonNormalArrow())
		item.setState(m_polygonSet.isShowingPolygonNormalArrow());
	    item = (CheckboxMenuItem) getMenuItem(str, m_polygonSetMethod[MTHD_SHOW_EDGE_LABELS]);
	    if (item != null && item.getState() != m_polygonSet.isShowingEdgeLabels())
		item.setState(m_polygonSet.isShowingEdgeLabels());
	    item = (CheckboxMenuItem) getMenuItem(str, m_polygonSetMethod[MTHD_SHOW_POLYGON_LABELS]);
	    if (item != null && item.getState() != m_polygonSet.isShowingPolygonLabels())
		item.setState(m_polygonSet.isShowingPolygonLabels());
	    item = (CheckboxMenuItem) getMenuItem(str, m_polygonSetMethod[MTHD_SHOW_POLYGON_START_ARROW]);
	    if (item != null && item.getState() != m_polygonSet.isShowingPolygonStartArrow())
		item.setState(m_polygonSet.isShowingPolygonStartArrow());
	    item = (CheckboxMenuItem) getMenuItem(str, m_polygonSetMethod[MTHD_SHOW_POLYGON_END_ARROW]);
	    if (item != null && item.getState() != m_polygonSet.isShowingPolygonEndArrow())
		item.setState(m_polygonSet.isShowingPolygonEndArrow());
	}

	// Coloring.
	str = PsConfig.getMessage("Color");
	if (hasMenu(str)) {
	    // The cast relies on init having created this entry with a boolean state.
	    CheckboxMenuItem item = (CheckboxMenuItem) getMenuItem(str, m_polygonSetMethod[MTHD_SHOW_GLOBAL_POLYGON_COLOR]);
	    if (item != null) {
		// The enabled state follows hasPolygonColors, as it does in init, so the entry stays
		// greyed out while the set has no polygon colors.
		if (item.isEnabled() != m_polygonSet.hasPolygonColors())
		    item.setEnabled(m_polygonSet.hasPolygonColors());
		// The checkbox is set to the inverse of isShowingPolygonColors, as in init.
		if (item.getState() != !m_polygonSet.isShowingPolygonColors())
		    item.setState(!m_polygonSet.isShowingPolygonColors());
	    }
	}

	// Once this menu's own items are in sync, the inherited point-set menus update from the same
	// source.
	return super.update(source);
    }
}
