/*
 * Builds and drives the menu of a point-set geometry. init stores the parent point set and fills
 * the Info, Show, Mark, Delete, Color, Texture and Modeling menus with labels from
 * m_pointSetMethod. applyMethod maps a chosen label back to its index and runs the matching
 * operation on the point set. update copies the point set's display flags back into the checkbox
 * items. init must run first, because it sets m_pointSet, which applyMethod and assureTexture use
 * without a null check.
 */
package jv.geom;

import java.awt.CheckboxMenuItem;
import java.awt.MenuItem;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;
import jv.project.PgGeometry_Menu;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.vecmath.PdVector;

/**
 * Menu for geometry PgPointSet.
 * <p>
 * This menu provides methods to change color of vertices, to move point set,
 * to add texture for vertices or to transform the point set.
 *
 * @see PgPointSet_MP
 */
public class PgPointSet_Menu extends PgGeometry_Menu {

	// Indices of the menu methods in m_pointSetMethod.
	final static public int			MTHD_PRINT_FVECTOR				=0;
	final static public int			MTHD_REMOVE_VECTOR_FIELDS		=1;
	final static public int			MTHD_MOVE_TO_ORIGIN				=2;
	final static public int			MTHD_PROJECT_TO_SPHERE			=3;
	final static public int			MTHD_FLIP_ORIENTATION			=4;
	final static public int			MTHD_SHOW_VECTOR_ARROWS			=5;
	final static public int			MTHD_MARK_VERTICES				=6;
	final static public int			MTHD_UNMARK_VERTICES			=7;
	final static public int			MTHD_REMOVE_MARKED_VERTICES		=8;
	final static public int			MTHD_SHOW_MARKED_VERTICES		=9;
	final static public int			MTHD_SHOW_VERTEX_LABELS			=10;
	final static public int			MTHD_ENABLE_DEFAULT_LABEL		=11;
	final static public int			MTHD_SHOW_GLOBAL_VERTEX_COLOR	=12;
	final static public int			MTHD_VERTEX_COLOR_FROM_VECTOR	=13;
	final static public int			MTHD_VERTEX_COLOR_FROM_XYZ		=14;
	final static public int			MTHD_VERTEX_COLOR_FROM_Z		=15;
	final static public int			MTHD_VERTEX_COLOR_FROM_Z_HUE	=16;
	final static public int			MTHD_SHOW_VERTEX_NORMAL_ARROW	=17;
	final static public int			MTHD_MAKE_VERTEX_TEXTURE_XY		=18;
	final static public int			MTHD_MAKE_VERTEX_TEXTURE_XZ		=19;
	final static public int			MTHD_MAKE_VERTEX_TEXTURE_YZ		=20;
	final static public int			MTHD_MAKE_VERTEX_TEXTURE_CYL	=21;
	final static public int			MTHD_MAKE_VERTEX_TEXTURE_SPH	=22;
	final static public int			MTHD_ADD_TEXTURE				=23;
	final static public int			MTHD_REMOVE_TEXTURE				=24;
	final static public int			MTHD_INCREMENT_DIMENSION		=25;
	final static public int			MTHD_DECREMENT_DIMENSION		=26;
	final static public int			MTHD_SHOW_VERTEX_TEXTURE		=27;
	final static public int			MTHD_MARK_ALL_VERTICES			=28;
	final static public int			MTHD_UNMARK_ALL_VERTICES		=29;
	final static public int			MTHD_REMOVE_VERTEX_NORMALS		=30;
	final static public int			MTHD_INVERT_VERTEX_MARKS		=31;

	/**
	 * Each label's position in this array must equal its MTHD_ constant, because applyMethod turns
	 * a chosen label back into a constant by its position. Labels come from PsConfig.getMessage,
	 * so building and matching both use the same looked-up strings.
	 */
	final static public String[]	m_pointSetMethod			= 
										{	PsConfig.getMessage("PrintFVector"),	
											PsConfig.getMessage("RemoveAllVectorFields"),	
											PsConfig.getMessage("MoveToOrigin"),
											PsConfig.getMessage("ProjectToSphere1"),
											PsConfig.getMessage("FlipOrientation"),
											PsConfig.getMessage("ShowVectorArrows"),
											PsConfig.getMessage("MarkVertices"),
											PsConfig.getMessage("UnmarkVertices"),
											PsConfig.getMessage("RemoveMarkedVertices"),
											PsConfig.getMessage("ShowMarkedVertices"),
											PsConfig.getMessage("ShowVertexLabels"),
											PsConfig.getMessage("EnableDefaultLabel"),
											PsConfig.getMessage("ShowGlobalVertexColor"),
											PsConfig.getMessage("MakeVertexColorFromVector"),
											PsConfig.getMessage("MakeVertexColorFromXYZ"),
											PsConfig.getMessage("MakeVertexColorFromZ"),
											PsConfig.getMessage("MakeVertexColorFromZHue"),
											PsConfig.getMessage("ShowVertexNormalArrow"),
											PsConfig.getMessage("MakeVertexTextureFromXY"),
											PsConfig.getMessage("MakeVertexTextureFromXZ"),
											PsConfig.getMessage("MakeVertexTextureFromYZ"),
											PsConfig.getMessage("MakeVertexTextureFromCylinder"),
											PsConfig.getMessage("MakeVertexTextureFromSphere"),
											PsConfig.getMessage("AddTexture"),
											PsConfig.getMessage("RemoveTexture"),
											PsConfig.getMessage("IncrementDimension"),
											PsConfig.getMessage("DecrementDimension"),
											PsConfig.getMessage("ShowVertexTexture"),
											PsConfig.getMessage("MarkAllVertices"),
											PsConfig.getMessage("UnmarkAllVertices"),
											PsConfig.getMessage("RemoveVertexNormals"),
											PsConfig.getMessage("InvertVertexMarks")
										};

    //============================================================================
	/**	PgPointSet object triggered by this menu.
	 */
	protected PgPointSet			m_pointSet;

//==========================================================================
/**	Apply selected method.
 */
public boolean applyMethod(String strMethod) {
	// The inherited geometry menu gets the first chance; only labels it does not handle reach the
	// point-set switch below.
	if (super.applyMethod(strMethod)) return true;

	CheckboxMenuItem item=null;
	Enumeration en;
	
	// Returns -1 when the label is not in m_pointSetMethod, and otherwise the label's array index.
	// That index equals the MTHD_ constant used in the switch.
	int method = PsMethodMenu.getIndexOfMethod(m_pointSetMethod, strMethod);
	switch (method) {

	// point set main menu methods
		case -1:
			// An unknown label is reported as not handled, with no warning, so a caller can try
			// other menus.
			return false;

		case MTHD_PRINT_FVECTOR:	
		{
			String strVector;
			int euler;
			
			// fvector[0] is read unguarded, so the point set must return an F-vector with at least
			// one entry.
			int []fvector	= m_pointSet.getFVector();
			int dim			= fvector.length;
			strVector		= String.valueOf(fvector[0]);
			euler			= fvector[0];
			// dw alternates the sign of each entry, so euler = f0 - f1 + f2 - ... For a cube, (8,
			// 12, 6) gives 8, then 8-12 = -4, then -4+6 = 2.
			for (int di=1, dw=-1; di<dim; di++, dw=-dw) {
				strVector	+= ", "+String.valueOf(fvector[di]);
				euler		+= dw*fvector[di];
			}
			PsDebug.message(
				"PgPointSet = "+m_pointSet.getName()+
				"\n\tThe F-Vector contains the number of (Vertices, Edges, Faces, ...)"+
				"\n\tF-Vector: ("+strVector+")"+
				"\n\tEuler Characteristic: "+euler);
		}
		break;
		
		case MTHD_REMOVE_VECTOR_FIELDS:
			m_pointSet.removeAllVectorFields();
			break;
		
		case MTHD_MOVE_TO_ORIGIN:
			// A new PdVector of the vertex dimension serves as the target center, so the bounding
			// box is shifted to be centered at the origin.
			PdVector translation = new PdVector(m_pointSet.getDimOfVertices());
			m_pointSet.setCenterOfBndBox(translation);
			break;
		
		// Projects onto a sphere of radius 1.0 around the point set's own center.
		case MTHD_PROJECT_TO_SPHERE:
			//Project point set points to sphere.
			m_pointSet.projectToSphere(m_pointSet.getCenter(), 1.0);
			break;
		
		case MTHD_FLIP_ORIENTATION:
			// Flip orientation of point set.
			m_pointSet.flipOrientation();
			break;
		
		// This toggle and the other return-true cases give the same result as break, which ends at
		// the final return true.
		case MTHD_SHOW_VECTOR_ARROWS:
			// Enable/Disable vector arrows.
			m_pointSet.showVectorArrows(!m_pointSet.isShowingVectorArrows());
			return true;
		
		// This case and the next do not change any tags; they only put every attached display into
		// a mode in which the user's picks mark or unmark vertices. A null enumeration is
		// tolerated, leaving nothing to switch.
		case MTHD_MARK_VERTICES:
			// Switch all displays to the vertex marking mode.
			en = m_pointSet.getDisplays();
			while (en!=null && en.hasMoreElements())
				((PvDisplayIf)en.nextElement()).setMajorMode(PvDisplayIf.MODE_MARK);
			break;
		
		case MTHD_UNMARK_VERTICES:
			en = m_pointSet.getDisplays();
			
			// Switch all displays to the vertex unmarking mode.
			while (en!=null && en.hasMoreElements())
				((PvDisplayIf)en.nextElement()).setMajorMode(PvDisplayIf.MODE_UNMARK);
			break;

		// Only vertices carrying tag 1 get tag 2, so removeMarkedVertices then acts on them.
		// Vertices already carrying tag 2 keep it, since no tag is cleared here.
		case MTHD_REMOVE_MARKED_VERTICES:
			// Delete all selected and marked point set points.
			PdVector [] vertices = m_pointSet.getVertices();
			// Mark all vertices which are also selected.
			int nv = m_pointSet.getNumVertices();
			// The loop runs to getNumVertices rather than to the array length, so only the
			// vertices in use are visited.
			for (int vi=nv-1; vi>=0; vi--) {
				if (vertices[vi].hasTag(1))
					vertices[vi].setTag(2);
			}
			m_pointSet.removeMarkedVertices();
			break;

		// This case and the following toggles flip the current flag, so repeated selection
		// switches the feature on and off. update later brings the checkbox back in line with the
		// flag.
		case MTHD_SHOW_MARKED_VERTICES:
			// Show all marked point set points.
			m_pointSet.showTaggedVertices(!m_pointSet.isShowingTaggedVertices());
			break;

		case MTHD_SHOW_VERTEX_LABELS:
			// Show point set point indices on viewer.
			m_pointSet.showVertexLabels(!m_pointSet.isShowingVertexLabels());
			break;
			
		case MTHD_ENABLE_DEFAULT_LABEL:
			// Globally enable/disable all labels on a point set.
			m_pointSet.setDefaultLabelEnabled(!m_pointSet.isDefaultLabelEnabled());
			break;

		case MTHD_SHOW_GLOBAL_VERTEX_COLOR:
			// Show/Hide all point set vertices in global color.
			m_pointSet.showVertexColors(!m_pointSet.isShowingVertexColors());
			break;
			
		case MTHD_VERTEX_COLOR_FROM_VECTOR:
			boolean yes;
			// Vertices and their colors are shown only when the color computation reports success;
			// on failure the display is left as it was.
			yes = m_pointSet.makeColorFromVectorLength();
			if (yes) {
				m_pointSet.showVertices(true);
				m_pointSet.showVertexColors(yes);
			}
			break;
		
		// After computing per-vertex colors, both vertex colors and vertices are shown. The Color
		// checkbox is cleared because its state means the reverse of isShowingVertexColors (see
		// init and update). getMenuItem may return null when the item is missing.
		case MTHD_VERTEX_COLOR_FROM_XYZ:
			// Make color from gemetry info.
			m_pointSet.makeVertexColorsFromXYZ();
			m_pointSet.showVertexColors(true);
			m_pointSet.showVertices(true);
			// disable show mode item
			item = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage("Color"),
									m_pointSetMethod[MTHD_SHOW_GLOBAL_VERTEX_COLOR]);
			if (item!=null) item.setState(false);
			break;

		// Same sequence as the XYZ case, with colors computed from the z values.
		case MTHD_VERTEX_COLOR_FROM_Z:
			m_pointSet.makeVertexColorsFromZ();
			m_pointSet.showVertexColors(true);
			m_pointSet.showVertices(true);
			// disable show mode item
			item = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage("Color"),
									m_pointSetMethod[MTHD_SHOW_GLOBAL_VERTEX_COLOR]);
			if (item!=null) item.setState(false);
			break;

		// Same sequence as the XYZ case, with colors computed as a hue from z.
		case MTHD_VERTEX_COLOR_FROM_Z_HUE:
			m_pointSet.makeVertexColorsFromZHue();
			m_pointSet.showVertexColors(true);
			m_pointSet.showVertices(true);
			// disable show mode item
			item = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage("Color"),
									m_pointSetMethod[MTHD_SHOW_GLOBAL_VERTEX_COLOR]);
			if (item!=null) item.setState(false);
			break;
			
		case MTHD_SHOW_VERTEX_NORMAL_ARROW:
			m_pointSet.showVertexNormalArrow(!m_pointSet.isShowingVertexNormalArrow());
			return true;
				
		// assureTexture runs before the texture coordinates are made, so an image exists when the
		// texture is shown. The two arguments pick the coordinate axes projected onto the bounding
		// box, here 0 and 1.
		case MTHD_MAKE_VERTEX_TEXTURE_XY:
			assureTexture();
			// Create vertex texture from xy bounding box.
			m_pointSet.makeVertexTextureFromBndBox(0, 1);
			// Show vertex texture.
			m_pointSet.showVertexTexture(true);
			return true;

		// Axes 0 and 2 of the bounding box give the texture coordinates.
		case MTHD_MAKE_VERTEX_TEXTURE_XZ:
			assureTexture();
			// Create vertex texture from xz bounding box.
			m_pointSet.makeVertexTextureFromBndBox(0, 2);
			// Show vertex texture.
			m_pointSet.showVertexTexture(true);
			return true;
				
		// Axes 1 and 2 of the bounding box give the texture coordinates.
		case MTHD_MAKE_VERTEX_TEXTURE_YZ:
			assureTexture();
			// Create vertex texture from yz bounding box.
			m_pointSet.makeVertexTextureFromBndBox(1, 2);
			// Show vertex texture.
			m_pointSet.showVertexTexture(true);
			return true;
				
		case MTHD_MAKE_VERTEX_TEXTURE_CYL:
			// Create vertex texture cylinder base.
			assureTexture();
			// pDown is a unit vector along the last coordinate, for example (0, 0, 1) in 3D. The
			// cylinder runs through the bounding box center along this direction.
			PdVector pDown = new PdVector(m_pointSet.getDimOfVertices());
			pDown.setEntry(m_pointSet.getDimOfVertices()-1, 1.0);
			m_pointSet.makeVertexTextureFromCylinder(m_pointSet.getCenterOfBndBox(), pDown);
			// Show vertex texture.
			m_pointSet.showVertexTexture(true);
			return true;
				
		case MTHD_MAKE_VERTEX_TEXTURE_SPH:
			// Create vertex spherical texture.
			assureTexture();
			// The sphere mapping is centered at the bounding box center, not at getCenter as in
			// the sphere projection above.
			m_pointSet.makeVertexTextureFromSphere(m_pointSet.getCenterOfBndBox());
			// Show vertex texture.
			m_pointSet.showVertexTexture(true);
			return true;
				
		case MTHD_REMOVE_TEXTURE:
			// Remove/Deactivate texture if such exists.
			m_pointSet.removeTexture();
			break;

		// The dimension changes by exactly one per selection; this case and the next leave every
		// other property to setDimOfVertices.
		case MTHD_INCREMENT_DIMENSION:
			m_pointSet.setDimOfVertices(m_pointSet.getDimOfVertices()+1);
			break;

		case MTHD_DECREMENT_DIMENSION:
			m_pointSet.setDimOfVertices(m_pointSet.getDimOfVertices()-1);
			break;

		case MTHD_SHOW_VERTEX_TEXTURE:
			m_pointSet.showVertexTexture(!m_pointSet.isShowingVertexTexture());
			return true;

		// Tag 1 is the mark that "remove marked vertices" and "invert marks" test, so this case
		// and the next set or clear it on every vertex.
		case MTHD_MARK_ALL_VERTICES:
			nv = m_pointSet.getNumVertices();
			for (int vi=0; vi<nv; vi++)
				m_pointSet.getVertex(vi).setTag(1);
			break;

		case MTHD_UNMARK_ALL_VERTICES:
			nv = m_pointSet.getNumVertices();
			for (int vi=0; vi<nv; vi++)
				m_pointSet.getVertex(vi).clearTag(1);
			break;
			
		// Normal display is switched off before the normals are set to null, so the point set is
		// not left showing normals it no longer has.
		case MTHD_REMOVE_VERTEX_NORMALS:
			m_pointSet.showVertexNormals(false);
			m_pointSet.setVertexNormals(null);
			break;
			
		// Flips tag 1 on each vertex: marked vertices become unmarked and the rest become marked.
		case MTHD_INVERT_VERTEX_MARKS:
			nv = m_pointSet.getNumVertices();
			for (int vi=0; vi<nv; vi++)
				if (m_pointSet.hasTagVertex(vi, 1))
					m_pointSet.getVertex(vi).clearTag(1);
				else
					m_pointSet.getVertex(vi).setTag(1);
			break;

		default:
			// Reached for any index in the array that has no case above; the label is then
			// reported as not handled.
			PsDebug.warning("method string = "+strMethod+" does not match a constant");
			return false;
	}
	return true;
}
//============================================================================
//============================================================================

/*	Synchronize menu items with the state of the point set.
 */
public boolean update(Object event) {
	// Only changes of this menu's own point set are mirrored. Any other event, or null, returns
	// false without calling super.update.
	if (event==null || event != m_pointSet)
		return false;
	
	CheckboxMenuItem item;
	String strShow = PsConfig.getMessage("Show");
	// Each checkbox is reset only when it differs from the point set's flag, which avoids
	// redundant setState calls. The items are looked up by the same messages init used, so a
	// changed label there must change here too.
	if (hasMenu(strShow)) {
		item = (CheckboxMenuItem)getMenuItem(
						strShow, m_pointSetMethod[MTHD_ENABLE_DEFAULT_LABEL]);
		if (item!=null && item.getState() != m_pointSet.isDefaultLabelEnabled()) {
			item.setState(m_pointSet.isDefaultLabelEnabled());
		}
		item = (CheckboxMenuItem)getMenuItem(
								strShow, m_pointSetMethod[MTHD_SHOW_VERTEX_LABELS]);
		if (item!=null && item.getState() != m_pointSet.isShowingVertexLabels()) {
			item.setState(m_pointSet.isShowingVertexLabels());
		}
		item = (CheckboxMenuItem)getMenuItem(
								strShow, m_pointSetMethod[MTHD_SHOW_MARKED_VERTICES]);
		if (item!=null && item.getState() != m_pointSet.isShowingTaggedVertices()) {
			item.setState(m_pointSet.isShowingTaggedVertices());
		}
		item = (CheckboxMenuItem)getMenuItem(
								strShow, m_pointSetMethod[MTHD_SHOW_VERTEX_NORMAL_ARROW]);
		if (item!=null && item.getState() != m_pointSet.isShowingVertexNormalArrow()) {
			item.setState(m_pointSet.isShowingVertexNormalArrow());
		}
		item = (CheckboxMenuItem)getMenuItem(
								strShow, m_pointSetMethod[MTHD_SHOW_VECTOR_ARROWS]);
		if (item!=null && item.getState() != m_pointSet.isShowingVectorArrows()) {
			item.setState(m_pointSet.isShowingVectorArrows());
		}
		item = (CheckboxMenuItem)getMenuItem(
								strShow, m_pointSetMethod[MTHD_SHOW_VERTEX_TEXTURE]);
		if (item!=null && item.getState() != m_pointSet.isShowingVertexTexture()) {
			item.setState(m_pointSet.isShowingVertexTexture());
		}
	}
	// The Color checkbox is enabled only when vertex colors exist. Its checked state is the
	// reverse of isShowingVertexColors, matching how init created it.
	String strColor = PsConfig.getMessage("Color");
	if (hasMenu(strColor)) {
		item = (CheckboxMenuItem)getMenuItem(
								strColor, m_pointSetMethod[MTHD_SHOW_GLOBAL_VERTEX_COLOR]);
		if (item!=null) {
			if (item.isEnabled() != m_pointSet.hasVertexColors())
				item.setEnabled(m_pointSet.hasVertexColors());
			if (item.getState() != !m_pointSet.isShowingVertexColors())
				item.setState(!m_pointSet.isShowingVertexColors());
		}
	}
	// The parent menu then syncs its own items for the same event.
	return super.update(event);
}
//============================================================================

/**
 * Initialize point set menu items.
 */
public void init(PsObject parent)	{
	// The inherited items are built first, so the point-set menus follow them. m_pointSet is cast
	// from the parent here, so init needs a PgPointSet.
	super.init(parent);

	m_pointSet = (PgPointSet)parent;
	MenuItem item;

	// Info menu.
	String strInfo = PsConfig.getMessage("Info");
	// The order of addMenu and addMenuItem calls sets the order the user sees; separators split
	// the Show and Color menus into groups.
	addMenu(strInfo);
	addMenuItem(strInfo, m_pointSetMethod[MTHD_PRINT_FVECTOR]);
	
	String strShow = PsConfig.getMessage("Show");
	addMenu(strShow);
	// Show items are checkboxes whose starting state is read from the point set's current flags.
	item = addMenuItem(strShow, m_pointSetMethod[MTHD_ENABLE_DEFAULT_LABEL],	
												m_pointSet.isDefaultLabelEnabled());
	getMenu(strShow).addSeparator();
	item = addMenuItem(strShow, m_pointSetMethod[MTHD_SHOW_VERTEX_LABELS],			
												m_pointSet.isShowingVertexLabels());
	item = addMenuItem(strShow, m_pointSetMethod[MTHD_SHOW_MARKED_VERTICES], 		
												m_pointSet.isShowingTaggedVertices());
	item = addMenuItem(strShow, m_pointSetMethod[MTHD_SHOW_VERTEX_NORMAL_ARROW],	
												m_pointSet.isShowingVertexNormalArrow());
	getMenu(strShow).addSeparator();
	item = addMenuItem(strShow, m_pointSetMethod[MTHD_SHOW_VECTOR_ARROWS], 			
												m_pointSet.isShowingVectorArrows());

	// Mark and Delete entries are plain items with no state.
	String strMark = PsConfig.getMessage("Mark");						// mark menu
	addMenu(strMark);
	addMenuItem(strMark, m_pointSetMethod[MTHD_MARK_VERTICES]);				
	addMenuItem(strMark, m_pointSetMethod[MTHD_MARK_ALL_VERTICES]);			
	addMenuItem(strMark, m_pointSetMethod[MTHD_UNMARK_VERTICES]);			
	addMenuItem(strMark, m_pointSetMethod[MTHD_UNMARK_ALL_VERTICES]);		
	addMenuItem(strMark, m_pointSetMethod[MTHD_INVERT_VERTEX_MARKS]);		

	String strDelete = PsConfig.getMessage("Delete");						// delete menu
	addMenu(strDelete);
	addMenuItem(strDelete, m_pointSetMethod[MTHD_REMOVE_MARKED_VERTICES]);	
	addMenuItem(strDelete, m_pointSetMethod[MTHD_REMOVE_VERTEX_NORMALS]);	
	addMenuItem(strDelete, m_pointSetMethod[MTHD_REMOVE_VECTOR_FIELDS]);	
	addMenuItem(strDelete, m_pointSetMethod[MTHD_REMOVE_TEXTURE]);			

	String strColor = PsConfig.getMessage("Color");						// color menu
	addMenu(strColor);
	// Starts checked when vertex colors are not shown, and disabled when the point set has no
	// vertex colors to switch.
	item = addMenuItem(strColor, m_pointSetMethod[MTHD_SHOW_GLOBAL_VERTEX_COLOR],
												!m_pointSet.isShowingVertexColors());
	if (m_pointSet.hasVertexColors()==false)
		item.setEnabled(false);

	getMenu(strColor).addSeparator();										// color menu
	addMenuItem(strColor, m_pointSetMethod[MTHD_VERTEX_COLOR_FROM_XYZ]);		
	addMenuItem(strColor, m_pointSetMethod[MTHD_VERTEX_COLOR_FROM_Z]);			
	addMenuItem(strColor, m_pointSetMethod[MTHD_VERTEX_COLOR_FROM_Z_HUE]);		
	addMenuItem(strColor, m_pointSetMethod[MTHD_VERTEX_COLOR_FROM_VECTOR]);		

	// Each texture item calls assureTexture in applyMethod before making coordinates.
	String strTexture = PsConfig.getMessage("Texture");					// teture menu
	addMenu(strTexture);
	addMenuItem(strTexture, m_pointSetMethod[MTHD_MAKE_VERTEX_TEXTURE_XY]);		
	addMenuItem(strTexture, m_pointSetMethod[MTHD_MAKE_VERTEX_TEXTURE_XZ]);		
	addMenuItem(strTexture, m_pointSetMethod[MTHD_MAKE_VERTEX_TEXTURE_YZ]);		
	addMenuItem(strTexture, m_pointSetMethod[MTHD_MAKE_VERTEX_TEXTURE_CYL]);	
	addMenuItem(strTexture, m_pointSetMethod[MTHD_MAKE_VERTEX_TEXTURE_SPH]);	

	// The Modeling menu groups the items that change vertex dimension, position or orientation.
	String strTransform = PsConfig.getMessage("Modeling");
	addMenu(strTransform);
	addMenuItem(strTransform, m_pointSetMethod[MTHD_INCREMENT_DIMENSION]);	
	addMenuItem(strTransform, m_pointSetMethod[MTHD_DECREMENT_DIMENSION]);	
	addMenuItem(strTransform, m_pointSetMethod[MTHD_MOVE_TO_ORIGIN]);		
	addMenuItem(strTransform, m_pointSetMethod[MTHD_PROJECT_TO_SPHERE]);	
	addMenuItem(strTransform, m_pointSetMethod[MTHD_FLIP_ORIENTATION]);	
}

//==========================================================================
/**	Make sure that we have a default texture
 */
private boolean assureTexture() {
	// check if we have a texture, if not pay default one.
	if (m_pointSet.getTexture()!=null)
		return true;

	// A texture is created only when none is attached, so an existing texture is never replaced.
	// The default image path is built from the configured code base.
	PgTexture texture = new PgTexture();
	texture.setImageName(PsConfig.getCodeBase()+"images/JavaViewLogo.gif");
	// A failed load only triggers a warning; the texture is still attached, so the user can pick
	// an image in the texture panel.
	if (texture.loadImage(null)==null)
   		PsDebug.warning("loading default texture failed, use texture panel.");
	m_pointSet.setTexture(texture);
	// Set texture panel to front tab.
	((PvViewerIf)PsConfig.getViewer()).showPanel(PvViewerIf.TEXTURE);
	// Returns true on both paths, and the callers in applyMethod ignore the result.
	return true;
}
//==========================================================================

}
