package jv.project;

import java.awt.Image;
import java.awt.Menu;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 *  This interface provides the basic functionalities for the most generic data container PgGeometry and
 *  its examples PgPointSet, PgPolygonSet and PgNurbsSurface and flavours.
 * 
 * <p>Note:  The menu PgGeometry_Menu only provides functionality found in this interface.
 * 
 *@see     jv.geom.PgPointSet,
 *@see     jv.geom.PgPolygonSet,
 *@see     jv.surface.PgNurbsSurface,
 *@see     jv.surface.PgFullNurbsSurface,
 */
public interface PgGeometryIf extends PsUpdateIf, Cloneable
{
	/** Name extension of control panel for inspector menu. */
	public static final String INSPECTOR_CONTROL_EXT = "_CP";
	/** Name extension of material panel for inspector menu. */
	public static final String INSPECTOR_MATERIAL_EXT = "_MP";
	/** Name extension of texture panel for inspector menu. */
	public static final String INSPECTOR_TEXTURE_EXT = "_TP";
	/** Name extension of method menu for inspector menu. */
	public static final String METHOD_EXT = "_Menu";
	/** Name of control panel for inspector menu. */
	public static final String INSPECTOR_CONTROL = "Control";
	/** Name of material panel for inspector menu. */
	public static final String INSPECTOR_MATERIAL = "Material";
	/** Name of texture panel for inspector menu. */
	public static final String INSPECTOR_TEXTURE = "Texture";
	/** Location of label at top. */
	public static final int LABEL_TOP = 2;
	/** Location of label in middle. */
	public static final int LABEL_MIDDLE = 1;
	/** Location of label at bottom. */
	public static final int LABEL_BASE = 0;
	/** Location of label at head of curves arrows. */
	public static final int LABEL_HEAD = 0;
	/** Location of label at middle of curves arrows. */
	public static final int LABEL_CENTER = 1;
	/** Location of label at tail of curves arrows. */
	public static final int LABEL_TAIL = 2;
	/** Ambient Euclidean 1 dimensional affine space R1.*/
	public static final int AMBIENT_R1_EUCLIDEAN = 0;
	/** Ambient Euclidean 2 dimensional affine space R2.*/
	public static final int AMBIENT_R2_EUCLIDEAN = 1;
	/** Ambient circle S1 moving on 2 dimensional R2.*/
	public static final int AMBIENT_S1_SPHERE = 2;
	/** Ambient Euclidean 3 dimensional affine space R3.*/
	public static final int AMBIENT_R3_EUCLIDEAN = 3;
	/** Ambient sphere S2 moving on 3 dimensional R3.*/
	public static final int AMBIENT_S2_SPHERE = 4;
	/** Ambient hyperbolic 2d space.*/
	public static final int AMBIENT_H2_HYPERBOLIC = 5;
	/** Ambient Euclidean 4 dimensional affine space R4.*/
	public static final int AMBIENT_R4_EUCLIDEAN = 6;
	/** Ambient 3 dimensional affine 3 sphere S3.*/
	public static final int AMBIENT_S3_SPHERE = 7;
	/** Ambient hyperbolic 3d space.*/
	public static final int AMBIENT_H3_HYPERBOLIC = 8;
	/** Ambient Euclidean 5 dimensional affine space R5.*/
	public static final int AMBIENT_R5_EUCLIDEAN = 9;
	/** Ambient 4 dimensional affine 4 sphere S4.*/
	public static final int AMBIENT_S4_SPHERE = 10;
	/** Ambient hyperbolic 4d space.*/
	public static final int AMBIENT_H4_HYPERBOLIC = 11;
	/** Projecting 3D stuff into viewer's 2D plane via parallel projection.*/
	public static final int PROJ_PARALLEL = 0;
	/** Projecting 3D stuff into viewer's 2D plane via stereographic projection from top of hypersphere.*/
	public static final int PROJ_STEREOGRAPHIC = 1;
	/** Projecting 3D stuff into hyperbolic Poincare ball.*/
	public static final int PROJ_POINCARE_BALL = 1;
	/** Projecting 3D stuff into hyperbolic Klein ball.*/
	public static final int PROJ_KLEIN_BALL = 2;
	/** Projecting 3D stuff into hyperbolic upper half space.*/
	public static final int PROJ_UPPER_HALFSPACE = 3;
	/** Name of allows ambient spaces. Ordered by dimension. */
	public static final String [][] AMBIENT_SPACES = {
		{PsConfig.getMessage(false, 24000, "R1Euclidean")},
		{PsConfig.getMessage(false, 24000, "R2Euclidean"), 
		 PsConfig.getMessage(false, 24000, "S1Hypersphere")},
		{PsConfig.getMessage(false, 24000, "R2Euclidean"), 
		 PsConfig.getMessage(false, 24000, "S1Hypersphere")},
		{PsConfig.getMessage(false, 24000, "R3Euclidean"), 
		 PsConfig.getMessage(false, 24000, "S2Hypersphere"), 
		 PsConfig.getMessage(false, 24000, "H2Hyperbolic")},
		{PsConfig.getMessage(false, 24000, "R3Euclidean"), 
		 PsConfig.getMessage(false, 24000, "S2Hypersphere"), 
		 PsConfig.getMessage(false, 24000, "H2Hyperbolic")},
		{PsConfig.getMessage(false, 24000, "R3Euclidean"), 
		 PsConfig.getMessage(false, 24000, "S2Hypersphere"), 
		 PsConfig.getMessage(false, 24000, "H2Hyperbolic")},
		{PsConfig.getMessage(false, 24000, "R4Euclidean"), 
		 PsConfig.getMessage(false, 24000, "S3Hypersphere"), 
		 PsConfig.getMessage(false, 24000, "H3Hyperbolic")},
		{PsConfig.getMessage(false, 24000, "R4Euclidean"), 
		 PsConfig.getMessage(false, 24000, "S3Hypersphere"), 
		 PsConfig.getMessage(false, 24000, "H3Hyperbolic")},
		{PsConfig.getMessage(false, 24000, "R4Euclidean"), 
		 PsConfig.getMessage(false, 24000, "S3Hypersphere"), 
		 PsConfig.getMessage(false, 24000, "H3Hyperbolic")},
		{PsConfig.getMessage(false, 24000, "R5Euclidean"), 
		 PsConfig.getMessage(false, 24000, "S4Hypersphere"), 
		 PsConfig.getMessage(false, 24000, "H4Hyperbolic")},
		{PsConfig.getMessage(false, 24000, "R5Euclidean"), 
		 PsConfig.getMessage(false, 24000, "S4Hypersphere"), 
		 PsConfig.getMessage(false, 24000, "H4Hyperbolic")},
		{PsConfig.getMessage(false, 24000, "R5Euclidean"), 
		 PsConfig.getMessage(false, 24000, "S4Hypersphere"), 
		 PsConfig.getMessage(false, 24000, "H4Hyperbolic")}
	};
	/** Names of the projections available in each ambient space.*/
    public static final String[][]AMBIENT_PROJECTIONS = {
    	// R1 parallel
    	{
    	  PsConfig.getMessage(false, 24000, "Parallel"),
    	},
    	// R2 parallel, S1 stereographic
    	{
    	  PsConfig.getMessage(false, 24000, "Parallel"),
    	  PsConfig.getMessage(false, 24000, "Stereographic"),
    	},
    	// S1 stereographic
    	{
    	  PsConfig.getMessage(false, 24000, "Parallel"),
    	  PsConfig.getMessage(false, 24000, "Stereographic"),
    	},
    	// R3 parallel, S2 stereographic
    	{
    	  PsConfig.getMessage(false, 24000, "Parallel"),
    	  PsConfig.getMessage(false, 24000, "Stereographic"),
    	},
    	// S2 stereographic
    	{
    	  PsConfig.getMessage(false, 24000, "Parallel"),
    	  PsConfig.getMessage(false, 24000, "Stereographic"),
    	},
    	// H2
    	{
    	  PsConfig.getMessage(false, 24000, "Parallel"),
    	  PsConfig.getMessage(false, 24000, "PoincareBall"),
    	  PsConfig.getMessage(false, 24000, "KleinBall"),
    	  PsConfig.getMessage(false, 24000, "UpperHalfspace"),
    	},
    	// R4 parallel, S3 stereographic
    	{
    	  PsConfig.getMessage(false, 24000, "Parallel"),
    	  PsConfig.getMessage(false, 24000, "Stereographic"),
    	},
    	// S3 stereographic
    	{
    	  PsConfig.getMessage(false, 24000, "Parallel"),
    	  PsConfig.getMessage(false, 24000, "Stereographic"),
    	},
    	// H3
    	{
    	  PsConfig.getMessage(false, 24000, "Parallel"),
    	  PsConfig.getMessage(false, 24000, "PoincareBall"),
    	  PsConfig.getMessage(false, 24000, "KleinBall"),
    	  PsConfig.getMessage(false, 24000, "UpperHalfspace"),
    	},
    	// R5 parallel, S4 stereographic
    	{
    	  PsConfig.getMessage(false, 24000, "Parallel"),
    	  PsConfig.getMessage(false, 24000, "Stereographic"),
    	},
    	// S4 stereographic
    	{
    	  PsConfig.getMessage(false, 24000, "Parallel"),
    	  PsConfig.getMessage(false, 24000, "Stereographic"),
    	},
    	// H4
    	{
    	  PsConfig.getMessage(false, 24000, "Parallel"),
    	  PsConfig.getMessage(false, 24000, "PoincareBall"),
    	  PsConfig.getMessage(false, 24000, "KleinBall"),
    	  PsConfig.getMessage(false, 24000, "UpperHalfspace"),
    	},
    };
	/** Creates menu with geometry methods. Such as "Show", "Info" and so on.
	 * @param menu with default menu.
	 * @return the original menu plus new entries.
	 * @see jv.objectGui.PsMethodMenu
	 */
	public Menu fillMethodMenu(Menu menu);
	/**
	 * Merge with input geometry.
	 * @return True in case of successful merge; False otherwise.
	 */
	public boolean merge(PgGeometryIf geom);
	/** 
	 * Add a polygon to current polygon array.
	 * @param polygon  points to a polygon (zero based indices)
	 * @return -1 in case of an error
	 */
	public int addPolygon(PiVector polygon);
	/**
	 * Test if a polygon has got a certain tag.
	 * Shortcut for method PiVector.hasTag().
	 */
	public boolean hasTagPolygon(int index, int tag);
	/**
	 *  Returns an image for mapping onto geometry.
	 */
	public Image getTextureImage();
	/**
	 *  Sets an image for mapping onto geometry.
	 */
	public void setTextureImage(Image image);
	/**
	 *  Sets the bounding box display and other parts.
	 */
	public void setState(int stateFlag, boolean bState);
	/**
	 *  Computes the intersection of the line from pointA to pointB with the geometry.
	 *  @param pointA first point defining line.
	 *  @param pointB second point defining line.
	 *  @return NULL if no intersection was found, otherwise an event with point of intersection.
	 */
	public PvPickEvent intersectionWithLine(PdVector pointA, PdVector pointB);
	/** 
	 * Get array of vertex indices of an element.
	 * @param index of element.
	 * @return i-th element
	 */
	public PiVector getElement(int index);
	/**
	 *  Get an info panel of the geometry.
	 */
	public PsPanel getInfoPanel();
	/**
	 *  Get a material panel example to change parameters of curve.
	 */
	public PsPanel getMaterialPanel();
	/** 
	 * Change an element, i.e. set its vertex indices.
	 * @param index of element
	 * @param v array of vertex indices defining new elements.
	 * @return true if success, false if not.
	 */
	public boolean setElement(int index, PiVector v);
	/**
	 * Clear the specified tag for an element.
	 * Shortcut for method PiVector.clearTag().
	 */
	public void clearTagElement(int index, int tag);
	/**
	 * Number of coordinates of the vectors of the vertices of this geometry.
	 * Usually 2 or 3 are used for 2D/3D geometries,
	 * but this may also be 1 for 1D or 4 for 3D curves in homogenous coordinates.
	 *
	 * @see  jv.geom.PgBndBox,
	 * @see  jv.geom.PgCurve,
	 * @see  jv.geom.PgPointSet,
	 * @see  jv.geom.PgElementSet,
	 * @see  jv.geom.PgPolygonSet,
	 * @see  jv.surface.PgSurface,
	 * @see  jv.surface.PgNurbsSurface
	 */
	public int getDimOfVertices();
	/**
	 *  Gets the ambient projection, which is used for projecting
	 *  4D stuff into 3D and so on.
	 */
	public int getAmbientProjection();
	/**
	 *  Sets the ambient projection, which is used for projecting
	 *  4D stuff into 3D and so on.
	 */
	public void setAmbientProjection(int type);
	/** 
	 *  Check if the geometry is registered with the display.
	 *
	 *	@param display The display to check.
	 */
	public boolean hasDisplay(PvDisplayIf display);
	/** 
	 *  Request to remove this geometry from the viewer.
	 *
	 *	@param display The PvDisplay event from where to remove the geometry.
	 */
	public boolean removeDisplay(PvDisplayIf display);
	/** 
	 * Add an element (i.e. vertex indices) to element array.
	 * @param v is the element to add.
	 * @return >=0 if success, -1 if not. The result is an index where the element was inserted.
	 */
	public int addElement(PiVector v);
	/**
	 * Test if an element has got a certain tag.
	 * Shortcut for method PiVector.hasTag().
	 */
	public boolean hasTagElement(int index, int tag);
	/**
	 * Tells graphics part, if it should display geometry in current view.
	 * @return true if visible, false if invisible
	 */
	public boolean isVisible();
	/**
	 * Returns the number of vertices - 1 of the elements stored in the geometry.
	 * E.g. for a point set this returns -1, for a polygon such as a triangle/quad this returns 2.
	 * @return number of vertices of an element,
	 * zero for no geometry (-1 for a point set)
	 */
	public int getDimOfSimplex();
	/** 
	 * Add vertex (i.e. is vector of coordinates) to vertex array.
	 * @param v : is the vertex to add as a pointer to a vertex.
     *        The vector is cloned.
	 * @return >=0 if success, -1 if not. The result is an index where the vertex was inserted.
	 */
	public int addVertex(PdVector v);
	/**
	 * Test if a vertex has got a certain tag.
	 * Shortcut for method PiVector.hasTag().
	 */
	public boolean hasTagVertex(int index, int tag);
	/**
	 * Returns index indicating the type of geometry.
	 * Possible types are for curves, polygonal sets, NURBS objects,
	 * and so forth.
	 */
	public int getType();
	/**
	 * inquire name of geometry.
	 * @return name of geometry
	 */
	public String getName();
	/**
	 * Set(give) a name to the geometry.
	 * @param name : e.g. circle
	 */
	public void setName(String name);
	/** 
	 * Get array of vertex indices of a polygon (also referenced as elements).
	 * @param i is index of polygon
	 * @return i-th polygon
	 */
	public PiVector getPolygon(int i);
	/** 
	 * Change a polygon, i.e. set its vertex indices.
	 * @param i is index of polygon
	 * @param v array of vertex indices defining new polygon.
	 * @return true if success, false if not.
	 */
	public boolean setPolygon(int i, PiVector v);
	/**
	 * Clear the specified tag for a polygon.
	 * Shortcut for method PiVector.clearTag().
	 */
	public void clearTagPolygon(int index, int tag);
	/**
	 * Return a clone of the geometry.
	 * @return Cloned geometry.
	 */
    public Object clone();
	/**
	 *  Get a control panel example to change curve parameters 
	 */
	public PsPanel getControlPanel();
	/**
	 * Tell if user can configure/define this geometry.
	 * Usually you can only setup a geometry if it already exists. 
	 * Exceptions are Point sets or Line sets, which you can create 
	 * from scratch.
	 * @param index : describes on which level you want to overwrite.
	 */
	public boolean isConfigurable(int index);
	/** 
	 * Remove a polygon from element array.
	 * @param i is index of polygon to remove
	 * @return Index list described in PuVector.removeIndex.
	 */
	public int [] removePolygon(int i);
	/**
	 * Set the specified tag for a polygon.
	 * Shortcut for method PiVector.setTag().
	 */
	public void setTagPolygon(int index, int tag);
	/**
	 *  Gets the ambient parameters of the geometry. Ambient parameters
	 *  define the base space in which the geometry is lying.
	 */
	public int getAmbientSpace();
	/**
	 *  Sets the ambient parameters of geometry and defines ambient space,
	 *  in which geometry lives.
	 *  @param nAmbientType Specify ambient parameters, e.g. one of the
	 *	  AMBIENT_... constants.
	 */
	public void setAmbientSpace(int nAmbientType);

	/**
	 *  Gets an enumeration (may be empty) of displays, to which this geometry was registered.
	 */
	public Enumeration getDisplays();
	/**
	 * Give a string representation of the object.
	 * Usefull for printing of data of the object.
     * @return String which holds the data of the object.
     */
	public String toString();
	/**
	 * The viewer is calling this whenever it takes a snapshot of this geometry.
	 * This method should draw the geometry by calling 
	 * backend->drawLine or backend->drawPolygon.
	 */
	public void paint(PvGeometryIf backend);
	/**
	 *  Blend two snapshots of the same geometry and returns returns true in case of success.
	 *	@param factorA      factor to be multiplied with A.
	 *	@param A            first geometry.
	 *	@param factorB      factor to be multiplied with B.
	 *	@param B            second geometry.
	 */
	public boolean blend(double factorA, PgGeometry A, double factorB, PgGeometry B);
	/** 
	 * Remove an element from element array.
	 * @param  i : is index of element to remove
	 * @return Index list described in PuVector.removeIndex.
	 */
	public int [] removeElement(int i);
	/**
	 *  Gets the inverse of the ambient matrix.
	 */
	public PdMatrix getAmbientInvMatrix();
	/**
	 * Read coordinates of a vertex.
	 * Useful if internal vertices have higher dimension as homogeneous coordinates
	 * and you want to immediately get the final point coordinates.
	 *
	 * Note that before using a reference to a returned vender you should test
	 * on a null value.
	 * Alternatively use command clone to get a clone of the vertex.
	 * 
	 * @param i : is index of desired vertex
	 * @return one vertex as reference of the internal vertex reference
	 **/
	public PdVector getVertex(int i);
	/** 
	 * Set vertex (i.e. is vector of coordinates).
	 * @param i is index of vertex, which is to be changed
	 * @param v is the new vertex as a pointer to a vertex.
     *        The vector is copied into the vertex array.
	 * @return true if success, false if not
	 */
	public boolean setVertex(int i, PdVector v);
	/**
	 * Tells graphics part, if it should display geometry in current view.
	 * @param bVisible is set to TRUE if geometry is visible, 
	 *        to false if invisible
	 */
	public void setVisible(boolean bVisible);
	/**
	 * Clear the specified tag for a vertex.
	 * Shortcut for method PiVector.clearTag().
	 */
	public void clearTagVertex(int index, int tag);
	/**
	 * Set the specified tag for an element.
	 * Shortcut for method PiVector.setTag().
	 */
	public void setTagElement(int index, int tag);
	/**
	 *  Gets the name of the texture image or NULL if no texture is defined yet.
	 */
	public String getTextureImageName();
	/**
	 *  Sets the name of the texture image.
	 */
	public void setTextureImageName(String name);
	/**
	 *  Ask geometry to put together tab panels. PgGeometry delivers a basic 
	 *  selection.
	 */
	public PsPanel assureInspector(String name, String suffix);
	/** 
	 * Remove a vertex from vertex array.
	 * @param i is index of vertex to remove
	 * @return Index list described in PuVector.removeIndex.
	 */
	public int [] removeVertex(int i);
	/**
	 * Set the specified tag for a vertex.
	 * Shortcut for method PiVector.setTag().
	 */
	public void setTagVertex(int index, int tag);
	/**
	 *  Gets the transformation matrix of the geometry, the geometry is dragged back.
	 */
	public PdMatrix getModelMatrix();
	/**
	 *  Sets the transformation matrix of the geometry, which is to be used in dragging.
	 */
	public void setModelMatrix(PdMatrix explicitMatrix);
	/**
	 *  Gets the ambient matrix, which maps the ambient Euclidean coordinates
	 *  into the ambient spaces coordinates.
	 */
	public PdMatrix getAmbientMatrix();
	/** 
	 * Get a copy of the geometry, reflected or otherwise transformed by a homogeneous matrix.
	 *	@param mat: the homogeneous transformation applied to each vertex.
	 *	@param bInvert: whether the transformation is a point reflection.
	 *	@param bFlip: whether the transformation reverses the orientation, then the
	 *	  orientation of the copy is flipped.
	 *	@see #clone
	 */
	public PgGeometry reflect(PdMatrix mat, boolean bInvert, boolean bFlip);
	/**
	 * Add a display to the list of displays the geometry is registered for.
	 *	@param display: the PvDisplay to add.
	 */
	public boolean addDisplay(PvDisplayIf display);
	/** 
	 *  Set the ambient matrix, which maps Euclidean coordinates
	 *  into the ambient spaces coordinate space.
	 */
	public void setAmbientMatrix(PdMatrix matrix, PdMatrix matrixInverse);
	
	/**
	 *  Gets the pointer to the Jvx source data.
	 */
	public PgJvxSrc getJvx();
	/**
	 *  Sets the pointer to the Jvx source data.
	 */
	public void setJvx(PgJvxSrc jvxSrc);
	
	/**
	 * Tells if there is a regular model matrix stored for this geometry.
	 */
	public boolean hasModelMatrix();
	
	/**
	 * Tells if there is a regular ambient matrix stored for this geometry.
	 */
	public boolean hasAmbientMatrix();
}
