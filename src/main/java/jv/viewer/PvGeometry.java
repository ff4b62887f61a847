package jv.viewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import jv.number.PdColor;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuProj;

final class PvGeometry extends PgJvxSrc implements PvGeometryIf	{

	/** PvDisplay instance where this object is to be drawn. */
	protected PvDisplayIf			m_display;
	/** PgGeometry for which this object is a display hint object. */
	protected PgGeometryIf			m_geometry;
	protected static int			PS_ZOOM       = 1;
	protected int					m_offFac     = 1;
	protected Color					m_backColor;
	protected boolean				m_bShowEdgeAura;
	protected int 					m_drawingOrder=0;
	/** The Bounding Box of the Geometry in 3D. */
	protected PdVector[]			m_bndBox;
	/** The Bounding Box of the Geometry in 2D, for the View. */
	protected PiVector[]			m_bndBoxTrans;
	
	/** The global color of the edges of the boundary of the Geometry.
		Default is magenta.											*/
	protected Color					m_globalBndboxColor;
	/** internal storage for dimension of transformed Geometry (now =3). */
	private int						m_dimTrans;
	/** Number of components in vertex color array.
		This is 3 for rgb colors and 4 for rgba colors.	*/
	protected int					m_dimOfColors;
	/** Index of the picked vertex. */
	protected int					m_pickedVertex;

	/** Texture image. */
	protected int[]					m_texturePix;
	/** Texture image width. */
	protected int					m_textureWidth;
	/** Texture image height. */
	protected int					m_textureHeight;
	/** Texture colour depth. */
	protected int					m_textureDepth = 256;
	/** Whether z-Buffer is on. */
	protected boolean				m_bEnableZBuffer = false;
	protected PdVector[]			m_faceTextureBnd;
	protected PiVector[]			m_faceDestBnd;
	/** most recent element height. */
	private int						prevElemHeight;
	/** most recent element width. */
	private int						prevElemWidth;
	private transient Image			m_destImage;
	private int						imgHeight;
	private int						imgWidth;
	private transient MemoryImageSource	mis;
	protected int					m_alpha;
	protected float					m_transparency;
	protected boolean				m_bShowTransparency;
	protected boolean				m_bShowVectors;
	private boolean					m_bHasTaggedVertices;
	protected int					m_numPolygonEdges;
	protected boolean				m_bHasTaggedPolygons;
	protected boolean				m_bHasTaggedEdges;
	protected boolean				m_bHasTaggedBoundaries;
	protected boolean				m_bHasTaggedElements;
	private boolean					m_bHasNeighbours;
	private PdVector				m_vt;

	protected PiVector[]			m_vertexTrans;
	protected PiVector[]			m_vertexNormalTrans;
	protected PiVector[]			m_elementNormalTrans;
	protected PiVector[][]			m_vectorTrans;
	protected boolean				m_useVertices;
	protected boolean				m_useUnusedVertices;
	protected boolean				m_useElements;
	protected boolean				m_usePolygons;

	private int[]					xv  = new int[m_maxDimOfElements];
	private int[]					yv  = new int[m_maxDimOfElements];
	private int[]					zv  = new int[m_maxDimOfElements];
	private double					m_grey = 200.0;
	private double					m_greyElem = 30.0;
	private boolean					m_elemIsClipped;
	private int[]					m_origInd  = new int[m_maxDimOfElements];
	private PiVector				m_pix = new PiVector();
	private PiVector				m_pixZero = new PiVector();
	protected boolean				m_bShowDepthcue;
	protected boolean				m_bShowEdgeOnce;
	protected boolean				m_bEnableClip;
	protected double				m_clipFar;
	protected double				m_clipNear;
	protected PvScene 				m_scene;
	/** size of display in pixels. */
	protected Dimension				m_dispSize;
	private double					m_heightFac;
	private double					m_itemHeight;
	private static final boolean	m_bVertexOutline = true;
	private static final int		outCol        = Color.black.getRGB();
	private static final int		m_colorWhite    = Color.white.getRGB();
	private static final int		m_numFonts = 5;
	private Font[]					m_font = null;
	private transient Image			m_imageString;
	private transient Graphics		m_gImageString;
	private int 					m_widthString = 50;
	private int 					m_heightString = 20;
	private transient PixelGrabber	m_pgString;
	private transient int[]			m_pixString;
	private boolean					m_bShowCurrElement = false;
	private boolean					m_bShowCurrEdge = false;
	private boolean					m_bDrawingEdge = false;
	private boolean					m_bDepthcueEdge = false;
	private boolean					m_bUse_m_heightFac = false;
	private PdVector[]				texCoord = null;
	private int[]					xvSub = new int[3];
	private int[]					yvSub = new int[3];
	private int[]					zvSub = new int[3];
	private PdVector[]				texSub = new PdVector[3];
	private int[][]					elemSub = new int[m_maxDimOfElements][3];
	private int[]					indVec  = new int[m_maxDimOfElements];

	private PdVector[]				currVertex = PdVector.realloc(null, m_maxDimOfElements, 3);
	private double[]				angle = new double[m_maxDimOfElements];
	// ************** Begin: ZBuffer-Variables ********************************
	protected double[]				m_elemCenter;
	protected PdVector				m_lightDir = new PdVector(0.0, 0.7071, 0.7071);

	private static int				MIS_IMAGE_OUTSIDE = -1;
	protected static int			MIS_IMAGE_REQUIRED = 0;
	protected static int			MIS_IMAGE_REDRAW = 1;
	private int[]					m_elemMin = new int[2];
	private int[]					m_elemMax = new int[2];
	private int						m_elemWidth = 0;
	private int						m_elemHeight = 0;
	protected boolean				m_bNewZBuffer = false;

	protected int[][]				m_zBuffer = null;
	private int						m_currElementCol = 0xff000000;
	private int						m_currEdgeCol = 0xff000000;
	private int						m_currVertexCol = 0xff000000;

	/** A colour-index for marking transparent pixels in triangle drawing. */
	private static int				m_colMark = 0xfe;

	private static int				NNW = 1;
	private static int				NWW = 2;
	private static int				SWW = 3;
	private static int				SSW = 4;
	private static int				SSE = 5;
	private static int				SEE = 6;
	private static int				NEE = 7;
	private static int				NNE = 8;

	private int						m_zTol = 5;
	private int						m_zTolLine = -30;
	private int						m_zTolVertex = -60;

	private PiVector				m_unusedVertex = new PiVector();
	private int						m_numUnusedVertices = 0;
	private PdMatrix				m_projMat;
	private PdMatrix				m_viewMat;

	// reusable temporaries

	private PdVector				vt = new PdVector(m_dim + 1);
	private PdVector				vtExact = new PdVector(m_dim);
	// position of the object in 2D
	int[] m_position = null;
	protected static int m_zMin = Integer.MAX_VALUE;
	protected static int m_zMax = Integer.MIN_VALUE;
	PdVector elemCenter = new PdVector(3);
	PiVector elemCenterTrans = new PiVector(3);

/**
 * Build the fonts scaled by a factor from the configured fonts.
 *
 * @param scalex Scaling factor of the font size.
 */
private void createFonts(int scalex) {
	Font font;
	if(m_font == null)
		 m_font = new Font[m_numFonts];
	for(int i = 0; i < m_numFonts; i++)	{
		font = PsConfig.getFont(i);
		m_font[i] = new Font(font.getName(), font.getStyle(),
				scalex * font.getSize());
	}
}

/**
 * Sets the state of the object, i.e. whether a certain part of the object is
 * displayed or not.
 *
 * @param key The state to be set.
 * @param state The new state of the above key.
 */
public void setState(int key, boolean state) {
	switch(key) {
		case 50:
			m_bShowVertices = state;
		break;
		case 51:
			m_bShowTaggedVertices = state;
		break;
		case 52:
			m_bShowEdges = state;
		break;
		case 53:
			m_bShowTaggedEdges = state;
		break;
		case 54:
			m_bShowPolygons = state;
		break;
		case 55:
			m_bShowTaggedPolygons = state;
		break;
		case 56:
			m_bShowElements = state;
		break;
		case 57:
			m_bShowTaggedElements = state;
		break;
		case 58:
			m_bShowBoundaries = state;
		break;
		case 59:
			m_bShowTaggedBoundaries = state;
		break;
		case 60:
			m_bShowVertexNormals = state;
		break;
		case 61:
			m_bShowVertexNormalArrow = state;
		break;
		case 62:
			m_bShowElementNormals = state;
		break;
		case 63:
			m_bShowElementNormalArrow = state;
		break;
		case 64:
			m_bShowPolygonNormals = state;
		break;
		case 65:
			m_bShowPolygonNormalArrow = state;
		break;
		case 68:
			m_bShowBackface = state;
		break;
		case 69:
			m_bShowBndBox = state;
		break;
		case 70:
			m_bShowCenter = state;
		break;
		case 71:
			m_bShowVertexTexture = state;
		break;
		case 72:
			m_bShowElementTexture = state;
		break;
		case 73:
			m_bShowTransparency = state;
		break;
		case 80:
			m_bShowIndices = state;
		break;
		case 81:
			m_bShowVertexLabels = state;
		break;
		case 82:
			m_bShowPolygonLabels = state;
		break;
		case 83:
			m_bShowEdgeLabels = state;
		break;
		case 84:
			m_bShowElementLabels = state;
		break;
		case 85:
			m_bDefaultLabelEnabled = state;
		break;
		case 86:
			m_bShowTitle = state;
		break;
		case 87:
			m_bShowOutline = state;
		break;
		case 88:
			m_bShowPolygonStartArrow = state;
		break;
		case 89:
			m_bShowPolygonEndArrow = state;
		break;
		case 90:
			m_bShowVertexColors = state;
		break;
		case 92:
			m_bShowPolygonColors = state;
		break;
		case 93:
			m_bShowEdgeColors = state;
		break;
		case 94:
			m_bShowElementColors = state;
		break;
		case 99:
			m_bShowElementBackColor = state;
		break;
		case 100:
			m_bShowElementBackColors = state;
		break;
		default:
			PsDebug.warning("invalid key = " + key);
	}
}
// *********************** END: Public Methods **************************************
// *********************** START: Protected Methods *********************************

/**
 * Returns the state of the object, i.e. whether a certain part of the object is
 * displayed or not.
 *
 * @param key The state to be queried.
 * @return boolean The state of the above key.
 */
protected boolean getState(int key) {
	switch(key)	{
		case 50:
			return m_bShowVertices;
		case 69:
			return m_bShowBndBox;
		case 73:
			return m_bShowTransparency;
		default:
			PsDebug.warning("unsupported key = " + key);
			return false;
	}
}
/**
 * Triangulate an Element of a Face with more than 3 vertices.
 * Divide the Element into a set of triangles by cutting off triangles.
 * At each step the triangle is chosen at which the
 * corresponding angle is biggest.
 *
 * @param xs x-Coordinates of geometry vertices.
 * @param ys y-Coordinates of geometry vertices.
 * @param zs z-Coordinates of geometry vertices.
 * @param n Number of vertices in the element to be changed to triangle set.
 * @return int[][] List of vertex indices in each sub triangle.
 *         n-2 triangles, each with three vertices is returned.
 */
private int[][] triangulate(int[] xs, int[] ys, int[] zs, int n)	{
	int		k, pStart, pPrev, pPrevMax;
	
	for(k=0; k<n; k++)	{
		// Circular successor list: indVec[k] is the vertex after k, so cutting off a vertex only
		// relinks its predecessor and never shifts entries.
		indVec[k] = (k+1) % n;
	}
	pPrevMax = -1;
	pPrev = n-1;
	pStart = 0;
	// A polygon with n corners yields n-2 triangles; this loop cuts off n-3 of them and the last
	// three remaining vertices form the final triangle.
	for(k=0; k<n-3; k++)	{
		// number of remaining vertices
		int numRemaining = n-k;
		int p = pStart;
		for(int j = 0; j < numRemaining; j++)	{
			// Angles are measured in screen x/y only; z is dropped so the cut follows the
			// projected outline.
			currVertex[j].set(xs[p], ys[p], 0.0);
			p = indVec[p];
		}
		PdVector.angleWithOrientation(angle, currVertex, numRemaining);
		double maxAngle = Double.NEGATIVE_INFINITY;
		int pMax = -1;
		int pCurr = pStart;
		for(int j = 0; j < numRemaining; j++)	{
			// get index for max angle -> new triangle
			if(angle[j] > maxAngle)	{
				maxAngle = angle[j];
				pMax = pCurr;
				pPrevMax = pPrev;
			} // if
			pPrev = pCurr;
			pCurr = indVec[pCurr];
		} // for
		if(pMax == -1)	{
			PsDebug.error("missing max angle");
			return null;
		} // if
		// Each triangle is (predecessor, cut vertex, successor) in boundary order, so the
		// triangles keep the polygon's orientation.
		elemSub[k][0] = pPrevMax;
		elemSub[k][1] = pMax;
		elemSub[k][2] = indVec[pMax];
		// cut off vertex pMax
		indVec[pPrevMax] = indVec[pMax];
		pPrev = pPrevMax;
		pStart = indVec[pMax];
	} // for
	
	// last element
	elemSub[k][0] = pStart;
	elemSub[k][1] = indVec[pStart];
	elemSub[k][2] = indVec[indVec[pStart]];
	return elemSub;
} // triangulate
	// ************************************* START: Drawing-Methods *************************************

/**
 * Draw a primitive or graphics plane driven line between two vertices.
 *
 * @param g The Graphics context in which to draw the line.
 * @param width Line thickness.
 * @param x x-coordinate of first point.
 * @param y y-coordinate of first point.
 * @param z0 z-coordinate of first point.
 * @param x1 x-coordinate of second point.
 * @param y1 y-coordinate of second point.
 * @param z1 z-coordinate of second point.
 * @param color The color of the line.
 */
private void drawLine(Graphics g, int width, int x, int y, int z0, int x1, int y1, int z1, Color color) {
	// Mitered corners are only requested for lines thicker than three times the offscreen factor;
	// e.g. with m_offFac 2, widths of 7 or more.
	drawLine(g, width, x, y, z0, x1, y1, z1, color, (width>3*m_offFac));
} // drawLine


/**
 * Draw a line, either into the z-buffer or directly into the graphics context.
 *
 * @param g The Graphics context.
 * @param width Line thickness.
 * @param x x-coordinate of first point.
 * @param y y-coordinate of first point.
 * @param z0 z-coordinate of first point.
 * @param x1 x-coordinate of second point.
 * @param y1 y-coordinate of second point.
 * @param z1 z-coordinate of second point.
 * @param color The color of the line.
 * @param bMiterEdge Whether thick lines get mitered edges.
 */
private void drawLine(Graphics g, int width, int x, int y, int z0, int x1, int y1, int z1, Color color, boolean bMiterEdge) {
	// Draw a subject to Z-Buffering line
	if(m_bEnableZBuffer)	{
		// Widths below 3 use the Bresenham pixel line; thicker lines are filled as a quadrilateral
		// into the z-buffer.
		if(width < 3)	{
			drawLineZBuffer(g, new int[]{x, x1}, new int[]{y, y1}, new int[]{z0, z1}, 2, color);
		} else	{
			drawLineZBuffer(g, width, new int[]{x, x1}, new int[]{y, y1}, new int[]{z0, z1}, 2, color);
		} // if, else
	} else	{
		
		// draw simple part
		if(color != null)
			 g.setColor(color);
		if(width < 3)	{
			g.drawLine(x, y, x1, y1);
		} else	{
			PvThickGraphics.drawLine(g, width, x, y, x1, y1, bMiterEdge);
		}
	} // if, else
} // drawLine

/**
 * Gets the number of sensitive items in this object for proper picking i.e. is
 * proportional to the number of sensitive items to be displayed.
 *
 * @return int The number of sensitive items.
 */
protected int getNumItems() {
	// Item indices are laid out as vertices (or unused vertices), then elements, then polygon
	// edges; drawItem decodes indices in this same order.
	int	num = 0;
	if(m_useVertices) {
		num += m_numVertices;
	} else if(m_useUnusedVertices) {
		num += m_numUnusedVertices;
	}
	if(m_useElements) {
		num += m_numElements;
	}
	if(m_usePolygons) {
		num += m_numPolygonEdges;
	}
	return num;
}
/**
* Sets a color with a given index in the polygon color array 'polygonColor'.
* @param index Index where the geometry should be stored in color array.
* @param color Color to set in polygon color list.
*/
public boolean setPolygonColor(int index, Color color)
{
	if(index < 0) {
		PsDebug.error("index="+index+" out of range", this);
		return false;
	} else if(color == null) {
		PsDebug.warning("missing argument", this);
		return false;
	}

	if(index >= m_numPolygons) {
		setNumPolygons(index+1);
	}
	assurePolygonColors();
	m_polygonColor[index] = color;
	return true;
}


/**
* Sets a tag of the polygon with a given index.
* @param index Index of the polygon.
* @param tag Tag to set.
*/
public boolean setPolygonTag(int index, int tag)
{
	if(index < 0 || index > m_numPolygons-1) {
		PsDebug.error("index="+index+" out of range", this);
		return false;
	} else if(tag<0 || tag >= 32) {
		PsDebug.warning("tag="+tag+" out of range", this);
		return false;
	}

	m_polygon[index].setTag(tag);
	return true;
}
/**
 * Checks whether a vertex has a tag.
 *
 * @param index Index of the vertex.
 * @param tag Tag to check.
 * @return Whether the vertex has the tag.
 */
public boolean hasTagVertex(int index, int tag) {
	return m_vertex[index].hasTag(tag);
} // hasTagVertex

/**
* Add vertex to Geometry vertex array. The vertex array size is automatically adjusted.
* @param point Vertex coordinates. Must be PdVector object with proper dimension.
* @return Index of the new vertex.
*/
public int addVertex(PdVector point) {

	// new dimension
	setNumVertices(m_numVertices+1);
	m_vertex[m_numVertices-1].copy(point);

	return m_numVertices-1;
} // addVertex

/**
 * Write the eight symmetric points of a circle.
 *
 * @param xc x-coordinate of the center.
 * @param yc y-coordinate of the center.
 * @param x Offset of the point.
 * @param y Offset of the point.
 * @param width Row width of the pixel array.
 * @param zEl z-value of the circle.
 * @param color Color of the pixels.
 */
private void write8Pixel(int xc, int yc, int x, int y, int width, int zEl, int color) {
	
	writePixel(xc + x, yc + y, width, zEl, color);
	writePixel(xc + x, yc - y, width, zEl, color);
	writePixel(xc - x, yc - y, width, zEl, color);
	writePixel(xc - x, yc + y, width, zEl, color);
	writePixel(xc + y, yc + x, width, zEl, color);
	writePixel(xc + y, yc - x, width, zEl, color);
	writePixel(xc - y, yc - x, width, zEl, color);
	writePixel(xc - y, yc + x, width, zEl, color);
} // write8Pixel

/**
 * Blend a color with an existing pixel according to the transparency.
 */
private int drawPixel(int pixel, int col) {
	int r0 = (pixel >> 16) & 0xff;
	int g0 = (pixel >> 8) & 0xff;
	int b0 = (pixel) & 0xff;
	int r1 = (col >> 16) & 0xff;
	int g1 = (col >> 8) & 0xff;
	int b1 = (col) & 0xff;
	// Linear blend: m_transparency 0 keeps the new color, 1 keeps the old pixel; e.g. 0.25 gives
	// 0.25*old + 0.75*new per channel.
	r0 = (int)(r0 * m_transparency) + (int)(r1 * (1 - m_transparency));
	g0 = (int)(g0 * m_transparency) + (int)(g1 * (1 - m_transparency));
	b0 = (int)(b0 * m_transparency) + (int)(b1 * (1 - m_transparency));
	// Channels are truncated per term, so the sum stays within 0..255.
	return this.m_alpha | (r0 << 16) | (g0 << 8) | b0;
}

/**
 * Gets the indices of the tagged vertices.
 *
 * @return The tagged vertices, or null if none.
 */
protected PiVector getTaggedVertices()
{
	int i, k;
	
	// get number of tagged vertices
	int	size = getNumTaggedVertices();
	if(size == 0)
		return null;
	
	// copy tagged vertices to new array
	PiVector	out = new PiVector(size);
	// k counts written entries; size came from the same tag-1 test, so out is filled exactly.
	for(k = i = 0; i < m_numVertices; i++)	{
		if(m_vertex[i].hasTag(1))
			out.setEntry(k++, i);
	} // for
	return out;
}

/**
 * Untag all tagged vertices inside a box.
 *
 * @param box Screen rectangle.
 * @return Always true.
 */
protected boolean untagVertices(Rectangle box) {
	for(int i = 0; i < m_numVertices; i++)	{
		if(m_vertex[i].hasTag(1)) {
			if(box.contains(m_vertexTrans[i].m_data[0], m_vertexTrans[i].m_data[1])) {
				m_vertex[i].clearTag(1);
				m_geometry.clearTagVertex(i, 1);
			}
		} 
	} // for
	return true;
} // untagVertices

/**
 * Sets the display attribute of the PvGeometry object
 *
 * @param display The new display value
 */
protected void setDisplay(PvDisplayIf display) {
	m_display = display;
}
/**
 * Gets the unusedVertices attribute of the PvGeometry object
 *
 * @return The unusedVertices value
 */
protected int[] getUnusedVertices()
{
	return m_unusedVertex.m_data;
}

/**
 * updates and returns number of polygon edges
 *
 * @return numPolygonEdges
 */
protected int computeNumPolygonEdges() {
	m_numPolygonEdges = 0;
	for (int i = 0; i < m_numPolygons; i++) {
		if (m_polygon[i] != null) {
			// A polygon with s vertices has s-1 edges; a polygon of size 0 or 1 adds none.
			m_numPolygonEdges += Math.max(m_polygon[i].getSize() - 1, 0);
		}
	}
	return m_numPolygonEdges;
}

/**
 * Draw a single Item in the PvGeometry.
 *
 * @param g The Graphics context.
 * @param itemInd The index of the item to be drawn. Depending whether the
 *      vertices, edges etc. are shown this item ranges from 0 to the corresponding
 *      number.
 * @param heightFac The depth cue of the current item is scaled by this factor.
 * @param itemHeight The height of the item to be drawn.
 */
protected void drawItem(Graphics g, int itemInd, double heightFac, double itemHeight) {

	// Parameters for depth shading.
	m_heightFac = .2 + .8 * heightFac;
	m_itemHeight = itemHeight;
	// Back-face culling needs one normal per element; without them culling is turned off for good
	// rather than reading past the array.
	if(!m_bShowBackface && (m_elementNormal==null || m_elementNormal.length<m_numElements)) { // backelement culling wanted but no element normals present
		m_bShowBackface = true;
		PsDebug.warning("missing normals, backelement culling switched off");
	}

	// offset is the number of item indices used by earlier categories; it is subtracted to get the
	// index within the current category.
	int offset = 0;
	if(m_useVertices) {
		if(itemInd < m_numVertices) {
			drawVertex(g, itemInd);
			return;
		}
		offset = m_numVertices;
	} else if(m_useUnusedVertices) {
		if(itemInd < m_numUnusedVertices) {
			drawVertex(g, m_unusedVertex.getEntry(itemInd));
			return;
		}
		offset = m_numUnusedVertices;
	}
	if(m_useElements) {
		if(itemInd-offset < m_numElements) {
			drawElement(g, itemInd - offset);
			return;
		}
		offset = offset + m_numElements;
	}
	if(m_usePolygons) {
		if(itemInd-offset < m_numPolygonEdges) {
			// These flags are read by drawScanLine and drawPolygon; they select line-style drawing
			// for the polygon edge.
			m_bShowCurrEdge = false;
			m_bShowCurrElement = true;
			m_bDrawingEdge = true;
			drawPolygon(g, itemInd - offset);
			// draw both end vertices of the polygon edge
			int	i = 0;
			// m_origInd was filled by drawPolygon for the two edge ends; -1 marks a point created
			// by clipping, which has no vertex to draw.
			do {
				if(m_origInd[i] != -1) {
					drawVertex(g, m_origInd[i]); 
				}
			} while(++i < 2);
			return;
		}
		PsDebug.error("itemInd out of range, index = "+itemInd, this);
	}
} // drawItem

/**
 * Multiply a point with the upper 3x4 part of a matrix and round the result.
 *
 * @param m The matrix.
 * @param pointT The homogeneous point.
 * @param p The rounded result.
 */
private void leftMult34(PdMatrix m, PdVector pointT, PiVector p) {
	int i = 0;
	do {
		double el = 0.0;
		int j = 0;
		do {
			el += m.m_data[i][j] * pointT.m_data[j];
		} while(++j < 4);
		// Adding 0.5 before the int cast rounds non-negative values to nearest; negative values
		// round toward zero instead.
		p.m_data[i] = (int)(el + 0.5); 
	} while (++i < 3);
}


/**
 * Assure the memory image is large enough for the element.
 *
 * @param xx x-coordinates of the element.
 * @param yy y-coordinates of the element.
 * @param npos Number of vertices.
 * @return One of MIS_IMAGE_OUTSIDE, MIS_IMAGE_REQUIRED, MIS_IMAGE_REDRAW.
 */
private int assureMIS(int[] xx, int[] yy, int npos) {
	
	int res;	// result
	// limit bounding box of element
	if(!getElementBndBox(m_elemMin, m_elemMax, xx, yy, npos))
		return MIS_IMAGE_OUTSIDE;
	// Width and height are inclusive pixel counts; a box from x 10 to 14 is 5 pixels wide.
	m_elemWidth = m_elemMax[0]-m_elemMin[0]+1;
	m_elemHeight = m_elemMax[1]-m_elemMin[1]+1;
	
	// if element is too big, don't draw it
	if(m_elemHeight + m_elemWidth > (m_dispSize.height + m_dispSize.width)*2.0) {
		return MIS_IMAGE_OUTSIDE;
	} else if(mis!=null&&imgWidth>=m_elemWidth&&imgHeight>=m_elemHeight) { // new Image not necessary
		res = MIS_IMAGE_REDRAW;
	} else {	// new Image necessary, create new MemoryImage
		imgWidth=Math.max(m_elemWidth, imgWidth);
		imgHeight=Math.max(m_elemHeight, imgHeight);
		// m_pixZero has the same size and serves as the blank template copied back after each draw
		// in drawMIS.
		m_pix.setSize(imgWidth*imgHeight);
		m_pixZero.setSize(imgWidth*imgHeight);
		mis = new MemoryImageSource(imgWidth, imgHeight, m_pix.m_data, 0, imgWidth);
		// Animated mode lets newPixels push changed pixels to the image without creating a new
		// one.
		mis.setAnimated(true);
		res = MIS_IMAGE_REQUIRED;
	}
	return res;
}
/**
 * Set the image buffers supplied from outside.
 */
protected void setMIS(int width, int height, int[] mispix, int[] zeropix){
	imgWidth=width;
	imgHeight=height;
	// Only the height of the element is set here; the element width and minimum keep their
	// previous values.
	m_elemHeight=height;
	
	m_pix.m_data = mispix;
	m_pixZero.m_data = zeropix;
}
/**
 * Project vertices, bounding box, normals and vectors.
 *
 * @param mat Transformation matrix to screen coordinates.
 * @param projMat Projection matrix.
 * @param viewMat View matrix.
 * @param nodeMat Additional model matrix, may be null.
 */
protected void projectItems(PdMatrix mat, PdMatrix projMat, PdMatrix viewMat, PdMatrix nodeMat) {
	
	if(m_dim+1!=vt.getSize()) {
		vt.setSize(m_dim+1);
		vtExact.setSize(m_dim);
	}
	m_projMat = projMat;
	m_viewMat = viewMat;
	projectVertices(mat,nodeMat);
	// bounding box is projected without ambient projection
	int i = 0;
	// The ambient projection is switched off while the bounding box is projected and restored
	// afterwards, so the box stays in model space.
	int ambientProjTemp = this.m_ambientProj;
	this.m_ambientProj = PROJ_PARALLEL;

	do
	{
	 	m_vt.copyArray(m_bndBox[i]);
		project(m_bndBoxTrans[i], m_vt, mat, nodeMat);
	} while (++i < 2);
	this.m_ambientProj = ambientProjTemp;
	// vertices' normal transform
	if((m_bShowVertexNormals || m_bShowEdgeAura || m_bShowOutline || !m_bShowBackface
	|| m_bShowElementBackColor)) {
		projectVertexNormals(mat, nodeMat);
	}
	// element normal transform
	if(m_bShowElementNormals|| m_bShowEdgeAura || m_bShowOutline || !m_bShowBackface
		|| m_bShowElementBackColor || m_bShowElementBackColors) {
		projectElementNormals(mat, nodeMat);
	}
	// vectors' transform
	if(m_bShowVectors) {
		projectVectors(mat, nodeMat);
	}
} // projectItems

/**
 * draw element vectors for vector fields where these are based on elements.
 *
 * @param g The graphics context.
 * @param elemInd Index of the element.
 * @param n Number of vertices of the element.
 * @param xv x-coordinates of the element.
 * @param yv y-coordinates of the element.
 * @param zv z-coordinates of the element.
 * @param origInd Original vertex indices.
 */
private void drawElementVectors(Graphics g, int elemInd, int n, int[] xv, int[] yv, int[] zv, int[] origInd) {
	Color	color;
	for(int i = 0; i < m_numVectorFields; i++) {
		if(!m_bShowVectorField[i] || !m_vectorIsElementBased[i])
			continue;

		// Color
		color = m_globalVectorColor[i];
		if(m_bShowVectorColors[i])
			color = m_vectorColor[i][elemInd];

		// The center is taken from projected integer vertices, so the vector starts at the screen
		// center of the element.
		getElementCenter(m_elemCenter, m_element[elemInd], m_vertexTrans, 3);

		drawVector_(g, (int)m_globalVectorSize[i]*m_offFac,
			(int)m_elemCenter[0], (int)m_elemCenter[1], (int)m_elemCenter[2], 
			m_vectorTrans[i][elemInd].m_data[0], m_vectorTrans[i][elemInd].m_data[1], 
			m_vectorTrans[i][elemInd].m_data[2], m_bShowVectorArrow[i], color);
	}
}

public void init() {
	super.init();
	m_useVertices = true;
	m_useElements = true;
	m_bHasNeighbours = false;
	m_bShowTransparency = false;
	// 0xff000000 is a fully opaque alpha, OR-ed into every pixel written.
	m_alpha = 0xff000000;
	m_transparency = 0.0F;
	m_bHasTaggedVertices = false;
	m_bHasTaggedPolygons = false;
	m_bHasTaggedEdges = false;
	m_bHasTaggedBoundaries = false;
	m_bHasTaggedElements = false;
	m_vertexTrans = null;
	m_vertexNormalTrans = null;
	m_elementNormalTrans = null;
	m_vectorTrans = null;
	m_globalBndboxColor = Color.magenta;
	// Default bounding box is the cube from -1 to 1 until getBounds replaces it with the vertex
	// extent.
	m_bndBox = PdVector.realloc(m_bndBox, 2, m_dim);
	m_bndBox[0].setConstant(-1.0);
	m_bndBox[1].setConstant(1.0);
	m_bndBoxTrans = PiVector.realloc(m_bndBoxTrans, 2, m_dimTrans);
	m_center = new PdVector(m_dim);
	m_center.setConstant(0.0);
	// At least three entries, since screen centers are computed in 3 coordinates even when m_dim
	// is larger.
	m_elemCenter = new double[Math.max(3, m_dim)];
}

/**
 * Project the end points of all vectors of all vector fields.
 */
protected void projectVectors(PdMatrix mat, PdMatrix nodeMat) {
	// Without vertices or fields there is nothing to project, so vector display is switched off.
	if(m_numVertices == 0 || m_numVectorFields == 0) {
		m_bShowVectors = false;
		return;
	}
	for(int i = 0; i < m_numVectorFields; i++) {
		if(!m_vectorIsElementBased[i]) {
			for(int j = 0; j < m_numVertices; j++) {
				for(int k = 0; k < m_dim; k++) {
					// The vector end point is the vertex plus the scaled vector; it is projected
					// to give the arrow head.
					m_vt.m_data[k] = m_vertex[j].m_data[k] + m_globalVectorLength[i] * m_vector[i][j].m_data[k];
				}
				project(m_vectorTrans[i][j], m_vt, mat, nodeMat);
			}
		} else {
			// Element-based fields are anchored at the element center in model coordinates.
			for(int j = 0; j < m_numElements; j++) {
				getElementCenter(m_elemCenter, m_element[j], m_vertex, m_dim);
				for(int k = 0; k < m_dim; k++) {
					m_vt.m_data[k] = m_elemCenter[k] + m_globalVectorLength[i] * m_vector[i][j].m_data[k];
				}
				project(m_vectorTrans[i][j], m_vt, mat, nodeMat);
			}
		}
	}
}

/**
 * Set a polygon or element both in this object and in the associated geometry.
 */
protected boolean setGeometryElement(int index, PiVector elem) {
	int size = elem.getSize();
	switch(getType()) {
		// Type 32 holds polygons, which need at least 2 vertices; type 33 holds elements, which
		// need at least 3.
		case 32: {
			if(size < 2)
				return false;
			setPolygon(index, elem);
			// The geometry's own polygon is updated in place so it keeps its size and identity.
			PiVector polygon = m_geometry.getPolygon(index);
			polygon.copyArray(elem);
			return m_geometry.setPolygon(index, polygon);
		}
		case 33: {
			if(size < 3)
				return false;
			setElement(index, elem);
			PiVector element = m_geometry.getElement(index);
			element.copyArray(elem);
			return m_geometry.setElement(index, element);
		}
		default:
			return false;
	}
}

public void setTexture(int[] texturePix, int textureWidth, int textureHeight) {
	m_texturePix = texturePix;
	m_textureWidth = textureWidth;
	m_textureHeight = textureHeight;
	// Without a texture image, both texture display states are turned off so drawing never reads
	// m_texturePix.
	if(texturePix == null) {
		setState(71, false);
		setState(72, false);
	}
}

public boolean setElementTexture(int index, PdVector[] texture) {
	if(index < 0 || index > m_numElements-1) {
		PsDebug.error("index="+index+" out of range", this);
		return false;
	} else if(texture == null) {
		PsDebug.warning("missing argument", this);
		return false;
	}
	assureElementTextures();
	// A fresh copy is stored, so later changes to the caller's array do not affect this element.
	m_elementTexture[index] = PdVector.copyNew(texture, texture.length);
	return true;
}

public boolean setVertexTexture(int index, PdVector texture) {
	if(index < 0 || index > m_numVertices-1) {
		PsDebug.error("index="+index+" out of range", this);
		return false;
	} else if(texture == null) {
		PsDebug.warning("missing argument", this);
		return false;
	}
	assureVertexTextures();
	m_vertexTexture[index].copy(texture);
	return true;
}

/**
 * Fill a circle with outline into the z-buffer image using the Bresenham
 * circle algorithm.
 */
private void writeCircle(int xc, int yc, int radius, int[] pix, int rowWidth, int[][] zBuf, int color, int z) {
	// Radius 1 is a single pixel and radius 2 is a filled square with an outline; larger radii use
	// the midpoint circle loop.
	if(radius == 1) {
		writePixel(xc, yc, rowWidth, z, color);
		return;
	}
	if(radius == 2) {
		int r = radius - 1;
		for(int k = -r; k <= r; k++) {
			int y = yc + k;
			writePixel(xc - radius, y, rowWidth, z, outCol);
			writePixel(xc + radius, y, rowWidth, z, outCol);
			writePixel(xc + k, yc - r - 1, rowWidth, z, outCol);
			writePixel(xc + k, yc + r + 1, rowWidth, z, outCol);
			for(int l = -r; l <= r; l++) {
				writePixel(xc + l, y, rowWidth, z, color);
			}
		}
		return;
	}
	int y = radius;
	int x = 0;
	// Midpoint decision value for the first step; negative means the next pixel stays on the same
	// row.
	int d = 1 - y;
	write8Pixel(xc, yc, x, y, rowWidth, z, outCol);
	// The interior is filled with horizontal spans one pixel inside the outline, so the black
	// outline pixels are not overwritten.
	writeLine(xc - y + 1, xc + y - 1, yc, rowWidth, z, color);
	while(y > x) {
		if(d < 0) {
			d += 2 * x + 3;
			x++;
			writeLine(xc - y + 1, xc + y - 1, yc + x, rowWidth, z, color);
			writeLine(xc - y + 1, xc + y - 1, yc - x, rowWidth, z, color);
		} else {
			d += 2 * (x - y) + 5;
			x++;
			y--;
			writeLine(xc - y + 1, xc + y - 1, yc + x, rowWidth, z, color);
			writeLine(xc - y + 1, xc + y - 1, yc - x, rowWidth, z, color);
			// When x equals y the two octant spans coincide, so the second pair is skipped.
			if(x != y) {
				writeLine(xc - x + 1, xc + x - 1, yc + y, rowWidth, z, color);
				writeLine(xc - x + 1, xc + x - 1, yc - y, rowWidth, z, color);
			}
		}
		write8Pixel(xc, yc, x, y, rowWidth, z, outCol);
	}
}

/**
 * Write a horizontal line of pixels.
 */
private void writeLine(int x0, int x1, int y, int rowWidth, int z, int color) {
	for(int x = x0; x <= x1; x++) {
		writePixel(x, y, rowWidth, z, color);
	}
}

protected int getZMax() {
	return m_zMax;
}

protected void projectVertexNormals(PdMatrix mat, PdMatrix nodeMat) {
	if(m_numVertices == 0 || m_vertexNormal == null || m_vertexNormal.length < m_numVertices) {
		m_bShowVertexNormals = false;
		return;
	}
	for(int i = 0; i < m_numVertices; i++) {
		for(int k = 0; k < m_dim; k++) {
			m_vt.m_data[k] = m_vertex[i].m_data[k] + m_globalVertexNormalLength * m_vertexNormal[i].m_data[k];
		}
		project(m_vertexNormalTrans[i], m_vt, mat, nodeMat);
	}
}

/**
 * Project element normals and mark elements facing backwards with tag 14.
 */
protected void projectElementNormals(PdMatrix mat, PdMatrix nodeMat) {
	if(m_numElements == 0 || m_elementNormal == null || m_elementNormal.length < m_numElements) {
		m_bShowElementNormals = false;
		return;
	}
	for(int i = 0; i < m_numElements; i++) {
		getElementCenter(m_elemCenter, m_element[i], m_vertex, m_dim);
		for(int k = 0; k < m_dim; k++) {
			m_vt.m_data[k] = m_elemCenter[k] + m_globalElementNormalLength * m_elementNormal[i].m_data[k];
		}
		project(m_elementNormalTrans[i], m_vt, mat, nodeMat);
		if(m_bShowOutline || !m_bShowBackface || m_bShowElementBackColor || m_bShowElementBackColors
				|| m_bShowEdgeAura) {
			int n = m_element[i].m_data.length;
			// The back-face test needs a depth coordinate, so it only runs when there are at least
			// 3 dimensions.
			if(m_dim >= 3) {
				double zSum = m_vertexTrans[m_element[i].m_data[0]].m_data[2];
				for(int k = 1; k < n; k++) {
					zSum += m_vertexTrans[m_element[i].m_data[k]].m_data[2];
				}
				// The tip of the projected normal lies behind the element's average screen depth,
				// so the element faces away and gets tag 14.
				if(m_elementNormalTrans[i].m_data[2] - (int)(zSum / n) < 0) {
					m_elementNormalTrans[i].setTag(14);
				} else {
					m_elementNormalTrans[i].clearTag(14);
				}
			}
		}
	}
}

public void assureVertexNormals() {
	super.assureVertexNormals();
	// The projected normal array is kept the same length as the vertex capacity.
	if(m_vertexNormalTrans == null || m_vertexNormalTrans.length != m_maxNumVertices) {
		m_vertexNormalTrans = PiVector.realloc(m_vertexNormalTrans, m_maxNumVertices, m_dimTrans);
	}
}

public void assureElementNormals() {
	super.assureElementNormals();
	if(m_elementNormalTrans == null || m_elementNormalTrans.length != m_maxNumElements) {
		m_elementNormalTrans = PiVector.realloc(m_elementNormalTrans, m_maxNumElements, m_dimTrans);
	}
}

public int[] removePolygon(int index) {
	if(index < 0 || index > m_numPolygons-1) {
		PsDebug.error("index="+index+" out of range", this);
		return null;
	}
	// Removal only sets tag 2; the polygon stays in the array and indices of the others do not
	// change.
	m_polygon[index].setTag(2);	// marked as removed
	return null;
}

public void setTagPolygon(int index, int tag)
{
	m_polygon[index].setTag(tag);
	m_geometry.setTagPolygon(index, tag);
}

/**
 * Clip one edge of a polygon at the near and far clipping planes.
 *
 * @param poly Index of the polygon.
 * @param offset The vertex of the polygon to start with.
 * @param clipxV3 Clipped x-coordinates.
 * @param clipyV3 Clipped y-coordinates.
 * @param clipzV3 Clipped z-coordinates.
 * @param origInd Original vertex indices, -1 for new points.
 * @return Number of points of the clipped edge.
 */
private int clipPolygon(int poly, int offset, int[] clipxV3, int[] clipyV3, int[] clipzV3, int[] origInd) {
	double	xClip = 0.0, yClip = 0.0, zClip = 0.0;
	double	xClip2 = 0.0, yClip2 = 0.0, zClip2 = 0.0;
	double	t;
	
	int count = 0;
	int	state = 0;
	double	z2 = 0;
	for(int k = 0; k < 2; k++) {
		int index = m_polygon[poly].m_data[offset+k];
		// A point is inside when m_clipFar <= z <= m_clipNear; points outside either plane are
		// clipped.
		if(!(m_vertexTrans[index].m_data[2] < m_clipFar || m_vertexTrans[index].m_data[2] > m_clipNear)) {
			xClip = m_vertexTrans[index].m_data[0];
			yClip = m_vertexTrans[index].m_data[1];
			zClip = m_vertexTrans[index].m_data[2];
			if(state == -1)	{

				// previous point is outside: find the point where
				// the edge crosses the clip plane
				if(z2 < m_clipFar)	{
					// t is the fraction from the inside point toward the outside point where z
					// reaches the plane; e.g. z 10 inside, z 30 outside, near plane 20 gives t
					// 0.5.
					t = (zClip - m_clipFar) / (zClip - z2);
				} else {
					t = (zClip - m_clipNear) / (zClip - z2);
				}
				// Interpolation runs from the inside point (xClip) toward the outside point
				// (xClip2).
				clipxV3[count] = (int) ((1.0 - t) * xClip + t * xClip2);
				clipyV3[count] = (int) ((1.0 - t) * yClip + t * yClip2);
				clipzV3[count] = (int) ((1.0 - t) * zClip + t * zClip2);
				origInd[count] = -1;
				count++;
			}	// if

			// write out the current point
			clipxV3[count] = m_vertexTrans[index].m_data[0];
			clipyV3[count] = m_vertexTrans[index].m_data[1];
			clipzV3[count] = m_vertexTrans[index].m_data[2];
			origInd[count] = index;
			count++;
			state = 1;
		} else	{
			m_elemIsClipped = true;

			// keep track of points when they are outside
			xClip2 = m_vertexTrans[index].m_data[0];
			yClip2 = m_vertexTrans[index].m_data[1];
			zClip2 = m_vertexTrans[index].m_data[2];
			z2 = zClip2;
			if(state == 1)	{

				// previous point is inside: find the point where
				// the edge crosses the clip plane
				if(zClip2 < m_clipFar)	{
					t = (zClip - m_clipFar) / (zClip - zClip2);
				} else	{
					t = (zClip - m_clipNear) / (zClip - zClip2);
				}

				clipxV3[count] = (int) ((1.0 - t) * xClip + t * xClip2);
				clipyV3[count] = (int) ((1.0 - t) * yClip + t * yClip2);
				clipzV3[count] = (int) ((1.0 - t) * zClip + t * zClip2);
				origInd[count] = -1;
				count++;
			}	// if
			state = -1;
		}	// if
	}	// for
	// Returns 0 when both ends are outside, 2 for an edge fully inside or clipped at one end.
	return count;
} // clipPolygon

/**
 * Constructor.
 *
 * @param dim The dimension of the geometry, at least 3 is used.
 */
public PvGeometry(int dim) {
	super(dim);
	// At least 3 dimensions are used, so the screen projection always has a z entry.
	if(dim<3) this.m_dim = 3;
	else this.m_dim = dim;
	m_dimTrans = 3;
		m_dimOfColors = 3;
		m_bShowBackface = true;
		m_bShowDepthcue = true;
		m_bShowEdgeOnce = true;
	// no clipping at start
	m_clipFar = Double.NEGATIVE_INFINITY;
	m_clipNear = Double.POSITIVE_INFINITY;
	// Vector needed in project() later.
	m_vt = new PdVector(Math.max(4, m_dim+1));
	init();
} // constructor

/**
 * Marks an element as removed.
 *
 * @param index Index of the element.
 * @return Always null.
 */
public int[] removeElement(int index) {
	if(index < 0 || index > m_numElements-1) {
		PsDebug.error("index="+index+" out of range", this);
		return null;
	}
	m_element[index].setTag(2);
	return null;
}
public boolean setVertexColor(int index, Color color)
{
	if(index < 0 || index > m_numVertices-1) {
		PsDebug.error("index="+index+" out of range", this);
		return false;
	} else if(color == null) {
		PsDebug.warning("missing argument", this);
		return false;
	}

	assureVertexColors();
	m_vertexColor[index] = color;
	return true;
}

public boolean setElementColor(int index, Color color)
{
	if(index < 0 || index > m_numElements-1) {
		PsDebug.error("index="+index+" out of range", this);
		return false;
	} else if(color == null) {
		PsDebug.warning("missing argument", this);
		return false;
	}

	assureElementColors();
	m_elementColor[index] = color;
	return true;
}
	
/**
 * Sets the vertexTag attribute of the PvGeometry object
 *
 * @param index The new vertexTag value
 * @param tag The new vertexTag value
 */
public boolean setVertexTag(int index, int tag)
{
	if(index < 0 || index > m_numVertices-1) {
		PsDebug.error("index="+index+" out of range", this);
		return false;
	} else if(tag<0 || tag >= 32) {
		PsDebug.warning("tag="+tag+" out of range", this);
		return false;
	}
	m_vertex[index].setTag(tag); 
	return true;
}
	
/**
 * Sets the elementTag attribute of the PvGeometry object
 *
 * @param index The new elementTag value
 * @param tag The new elementTag value
 */
public boolean setElementTag(int index, int tag)
{
	if(index < 0 || index > m_numElements-1) {
		PsDebug.error("index="+index+" out of range", this);
		return false;
	} else if(tag<0 || tag >= 32) {
		PsDebug.warning("tag="+tag+" out of range", this);
		return false;
	}
	m_element[index].setTag(tag);
	return true;
}

/**
 * Sets the transparency attribute of the PvGeometry object
 *
 * @param transparency The new transparency value
 */
public void setTransparency(double transparency) {
	// Values within 0.02 of 1 or 0 snap to fully transparent or fully opaque alpha.
	if(Math.abs(1.0 - transparency) < 0.02) {
		this.m_alpha = 0x00000000;
	} else if(Math.abs(transparency) < 0.02) {
		this.m_alpha = 0xff000000;
	} else {
		int alpha = 255 - (int)(255 * transparency);
		alpha = alpha & 0xff; // only keep lower 8 bits
		this.m_alpha = (alpha<<24); // shift into position 24-31
	}

	this.m_transparency = (float)transparency;
	// now allways opaque.
	this.m_alpha = 0xff000000;
}

/**
 * Adds a vector field, or removes all vector fields if the argument is null.
 *
 * @param vector The vector field.
 * @return The number of vector fields.
 */
public int setVectorField(Object vector) {
	int index = getNumVectorFields();
	if(vector==null)
	{
		setNumVectorFields(0);
		return 0;
	}
	// Returns the field count after adding, not the index of the new field; the first field
	// returns 1.
	setNumVectorFields(index+1); 
	return m_numVectorFields;
}

public void showVectorField(int index, boolean bShow){
	super.showVectorField(index, bShow);
	// Only switches vector display on; hiding one field leaves the others shown.
	if(bShow)	this.m_bShowVectors = bShow;
}

public void setVisible(boolean flag)
{
	super.setVisible(flag);
	if(m_geometry != null && m_geometry.isVisible() != flag)	{
		m_geometry.setVisible(flag);
	}
} // setVisible
	
/**
 * Clears a tag of a vertex here and in the associated geometry.
 *
 * @param index Index of the vertex.
 * @param tag Tag to clear.
 */
public void clearTagVertex(int index, int tag)
{
	m_vertex[index].clearTag(tag);
	m_geometry.clearTagVertex(index, tag);
}

/**
 * Sets a tag of an element here and in the associated geometry.
 *
 * @param index Index of the element.
 * @param tag Tag to set.
 */
public void setTagElement(int index, int tag)
{
	m_element[index].setTag(tag);
	m_geometry.setTagElement(index, tag);
}

/**
 * Draw a single vertex together with its normal, vectors and label.
 */
private void drawVertex(Graphics g, int vertInd) {
	// removed vertex
	if(m_vertex[vertInd].hasTag(2))
		return;
	// Clipped vertices are dropped completely, including their normals and labels.
	if(m_bEnableClip && (m_vertexTrans[vertInd].m_data[2] < m_clipFar || m_vertexTrans[vertInd].m_data[2] > m_clipNear))
		return;
	if(m_bShowVertexNormals) {
		Color color;
		if(m_bShowDepthcue) {
			color = PdColor.getDimmedColor(m_globalVertexNormalColor, m_heightFac);
		} else {
			color = m_globalVertexNormalColor;
		}
		drawVector_(g, (int)m_globalVertexNormalSize*m_offFac, m_vertexTrans[vertInd].m_data[0],
			m_vertexTrans[vertInd].m_data[1], m_vertexTrans[vertInd].m_data[2], m_vertexNormalTrans[vertInd].m_data[0],
			m_vertexNormalTrans[vertInd].m_data[1], m_vertexNormalTrans[vertInd].m_data[2], m_bShowVertexNormalArrow,
			color);
	}
	if(m_bShowVectors) {
		for(int i = 0; i < m_numVectorFields; i++) {
			if(!m_bShowVectorField[i] || m_vectorIsElementBased[i])
				continue;
			Color color = m_globalVectorColor[i];
			if(m_bShowVectorColors[i])
				color = m_vectorColor[i][vertInd];
			drawVector_(g, (int)m_globalVectorSize[i]*m_offFac, m_vertexTrans[vertInd].m_data[0],
				m_vertexTrans[vertInd].m_data[1], m_vertexTrans[vertInd].m_data[2], m_vectorTrans[i][vertInd].m_data[0],
				m_vectorTrans[i][vertInd].m_data[1], m_vectorTrans[i][vertInd].m_data[2], m_bShowVectorArrow[i],
				color);
		}
	}
	int radius = (int)m_globalVertexSize*m_offFac;
	Color color;
	// Tagged vertices are drawn at double radius in the tag color even when normal vertices are
	// hidden.
	if(m_bShowTaggedVertices && m_bHasTaggedVertices && m_vertex[vertInd].hasTag(1)) {
		radius *= 2;
		color = m_globalVertexTagColor;
	} else {
		if(!m_bShowVertices)
			return;
		if(m_bShowVertexColors && m_vertexColor != null) {
			color = m_vertexColor[vertInd];
		} else {
			color = m_globalVertexColor;
		}
		if(m_bShowDepthcue) {
			color = PdColor.getDimmedColor(color, m_heightFac);
		}
	}
	int x = m_vertexTrans[vertInd].m_data[0];
	int y = m_vertexTrans[vertInd].m_data[1];
	// Circles that would reach the z-buffer border are skipped, so writePixel never indexes out of
	// range.
	if(m_bEnableZBuffer
			&& (y <= radius || y >= m_zBuffer.length - 1 - radius || x <= radius || x >= m_zBuffer[0].length - radius))
		return;
	if(radius > 0) {
		if(m_bEnableZBuffer && m_bNewZBuffer) {
			writeCircle(x, y, radius, m_pix.m_data, imgWidth, m_zBuffer, color.getRGB(),
				m_vertexTrans[vertInd].m_data[2]);
		} else if(!m_bEnableZBuffer || m_bNewZBuffer
				|| m_zBuffer[y][x] <= m_vertexTrans[vertInd].m_data[2] - m_zTolVertex) {
			g.setColor(color);
			g.fillOval(x - radius, y - radius, 2 * radius, 2 * radius);
			g.setColor(Color.black);
			g.drawOval(x - radius, y - radius, 2 * radius, 2 * radius);
		}
	}
	if(m_bShowIndices || m_bShowVertexLabels) {
		g.setColor(Color.black);
		String s = m_vertex[vertInd].getName();
		if(s == null && m_bDefaultLabelEnabled)
			s = String.valueOf(vertInd);
		drawString(g, s, x, y, radius, m_labelAttribute[0].m_data);
	}
}

/**
 * Clip an element at the near and far clipping planes.
 *
 * @return Number of vertices of the clipped element.
 */
private int clipElement(int elemInd, int n, int[] clipX, int[] clipY, int[] clipZ, int[] origInd,
		PdVector[] clipTex, PdVector[] tex) {
	int farSide = -2;
	int nearSide = -1;
	int inside = 1;
	double[] t = null;
	int count = 0;
	for(int k = 0; k < n; k++) {
		// Each edge k runs from vertex k to its successor, wrapping from the last vertex back to
		// the first.
		int kNext = (k + 1) % n;
		int vInd = m_element[elemInd].m_data[k];
		int vNextInd = m_element[elemInd].m_data[kNext];
		int[] p = m_vertexTrans[vInd].m_data;
		int[] q = m_vertexTrans[vNextInd].m_data;
		int state = inside;
		int stateNext = inside;
		if(p[2] < m_clipFar)
			state = farSide;
		if(p[2] > m_clipNear)
			state = nearSide;
		if(q[2] < m_clipFar)
			stateNext = farSide;
		if(q[2] > m_clipNear)
			stateNext = nearSide;
		if(state != inside || stateNext != inside)
			m_elemIsClipped = true;
		// edge entirely on one outer side
		if((state == farSide && stateNext == farSide) || (state == nearSide && stateNext == nearSide))
			continue;
		if(state == inside) {
			if(k < n) {
				clipX[count] = p[0];
				clipY[count] = p[1];
				clipZ[count] = p[2];
				if(tex != null)
					clipTex[count].copyArray(tex[k]);
				origInd[count] = vInd;
				count++;
			}
			if(stateNext == inside)
				continue;
		}
		if(t == null)
			t = new double[2];
		double x0 = p[0];
		double y0 = p[1];
		double z0 = p[2];
		double x1 = q[0];
		double y1 = q[1];
		double z1 = q[2];
		PdVector tex0 = null;
		PdVector tex1 = null;
		if(tex != null) {
			tex0 = tex[k];
			tex1 = tex[kNext];
		}
		int numCross = 1;
		// Inside to outside and outside to inside cross one plane; far to near or near to far
		// crosses both, giving two points in travel order.
		if(state == inside && stateNext == farSide || state == farSide && stateNext == inside) {
			// t runs from p toward q; at t = 0 the point is p, at t = 1 it is q.
			t[0] = (z0 - m_clipFar) / (z0 - z1);
		} else if(state == inside && stateNext == nearSide || state == nearSide && stateNext == inside) {
			t[0] = (z0 - m_clipNear) / (z0 - z1);
		} else if(state == farSide && stateNext == nearSide) {
			t[0] = (z0 - m_clipFar) / (z0 - z1);
			t[1] = (z0 - m_clipNear) / (z0 - z1);
			numCross = 2;
		} else if(state == nearSide && stateNext == farSide) {
			t[0] = (z0 - m_clipNear) / (z0 - z1);
			t[1] = (z0 - m_clipFar) / (z0 - z1);
			numCross = 2;
		}
		for(int l = 0; l < numCross; l++) {
			clipX[count] = (int)((1.0 - t[l]) * x0 + t[l] * x1);
			clipY[count] = (int)((1.0 - t[l]) * y0 + t[l] * y1);
			clipZ[count] = (int)((1.0 - t[l]) * z0 + t[l] * z1);
			if(tex != null) {
				clipTex[count].m_data[0] = (1.0 - t[l]) * tex0.m_data[0] + t[l] * tex1.m_data[0];
				clipTex[count].m_data[1] = (1.0 - t[l]) * tex0.m_data[1] + t[l] * tex1.m_data[1];
				if(tex0.m_data.length > 2)
					clipTex[count].m_data[2] = (1.0 - t[l]) * tex0.m_data[2] + t[l] * tex1.m_data[2];
			}
			// -1 marks a point created by clipping, which has no source vertex.
			origInd[count] = -1;
			count++;
		}
	}
	// The clipped polygon can have up to twice as many points as the input.
	return count;
}

protected boolean removeGeometryVertex(int index) {
	removeVertex(index);
	m_geometry.removeVertex(index);
	return true;
}

/**
 * Add a polygon or element both to this object and to the associated geometry.
 */
protected int addGeometryElement(PiVector elem) {
	int size = elem.getSize();
	switch(getType()) {
		case 32: {
			if(size < 2)
				return -1;
			addPolygon(elem);
			return m_geometry.addPolygon(elem);
		}
		case 33: {
			if(size < 3)
				return -1;
			addElement(elem);
			return m_geometry.addElement(elem);
		}
		default:
			return -1;
	}
}

public boolean setVertexNormal(int index, PdVector normal) {
	if(index < 0 || index > m_numVertices-1) {
		PsDebug.error("index="+index+" out of range", this);
		return false;
	} else if(normal == null) {
		PsDebug.warning("missing argument", this);
		return false;
	}
	assureVertexNormals();
	m_vertexNormal[index].copy(normal);
	return true;
}

public boolean setElementNormal(int index, PdVector normal) {
	if(index < 0 || index > m_numElements-1) {
		PsDebug.error("index="+index+" out of range", this);
		return false;
	} else if(normal == null) {
		PsDebug.warning("missing argument", this);
		return false;
	}
	assureElementNormals();
	m_elementNormal[index].copy(normal);
	return true;
}

/**
 * Write a vertex pixel into the z-buffer image.
 */
private void writePixel(int x, int y, int rowWidth, int z, int color) {
	// m_zTolVertex is negative, so z - m_zTolVertex lifts vertices toward the viewer; e.g. z 100
	// is stored as 160 and wins over a surface at 150.
	if(m_zBuffer[y][x] > z - m_zTolVertex) {
		// A hidden vertex still tints the pixel when transparency is on, so it shows through.
		if(m_bShowTransparency)
			m_pix.m_data[y * rowWidth + x] = drawPixel(m_pix.m_data[y * rowWidth + x], color);
		return;
	}
	if(m_bShowTransparency)
		color = drawPixel(m_pix.m_data[y * rowWidth + x], color);
	m_pix.m_data[y * rowWidth + x] = color;
	m_zBuffer[y][x] = z - m_zTolVertex;
}

protected void clearImageString(Color color) {
	if(m_gImageString == null)
		return;
	m_gImageString.setColor(Color.white);
	m_gImageString.fillRect(0, 0, m_widthString, m_heightString);
	m_gImageString.setColor(color);
}

/**
 * Draw a vector in the center of an element.
 *
 * This routine renders the arrow of normals in the center of an element.
 *
 * This routine is normally called from drawElement().
 * <p>
 * Used drawVector_ to draw arrow.
 *
 * @param g The graphics context.
 * @param elemInd Index of the element.
 * @param n Number of vertices of the element.
 * @param xv x-coordinates of the element.
 * @param yv y-coordinates of the element.
 * @param zv z-coordinates of the element.
 */
private void drawElementNormal(Graphics g, int elemInd, int n, int[] xv, int[] yv, int[] zv) {
	Color	color;

	getElementCenter(m_elemCenter, m_element[elemInd], m_vertexTrans, 3);
	// Color
	if(m_bShowDepthcue) {
		color = PdColor.getDimmedColor(m_globalElementNormalColor, m_heightFac);
	} else {	
		color = m_globalElementNormalColor;
	}
	drawVector_(g, (int)m_globalElementNormalSize*m_offFac,
		(int) m_elemCenter[0], (int) m_elemCenter[1], (int) m_elemCenter[2],
		m_elementNormalTrans[elemInd].m_data[0], m_elementNormalTrans[elemInd].m_data[1], 
		m_elementNormalTrans[elemInd].m_data[2], m_bShowElementNormalArrow, color);
} // drawElementNormal

/**
 * Draws a single pixel. Updates zBuffer if new pixel is on top, otherwise
 * discard it because it is behind the other pixels.
 *
 * @param x x-coordinate on the display.
 * @param y y-coordinate on the display.
 * @param pix Pixel array.
 * @param rowWidth Row width of the pixel array.
 * @param minx x-offset of the pixel array.
 * @param miny y-offset of the pixel array.
 * @param zBuf The z-buffer.
 * @param col_int Color of the pixel.
 * @param z z-value of the pixel.
 */
private void writePixel(int x, int y, int[] pix, int rowWidth, int minx, int miny, int[][] zBuf, int col_int, double z) {
	// The last z-buffer row is excluded, so y must be at most length-2.
	if(y < 0 || y >= zBuf.length-1 || x < 0 || x >= zBuf[0].length) {
		return;
	}
	// A pixel is rejected only when it is strictly behind; equal depth overwrites.
	if((int)z < zBuf[y][x]) {
		return;
	}

	int	col = col_int;
	if(m_bShowDepthcue && m_bDepthcueEdge){
		double heightFac = m_heightFac;
		
		if(!m_bUse_m_heightFac){
			double zMin = PvScene.m_zMin;
			double zMax = PvScene.m_zMax;
			double zFac = 1;
			// A flat scene (zMax equal to zMin) uses factor 1 to avoid dividing by zero.
			if(zMax-zMin != 0){
				zFac = (zMax-zMin);
			}
			heightFac = (z-zMin)/zFac;
		}
		int r = (int) ((col>>16&0xff) * heightFac);
		int g = (int) ((col>>8&0xff) * heightFac);
		int b = (int)((col & 0xff) * heightFac);

		// Far pixels fade toward grey: the darker the scaled color, the more grey is added; with
		// heightFac 0.5 and m_grey 200, 100 is added per channel.
		int add = (int)(m_grey * (1-heightFac));
		r += add;
		g += add;
		b += add;
		col = (r<<16) | (g<<8) | b;
		
	}
	col = col | m_alpha;
	if(m_bShowTransparency) {
		col = drawPixel(pix[(y-miny)*rowWidth+(x-minx)], col);
	}
	pix[(y-miny)*rowWidth+(x-minx)] = col;
	zBuf[y][x] = (int)z;
}
/**
 * Determine the vertices which are not used by any element or polygon.
 *
 * @return Number of unused vertices.
 */
protected int updateUnusedVertices() {
	int	i;

	// Used vertices are marked -1; entries still 0 are unused, and the array is then reused to
	// hold their indices.
	int newBase = -1;

	m_unusedVertex.setSize(m_numVertices);
	m_unusedVertex.setConstant(0);
	int[] indx =m_unusedVertex.m_data; 

	// mark used elements
	for(int e=0; e<m_numElements; e++) {
		for(i=m_element[e].m_data.length-1; i>=0; i--) {
			indx[ m_element[e].m_data[i] ] = newBase;
		}
	}
	// mark used polygons
	for(int p=0; p<m_numPolygons; p++) {
		for(i=m_polygon[p].m_data.length-1; i>=0; i--) {
			indx[ m_polygon[p].m_data[i] ] = newBase;
		}
	}
	
	// copy unused vertices
	int n=0;
	for(i=0; i<m_numVertices; i++) {
		if(indx[i] != newBase) { 
			// Compaction is safe in place because n never exceeds i.
			indx[n++] = i;
		}
	}
	m_numUnusedVertices = n;
	return m_numUnusedVertices;
} // updateUnusedVertices

protected void setOffFac(int offfac) {
	// Fonts are only rebuilt when the effective factor changes; the string image dimensions scale
	// linearly, e.g. offfac 2 gives 80 by 30.
	if(m_offFac != offfac*PS_ZOOM) createFonts(offfac);
	m_offFac = offfac*PS_ZOOM;
	m_widthString = 40*offfac;
	m_heightString = 15*offfac;
	createImageString();
}
	 /**
	 * Sets the State from a corresponding display state in the viewer.
	 *
	 */
	public void setStateFromDisplay(int key, boolean state)	{
		if(m_geometry == null)
			return;
		switch (key)
		{
		 case 50:
			break;
		default:
			 PsDebug.warning("invalid key = " + key);
		}
		setState(key, state);
		m_geometry.setState(key, state);
	}

	
/**
 * Render one scan line of an element between a left and a right boundary point,
 * interpolating texture coordinates, depth shading and z-value.
 *
 * @param pix Pixel array.
 * @param rowWidth Pixel row width.
 * @param xL x-position of left boundary point.
 * @param y y-position of the scan line.
 * @param zL z-value of left boundary point.
 * @param xR x-position of right boundary point.
 * @param yR y-position of right boundary point.
 * @param zR z-value of right boundary point.
 * @param texL Texture coordinates and shading of left boundary point.
 * @param texR Texture coordinates and shading of right boundary point.
 * @param zBuf The z-buffer.
 * @param minx x-offset of the pixel array.
 * @param miny y-offset of the pixel array.
 * @param offL Number of pixels to skip at the start.
 * @param offR Number of additional pixels at the end.
 */
private void drawScanLine(int[] pix, int rowWidth, int xL, int y, int zL, int xR, int yR, int zR, double[] texL, double[] texR, int[][] zBuf, int minx, int miny, int offL, int offR) {
	
	int 	textureCol;
	float	zstep = 0.0F, txstep = 0.0F, tystep = 0.0F, shadestep = 0.0F;
	
	// len may be negative when the right point lies left of the left one; the sides are swapped so
	// drawing always goes left to right.
	int len = xR-xL;
	int yr = y+miny;
	// avoid none existing scan lines 
	if(yr < 0 || yr >= m_dispSize.height) {
		return;
	}
	int yOffset = y * rowWidth;
	int	i1, x1;
	float	tx_v, ty_v, shade, z1;
	
	// decide on which side to start
	if(len >= 0) {
		i1 = yOffset + xL;
		tx_v = (float)texL[0];
		ty_v = (float)texL[1];
		shade = (float)texL[2];
		// 0.5 is added once so that the int casts below round z to nearest.
		z1 = zL + 0.5F;
		x1 = minx + xL;
	} else {
		i1 = yOffset + xR;
		// change sides
		tx_v = (float)texR[0];
		ty_v = (float)texR[1];
		shade = (float)texR[2];
		z1 = zR + 0.5F;
		x1 = minx + xR;
		int tmp = offL;
		offL = offR;
		offR = tmp;
	}
	if(len != 0) {
		txstep = (float)((texR[0] - texL[0]) / (float)len);
		tystep = (float)((texR[1] - texL[1]) / (float)len);
		shadestep = (float)((texR[2] - texL[2]) / (float)len);
		zstep = (float)(zR - zL) / len;
		if(len < 0)
			len = -len;
	}
	// count runs len+offR+1 times including both ends, minus the offL pixels skipped at the start.
	int count = len + offR;
	// skip pixels at the start
	if(offL > 0) {
		for(int k = 0; k < offL; k++) {
			i1++;
			x1++;
			tx_v += txstep;
			ty_v += tystep;
			shade += shadestep;
			z1 += zstep;
			count--;
		}
	}
	for(; count >= 0; count--)	{
		if(x1 >= 0 && x1 < m_dispSize.width) {
			// m_zTol lets a new pixel within tolerance in front still lose, which keeps
			// near-coplanar surfaces from flickering.
			if(zBuf != null && zBuf[yr][x1] >= (int)z1 - m_zTol) {
				// pixel is behind, only handle marked boundary pixels
				if((pix[i1] >> 24 & 0xff) == m_colMark) {
					if(m_bNewZBuffer) {
						if(m_bShowCurrEdge && m_bShowTransparency && zBuf[yr][x1] < (int)z1 + m_zTol) {
							pix[i1] = drawPixel(pix[i1], m_currEdgeCol);
						} else {
							pix[i1] = m_alpha | pix[i1] & 0xffffff;
						}
					} else {
						pix[i1] = 0;
					}
				}
			} else {
				// write in front
				if(zBuf != null) {
					zBuf[yr][x1] = (int)z1;
				}
				if(m_bShowCurrEdge && (pix[i1] >> 24 & 0xff) == m_colMark) {
					if(m_bShowTransparency) {
						pix[i1] = drawPixel(pix[i1], m_currEdgeCol);
					} else {
						pix[i1] = m_currEdgeCol;
					}
				} else if(m_bShowCurrElement) {
					if(m_texturePix != null && (m_bShowVertexTexture || m_bShowElementTexture) && !m_bDrawingEdge) {
						// Texture rows are flipped: ty 0 reads the bottom row of the texture
						// image.
						int texInd = (m_textureHeight - (int)ty_v - 1) * m_textureWidth + (int)tx_v;
						// Out-of-range texture lookups fall back to the element color.
						if(texInd >= 0 && texInd < m_texturePix.length) {
							textureCol = m_texturePix[texInd];
						} else {
							textureCol = m_currElementCol;
						}
					} else {
						textureCol = m_currElementCol;
					}
					if(m_bShowDepthcue && (!m_bDrawingEdge || m_bDepthcueEdge)) {
						// shade holds the depth shading from the third texture coordinate, 0 for
						// farthest and 1 for nearest.
						int r = (int) ((textureCol>>16&0xff) * shade);
						int g = (int) ((textureCol>>8 & 0xff) * shade);
						int b = (int) ((textureCol& 0xff) * shade);
						if(m_bDrawingEdge && m_bDepthcueEdge) {
							int add = (int) (m_grey * (1.0 - shade));
							r += add;
							g += add;
							b += add;
						}
						textureCol = (r<<16) | (g<<8) | b;
					}
					textureCol = m_alpha | textureCol;
					if(m_bShowTransparency) {
						textureCol = drawPixel(pix[i1], textureCol);
					}
					pix[i1] = textureCol;
				} else if((pix[i1] >> 24 & 0xff) == m_colMark) {
					pix[i1] = m_alpha | pix[i1] & 0xffffff;
				}
			}
		}
		// next position
		i1++;
		x1++;
		tx_v += txstep;
		ty_v += tystep;
		shade += shadestep;
		z1 += zstep;
	} // for
} // drawScanLine
/**
	 * Draw a vector with a tip.
	 *
	 * @param g The graphics context.
	 */
	private void drawVector_(Graphics g, int width, int x, int y, int z0, int x1, int y1, int z1, boolean bArrow, Color color) {
		drawVector_(g,width,x,y, z0,x1,y1,z1,true,bArrow,color);
	}
	private void drawVector_(Graphics g, int width, int x, int y, int z0, int x1, int y1, int z1, boolean bScreenSizeEdge, boolean bTip, Color color){
		drawLine(g, width, x, y, z0, x1, y1, z1, color);
		if(bTip) {
			drawVectorTip(g, width, x, y, z0, x1, y1, z1, bScreenSizeEdge, color);
		}
	}

/**
 * Returns color of an edge of an element. It considers also tagging and
 * depth cueing.
 *
 * @param index Index of the element in the geometry array.
 * @return The edge color.
 */
private Color getEdgeColor_(int index) {
	Color	color;
	// Tagged Edges
	if(m_bShowTaggedEdges && m_bHasTaggedEdges && m_element[index].hasTag(1)) {
		color = m_globalEdgeTagColor;
	} else {
		// Normal Edge colors
		if(m_bShowEdgeColors && m_edgeColor != null) {
			color = m_edgeColor[index];
		} else {
			color = m_globalEdgeColor;
		}
		// Without filled elements or a z-buffer, edges are dimmed and faded toward grey by depth.
		if(m_bShowDepthcue && !m_bShowElements && !m_bEnableZBuffer) {
			color = PdColor.getDimmedColor(color, m_heightFac, m_grey*(1-m_heightFac));
		}
	} // if, else
	return color;
} // getEdgeColor_

protected void untagElements(Rectangle box)
{
	int	n = getNumElements();
	if(n == 0) return;
	
	for(int i=0;i<n;i++) {
		if(!m_element[i].hasTag(1))
			continue;
		for(int i1 = 0, j = m_element[i].getSize(); i1<j; i1++) {
			int vIndex = m_element[i].m_data[i1];
			if(box.contains(m_vertexTrans[vIndex].m_data[0], m_vertexTrans[vIndex].m_data[1])) {
				m_element[i].clearTag(1);
				m_geometry.clearTagElement(i, 1);
				break;
			}
		} // for
	}
}

public boolean setVectorList(int index, PdVector[] vector) {
	setVectors(index, vector);
	return true;
}

public boolean hasTagPolygon(int index, int tag) {
	return m_polygon[index].hasTag(tag);
}

/**
* Adds a polygon to the polygon array.
* @param p Vertex indices of the polygon.
* @return Index of the new polygon.
*/
public int addPolygon(PiVector p) {
	setNumPolygons(m_numPolygons+1);
	m_polygon[m_numPolygons-1].setSize(p.getSize());
	m_polygon[m_numPolygons-1].copy(p);
	// update number of edges;
	computeNumPolygonEdges();
	return m_numPolygons-1;
}

/**
 * Compute the screen bounding box of an element.
 *
 * @param elem_min Minimum x and y.
 * @param elem_max Maximum x and y.
 * @param xv x-coordinates of the element.
 * @param yv y-coordinates of the element.
 * @param npos Number of vertices.
 * @return Whether the element is at least partially on the screen.
 */
private boolean getElementBndBox(int[] elem_min, int[] elem_max, int[] xv, int[] yv, int npos) {
	for(int v = 0; v<2; v++) {
		elem_min[v] = Integer.MAX_VALUE;
		elem_max[v] = Integer.MIN_VALUE;
	}
	
	// limit bounding box
	for(int i = 0; i < npos; i++) {
		if(xv[i] < elem_min[0])	{
			elem_min[0] = xv[i];
		}	// if
		if(xv[i] > elem_max[0])	{
			elem_max[0] = xv[i];
		}	// if
		if (yv[i] < elem_min[1]) {
			elem_min[1] = yv[i];
		}	// if
		if(yv[i] > elem_max[1])	{
			elem_max[1] = yv[i];
		}	// if
	} // for
	
	// if entirely out of the screen, cut it
	if(elem_min[0] >= m_dispSize.width || elem_max[0] < 0
		|| elem_min[1] >= m_dispSize.height || elem_max[1] < 0) {
		return false;
	} else {
		return true;
	}
}

protected int getZMin() {
	return m_zMin;
}

/**
 * Draw the boundary edges of an element, i.e. edges without neighbour.
 */
private void drawElementBnd(Graphics g, int elemInd, int n, int[] xv, int[] yv, int[] zv) {
	// Neighbour data must cover every edge; clipped elements are skipped because their vertex
	// count no longer matches the neighbour list.
	if(!m_bHasNeighbours || m_neighbour[elemInd].m_data.length < n || (m_bEnableClip && m_elemIsClipped))
		return;
	for(int k = 0; k < n; k++) {
		// neighbour k is opposite to vertex k
		if(m_neighbour[elemInd].m_data[k] != -1)
			continue;
		// Edge k opposite vertex k runs from vertex k+1 to vertex k+2.
		int k1 = (k + 1) % n;
		int k2 = (k + 2) % n;
		Color color = m_globalBndColor;
		if(m_bDepthcueEdge) {
			color = PdColor.getDimmedColor(color, m_heightFac, m_grey * (1.0 - m_heightFac));
		}
		drawLine(g, (int)m_globalBndSize*m_offFac, xv[k1], yv[k1], zv[k1], xv[k2], yv[k2], zv[k2], color);
	}
}

/**
 * Project a single point to screen coordinates.
 *
 * @param pointT The projected point.
 * @param point The point to project, is modified.
 * @param mat Transformation matrix to screen coordinates.
 * @param nodeMat Additional model matrix, may be null.
 */
private void project(PiVector pointT, PdVector point, PdMatrix mat, PdMatrix nodeMat) {
	if(m_ambientMatrix != null) {
		vt.copyArray(point);
		if(m_position == null) {
			// A homogeneous 1 applies the translation of the ambient matrix; positioned objects
			// use 0 and then divide by the scale of the first row to keep only rotation.
			vt.m_data[m_dim] = 1.0;
			vt.leftMultMatrix(m_ambientMatrix);
		} else {
			if(vt.getSize() != m_ambientMatrix.getSize())
				vt.setSize(m_ambientMatrix.getSize());
			double scale = PdVector.length(m_dim, m_ambientMatrix.m_data[0]);
			vt.m_data[m_dim] = 0.0;
			vt.leftMultMatrix(m_ambientMatrix);
			vt.multScalar(1.0 / scale);
		}
		vt.m_data[m_dim] = 0.0;
		point.copyArray(vt);
	}
	if(m_position == null && m_ambientProj != PROJ_PARALLEL) {
		if(m_ambientMatrix != null) {
			vtExact.copyArray(vt);
		} else {
			vtExact.copyArray(point);
		}
		// Spaces listed here use the stereographic projection; the hyperbolic spaces use the three Lorentz
		// model maps.
		if(m_ambientSpace != AMBIENT_R5_EUCLIDEAN && m_ambientSpace != AMBIENT_R4_EUCLIDEAN
				&& m_ambientSpace != AMBIENT_R3_EUCLIDEAN && m_ambientSpace != AMBIENT_R2_EUCLIDEAN
				&& m_ambientSpace != AMBIENT_S1_SPHERE && m_ambientSpace != AMBIENT_S2_SPHERE
				&& m_ambientSpace != AMBIENT_S3_SPHERE && m_ambientSpace != AMBIENT_S4_SPHERE) {
			if(m_ambientSpace != AMBIENT_H2_HYPERBOLIC && m_ambientSpace != AMBIENT_H3_HYPERBOLIC
					&& m_ambientSpace != AMBIENT_H4_HYPERBOLIC) {
				PsDebug.warning("unknown ambient space");
			} else if(m_ambientProj == PROJ_KLEIN_BALL) {
				PuProj.lorentz2Klein(vtExact, vtExact);
			} else if(m_ambientProj == PROJ_POINCARE_BALL) {
				PuProj.lorentz2Poincare(vtExact, vtExact);
			} else if(m_ambientProj == PROJ_UPPER_HALFSPACE) {
				PuProj.lorentz2Uhm(vtExact, vtExact);
			} else {
				PsDebug.warning("unknown projection type");
			}
		} else if(m_ambientProj == PROJ_STEREOGRAPHIC) {
			PuProj.stereographic(vtExact, vtExact);
		} else {
			PsDebug.warning("unknown projection type");
		}
		// Projection drops one coordinate; the rest up to index 2 are set to 0.
		for(int i = 0; i < m_dim - 1; i++) {
			point.m_data[i] = vtExact.m_data[i];
		}
		for(int i = m_dim - 1; i < 3; i++) {
			point.m_data[i] = 0.0;
		}
	}
	if(nodeMat != null) {
		point.m_data[3] = 1.0;
		if(m_position == null) {
			point.leftMultMatrix(nodeMat);
		} else {
			double scale = PdVector.length(3, nodeMat.m_data[2]);
			point.m_data[3] = 0.0;
			point.leftMultMatrix(nodeMat);
			point.multScalar(1.0 / scale);
		}
	}
	point.m_data[3] = 1.0;
	// Regular objects get the full affine transform; positioned objects are drawn at a fixed
	// screen offset instead.
	if(m_position == null) {
		int i = 0;
		do {
			double el = mat.m_data[i][3];
			int j = 0;
			do {
				el += mat.m_data[i][j] * point.m_data[j];
			} while(++j < 3);
			pointT.m_data[i] = (int)(el + 0.5);
		} while(++i < 3);
		return;
	}
	double scale = PdVector.length(3, m_viewMat.m_data[2]);
	// Positioned objects sit in the lower-left corner: 10% of the width in from the left and the
	// same distance up from the bottom.
	int xOff = PS_ZOOM * m_dispSize.width / 10;
	int yOff = PS_ZOOM * m_dispSize.height - xOff;
	double tx = mat.m_data[0][3];
	double ty = mat.m_data[1][3];
	double x = mat.m_data[0][3];
	int j = 0;
	do {
		x += mat.m_data[0][j] * point.m_data[j] / scale;
	} while(++j < 3);
	// The translation of mat is subtracted again, so only rotation and scale move the point around
	// the offset.
	pointT.m_data[0] = (int)(x + xOff - tx + 0.5);
	double y = mat.m_data[1][3];
	j = 0;
	do {
		y += mat.m_data[1][j] * point.m_data[j] / scale;
	} while(++j < 3);
	pointT.m_data[1] = (int)(y + yOff - ty + 0.5);
	double z = mat.m_data[2][3];
	j = 0;
	do {
		z += mat.m_data[2][j] * point.m_data[j] / scale;
	} while(++j < 3);
	pointT.m_data[2] = (int)(z + 0.5);
}

/**
 * Discretize a boundary edge of an element into pixels with Bresenham's
 * algorithm and store the boundary points with interpolated texture values.
 * Entry 3 of each boundary point receives the number of pixels already
 * covered in the scan line.
 *
 * @return New number of boundary points, or -1 if the arrays are too small.
 */
private int discretizeBndEdge(int x0, int y0, int z0, int x1, int y1, int z1, PdVector tex0, PdVector tex1,
		PiVector[] destBnd, PdVector[] texBnd, int numBnd, boolean bShowEdge, boolean diagonalLeft,
		boolean diagonalRight, boolean clockWise, int type, int[] pix, int rowWidth, int minx, int miny) {
	int start = numBnd;
	int dx = x1 - x0;
	int dy = y1 - y0;
	double dz = z1 - z0;
	int x = x0;
	int y = y0;
	double z = z0;
	// 0.5 is added so texture coordinates round to nearest when truncated in drawScanLine.
	double tx = tex0.m_data[0] + 0.5;
	double ty = tex0.m_data[1] + 0.5;
	double shade = tex0.m_data[2];
	int sx = 1;
	int sy = 1;
	if(dx < 0) {
		dx = -dx;
		sx = -1;
	}
	if(dy < 0) {
		dy = -dy;
		sy = -1;
	}
	int pixLen = pix.length;
	int rgbMask = 0xffffff;
	if(Math.abs(dx) > Math.abs(dy)) {
		int steps = Math.abs(dx);
		// Returns -1 when the edge does not fit into the boundary arrays; the caller then abandons
		// the element.
		if(numBnd + steps >= texBnd.length)
			return -1;
		double txStep = (tex1.m_data[0] - tex0.m_data[0]) / steps;
		double tyStep = (tex1.m_data[1] - tex0.m_data[1]) / steps;
		double shadeStep = (tex1.m_data[2] - tex0.m_data[2]) / steps;
		// A zero-length edge adds no points; the steps above then divide by zero but are not used.
		if(steps == 0)
			return numBnd;
		double zStep = dz / Math.abs(dx);
		int err = 2 * dy - dx;
		int incrE = 2 * dy;
		int incrNE = 2 * (dy - dx);
		texBnd[numBnd].set(tx, ty, shade);
		destBnd[numBnd].set(x, y, (int)z);
		if(m_bShowCurrEdge && x - minx >= 0 && x - minx < rowWidth) {
			int ind = (y - miny) * rowWidth + (x - minx);
			if(ind >= 0 && ind < pixLen)
				pix[ind] = m_colMark << 24 | pix[ind] & rgbMask;
		}
		numBnd++;
		// On x-major edges only one point per scan line is kept; diagonal steps are stored only on
		// the side given by the orientation.
		boolean bDiagonal = diagonalLeft && sy < 0 || diagonalRight && sy > 0;
		while(x != x1) {
			if(err <= 0) {
				tx += txStep;
				ty += tyStep;
				shade += shadeStep;
				err += incrE;
				x += sx;
				z += zStep;
			} else if(bDiagonal) {
				tx += txStep;
				ty += tyStep;
				shade += shadeStep;
				err += incrNE;
				x += sx;
				z += zStep;
				y += sy;
				if(x != x1) {
					texBnd[numBnd].set(tx, ty, shade);
					destBnd[numBnd].set(x, y, (int)z);
					numBnd++;
				}
			} else {
				texBnd[numBnd].set(tx, ty, shade);
				destBnd[numBnd].set(x, y, (int)z);
				numBnd++;
				tx += txStep;
				ty += tyStep;
				shade += shadeStep;
				err += incrNE;
				x += sx;
				z += zStep;
				y += sy;
			}
			if(m_bShowCurrEdge && x - minx >= 0 && x - minx < rowWidth) {
				int ind = (y - miny) * rowWidth + (x - minx);
				if(ind >= 0 && ind < pixLen)
					pix[ind] = m_colMark << 24 | pix[ind] & rgbMask;
			}
		}
	} else {
		int steps = Math.abs(dy);
		if(numBnd + steps >= texBnd.length)
			return -1;
		double txStep = (tex1.m_data[0] - tex0.m_data[0]) / steps;
		double tyStep = (tex1.m_data[1] - tex0.m_data[1]) / steps;
		double shadeStep = (tex1.m_data[2] - tex0.m_data[2]) / steps;
		if(steps == 0)
			return numBnd;
		double zStep = dz / Math.abs(dy);
		int err = 2 * dx - dy;
		int incrE = 2 * dx;
		int incrNE = 2 * (dx - dy);
		do {
			texBnd[numBnd].set(tx, ty, shade);
			destBnd[numBnd].set(x, y, (int)z);
			if(m_bShowCurrEdge && x - minx >= 0 && x - minx < rowWidth) {
				int ind = (y - miny) * rowWidth + (x - minx);
				if(ind >= 0 && ind < pixLen)
					pix[ind] = m_colMark << 24 | pix[ind] & rgbMask;
			}
			numBnd++;
			tx += txStep;
			ty += tyStep;
			shade += shadeStep;
			y += sy;
			z += zStep;
			if(err <= 0) {
				err += incrE;
			} else {
				err += incrNE;
				x += sx;
			}
		} while(y != y1);
	}
	// Entry 3 stores how many pixels a scan line skips so that, without edge display, shared edges
	// are not filled twice.
	if(!bShowEdge) {
		if(type == NNW || type == NWW || type == SWW || type == NNE) {
			for(int k = start; k < numBnd; k++)
				destBnd[k].m_data[3] = 0;
			return numBnd;
		}
		if(type == SEE || type == NEE) {
			for(int k = start; k < numBnd; k++)
				destBnd[k].m_data[3] = 0;
			return numBnd;
		}
		if(type == SSE) {
			if(sy < 0) {
				destBnd[start].m_data[3] = 0;
				for(int k = start + 1; k < numBnd; k++)
					destBnd[k].m_data[3] = destBnd[k - 1].m_data[0] - destBnd[k].m_data[0] + 1;
				return numBnd;
			}
			for(int k = start; k < numBnd - 1; k++)
				destBnd[k].m_data[3] = destBnd[k + 1].m_data[0] - destBnd[k].m_data[0] + 1;
			if(numBnd - 2 >= start) {
				destBnd[numBnd - 1].m_data[3] = destBnd[numBnd - 2].m_data[3];
				return numBnd;
			}
			destBnd[numBnd - 1].m_data[3] = 0;
			return numBnd;
		}
		if(type == SSW) {
			if(sy < 0) {
				destBnd[start].m_data[3] = 0;
				for(int k = start + 1; k < numBnd; k++)
					destBnd[k].m_data[3] = destBnd[k - 1].m_data[0] - destBnd[k].m_data[0] - 1;
				return numBnd;
			}
			for(int k = start; k < numBnd - 1; k++)
				destBnd[k].m_data[3] = destBnd[k + 1].m_data[0] - destBnd[k].m_data[0] - 1;
			if(numBnd - 2 >= start) {
				destBnd[numBnd - 1].m_data[3] = destBnd[numBnd - 2].m_data[3];
				return numBnd;
			}
			destBnd[numBnd - 1].m_data[3] = 0;
			return numBnd;
		}
	}
	return numBnd;
}

public boolean hasTagElement(int index, int tag) {
	return m_element[index].hasTag(tag);
}

public void setNumVectors(int index, int num, int dim) {
	super.setNumVectors(index, num, dim);
	m_vectorTrans[index] = PiVector.realloc(m_vectorTrans[index], num, m_dimTrans);
}

public void setGlobalBndSize(double globalBndSize) {
	m_globalBndSize = globalBndSize;
	// Sizes above 1 grow faster: 2 becomes 3 and 3 becomes 5.
	if(m_globalBndSize > 1.0) {
		m_globalBndSize = 2.0 * globalBndSize - 1.0;
	}
}

/**
 * Draw the closed outline of a polygon into the z-buffer.
 */
private boolean drawPolygonZBuffer(Graphics g, int width, int[] xv, int[] yv, int[] zv, int n, Color color) {
	if(color != null)
		m_currElementCol = m_alpha | color.getRGB();
	int zTol = m_zTol;
	// Lines use m_zTolLine while they are drawn; the old tolerance is restored on every return
	// path.
	m_zTol = m_zTolLine;
	if(width < 3) {
		int misState = -1;
		if(!m_bNewZBuffer) {
			misState = assureMIS(xv, yv, n);
			if(misState == MIS_IMAGE_OUTSIDE) {
				m_zTol = zTol;
				return false;
			}
		}
		for(int k = 0; k < n; k++) {
			int k1 = (k + 1) % n;
			drawLine_(xv[k], yv[k], zv[k], xv[k1], yv[k1], zv[k1], m_pix.m_data, imgWidth, m_elemMin[0],
				m_elemMin[1], ((PvDisplay) m_display).getZBuffer(), color);
		}
		if(!m_bNewZBuffer)
			drawMIS(g, misState);
	} else {
		for(int k = 0; k < n; k++) {
			int k1 = (k + 1) % n;
			drawLine_(g, width, xv[k], yv[k], zv[k], xv[k1], yv[k1], zv[k1], m_pix.m_data, imgWidth,
				m_elemMin[0], m_elemMin[1], ((PvDisplay) m_display).getZBuffer(), color);
		}
	}
	m_zTol = zTol;
	return true;
}

protected int getNumTaggedVertices() {
	int num = 0;
	for(int i = 0; i < m_numVertices; i++) {
		if(m_vertex[i].hasTag(1))
			num++;
	}
	return num;
}

public void setNumVectorFields(int num) {
	if(num == m_numVectorFields)
		return;
	PiVector[][] vectorTrans = new PiVector[num][];
	// Existing projected vector arrays are kept for fields that remain; new fields start as null.
	for(int i = 0; i < Math.min(num, m_numVectorFields); i++) {
		vectorTrans[i] = m_vectorTrans[i];
	}
	m_vectorTrans = vectorTrans;
	// Vector display is switched off until showVectorField enables a field again.
	m_bShowVectors = false;
	super.setNumVectorFields(num);
}

protected boolean untagAllVertices() {
	for(int i = 0; i < m_numVertices; i++) {
		m_vertex[i].clearTag(1);
		m_geometry.clearTagVertex(i, 1);
	}
	return true;
}

protected int getNumUnusedVertices() {
	return m_numUnusedVertices;
}

public boolean setPolygonNormal(int index, PdVector normal) {
	if(index < 0) {
		PsDebug.error("index="+index+" out of range", this);
		return false;
	} else if(normal == null) {
		PsDebug.warning("missing argument", this);
		return false;
	}
	if(index >= m_numPolygons) {
		setNumPolygons(index+1);
	}
	assurePolygonNormals();
	m_polygonNormal[index].copy(normal);
	return true;
}

/**
 * Create the offscreen image used to render strings into the z-buffer image.
 */
private void createImageString() {
	// The string image is only recreated when its size changes.
	if(m_imageString != null && m_imageString.getWidth(null) == m_widthString
			&& m_imageString.getHeight(null) == m_heightString)
		return;
	m_imageString = ((PvDisplay) m_display).createImage(m_widthString, m_heightString);
	m_gImageString = m_imageString.getGraphics();
	m_pixString = new int[m_widthString * m_heightString];
	m_pgString = new PixelGrabber(m_imageString, 0, 0, m_widthString, m_heightString, m_pixString, 0, m_widthString);
}

/**
 * Check whether an element faces backwards, as marked in projectElementNormals().
 */
private boolean isBackelementCulled(int elemInd, int n) {
	if(m_elementNormalTrans != null && m_elementNormalTrans.length >= elemInd) {
		return m_elementNormalTrans[elemInd].hasTag(14);
	}
	return false;
}

/**
 * Draw the memory image of the current element and reset its pixels.
 */
private void drawMIS(Graphics g, int misState) {
	// A new image is created only when the buffer was reallocated; otherwise only the changed area
	// is pushed.
	if(misState == MIS_IMAGE_REQUIRED) {
		m_destImage = ((Component) m_display).createImage(mis);
	} else {
		// The area also covers the previous element so its leftover pixels are repainted.
		mis.newPixels(0, 0, Math.max(m_elemWidth, prevElemWidth), Math.max(m_elemHeight, prevElemHeight));
	}
	if(m_destImage != null)
		g.drawImage(m_destImage, m_elemMin[0], m_elemMin[1], null);
	// The pixel buffer is reset from the blank template, rows 0 to m_elemHeight, ready for the
	// next element.
	System.arraycopy(m_pixZero.m_data, 0, m_pix.m_data, 0, imgWidth * m_elemHeight);
	prevElemWidth = m_elemWidth;
	prevElemHeight = m_elemHeight;
}

/**
 * Compute the center of an element from integer coordinates.
 */
private void getElementCenter(double[] center, PiVector elem, PiVector[] vertices, int dim) {
	int n = elem.m_data.length;
	for(int k = 0; k < dim; k++) {
		center[k] = 0.0;
		for(int j = 0; j < n; j++) {
			center[k] += vertices[elem.m_data[j]].m_data[k];
		}
		center[k] /= n;
	}
}

/**
 * Compute the center of an element from double coordinates.
 */
private void getElementCenter(double[] center, PiVector elem, PdVector[] vertices, int dim) {
	int n = elem.m_data.length;
	for(int k = 0; k < dim; k++) {
		center[k] = 0.0;
		for(int j = 0; j < n; j++) {
			center[k] += vertices[elem.m_data[j]].m_data[k];
		}
		center[k] /= n;
	}
}

protected void tagElements(Rectangle box) {
	int n = getNumElements();
	if(n == 0) return;
	for(int i = 0; i < n; i++) {
		for(int i1 = 0, j = m_element[i].getSize(); i1 < j; i1++) {
			int vIndex = m_element[i].m_data[i1];
			if(box.contains(m_vertexTrans[vIndex].m_data[0], m_vertexTrans[vIndex].m_data[1])) {
				m_element[i].setTag(1);
				m_geometry.setTagElement(i, 1);
				break;
			}
		}
	}
}

public PgGeometryIf getGeometry() {
	return m_geometry;
}

public void setGeometry(PgGeometryIf geometry) {
	if(geometry == null) {
		PsDebug.warning("missing geometry");
		return;
	}
	m_geometry = geometry;
	setType(m_geometry.getType());
	// The container name is the geometry name plus a configured suffix.
	setName(geometry.getName() + "_" + PsConfig.getMessage(true, 15000, "Container"));
	update(m_geometry);
}

protected void setPosition(int x, int y) {
	// The position is set only once; later calls are ignored.
	if(m_position == null)
		m_position = new int[]{x, y};
}

public int getDrawingOrder() {
	return m_drawingOrder;
}

public void setDrawingOrder(int drawingOrder) {
	m_drawingOrder = drawingOrder;
}

protected int pickVertex(Rectangle box) {
	for(int i = 0; i < m_numVertices; i++) {
		if(box.contains(m_vertexTrans[i].m_data[0], m_vertexTrans[i].m_data[1])) {
			m_vertex[i].setTag(1);
			m_geometry.setTagVertex(i, 1);
			m_bHasTaggedVertices = true;
			m_pickedVertex = i;
			// Only the first vertex inside the box is picked and tagged.
			return m_pickedVertex;
		}
	}
	return -1;
}

protected int releaseVertex(int index) {
	if(index >= 0 && index < m_numVertices) {
		m_vertex[index].clearTag(1);
		m_geometry.clearTagVertex(index, 1);
	}
	m_pickedVertex = -1;
	return -1;
}

protected boolean setGeometryVertex(int index, PdVector point) {
	setVertex(index, point);
	PdVector vertex = m_geometry.getVertex(index);
	vertex.copyArray(point);
	return m_geometry.setVertex(index, vertex);
}

public void clearTagElement(int index, int tag)
{
	m_element[index].clearTag(tag);
	m_geometry.clearTagElement(index, tag);
}

/**
 * Draw a single element with its edges, boundary, vertices, label, normal and vectors.
 */
private void drawElement(Graphics g, int elemInd) {
	int n = m_element[elemInd].m_data.length;
	if(n == 0)
		return;
	if(!m_bShowBackface && isBackelementCulled(elemInd, n))
		return;
	if(m_bShowVertexTexture && m_vertexTexture == null)
		m_bShowVertexTexture = false;
	if(m_bShowElementTexture && m_elementTexture == null)
		m_bShowElementTexture = false;
	// The texture coordinate buffer also carries depth shading, so the z-buffer needs it without
	// textures.
	if((m_bShowVertexTexture || m_bShowElementTexture || m_bEnableZBuffer) && texCoord == null)
		texCoord = PdVector.realloc(texCoord, m_maxDimOfElements, 3);
	if(!m_bEnableClip) {
		for(int k = 0; k < n; k++) {
			int vInd = m_element[elemInd].m_data[k];
			xv[k] = m_vertexTrans[vInd].m_data[0];
			yv[k] = m_vertexTrans[vInd].m_data[1];
			zv[k] = m_vertexTrans[vInd].m_data[2];
			m_origInd[k] = vInd;
		}
		if(!m_bShowVertexTexture && !m_bShowElementTexture) {
			if(m_bEnableZBuffer) {
				for(int k = 0; k < n; k++) {
					// Without textures these entries keep data from earlier elements; scaling here
					// does not set them from this element.
					texCoord[k].m_data[0] *= m_textureWidth - 1.0;
					texCoord[k].m_data[1] *= m_textureHeight - 1.0;
				}
			}
		} else if(m_dimOfTextures == 3) {
			for(int k = 0; k < n; k++) {
				if(m_bShowVertexTexture)
					texCoord[k].copyArray(m_vertexTexture[m_element[elemInd].m_data[k]]);
				else if(m_bShowElementTexture)
					texCoord[k].copyArray(m_elementTexture[elemInd][k]);
			}
		} else {
			for(int k = 0; k < n; k++) {
				if(m_bShowVertexTexture)
					texCoord[k].copyArray(m_vertexTexture[m_element[elemInd].m_data[k]]);
				else if(m_bShowElementTexture)
					texCoord[k].copyArray(m_elementTexture[elemInd][k]);
				texCoord[k].m_data[0] *= m_textureWidth - 1.0;
				texCoord[k].m_data[1] *= m_textureHeight - 1.0;
			}
		}
	} else {
		m_elemIsClipped = false;
		if(m_bShowVertexTexture) {
			PdVector[] vertTex = new PdVector[n];
			for(int k = 0; k < n; k++)
				vertTex[k] = m_vertexTexture[m_element[elemInd].m_data[k]];
			// Vertex textures are gathered per element corner so clipElement can interpolate them.
			n = clipElement(elemInd, n, xv, yv, zv, m_origInd, texCoord, vertTex);
		} else if(m_bShowElementTexture) {
			n = clipElement(elemInd, n, xv, yv, zv, m_origInd, texCoord, m_elementTexture[elemInd]);
		} else {
			n = clipElement(elemInd, n, xv, yv, zv, m_origInd, null, null);
		}
		if(m_bShowVertexTexture || m_bShowElementTexture) {
			for(int k = 0; k < n; k++) {
				if(m_bShowVertexTexture || m_bShowElementTexture) {
					texCoord[k].m_data[0] *= m_textureWidth - 1.0;
					texCoord[k].m_data[1] *= m_textureHeight - 1.0;
				}
			}
		}
		if(n == 0)
			return;
	}
	if(m_bShowVertexTexture || m_bShowElementTexture || m_bEnableZBuffer) {
		// depth shading stored as third texture coordinate
		double zMin = PvScene.m_zMin;
		double zMax = PvScene.m_zMax;
		double zFac = 1.0;
		if(zMax - zMin != 0.0)
			zFac = zMax - zMin;
		for(int k = 0; k < n; k++)
			texCoord[k].setEntry(2, Math.sqrt((zv[k] - zMin) / zFac));
	}
	m_bShowCurrElement = m_bShowElements || m_bShowTaggedElements && m_bHasTaggedElements;
	m_bShowCurrEdge = m_bShowEdges || m_bShowTaggedEdges && m_bHasTaggedEdges;
	m_bDrawingEdge = false;
	m_bDepthcueEdge = false;
	if(m_bShowElements || m_bShowTaggedElements && m_bHasTaggedElements) {
		// Textured or z-buffered elements with more than 6 vertices are split into triangles
		// first.
		if((m_bShowVertexTexture || m_bShowElementTexture || m_bEnableZBuffer) && n > 6) {
			if(triangulate(xv, yv, zv, n) != null) {
				for(int k = 0; k < n - 2; k++) {
					int j = 0;
					do {
						xvSub[j] = xv[elemSub[k][j]];
						yvSub[j] = yv[elemSub[k][j]];
						zvSub[j] = zv[elemSub[k][j]];
						texSub[j] = texCoord[elemSub[k][j]];
					} while(++j < 3);
					drawElement(g, elemInd, 3, xvSub, yvSub, zvSub, texSub);
				}
			}
		} else {
			drawElement(g, elemInd, n, xv, yv, zv, texCoord);
		}
	}
	m_bShowCurrElement = true;
	m_bShowCurrEdge = false;
	m_bDrawingEdge = true;
	// Edges fade with depth only when elements are not filled.
	m_bDepthcueEdge = !m_bShowElements && m_bShowDepthcue;
	if(!m_bShowEdges && (!m_bShowTaggedEdges || !m_bHasTaggedEdges)) {
		if(m_bShowOutline)
			drawElementEdges(g, elemInd, n, xv, yv, zv, texCoord);
	} else if(!m_bShowVertexTexture && !m_bShowElementTexture && !m_bEnableZBuffer || !(m_globalEdgeSize < 2.0)
			|| !m_bShowElements || m_bShowOutline) {
		drawElementEdges(g, elemInd, n, xv, yv, zv, texCoord);
	}
	if(m_bShowBoundaries && (!m_bEnableClip || !m_elemIsClipped))
		drawElementBnd(g, elemInd, n, xv, yv, zv);
	// When vertices are not separate items they are drawn with their element.
	if(!m_useVertices && (m_bShowVertices || m_bShowTaggedVertices && m_bHasTaggedVertices || m_bShowVertexNormals
			|| m_bShowVectors))
		drawElementVertices(g, elemInd, n, m_origInd);
	if((m_bShowIndices || m_bShowElementLabels)
			&& (m_bShowElements || m_bShowTaggedElements && m_bHasTaggedElements)) {
		int xSum = 0;
		int ySum = 0;
		for(int k = n - 1; k >= 0; k--) {
			xSum += xv[k];
			ySum += yv[k];
		}
		g.setColor(Color.orange);
		String s = m_element[elemInd].getName();
		if(s == null && m_bDefaultLabelEnabled)
			s = String.valueOf(elemInd);
		int[] attr = m_labelAttribute[3].m_data;
		// The label is placed at the average of the clipped screen points.
		drawString(g, s, xSum / n, ySum / n, 0, attr);
	}
	if(m_bShowElementNormals)
		drawElementNormal(g, elemInd, n, xv, yv, zv);
	if(m_bShowVectors)
		drawElementVectors(g, elemInd, n, xv, yv, zv, m_origInd);
}

/**
 * Fill an element with its color, either directly or into the z-buffer.
 */
private void drawElement(Graphics g, int elemInd, int n, int[] xv, int[] yv, int[] zv, PdVector[] tex) {
	Color color;
	if(m_bShowTaggedElements && m_bHasTaggedElements && m_element[elemInd].hasTag(1)) {
		color = m_globalElementTagColor;
	} else {
		if(!m_bShowElements)
			return;
		// Front-facing elements, or all when back colors are off, use the front color; back-facing
		// ones use the back color.
		if(!m_bShowElementBackColor && !m_bShowElementBackColors || !isBackelementCulled(elemInd, n)) {
			if(m_bShowElementColors && m_elementColor != null) {
				color = m_elementColor[elemInd];
			} else {
				color = m_globalElementColor;
			}
		} else if(m_bShowElementBackColors && m_elementBackColor != null) {
			color = m_elementBackColor[elemInd];
		} else {
			color = m_globalElementBackColor;
		}
		if(m_bShowDepthcue && !m_bEnableZBuffer) {
			color = PdColor.getDimmedColor(color, m_heightFac);
		} else if(m_elementNormal != null && m_elementNormal.length >= m_numElements) {
			// simple lighting
			double dot = PdVector.dot(m_elementNormal[elemInd], m_lightDir);
			if(dot < 0.0)
				dot = -dot;
			color = PdColor.getDimmedColor(color, 1.0 - dot * 0.3);
		}
	}
	if(!m_bShowVertexTexture && !m_bShowElementTexture && !m_bEnableZBuffer) {
		g.setColor(color);
		g.fillPolygon(xv, yv, n);
		return;
	}
	m_currEdgeCol = m_alpha | getEdgeColor_(elemInd).getRGB();
	drawElementZBuffer(g, xv, yv, zv, n, color, tex);
}

protected boolean removeGeometryElement(int index) {
	switch(getType()) {
		case 33: {
			removeElement(index);
			m_geometry.removeElement(index);
			return true;
		}
		case 32: {
			removePolygon(index);
			m_geometry.removePolygon(index);
			return true;
		}
		default:
			break;
	}
	return false;
}

/**
 * Draw a label, either directly or into the z-buffer image.
 *
 * @param g The graphics context.
 * @param s The string, nothing is drawn if null.
 * @param x x-position.
 * @param y y-position.
 * @param offset Distance from the position.
 * @param attr Label attributes: shift x, shift y, horizontal and vertical alignment, font index.
 */
private void drawString(Graphics g, String s, int x, int y, int offset, int[] attr) {
	if(s == null)
		return;
	if(m_font == null)
		createFonts(m_offFac / PS_ZOOM);
	if(g.getFont() != m_font[attr[4]])
		g.setFont(m_font[attr[4]]);
	int dx = 0;
	int dy = 0;
	FontMetrics fm = g.getFontMetrics();
	if(attr[2] == 0) {
		dx = offset;
	} else if(attr[2] == 1) {
		dx = -fm.stringWidth(s) * PS_ZOOM / 2;
	} else if(attr[2] == 2) {
		dx = -fm.stringWidth(s) * PS_ZOOM - offset;
	}
	if(attr[3] == 0) {
		dy = offset;
	} else if(attr[3] == 1) {
		dy = fm.getHeight() * PS_ZOOM / 2;
	} else if(attr[3] == 2) {
		dy = fm.getHeight() * PS_ZOOM + offset;
	}
	if(!m_bShowVertexTexture && !m_bShowElementTexture && !m_bEnableZBuffer) {
		g.drawString(s, x + attr[0] * m_offFac + dx, y + attr[1] * m_offFac + dy);
		return;
	}
	if(m_imageString == null)
		createImageString();
	clearImageString(g.getColor());
	if(m_gImageString.getFont() != m_font[attr[4]])
		m_gImageString.setFont(m_font[attr[4]]);
	m_gImageString.drawString(s, 0, m_heightString);
	try {
		m_pgString = new PixelGrabber(m_imageString, 0, 0, m_widthString, m_heightString, m_pixString, 0,
			m_widthString);
		m_pgString.grabPixels();
	} catch(InterruptedException e) {
		return;
	}
	// copy non-white pixels of the string image into the pixel array
	int ind = 0;
	// Two rows are kept free at the end so a string row never writes past the pixel array.
	int maxInd = m_pix.getSize() - 2 * m_widthString;
	for(int row = 0; row < m_heightString; row++) {
		ind = row * m_widthString;
		int xPix = x + attr[0] * m_offFac + dx;
		// The pixel array is addressed with the display width as row length, so this path assumes
		// a full-display buffer.
		int pixInd = (y + attr[1] * m_offFac + dy - (m_heightString - row)) * m_dispSize.width + xPix;
		if(pixInd >= 0 && pixInd <= maxInd) {
			for(int col = 0; col < m_widthString; col++) {
				// White pixels of the string image are treated as background and not copied.
				if(++xPix > 0 && xPix < m_dispSize.width && m_pixString[ind] != m_colorWhite)
					m_pix.m_data[pixInd] = m_pixString[ind];
				pixInd++;
				ind++;
			}
		}
	}
}

protected boolean tagVertices(Rectangle box) {
	for(int i = 0; i < m_numVertices; i++) {
		if(box.contains(m_vertexTrans[i].m_data[0], m_vertexTrans[i].m_data[1])) {
			m_vertex[i].setTag(1);
			m_geometry.setTagVertex(i, 1);
		}
	}
	return true;
}

/**
 * Draw the edges of an element, with aura and outline if requested.
 */
private void drawElementEdges(Graphics g, int elemInd, int n, int[] xv, int[] yv, int[] zv, PdVector[] tex) {
	int width = (int)m_globalEdgeSize * m_offFac;
	if(m_bShowEdgeAura && !m_bShowElements) {
		g.setColor(m_backColor);
		if(m_bEnableZBuffer) {
			for(int k = 0; k < n; k++) {
				int k1 = (k + 1) % n;
				int k2 = (k + 2) % n;
				// The aura is a thick line in the background color, drawn 30 z-units behind the
				// edge so the edge stays in front.
				drawLine(g, Math.max(6 * m_offFac, 2 * width), xv[k1], yv[k1], zv[k1] - 30, xv[k2], yv[k2],
					zv[k2] - 30, m_backColor, false);
			}
		} else {
			PvThickGraphics.drawPolygon(g, Math.max(6 * m_offFac, 2 * width), xv, yv, n,
				!isBackelementCulled(elemInd, n));
		}
	}
	Color edgeColor = getEdgeColor_(elemInd);
	if(m_bShowOutline && m_bHasNeighbours && m_elementNormal != null && m_elementNormal.length >= m_numElements
			&& (!m_bEnableClip || !m_elemIsClipped)) {
		for(int k = 0; k < n; k++) {
			int neighbour = m_neighbour[elemInd].m_data[k];
			if(neighbour < m_numElements) {
				int k1 = (k + 1) % n;
				int k2 = (k + 2) % n;
				// outline where front and back facing elements meet
				if(neighbour != -1 && isBackelementCulled(elemInd, n) != isBackelementCulled(neighbour, n)) {
					Color color = m_globalBndColor;
					if(m_bDepthcueEdge) {
						color = PdColor.getDimmedColor(color, m_heightFac, m_grey * (1.0 - m_heightFac));
					}
					drawLine(g, (int)m_globalBndSize * m_offFac, xv[k1], yv[k1], zv[k1], xv[k2], yv[k2], zv[k2],
						color);
				} else if(m_bShowEdges) {
					drawLine(g, width, xv[k1], yv[k1], zv[k1], xv[k2], yv[k2], zv[k2], edgeColor);
				}
			}
		}
		return;
	}
	drawPolygon(g, width, xv, yv, zv, n, edgeColor);
}

/**
 * Draw the vertices of an element. With neighbour information a vertex is
 * drawn only once by the highest adjacent element.
 */
private void drawElementVertices(Graphics g, int elemInd, int n, int[] origInd) {
	for(int k = 0; k < n; k++) {
		if(origInd[k] == -1)
			continue;
		// With complete neighbours, a shared vertex is drawn only by the adjacent element highest
		// in the drawing order, so it is not painted several times.
		if(m_bShowBackface && m_bShowEdgeOnce && m_bHasNeighbours && (!m_bEnableClip || !m_elemIsClipped)
				&& m_numUnusedVertices == 0) {
			// The two edges meeting at vertex k are opposite vertices k-2 and k-1.
			int nb0 = m_neighbour[elemInd].m_data[(k - 2 + n) % n];
			int nb1 = m_neighbour[elemInd].m_data[(k - 1 + n) % n];
			if(nb0 >= m_numElements || nb1 >= m_numElements) {
				PsDebug.warning("void neighbour information, invoke: makeNeighbour()!");
				return;
			}
			if(nb0 != -1 && m_itemHeight < m_scene.getHeightOfElementInCurrentGeometry(nb0)
					|| nb1 != -1 && m_itemHeight < m_scene.getHeightOfElementInCurrentGeometry(nb1))
				continue;
		}
		drawVertex(g, origInd[k]);
	}
}

/**
 * Project all vertices and update the z-range.
 */
protected void projectVertices(PdMatrix mat, PdMatrix nodeMat) {
	if(m_numVertices == 0)
		return;
	// The z-range is reset here and covers only vertices of the current projection.
	m_zMin = Integer.MAX_VALUE;
	m_zMax = Integer.MIN_VALUE;
	for(int i = 0; i < m_numVertices; i++) {
		m_vt.copyArray(m_vertex[i]);
		project(m_vertexTrans[i], m_vt, mat, nodeMat);
		if(m_vertexTrans[i].m_data[2] < m_zMin)
			m_zMin = m_vertexTrans[i].m_data[2];
		if(m_vertexTrans[i].m_data[2] > m_zMax)
			m_zMax = m_vertexTrans[i].m_data[2];
	}
}

 /**
  * Draw the tip of a vector at its end point.
  *
  * @param g The graphics context.
  * @param width The line thickness.
  * @param x x-coordinate of the start point.
  * @param y y-coordinate of the start point.
  * @param z0 z-coordinate of the start point.
  * @param x1 x-coordinate of the end point.
  * @param y1 y-coordinate of the end point.
  * @param z1 z-coordinate of the end point.
  * @param bScreenSizeEdge Whether the tip size depends on the vector length.
  * @param color The color to draw the vector with.
  */
private void drawVectorTip(Graphics g, int width, int x, int y, int z0, int x1, int y1, int z1, boolean bScreenSizeEdge, Color color) {	
	double dx = x1 - x;
	double dy = y1 - y;
	double dz = z1 - z0; 

	double l = dx * dx + dy * dy;
	// The tip grows with line width; for width 1 the base size is 5 pixels.
	double r0 = width + 4.0;
	if(l < 1.0)
		return;
	double of_fac = m_offFac;
	double ofac = of_fac * of_fac;
	double q;
	
	if(bScreenSizeEdge)	{
		// The arctangent limits tip length: short vectors get short tips and long ones approach
		// r0.
		q = 2.0 * r0 / Math.PI / Math.sqrt(l) * 
			Math.atan(l / 50. / ofac);
	} else	{
		q = 2.0 * r0 / Math.PI / Math.sqrt(l) * Math.atan(8.0);
	}
	double qx = (int) (dx * q);
	double qy = (int) (dy * q);
	double qz = (int) (dz * q);
	// The tip sides are the vector direction turned by 45 degrees either way.
	int nx = (int) ((-qx) + qy);
	int ny = (int) ((-qx) - qy);
	int nz = (int) qz;

	drawLine(g, width, x1, y1, z1, x1 + nx, y1 + ny, z1 - nz, color);
	drawLine(g, width, x1, y1, z1, x1 + (int) ((-qx) - qy),
			y1 + (int) ((qx) - qy), z1 - nz, color);
}

/**
 * @param maxNumVertices New maximum number of vertices that may be stored.
 */
protected void setMaxNumVertices(int maxNumVertices)
{
	if(m_maxNumVertices == maxNumVertices)
		return ;

	// set data in superclass
	super.setMaxNumVertices(maxNumVertices);

	// set dimension of vertex transform arrays
	m_vertexTrans = PiVector.realloc(m_vertexTrans, maxNumVertices, m_dimTrans);

	if(m_vertexNormal != null)
		m_vertexNormalTrans = PiVector.realloc(m_vertexNormalTrans, maxNumVertices, m_dimTrans);
} // setMaxNumVertices

/**
 * Update this object from the associated geometry and determine which parts are drawn.
 *
 * @param caller The associated geometry.
 * @return Whether the update was done.
 */
public boolean update(Object caller) {

	// Only the associated geometry may trigger an update.
	if(caller!=m_geometry)
		 return false;
	if(m_geometry == null) {
		PsDebug.warning("missing associated geometry");
		return false; 
	}
	// paint copies the geometry data into this object; the checks below use that data.
	m_geometry.paint(this);
	
	if(!getName().startsWith(m_geometry.getName()))
		 setName(m_geometry.getName() + "_Container");

	getBounds();

	// Set flags if something to show in tag categories.
	if(m_bShowTaggedVertices) {
		m_bHasTaggedVertices = false;
		for(int i = 0; i < m_numVertices; i++) {
			if(m_vertex[i].hasTag(1)) {
				m_bHasTaggedVertices = true;
				break;
			}
		}
	}
	if(m_bShowTaggedPolygons) {
		m_bHasTaggedPolygons = false;
		for(int i = 0; i < m_numPolygons; i++) {
			if(m_polygon[i].hasTag(1)) {
				m_bHasTaggedPolygons = true;
				break;
			}
		}
	}
	if(m_bShowTaggedElements) {
		m_bHasTaggedElements = false;
		for(int i = 0; i < m_numElements; i++) {
			if(m_element[i].hasTag(1)) {
				m_bHasTaggedElements = true;
				break;
			}
		}
	}

	// what parts to show
	m_numUnusedVertices = 0;
	// Unused vertices only matter when vertices are shown alongside elements or polygons.
	if(m_numVertices > 0 && m_bShowVertices && (m_numElements > 0 || m_numPolygonEdges > 0))	{
		updateUnusedVertices();
	}
	m_useVertices = false;
	m_useUnusedVertices = false;
	m_useElements = false;
	m_usePolygons = false;

	// Vertices are drawn on their own when no elements or polygon edges exist, or when none of the
	// element or polygon parts are shown.
	if((m_numElements==0 && m_numPolygonEdges==0) && (m_bShowVertices || m_bShowTaggedVertices || m_bShowVertexNormals || m_bShowVectors)){
		m_useVertices = true;
	} else if(!m_bShowElements && !m_bShowEdges && !m_bShowBoundaries && !m_bShowElementNormals && !m_bShowVectors && !m_bShowPolygons)	{
		m_useVertices = true;
	} else if(m_bShowVertices && m_numUnusedVertices > 0 && (m_numElements > 0 || m_numPolygonEdges > 0))	{
		m_useUnusedVertices = true;
	}
	if(m_numPolygonEdges>0&&(m_bShowPolygons || m_bShowTaggedPolygons || m_bShowPolygonNormals)) {
		m_usePolygons = true;
	}
	
	m_bHasNeighbours = false;
	if (m_numElements>0&&(m_bShowElements||m_bShowEdges||m_bShowOutline||m_bShowBoundaries||
			m_bShowElementNormals||m_bShowVectors|| ((m_bShowTaggedElements && m_bHasTaggedElements) || (m_bShowTaggedEdges && m_bHasTaggedEdges )) )) {
		m_useElements = true;
		// Neighbour data is trusted only when it covers all elements and its first entry has the
		// element size.
		if (m_neighbour!=null&&m_neighbour.length>=m_numElements&& m_neighbour[0]!=null&& m_neighbour[0].getSize()==m_element[0].getSize()) {
			m_bHasNeighbours = true;
		}
	}
	return true;
}
/**
 * displays title of geometry in 2D.
 *
 * @param g
 */
protected void drawTitle(Graphics g) {
	if (!m_bShowTitle) return;
	// get title
	String s = m_geometry.getName();
	if (s==null) return;
	// draw title 
	g.setColor(Color.black);
	int offset = 0;
	int[] attr = m_labelAttribute[5].m_data;
	drawString(g, s, m_bndBoxTrans[1].m_data[0], m_bndBoxTrans[1].m_data[1], offset, attr);	
}
	
/**
 * Sets the polygon attribute of the PvGeometry object
 *
 * @param index The new polygon value
 * @param polygon The new polygon value
 */
public boolean setPolygon(int index, PiVector polygon)	{
	if(!super.setPolygon(index, polygon))
		return false;
	// update number of edges;
	computeNumPolygonEdges();
	return true;
}

/**
 * Clears a tag of a polygon here and in the associated geometry.
 *
 * @param index Index of the polygon.
 * @param tag Tag to clear.
 */
public void clearTagPolygon(int index, int tag)
{
	m_polygon[index].clearTag(tag);
	m_geometry.clearTagPolygon(index, tag);
}
	
/**
 * Draw one edge of a polygon given the edge index.
 *
 * @param g The graphics context.
 * @param edgeInd The index of the edge to be drawn. Runs from 0 to the total
 *      number of edges in all polygons in this Geometry.
 */
private void drawPolygon(Graphics g, int edgeInd) {
	
	Color	color;
	int	n = 2;

	// which polygon ?
	int i;
	// loop polygons
	for(i = 0; i < m_numPolygons; i++)	{
		// edgeInd is reduced polygon by polygon until it falls within one; a polygon of size s has
		// s-1 edges.
		int	n1 = Math.max(m_polygon[i].getSize() - 1, 0);
		if(edgeInd < n1)
			break;	// if, for
		edgeInd -= n1;
	} // for
	if(i==m_numPolygons) {
		PsDebug.warning("edgeInd = "+edgeInd+" out of bounds.");
		return;
	}
	
	// Start and end arrows belong to the first and last edge of the polygon.
	int	startArrow = (edgeInd == 0) ? 1 : 0;
	int	endArrow = (edgeInd == m_polygon[i].getSize() - 2) ? 1 : 0;

	if(!m_bEnableClip)	{
		for(int k = 0; k < n; k++) {
			int	vi = m_polygon[i].m_data[edgeInd + k];

			xv[k] = m_vertexTrans[vi].m_data[0];
			yv[k] = m_vertexTrans[vi].m_data[1];
			zv[k] = m_vertexTrans[vi].m_data[2];
			m_origInd[k] = vi;
		} // for
	} else	{
		m_elemIsClipped = false;
		if(clipPolygon(i, edgeInd, xv, yv, zv, m_origInd) == 0)	{
			return;
		}	// if
	}

	// adjust for tags
	int width = (int) m_globalPolygonSize * m_offFac;	// default width
	// tagged color
	if(m_bShowTaggedPolygons && m_bHasTaggedPolygons && m_polygon[i].hasTag(1)) {
		width *= 2;
		color = m_globalPolygonTagColor;
	} else {
		if(!m_bShowPolygons)
			 return;
		// Show edge aura as a fake thickening.
		if(m_bShowEdgeAura) {
			m_bDepthcueEdge = false;
			drawLine(g, Math.max(6 * m_offFac, 2 * width),
				xv[0], yv[0], zv[0] - 30, xv[1], yv[1], zv[1] - 30,
				m_backColor, false);
		}
		// Adjust for polygon color index.
		if(m_bShowPolygonColors && m_polygonColor != null) {
			color = m_polygonColor[i];
		} else {
			color = m_globalPolygonColor;
		}
		
		if(m_bShowDepthcue && !m_bEnableZBuffer) {
			color = PdColor.getDimmedColor(color, m_heightFac, m_grey * (1.0 - m_heightFac));
		}

	}

	// draw polygon edge
	m_bDepthcueEdge = true;
	drawLine(g, width, xv[0], yv[0], zv[0], xv[1], yv[1], zv[1], color);
	
	// draw edge arrow tips
	if(m_bShowPolygonEndArrow && endArrow != 0) {
		drawVectorTip(g, width,	xv[0], yv[0], zv[0], xv[1], yv[1], zv[1], false, color);
	}
	if(m_bShowPolygonStartArrow && startArrow != 0) {
		drawVectorTip(g, width,
			xv[1], yv[1], zv[1], xv[0], yv[0], zv[0], false, color);
	}
	// show indices of polygon edges.
	if((m_bShowIndices || m_bShowPolygonLabels || m_bShowEdgeLabels) && (m_bShowPolygons||m_bShowTaggedPolygons && m_bHasTaggedPolygons)) {
		String s = m_polygon[i].getName();
		if(s == null  && m_bDefaultLabelEnabled) {
			s = String.valueOf(i) + "," + String.valueOf(edgeInd);
		}
		int offset = width;
		int[] attr = m_labelAttribute[2].m_data;
		drawString(g, s, (xv[0] + xv[1]) / 2, (yv[0] + yv[1]) / 2, offset, attr);
	} // if
} // drawPolygon

private void drawPolygon(Graphics g, int width, int[]xv, int[]yv, int[]zv, int n, Color color){
	if(m_bEnableZBuffer){
			if(width < 3)	{
				drawPolygonZBuffer(g, width, xv, yv, zv, n, color);
			} else	{
				drawPolygonZBuffer(g, width, xv, yv, zv, n, color);
			}
	} else {
		g.setColor(color);
		if(width<3) {
			g.drawPolygon(xv, yv, n);
		} else{
			PvThickGraphics.drawPolygon(g, width, xv, yv, n);
		}
	}	
}
/**
 * Sets specified label attributes.
 *
 * @param attributes Attributes to set.
 */
public boolean setLabelAttributes(PiVector[] attributes) {
	PiVector.copy(m_labelAttribute, 0, attributes, 0, attributes.length);
	return true;
}
	
/**
 * Compute bounding box of object in object coordinates.
 *
 * @return Bounding box of geometry.
 */
public PdVector[] getBounds() {
	if (m_numVertices == 0) return null;
	PdVector.min(m_bndBox[0], m_vertex,m_numVertices);
	PdVector.max(m_bndBox[1], m_vertex,m_numVertices);
	// Coordinates beyond the geometry dimension are set to 0 in the box.
	for(int i = m_dimTrans - 1; i >= m_dim; i--)	{
		m_bndBox[0].setEntry(i,0);
		m_bndBox[1].setEntry(i,0);
	}
	return m_bndBox;
}

/**
 * Fill an element with scan lines into the pixel array. The boundary is first
 * discretized into pixels, then scan lines between the two sides are drawn.
 *
 * @param xv x-coordinates of the element.
 * @param yv y-coordinates of the element.
 * @param zv z-coordinates of the element.
 * @param n Number of vertices.
 * @param minx x-offset of the pixel array.
 * @param miny y-offset of the pixel array.
 * @param pix Pixel array.
 * @param rowWidth Row width of the pixel array.
 * @param height Height of the pixel array.
 * @param texVect Texture coordinates and shading at the vertices.
 * @param zBuf The z-buffer.
 */
private void drawElementTexture_(int[]xv, int[]yv, int[]zv, int n, int minx, int miny, int[] pix, int rowWidth, int height, PdVector[] texVect, int[][] zBuf)	{
	int i, k, index_start, maxAP;
	boolean diagonalLeft, diagonalRight, clockWise;
	int type, dist_d_y;
	int dist_d_x;

	// find vertex to start with: smallest y
	index_start = 0;
	// Start at the topmost vertex; on ties, the one whose successor moves down.
	for(k = 1, maxAP = yv[0]; k < n; k++) {
		if(yv[k] < maxAP || (yv[k] == maxAP && yv[(k + 1) % n] > yv[k]))	{
			maxAP = yv[k];
			index_start = k;
		}
	} // for
	int x0 = xv[index_start];
	int y0 = yv[index_start];
	int xNext = xv[(index_start + 1) % n];
	int yNext = yv[(index_start + 1) % n];
	int xPrev = xv[(index_start - 1 + n) % n];
	int yPrev = yv[(index_start - 1 + n) % n];
	// Determine orientation of the vertices
	clockWise = xNext * (yPrev - y0) + xPrev * (y0 - yNext) - (yPrev - yNext) * x0 < 0;
	maxAP = 0;
	// loop through all corners/vertices of polygon face
	for(k = 0; k < n; k++) {
		int j = (index_start + k) % n;
		int jNext = (j + 1) % n;
		// clock/counter clock direction
		if(clockWise) {
			diagonalLeft = xv[jNext] < xv[j];
			diagonalRight = xv[jNext] > xv[j];
		} else  {
			diagonalLeft = xv[jNext] > xv[j];
			diagonalRight = xv[jNext] < xv[j];
		}
		// horizontal distance x
		dist_d_x = xv[jNext] - xv[j];
		// vertical distance y
		dist_d_y = yv[jNext] - yv[j];
		
		// vertical distance larger than horizontal 
		if(Math.abs(dist_d_x) < Math.abs(dist_d_y)) {
			if((clockWise && dist_d_x < 0) || (!clockWise && dist_d_x > 0))	{
				if((clockWise && dist_d_y < 0) || (!clockWise && dist_d_y > 0)) {
					type = NEE;
				} else	{
					type = NWW;
				}
			} else if((clockWise && dist_d_y > 0) || (!clockWise && dist_d_y < 0))	{
				type = SWW;
			} else	{
				type = SEE;
			} // if, else
		} else	{// horizontal distance larger than vertical distance

			if((clockWise && dist_d_x < 0) || (!clockWise && dist_d_x > 0))	{
				if((clockWise && dist_d_y < 0) || (!clockWise && dist_d_y > 0))	{
					type = NNE;
				} else	{
					type = NNW;
				}
			} else if((clockWise && dist_d_y > 0) || (!clockWise && dist_d_y < 0))	{
				type = SSW;
			} else	{
				type = SSE;
			} // if, else
		} // if, else
		
		maxAP = discretizeBndEdge(xv[j], yv[j], zv[j],
					xv[jNext], yv[jNext], zv[jNext],
					texVect[j], texVect[jNext],
					m_faceDestBnd, m_faceTextureBnd, maxAP,
					m_bShowCurrEdge, diagonalLeft, diagonalRight, clockWise, type, pix, rowWidth, minx, miny);

		if(maxAP == -1) {
			return;
		}
	}
	
	// no boundary
	if(maxAP == 0)	{
		return;
	}

	k = maxAP;
	// The boundary is walked from both ends toward the middle, so about half the points need a
	// scan line.
	int numScan = (int) ((k + 2) / 2.);
	int scan_Line = -1;
	int xL;
	int zL;
	int xR;
	int zR;
	int yR;
	int offsetL, offsetR;
	int i0 = 0, i1 = 0;
	// last point lies on the horizontal line through the first two
	if(m_faceDestBnd[k-1].m_data[1] == m_faceDestBnd[0].m_data[1]
		&& m_faceDestBnd[k-1].m_data[1] == m_faceDestBnd[k-2].m_data[1] 
		&& (Math.abs(m_faceDestBnd[k-1].m_data[0] - m_faceDestBnd[0].m_data[0])
			<= Math.abs(m_faceDestBnd[k-2].m_data[0] - m_faceDestBnd[0].m_data[0])))
	{
		k--;
	}
	
	if (m_faceDestBnd[k-1].m_data[1] == m_faceDestBnd[0].m_data[1]) {
		i1 = k-1;
	}
	// A horizontal top edge starts the left side at the second point, whichever end is closer to
	// the right side.
	if(m_faceDestBnd[0].m_data[1] == m_faceDestBnd[1].m_data[1]) {
		if(m_faceDestBnd[k-1].m_data[1] == m_faceDestBnd[0].m_data[1]) {
			if(Math.abs(m_faceDestBnd[k-1].m_data[0] - m_faceDestBnd[0].m_data[0])
				<= Math.abs(m_faceDestBnd[k-1].m_data[0] - m_faceDestBnd[1].m_data[0])) {
				i0 = 1;
			}
		} else {
			i0 = 1;
		}
	}

	for(i = 0; i < numScan; i++) {
		offsetL = offsetR = 0;
		xL = m_faceDestBnd[i0].m_data[0] - minx;
		if (!m_bShowCurrEdge) offsetL = m_faceDestBnd[i0].m_data[3];
		// don't draw out of picture
		if(xL >= rowWidth) {
			xL = rowWidth - 1;
		}
		if(xL < 0)     {
			xL = 0;
		}
		// Points on an already drawn scan line or above the display are skipped.
		if(m_faceDestBnd[i0].m_data[1] - miny <= scan_Line || m_faceDestBnd[i0].m_data[1] < 0) {
			i0++;
			continue;
		}
		scan_Line = m_faceDestBnd[i0].m_data[1]-miny;
		if(scan_Line < 0 || scan_Line >= height)
			return;
		zL = m_faceDestBnd[i0].m_data[2];
		
		// look for the point on the other side on this scan line
		for(; m_faceDestBnd[i1].m_data[1] - miny < scan_Line && i1 > 0; i1--) {
		}
		if (i1<0) {
			return;
		}
		xR = m_faceDestBnd[i1].m_data[0] - minx;
		
		if(!m_bShowCurrEdge) offsetR=m_faceDestBnd[i1].m_data[3];
		//don't draw out of picture
		if (xR >= rowWidth) {
			xR = rowWidth - 1;
		}
		if(xR < 0) {
			xR = 0;
		}
		yR = m_faceDestBnd[i1].m_data[1] - miny;
		zR = m_faceDestBnd[i1].m_data[2];
		
		// test if yR is out of the picture
		if(yR < 0 || yR >= height)	{
			yR = scan_Line;
		} // if
 
		// test if yR is out of the display
		if(yR + miny < 0 || yR + miny >= m_dispSize.height) {
			yR = scan_Line;
		} // if
		drawScanLine(pix, rowWidth, xL, scan_Line, zL, xR, yR, zR,
			m_faceTextureBnd[i0].m_data, m_faceTextureBnd[i1].m_data, zBuf, minx, miny, offsetL, offsetR);
		i0++;
		// The right index wraps from 0 to the last point.
		if(i1 == 0) {
			i1 = k-1;
		} else { 
			i1--;
		}
	}
} // drawElementTexture_


/**
 * Sets the globalVertexNormalSize attribute of the PvGeometry object
 *
 * @param globalVertexNormalSize The new globalVertexNormalSize value
 */
public void setGlobalVertexNormalSize(double globalVertexNormalSize) {
	m_globalVertexNormalSize = globalVertexNormalSize;
	if(m_globalVertexNormalSize>1) {
		m_globalVertexNormalSize = globalVertexNormalSize*2-1;
	}
}


/**
 * Sets the m_globalEdgeSize of the PvGeometry object. Values larger than 1
 * are enlarged further.
 *
 * @param globalEdgeSize The size of the edges for display.
 */
public void setGlobalEdgeSize(double globalEdgeSize) {
	m_globalEdgeSize = globalEdgeSize;
	if(m_globalEdgeSize>1) {
		m_globalEdgeSize = globalEdgeSize*2-1;		
	}
}

/**
 * Sets the globalElementNormalSize attribute of the PvGeometry object
 *
 * @param globalElementNormalSize The new globalElementNormalSize value
 */
public void setGlobalElementNormalSize(double globalElementNormalSize) {
	m_globalElementNormalSize = globalElementNormalSize;
	if(m_globalElementNormalSize>1) {
		m_globalElementNormalSize = globalElementNormalSize*2-1;		
	}
}
	
/**
 * Bresenham line algorithm writing into the z-buffer image.
 *
 * @param x x-coordinate of first point.
 * @param y y-coordinate of first point.
 * @param z0 z-coordinate of first point.
 * @param x1 x-coordinate of second point.
 * @param y1 y-coordinate of second point.
 * @param z1 z-coordinate of second point.
 * @param pix Pixel array.
 * @param rowWidth Row width of the pixel array.
 * @param minx x-offset of the pixel array.
 * @param miny y-offset of the pixel array.
 * @param zBuf The z-buffer.
 * @param color Color of the line.
 */
private void drawLine_(int x, int y, int z0, int x1, int y1, int z1, int[] pix, int rowWidth, int minx, int miny, int[][] zBuf, Color color) {
	int rgb = color.getRGB();
	// compute horizontal and vertical distances
	int dx = x1 - x;
	int dy = y1 - y;
	double dz = z1 - z0;
	// first pixel
	int xi = x;
	int yi = y;
	double zi = z0;
	// sign of difference in x,y respectively
	int sx = 1, sy = 1;

	// draw line regardless of quadrant
	if(dx < 0) {
		dx = -dx;
		sx = -1;
	} // if
	if(dy < 0) {
		dy = -dy;
		sy = -1;
	} // if
	// distance in x is larger
	if(Math.abs(dx) >= Math.abs(dy)) {
		double incrz = dz / Math.abs(dx);
		// Bresenham error term; positive means the next pixel also steps one row.
		int i = 2 * dy - dx;
		int incrE = 2 * dy, incrNE=2 * (dy - dx);
		// The end pixel is not written, so connected segments do not write their shared point
		// twice.
		while (xi != x1) {
			writePixel(xi, yi,  pix, rowWidth, minx, miny, zBuf, rgb, zi);
			xi += sx;
			zi += incrz;
			if (i > 0) {
				//diagonal pixel
				yi += sy;
				i += incrNE;
			} else {
				//following pixel
				i += incrE;
			}
		}
	} else {
		double incrz = dz / Math.abs(dy);
		int i = 2 * dx - dy;
		int incrE = 2 * dx;
		int incrNE=2 * (dx - dy);
		while (yi != y1) {
			writePixel(xi, yi,  pix, rowWidth, minx, miny, zBuf, rgb, zi);
			yi += sy;
			zi += incrz;
			if (i > 0) {
				xi += sx;
				i += incrNE;
			} else {
				i += incrE;
			}
		}
	}
	}

/**
 * Marks a vertex as removed.
 */
public int[] removeVertex(int index) {
	if(index < 0 || index > m_numVertices-1) {
		PsDebug.error("index="+index+" out of range", this);
		return null;
	}
	m_vertex[index].setTag(2);	// marked as removed
	return null;
}
	
/**
* Sets a tag of a vertex here and in the associated geometry.
* @param index Index of the vertex.
* @param tag Tag to set.
*/
public void setTagVertex(int index, int tag)
{
	m_vertex[index].setTag(tag);
	m_geometry.setTagVertex(index, tag);
}

/**
 * Draw a thick line into the z-buffer as a filled quadrilateral.
 */
private boolean drawLine_(Graphics g, int width, int x, int y, int z0, int x1, int y1, int z1, int[] pix, int rowWidth, int minx, int miny, int[][] zBuf, Color color){
	if(width == 1) return false;
	double dw = width/2.0;
	double dx = x1-x;
	double dy = y-y1;
	double arc;
	int xCorn, yCorn;
	
	// Vertical lines use angle 0, so the corner offset is horizontal.
	if(x==x1) arc = 0;
	else arc = Math.atan(dy/dx)-Math.PI/2.0;
	xCorn = (int)(dw*Math.cos(arc));
	yCorn = (int)(dw*Math.sin(arc));
	int[] xv = new int[]{x+xCorn, x1+xCorn, x1-xCorn, x-xCorn};
	int[] yv = new int[]{y-yCorn, y1-yCorn, y1+yCorn, y+yCorn};
	int[] zv = new int[]{z0, z1, z1, z0};
	int n = 4;
	double zFac;
	double zMin = PvScene.m_zMin;
	double zMax = PvScene.m_zMax;
	if(zMax-zMin!=0) zFac = (zMax-zMin);
	else zFac = 1.;
	PdVector[] texVect = PdVector.realloc(null, n, 3);
	for(int k=0;k<n;k++){
		// All corners get the same texture coordinate; lines are drawn in the element color with
		// depth shading only.
		texVect[k].m_data[0] = (m_textureWidth-1);
		texVect[k].m_data[1] = (m_textureHeight-1);
		// depth shading
		texVect[k].setEntry(2,(zv[k]-zMin)/zFac);
	}

	// draw the element
	drawElementZBuffer(g, xv, yv, zv, n, color, texVect);
	return true;
}

protected int addGeometryVertex(PdVector point) {
	addVertex(point);
	return m_geometry.addVertex(point);
}

/**
 * Sets the model matrix here and in the associated geometry.
 *
 * @param matrix The model matrix.
 */
public void setModelMatrix(PdMatrix matrix) {
	super.setModelMatrix(matrix);
	if(m_geometry != null)	
	 m_geometry.setModelMatrix(matrix);
}	

	/**
	 * Sets the ambient matrices here and in the associated geometry.
	 *
	 * @param dest The new ambientMatrix value
	 * @param ambient The new ambientMatrix value
	 */
	public void setAmbientMatrix(PdMatrix dest, PdMatrix ambient) {		
		super.setAmbientMatrix(dest, ambient);
		if((m_geometry!=null)) {	
			m_geometry.setAmbientMatrix(dest, ambient);
		}
	}

/**
* Set the polygons and update the number of polygon edges.
* @param polygons Polygon array to set.
*/
public void setPolygons(PiVector[] polygons) {
	super.setPolygons(polygons);
	// update number of edges;
	computeNumPolygonEdges();
}

	/**
	* Sets the globalPolygonNormalSize of the PvGeometry object. Values larger
	* than 1 are enlarged further.
	* @param size The normal size of the polygons for display.
	*/
	public void setGlobalPolygonNormalSize(double size)	{
		this.m_globalPolygonNormalSize = size;
		if(m_globalPolygonNormalSize > 1.0)	{
			this.m_globalPolygonNormalSize = 2.0 * size - 1.0;
		} // if
	} // setGlobalPolygonNormalSize

	/**
	* Sets the m_globalPolygonSize of the PvGeometry object. Values larger
	* than 1 are enlarged further.
	* @param size The size of the polygons for display.
	*/
	public void setGlobalPolygonSize(double size) {
	
		// Sizes above 1 grow faster, e.g. 1.5 becomes 2 and 2.5 becomes 4.
		m_globalPolygonSize = size;
		if(m_globalPolygonSize > 1.0) {
			m_globalPolygonSize = 2.0*size-1.0;
		}
	}

/**
 * Draw a filled element into the z-buffer image.
 */
private boolean drawElementZBuffer(Graphics g, int[] xv, int[] yv, int[] zv, int n, Color color, PdVector[] tex) {
	if(color != null)
		m_currElementCol = m_alpha | color.getRGB();
	int misState = -1;
	if(!m_bNewZBuffer) {
		misState = assureMIS(xv, yv, n);
		if(misState == MIS_IMAGE_OUTSIDE)
			return false;
	}
	// The pixel array is offset by the element's top-left corner so only its bounding box is
	// stored.
	drawElementTexture_(xv, yv, zv, n, m_elemMin[0], m_elemMin[1], m_pix.m_data, imgWidth, m_elemHeight, tex,
		((PvDisplay) m_display).getZBuffer());
	if(!m_bNewZBuffer)
		drawMIS(g, misState);
	return true;
}

/**
 * Draw a thin line into the z-buffer image.
 */
private boolean drawLineZBuffer(Graphics g, int[] xv, int[] yv, int[] zv, int n, Color color) {
	if(color != null)
		m_currElementCol = m_alpha | color.getRGB();
	int misState = -1;
	if(!m_bNewZBuffer) {
		misState = assureMIS(xv, yv, n);
		if(misState == MIS_IMAGE_OUTSIDE)
			return false;
	}
	int zTol = m_zTol;
	m_zTol = m_zTolLine;
	drawLine_(xv[0], yv[0], zv[0], xv[1], yv[1], zv[1], m_pix.m_data, imgWidth, m_elemMin[0], m_elemMin[1],
		((PvDisplay) m_display).getZBuffer(), color);
	m_zTol = zTol;
	if(!m_bNewZBuffer)
		drawMIS(g, misState);
	return true;
}

/**
 * Draw a thick line into the z-buffer image.
 */
private boolean drawLineZBuffer(Graphics g, int width, int[] xv, int[] yv, int[] zv, int n, Color color) {
	int zTol = m_zTol;
	m_zTol = m_zTolLine;
	drawLine_(g, width, xv[0], yv[0], zv[0], xv[1], yv[1], zv[1], m_pix.m_data, imgWidth, m_elemMin[0],
		m_elemMin[1], ((PvDisplay) m_display).getZBuffer(), color);
	m_zTol = zTol;
	return true;
}

protected void clearMIS() {
	mis = null;
	imgWidth = 0;
	imgHeight = 0;
	m_destImage = null;
	// Resets to full display height so the next element reallocates the image.
	m_elemHeight = m_dispSize.height;
	m_elemMin[0] = 0;
	m_elemMin[1] = 0;
	m_pix.m_data = null;
	m_pixZero.m_data = null;
}
}
