package jv.project;

import java.awt.Image;
import java.awt.Menu;
import java.awt.image.PixelGrabber;
import java.util.Enumeration;
import java.util.Vector;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUtil;
import jv.objectGui.PsMethodMenu;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Abstract base class of all geometries. It holds the name, type and dimensions,
 * the visibility and the display flags common to all geometries, the displays in which
 * the geometry is shown, the model and ambient matrices, and the texture image.
 * A change of the geometry is announced by update(), which refreshes the inspector
 * panels and the method menu, repaints all displays and informs the father.
 * <p>
 * Geometries without vertices, elements or polygons keep the defaults of this class
 * for those methods, which do nothing and return null, false or -1.
 */
public abstract class PgGeometry extends PsObject implements PgGeometryIf
{
	/** Type of geometry, e.g. 31 polygon, 32 polygon set, 33 element set. */
	protected int				m_type;
	/** Dimension of the vertices. */
	protected int				m_dim;
	/** Number of vertices of an element minus one. */
	protected int				m_dimOfSimplex;
	/** Visibility of the geometry in displays. */
	protected boolean			m_bVisible;
	/** Show title of geometry. */
	protected boolean			m_bShowTitle;
	/** Show bounding box of geometry. */
	protected boolean			m_bShowBndBox;
	/** Show center of geometry. */
	protected boolean			m_bShowCenter;
	/** Displays in which the geometry is shown. */
	protected transient Vector	m_displayList;
	/** Method menu filled by fillMethodMenu. */
	protected transient PsMethodMenu	m_methodMenu;
	/** Model matrix applied in displays, or null. */
	protected PdMatrix			m_modelMatrix;
	/** Ambient matrix mapping Euclidean into ambient coordinates, or null. */
	protected PdMatrix			m_ambientMatrix;
	/** Inverse of the ambient matrix, or null. */
	protected PdMatrix			m_ambientInvMatrix;
	/** Ambient space, one of the AMBIENT_ constants. */
	protected int				m_ambientSpace;
	/** Ambient projection, one of the PROJ_ constants. */
	protected int				m_ambientProj;
	/** Image mapped onto the geometry. */
	protected transient Image	m_textureImage;
	/** Name of the texture image. */
	protected String			m_textureImageName;
	/** Image whose pixels are kept in m_texturePix. */
	private transient Image		m_texturePixImage;
	/** Pixels of the texture image, painted into displays. */
	private transient int[]		m_texturePix;
	/** Width of the texture pixels. */
	private transient int		m_textureWidth;
	/** Height of the texture pixels. */
	private transient int		m_textureHeight;

	/**
	 * Constructor of a geometry with vertices of given dimension. The geometry gets
	 * a unique default name, since displays name their containers after it.
	 */
	public PgGeometry(int dim) {
		// The PsObject constructor calls init() only for an exact PsObject. The defaults of init()
		// apply only once a subclass calls it, and until then m_bVisible is false.
		m_dim = dim;
		String className = getClass().getName();
		// The PsObject constructor has already counted this object, so the first geometry of class
		// PgPolygon is named "PgPolygon_1". Clones also count, so their numbers are skipped.
		setName(className.substring(className.lastIndexOf('.')+1)+"_"+getNumObjects());
	}

	/**
	 * Reset to default values.
	 */
	public void init() {
		// The inherited initialization runs first, so subclasses can rely on it when overriding.
		super.init();
		m_bVisible			= true;
		m_bShowTitle		= false;
		m_bShowBndBox		= false;
		m_bShowCenter		= false;
		m_modelMatrix		= null;
		m_ambientMatrix		= null;
		m_ambientInvMatrix	= null;
		// A new geometry lies in Euclidean three-space with parallel projection and no matrices.
		m_ambientSpace		= AMBIENT_R3_EUCLIDEAN;
		m_ambientProj		= PROJ_PARALLEL;
	}

	/**
	 * Update the geometry after a change: refresh the method menu and the inspector panels,
	 * repaint every display showing the geometry, and inform the father.
	 * @param event changed object, this geometry or null if the geometry itself changed.
	 */
	public boolean update(Object event) {
		// The method menu and the displays are refreshed before the panels and the father in
		// super.update.
		if (m_methodMenu != null)
			m_methodMenu.update(this);
		if (m_displayList != null) {
			Enumeration e = m_displayList.elements();
			while (e.hasMoreElements())
				((PvDisplayIf)e.nextElement()).update(this);
		}
		return super.update(event);
	}

	/**
	 * Create the method menu of this geometry, whose class is the class name plus "_Menu"
	 * or that of the next super class, and fill its entries into the given menu,
	 * replacing its former entries.
	 * The method menu is refreshed with each update of the geometry.
	 */
	public Menu fillMethodMenu(Menu menu) {
		// The menu may still hold the entries of an earlier call.
		menu.removeAll();
		// The menu class is searched along the super classes, like inspector panels.
		PsMethodMenu methodMenu = (PsMethodMenu)PsUtil.newInstance(getClass(), METHOD_EXT);
		if (methodMenu == null) {
			PsDebug.warning("missing method menu of class = "+getClass().getName());
			// The menu stays empty, and m_methodMenu keeps its former value.
			return menu;
		}
		// The menu is set before init, since init adds the submenus into it.
		methodMenu.setMenu(menu);
		methodMenu.init(this);
		// The menu is kept only after a successful init, so update() refreshes it from then on.
		m_methodMenu = methodMenu;
		return menu;
	}

	/**
	 * Tell if the geometry has the inspector with the given object tag,
	 * i.e. 4 info, 5 material, 6 texture and 7 control panel.
	 */
	public boolean isConfigurable(int index) {
		// The tag index names the inspector, e.g. 4 for the info panel.
		return hasTag(index);
	}

	/**
	 * Get the material panel, of class name plus "_MP".
	 */
	public PsPanel getMaterialPanel() {
		return assureInspector(INSPECTOR_MATERIAL, INSPECTOR_MATERIAL_EXT);
	}

	/**
	 * Get the control panel, of class name plus "_CP".
	 */
	public PsPanel getControlPanel() {
		return assureInspector(INSPECTOR_CONTROL, INSPECTOR_CONTROL_EXT);
	}

	/**
	 * Get type of geometry.
	 */
	public int getType() {
		return m_type;
	}

	/**
	 * Set type of geometry.
	 */
	public void setType(int type) {
		m_type = type;
	}

	/**
	 * Get dimension of vertices.
	 */
	public int getDimOfVertices() {
		return m_dim;
	}

	/**
	 * Get number of vertices, 0 for geometries without vertices.
	 */
	public int getNumVertices() {
		// Returning 0 makes reflect skip the vertex loop for geometries without vertices.
		return 0;
	}

	/**
	 * Get number of vertices of an element minus one.
	 */
	public int getDimOfSimplex() {
		return m_dimOfSimplex;
	}

	/**
	 * Set number of vertices of an element minus one.
	 */
	protected void setDimOfSimplex(int dim) {
		m_dimOfSimplex = dim;
	}

	/**
	 * Check whether the geometry is shown in displays.
	 */
	public boolean isVisible() {
		return m_bVisible;
	}

	/**
	 * Show or hide the geometry in displays.
	 */
	public void setVisible(boolean bVisible) {
		m_bVisible = bVisible;
	}

	/**
	 * Set the display state of the part given by key: 69 bounding box, 70 center, 86 title.
	 */
	public void setState(int key, boolean bState) {
		// These keys are the same ones paint passes to the display container.
		switch (key) {
		case 69:
			showBndBox(bState);
			break;
		case 70:
			showCenter(bState);
			break;
		case 86:
			showTitle(bState);
			break;
		default:
			// An unknown key changes no state.
			PsDebug.warning("invalid key = "+key);
		}
	}

	/**
	 * Check whether the title is shown.
	 */
	public boolean isShowingTitle() {
		return m_bShowTitle;
	}

	/**
	 * Show or hide the title.
	 */
	public void showTitle(boolean flag) {
		m_bShowTitle = flag;
	}

	/**
	 * Check whether the bounding box is shown.
	 */
	public boolean isShowingBndBox() {
		return m_bShowBndBox;
	}

	/**
	 * Show or hide the bounding box.
	 */
	public void showBndBox(boolean flag) {
		m_bShowBndBox = flag;
	}

	/**
	 * Check whether the center is shown.
	 */
	public boolean isShowingCenter() {
		return m_bShowCenter;
	}

	/**
	 * Show or hide the center.
	 */
	public void showCenter(boolean flag) {
		m_bShowCenter = flag;
	}

	/**
	 * Get the bounding box as minimum and maximum corner, or null if there is none.
	 */
	public PdVector[] getBounds() {
		return null;
	}

	/**
	 * Get the center of the geometry, or null if there is none.
	 */
	public PdVector getCenter() {
		return null;
	}

	/**
	 * Register a display which shows this geometry.
	 * @return false if the display is already registered.
	 */
	public boolean addDisplay(PvDisplayIf display) {
		// The list is created on the first registration. Before that, getDisplays returns null.
		if (m_displayList == null)
			m_displayList = new Vector();
		else if (m_displayList.contains(display))
			return false;
		// A display is kept only once, so update() repaints it once.
		m_displayList.addElement(display);
		return true;
	}

	/**
	 * Remove a display from the displays of this geometry.
	 */
	public boolean removeDisplay(PvDisplayIf display) {
		if (m_displayList == null)
			return false;
		return m_displayList.removeElement(display);
	}

	/**
	 * Check whether the display is registered.
	 */
	public boolean hasDisplay(PvDisplayIf display) {
		return m_displayList != null && m_displayList.contains(display);
	}

	/**
	 * Get the displays of this geometry, or null if none was ever registered.
	 */
	public Enumeration getDisplays() {
		// Callers must check for null, since no empty enumeration is returned.
		if (m_displayList == null)
			return null;
		return m_displayList.elements();
	}

	/**
	 * Get ambient space.
	 */
	public int getAmbientSpace() {
		return m_ambientSpace;
	}

	/**
	 * Set ambient space.
	 */
	public void setAmbientSpace(int space) {
		m_ambientSpace = space;
	}

	/**
	 * Get ambient projection.
	 */
	public int getAmbientProjection() {
		return m_ambientProj;
	}

	/**
	 * Set ambient projection.
	 */
	public void setAmbientProjection(int proj) {
		m_ambientProj = proj;
	}

	/**
	 * Get model matrix, or null.
	 */
	public PdMatrix getModelMatrix() {
		return m_modelMatrix;
	}

	/**
	 * Set model matrix, null removes it.
	 */
	public void setModelMatrix(PdMatrix matrix) {
		m_modelMatrix = matrix;
	}

	/**
	 * Check whether a model matrix is set.
	 */
	public boolean hasModelMatrix() {
		return m_modelMatrix != null;
	}

	/**
	 * Get ambient matrix, or null.
	 */
	public PdMatrix getAmbientMatrix() {
		return m_ambientMatrix;
	}

	/**
	 * Get inverse of ambient matrix, or null.
	 */
	public PdMatrix getAmbientInvMatrix() {
		return m_ambientInvMatrix;
	}

	/**
	 * Set ambient matrix and its inverse, null removes them.
	 */
	public void setAmbientMatrix(PdMatrix matrix, PdMatrix matrixInverse) {
		m_ambientMatrix		= matrix;
		m_ambientInvMatrix	= matrixInverse;
	}

	/**
	 * Check whether an ambient matrix is set.
	 */
	public boolean hasAmbientMatrix() {
		return m_ambientMatrix != null;
	}

	/**
	 * Get texture image, or null.
	 */
	public Image getTextureImage() {
		return m_textureImage;
	}

	/**
	 * Set texture image.
	 */
	public void setTextureImage(Image image) {
		m_textureImage = image;
	}

	/**
	 * Get name of texture image, or null.
	 */
	public String getTextureImageName() {
		return m_textureImageName;
	}

	/**
	 * Set name of texture image.
	 */
	public void setTextureImageName(String name) {
		m_textureImageName = name;
	}

	/** Get vertex, null since this geometry has no vertices. */
	public PdVector getVertex(int i) {
		return null;
	}
	/** Set vertex, false since this geometry has no vertices. */
	public boolean setVertex(int i, PdVector v) {
		// The vertex, element and polygon defaults warn on changes and ignore tags, so callers see
		// failure only through the return value.
		PsDebug.warning("geometry has no vertices");
		return false;
	}
	/** Add vertex, -1 since this geometry has no vertices. */
	public int addVertex(PdVector v) {
		PsDebug.warning("geometry has no vertices");
		return -1;
	}
	/** Remove vertex, null since this geometry has no vertices. */
	public int[] removeVertex(int i) {
		PsDebug.warning("geometry has no vertices");
		return null;
	}
	/** Test tag of vertex, false since this geometry has no vertices. */
	public boolean hasTagVertex(int index, int tag) {
		return false;
	}
	/** Set tag of vertex, nothing since this geometry has no vertices. */
	public void setTagVertex(int index, int tag) {
	}
	/** Clear tag of vertex, nothing since this geometry has no vertices. */
	public void clearTagVertex(int index, int tag) {
	}
	/** Get element, null since this geometry has no elements. */
	public PiVector getElement(int index) {
		return null;
	}
	/** Set element, false since this geometry has no elements. */
	public boolean setElement(int index, PiVector v) {
		PsDebug.warning("geometry has no elements");
		return false;
	}
	/** Add element, -1 since this geometry has no elements. */
	public int addElement(PiVector v) {
		PsDebug.warning("geometry has no elements");
		return -1;
	}
	/** Remove element, null since this geometry has no elements. */
	public int[] removeElement(int i) {
		PsDebug.warning("geometry has no elements");
		return null;
	}
	/** Test tag of element, false since this geometry has no elements. */
	public boolean hasTagElement(int index, int tag) {
		return false;
	}
	/** Set tag of element, nothing since this geometry has no elements. */
	public void setTagElement(int index, int tag) {
	}
	/** Clear tag of element, nothing since this geometry has no elements. */
	public void clearTagElement(int index, int tag) {
	}
	/** Get polygon, null since this geometry has no polygons. */
	public PiVector getPolygon(int i) {
		return null;
	}
	/** Set polygon, false since this geometry has no polygons. */
	public boolean setPolygon(int i, PiVector v) {
		PsDebug.warning("geometry has no polygons");
		return false;
	}
	/** Add polygon, -1 since this geometry has no polygons. */
	public int addPolygon(PiVector polygon) {
		PsDebug.warning("geometry has no polygons");
		return -1;
	}
	/** Remove polygon, null since this geometry has no polygons. */
	public int[] removePolygon(int i) {
		PsDebug.warning("geometry has no polygons");
		return null;
	}
	/** Test tag of polygon, false since this geometry has no polygons. */
	public boolean hasTagPolygon(int index, int tag) {
		return false;
	}
	/** Set tag of polygon, nothing since this geometry has no polygons. */
	public void setTagPolygon(int index, int tag) {
	}
	/** Clear tag of polygon, nothing since this geometry has no polygons. */
	public void clearTagPolygon(int index, int tag) {
	}

	/**
	 * Merge with given geometry, false since a general geometry cannot merge.
	 */
	public boolean merge(PgGeometryIf geom) {
		return false;
	}

	/**
	 * Intersection with a line, null since a general geometry is not hit.
	 */
	public PvPickEvent intersectionWithLine(PdVector pointA, PdVector pointB) {
		return null;
	}

	/**
	 * Flip the orientation, nothing to do for a general geometry.
	 */
	public void flipOrientation() {
	}

	/**
	 * Get a copy of this geometry, reflected or otherwise transformed by a homogeneous matrix
	 * which is applied to each vertex.
	 * @param mat homogeneous transformation, e.g. a 4x4 reflection matrix.
	 * @param bInvert whether the transformation is a point reflection; the geometry needs no
	 * correction for it, since the matrix already moves every vertex.
	 * @param bFlip whether the transformation reverses the orientation, then the orientation
	 * of the copy is flipped.
	 * @return transformed copy of this geometry.
	 */
	public PgGeometry reflect(PdMatrix mat, boolean bInvert, boolean bFlip) {
		// The vertices of the copy are changed in place. The subclass clone must give the copy its
		// own vertex vectors, or this geometry moves too.
		PgGeometry geom = (PgGeometry)clone();
		if (geom == null)
			return null;
		// The matrix is homogeneous, e.g. of size 4 for vertices of dimension 3.
		int size = mat.getSize();
		PdVector hom = new PdVector(size);
		// The base class has no vertices, so only subclasses run this loop.
		int numVertices = geom.getNumVertices();
		for (int i = 0; i < numVertices; i++) {
			PdVector v = geom.getVertex(i);
			// Extra vertex coordinates stay unchanged. Missing ones are read as 0, but only n are
			// written back.
			int n = Math.min(v.getSize(), size-1);
			// hom is reused for all vertices, so leftovers of the previous vertex are cleared.
			hom.setConstant(0.);
			System.arraycopy(v.m_data, 0, hom.m_data, 0, n);
			// Example: vertex (x,y,z) becomes (x,y,z,1) before multiplication. The last coordinate
			// of the result is not divided out, so only affine matrices give the expected
			// vertices.
			hom.m_data[size-1] = 1.;
			hom.leftMultMatrix(mat);
			// Only the first n coordinates of the product are copied back into the vertex.
			System.arraycopy(hom.m_data, 0, v.m_data, 0, n);
		}
		// The orientation is flipped after all vertices have moved.
		if (bFlip)
			geom.flipOrientation();
		return geom;
	}

	/**
	 * Copy the general attributes of a geometry: visibility, display flags,
	 * ambient space, projection and matrices, and texture image.
	 */
	public void copy(PgGeometry geom) {
		copyGeometry(geom);
	}

	/**
	 * Copy the general attributes of a geometry, used by copy, getJvx and setJvx.
	 */
	private void copyGeometry(PgGeometry geom) {
		m_bVisible			= geom.m_bVisible;
		m_bShowTitle		= geom.m_bShowTitle;
		m_bShowBndBox		= geom.m_bShowBndBox;
		m_bShowCenter		= geom.m_bShowCenter;
		m_ambientSpace		= geom.m_ambientSpace;
		m_ambientProj		= geom.m_ambientProj;
		// Matrices are copied, so later changes to one geometry do not reach the other. The
		// texture image is shared.
		m_modelMatrix		= copyNew(geom.m_modelMatrix);
		m_ambientMatrix		= copyNew(geom.m_ambientMatrix);
		m_ambientInvMatrix	= copyNew(geom.m_ambientInvMatrix);
		m_textureImage		= geom.m_textureImage;
		m_textureImageName	= geom.m_textureImageName;
	}

	/**
	 * Blend this geometry from two geometries with weights w1 and w2.
	 * The general part only checks the arguments; subclasses blend their data.
	 * @return true if both geometries are given.
	 */
	public boolean blend(double w1, PgGeometry p1, double w2, PgGeometry p2) {
		// Subclasses call this first and stop on false.
		if (p1 == null || p2 == null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		return true;
	}

	/**
	 * Create duplicate. The copy is registered in no display, has no inspector panels and no
	 * method menu, and owns copies of the matrices.
	 */
	public Object clone() {
		// super.clone already removed inspectors and panels and counted the copy.
		PgGeometry geom = (PgGeometry)super.clone();
		if (geom == null)
			return null;
		// Displays and the method menu belong to the original. The copy is not repainted until it
		// is added to a display.
		geom.m_displayList		= null;
		geom.m_methodMenu		= null;
		geom.m_modelMatrix		= copyNew(m_modelMatrix);
		geom.m_ambientMatrix	= copyNew(m_ambientMatrix);
		geom.m_ambientInvMatrix	= copyNew(m_ambientInvMatrix);
		return geom;
	}

	/**
	 * Copy of a matrix, or null.
	 */
	private static PdMatrix copyNew(PdMatrix mat) {
		if (mat == null)
			return null;
		// The copy has the same size as the source matrix.
		PdMatrix copy = new PdMatrix(mat.getSize());
		copy.copy(mat);
		return copy;
	}

	/**
	 * Paint the general part into a display container: type, visibility, ambient space,
	 * projection and matrices, the flags of title, bounding box and center, and the pixels
	 * of the texture image. Subclasses call super.paint first, then fill their own data;
	 * they show textures only if getTextureImage() is not null.
	 */
	public void paint(PvGeometryIf p) {
		Image image = getTextureImage();
		// Pixels are grabbed again only when a different Image object is set. Changes to the
		// pixels of the same image are not picked up.
		if (image != m_texturePixImage)
			grabTexture(image);
		// Without a texture the container gets null pixels and size 0 by 0.
		p.setTexture(m_texturePix, m_textureWidth, m_textureHeight);
		p.setType(m_type);
		p.setVisible(m_bVisible);
		p.setAmbientSpace(m_ambientSpace);
		p.setAmbientProjection(m_ambientProj);
		p.setModelMatrix(m_modelMatrix);
		p.setAmbientMatrix(m_ambientMatrix, m_ambientInvMatrix);
		// The keys 69, 70 and 86 are those handled by setState.
		p.setState(69, m_bShowBndBox);
		p.setState(70, m_bShowCenter);
		p.setState(86, m_bShowTitle);
	}

	/**
	 * Keep the pixels of the texture image, or none if the image is null or cannot be read.
	 */
	private void grabTexture(Image image) {
		// The image is recorded before grabbing, so an unreadable image is not grabbed again at
		// every paint.
		m_texturePixImage	= image;
		m_texturePix		= null;
		m_textureWidth		= 0;
		m_textureHeight		= 0;
		if (image == null)
			return;
		// -1 for width and height grabs the whole image. true delivers the pixels in the default
		// RGB model.
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
		try {
			// grabPixels waits until the image is loaded. It returns false on an error or an
			// abort.
			if (!grabber.grabPixels()) {
				PsDebug.warning("could not read texture image");
				return;
			}
		} catch (InterruptedException e) {
			// After an interrupt no pixels are kept. The image is not grabbed again unless a
			// different image is set.
			return;
		}
		m_texturePix	= (int[])grabber.getPixels();
		m_textureWidth	= grabber.getWidth();
		m_textureHeight	= grabber.getHeight();
	}

	/**
	 * Get Jvx description of the general part of the geometry.
	 * Subclasses call super.getJvx first, then add their own data.
	 */
	public PgJvxSrc getJvx() {
		// The description gets the same vertex dimension, name and type as this geometry.
		PgJvxSrc jvx = new PgJvxSrc(m_dim);
		jvx.setName(getName());
		jvx.setType(m_type);
		((PgGeometry)jvx).copyGeometry(this);
		return jvx;
	}

	/**
	 * Set the general part of the geometry from a Jvx description.
	 * Subclasses call super.setJvx first, then read their own data.
	 */
	public void setJvx(PgJvxSrc jvx) {
		// A description without a name keeps the current name. Type and dimension are not read
		// here.
		if (jvx.getName() != null)
			setName(jvx.getName());
		copyGeometry(jvx);
	}

	/**
	 * For debugging purposes.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		sb.append("\t ******* PgGeometry ***********\n");
		sb.append("\t name = "+getName()+"\n");
		sb.append("\t type = "+m_type+"\n");
		sb.append("\t dim of vertices = "+m_dim+"\n");
		sb.append("\t dim of simplex = "+m_dimOfSimplex+"\n");
		sb.append("\t visible = "+m_bVisible+"\n");
		sb.append("\t ambient space = "+m_ambientSpace+", projection = "+m_ambientProj+"\n");
		sb.append("\t number of displays = "+(m_displayList == null ? 0 : m_displayList.size())+"\n");
		return sb.toString();
	}
}
