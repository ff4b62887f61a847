package jv.project;

import java.awt.Color;

import jv.object.PsDebug;
import jv.vecmath.P_Vector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Plain carrier of all data of a geometry: vertices, elements with neighbours,
 * polygons, vector fields, colors, normals and textures, label attributes,
 * global colors and sizes, and the display flags. Loaders fill it, geometries
 * exchange their data with it through getJvx() and setJvx(), and displays use
 * a subclass as container. It has no inspector panels of its own.
 * <p>
 * Arrays of vertex data are allocated with the capacity m_maxNumVertices, arrays of
 * element data with m_maxNumElements, and arrays of polygon data with the length of
 * m_polygon; all normals are allocated through assureVertexNormals() and
 * assureElementNormals().
 */
public class PgJvxSrc extends PgGeometry
{
	/** Number of vertices. */
	protected int			m_numVertices;
	/** Capacity of vertex arrays. */
	protected int			m_maxNumVertices;
	/** Coordinates of vertices, the name and tags of a vertex are kept in its vector. */
	protected PdVector[]	m_vertex;
	/** Vertex colors, or null. */
	protected Color[]		m_vertexColor;
	/** Vertex normals, or null. */
	protected PdVector[]	m_vertexNormal;
	/** Vertex texture coordinates, or null. */
	protected PdVector[]	m_vertexTexture;
	/** Dimension of texture coordinates, 2 or 3. */
	protected int			m_dimOfTextures;
	/** Center of the vertices. */
	protected PdVector		m_center;

	/** Number of elements. */
	protected int			m_numElements;
	/** Capacity of element arrays. */
	protected int			m_maxNumElements;
	/** Number of vertices of new elements. */
	protected int			m_dimOfElements;
	/** Maximal number of vertices of an element, which displays can draw. */
	protected int			m_maxDimOfElements;
	/** Vertex indices of elements. */
	protected PiVector[]	m_element;
	/** Neighbour across the edge opposite to each vertex of an element, -1 at boundary, or null. */
	protected PiVector[]	m_neighbour;
	/** Element colors, or null. */
	protected Color[]		m_elementColor;
	/** Element back colors, or null. */
	protected Color[]		m_elementBackColor;
	/** Element normals, or null. */
	protected PdVector[]	m_elementNormal;
	/** Texture coordinates of the vertices of each element, or null. */
	protected PdVector[][]	m_elementTexture;
	/** Colors of the edges of each element, or null. */
	protected Color[]		m_edgeColor;

	/** Number of polygons. */
	protected int			m_numPolygons;
	/** Number of vertices of new polygons. */
	protected int			m_dimOfPolygons;
	/** Vertex indices of polygons, a closed polygon repeats its first index at the end. */
	protected PiVector[]	m_polygon;
	/** Polygon colors, or null. */
	protected Color[]		m_polygonColor;
	/** Polygon normals, or null. */
	protected PdVector[]	m_polygonNormal;

	/** Number of vector fields. */
	protected int			m_numVectorFields;
	/** Vectors of each vector field. */
	protected PdVector[][]	m_vector;
	/** Colors of the vectors of each vector field, or null. */
	protected Color[][]		m_vectorColor;
	/** Whether a vector field has one vector per element instead of per vertex. */
	protected boolean[]		m_vectorIsElementBased;
	/** Show vector field. */
	protected boolean[]		m_bShowVectorField;
	/** Show colors of vectors of a field. */
	protected boolean[]		m_bShowVectorColors;
	/** Show arrow heads of vectors of a field. */
	protected boolean[]		m_bShowVectorArrow;
	/** Global color of each vector field. */
	protected Color[]		m_globalVectorColor;
	/** Global length factor of each vector field. */
	protected double[]		m_globalVectorLength;
	/** Global thickness of each vector field. */
	protected double[]		m_globalVectorSize;

	/** Label attributes: 0 vertex, 1 edge, 2 polygon, 3 element, 4 boundary, 5 title;
		entries x offset, y offset, horizontal and vertical alignment, font. */
	protected PiVector[]	m_labelAttribute;
	/** Transparency between 0 opaque and 1 transparent. */
	protected double		m_transparency;

	/**
	 * Global colors and sizes apply to parts without per-item data; paint and copyData pass them
	 * on one by one, so a new field must be added in init, paint and copyData.
	 */
	protected Color			m_globalVertexColor;
	protected Color			m_globalVertexTagColor;
	protected Color			m_globalVertexNormalColor;
	protected Color			m_globalEdgeColor;
	protected Color			m_globalEdgeTagColor;
	protected Color			m_globalBndColor;
	protected Color			m_globalElementColor;
	protected Color			m_globalElementBackColor;
	protected Color			m_globalElementTagColor;
	protected Color			m_globalElementNormalColor;
	protected Color			m_globalPolygonColor;
	protected Color			m_globalPolygonTagColor;
	protected double		m_globalVertexSize;
	protected double		m_globalVertexNormalSize;
	protected double		m_globalVertexNormalLength;
	protected double		m_globalEdgeSize;
	protected double		m_globalBndSize;
	protected double		m_globalElementNormalSize;
	protected double		m_globalElementNormalLength;
	protected double		m_globalPolygonSize;
	protected double		m_globalPolygonNormalSize;

	/**
	 * Each flag is set by setState and sent by paint under the same key, and is copied in
	 * copyData.
	 */
	protected boolean		m_bShowVertices;
	protected boolean		m_bShowTaggedVertices;
	protected boolean		m_bShowEdges;
	protected boolean		m_bShowTaggedEdges;
	protected boolean		m_bShowPolygons;
	protected boolean		m_bShowTaggedPolygons;
	protected boolean		m_bShowElements;
	protected boolean		m_bShowTaggedElements;
	protected boolean		m_bShowBoundaries;
	protected boolean		m_bShowTaggedBoundaries;
	protected boolean		m_bShowVertexNormals;
	protected boolean		m_bShowVertexNormalArrow;
	protected boolean		m_bShowElementNormals;
	protected boolean		m_bShowElementNormalArrow;
	protected boolean		m_bShowPolygonNormals;
	protected boolean		m_bShowPolygonNormalArrow;
	protected boolean		m_bShowBackface;
	protected boolean		m_bShowVertexTexture;
	protected boolean		m_bShowElementTexture;
	protected boolean		m_bShowTransparency;
	protected boolean		m_bShowIndices;
	protected boolean		m_bShowVertexLabels;
	protected boolean		m_bShowPolygonLabels;
	protected boolean		m_bShowEdgeLabels;
	protected boolean		m_bShowElementLabels;
	protected boolean		m_bDefaultLabelEnabled;
	protected boolean		m_bShowOutline;
	protected boolean		m_bShowPolygonStartArrow;
	protected boolean		m_bShowPolygonEndArrow;
	protected boolean		m_bShowVertexColors;
	protected boolean		m_bShowPolygonColors;
	protected boolean		m_bShowEdgeColors;
	protected boolean		m_bShowElementColors;
	protected boolean		m_bShowElementBackColor;
	protected boolean		m_bShowElementBackColors;

	/**
	 * Create empty geometry with 3D vertices.
	 */
	public PgJvxSrc() {
		this(3);
	}

	/**
	 * Create empty geometry with vertices of given dimension.
	 */
	public PgJvxSrc(int dim) {
		super(dim);
		// Displays size their drawing buffers once by this value, and clipping may double
		// the number of vertices of an element.
		m_maxDimOfElements = 100;
		// A subclass calls init() itself. Calling an overridden init() from here would run it
		// before the subclass field initializers, which would then overwrite what it set.
		if (getClass() == PgJvxSrc.class)
			init();
	}

	/**
	 * Reset to an empty geometry with default attributes.
	 */
	public void init() {
		super.init();
		m_numVertices		= 0;
		m_maxNumVertices	= 0;
		m_vertex			= null;
		m_vertexColor		= null;
		m_vertexNormal		= null;
		m_vertexTexture		= null;
		m_dimOfTextures		= 2;
		m_numElements		= 0;
		m_maxNumElements	= 0;
		m_dimOfElements		= 3;
		m_element			= null;
		m_neighbour			= null;
		m_elementColor		= null;
		m_elementBackColor	= null;
		m_elementNormal		= null;
		m_elementTexture	= null;
		m_edgeColor			= null;
		m_numPolygons		= 0;
		m_dimOfPolygons		= 2;
		m_polygon			= null;
		m_polygonColor		= null;
		m_polygonNormal		= null;
		m_numVectorFields	= 0;
		m_vector			= null;
		m_vectorColor		= null;
		m_vectorIsElementBased	= null;
		m_bShowVectorField	= null;
		m_bShowVectorColors	= null;
		m_bShowVectorArrow	= null;
		m_globalVectorColor	= null;
		m_globalVectorLength	= null;
		m_globalVectorSize	= null;
		// One row of five entries for each of the six label kinds listed at m_labelAttribute.
		m_labelAttribute	= PiVector.realloc(null, 6, 5);
		m_transparency		= 0.;

		m_globalVertexColor			= Color.red;
		m_globalVertexTagColor		= Color.yellow;
		m_globalVertexNormalColor	= Color.red;
		m_globalEdgeColor			= Color.black;
		m_globalEdgeTagColor		= Color.yellow;
		m_globalBndColor			= Color.blue;
		m_globalElementColor		= Color.cyan;
		m_globalElementBackColor	= Color.gray;
		m_globalElementTagColor		= Color.yellow;
		m_globalElementNormalColor	= Color.blue;
		m_globalPolygonColor		= Color.black;
		m_globalPolygonTagColor		= Color.yellow;
		m_globalVertexSize			= 2.;
		m_globalVertexNormalSize	= 1.;
		m_globalVertexNormalLength	= 1.;
		m_globalEdgeSize			= 1.;
		m_globalBndSize				= 2.;
		m_globalElementNormalSize	= 1.;
		m_globalElementNormalLength	= 1.;
		m_globalPolygonSize			= 1.;
		m_globalPolygonNormalSize	= 1.;

		m_bShowVertices				= true;
		m_bShowTaggedVertices		= true;
		m_bShowEdges				= true;
		m_bShowTaggedEdges			= true;
		m_bShowPolygons				= true;
		m_bShowTaggedPolygons		= true;
		m_bShowElements				= true;
		m_bShowTaggedElements		= true;
		m_bShowBoundaries			= true;
		m_bShowTaggedBoundaries		= true;
		m_bShowVertexNormals		= false;
		m_bShowVertexNormalArrow	= false;
		m_bShowElementNormals		= false;
		m_bShowElementNormalArrow	= false;
		m_bShowPolygonNormals		= false;
		m_bShowPolygonNormalArrow	= false;
		m_bShowBackface				= true;
		m_bShowVertexTexture		= false;
		m_bShowElementTexture		= false;
		m_bShowTransparency			= false;
		m_bShowIndices				= false;
		m_bShowVertexLabels			= false;
		m_bShowPolygonLabels		= false;
		m_bShowEdgeLabels			= false;
		m_bShowElementLabels		= false;
		m_bDefaultLabelEnabled		= true;
		m_bShowOutline				= false;
		m_bShowPolygonStartArrow	= false;
		m_bShowPolygonEndArrow		= false;
		m_bShowVertexColors			= false;
		m_bShowPolygonColors		= false;
		m_bShowEdgeColors			= false;
		m_bShowElementColors		= false;
		m_bShowElementBackColor		= false;
		m_bShowElementBackColors	= false;
	}

	//============================================================================
	// Vertices
	//============================================================================

	/**
	 * Set dimension of vertices, resizes the vertices and normals.
	 */
	public void setDimOfVertices(int dim) {
		if (dim == m_dim)
			return;
		m_dim = dim;
		// Every vertex-dimension array is resized to the new dimension; texture coordinates keep
		// their own dimension.
		if (m_vertex != null)
			m_vertex = PdVector.realloc(m_vertex, m_maxNumVertices, dim);
		if (m_vertexNormal != null)
			m_vertexNormal = PdVector.realloc(m_vertexNormal, m_maxNumVertices, dim);
		if (m_elementNormal != null)
			m_elementNormal = PdVector.realloc(m_elementNormal, m_maxNumElements, dim);
		if (m_polygonNormal != null)
			m_polygonNormal = PdVector.realloc(m_polygonNormal, m_polygonNormal.length, dim);
	}

	/**
	 * Get number of vertices.
	 */
	public int getNumVertices() {
		return m_numVertices;
	}

	/**
	 * Set number of vertices. New vertices are zero vectors; the capacity grows if needed.
	 */
	public void setNumVertices(int num) {
		if (num > m_maxNumVertices)
			setMaxNumVertices(num);
		// Only the newly counted vertices are zeroed. Shrinking leaves the vectors beyond the
		// count in place as spare capacity.
		for (int i = m_numVertices; i < num; i++)
			m_vertex[i].setConstant(0.);
		m_numVertices = num;
	}

	/**
	 * Set capacity of vertex arrays, reallocates vertices and the existing vertex colors,
	 * normals and textures.
	 */
	protected void setMaxNumVertices(int max) {
		// The capacity must be stored before the assure calls, because they size their arrays by
		// m_maxNumVertices. Growth is exactly to max, with no spare room, so each addVertex on a
		// full array reallocates.
		m_maxNumVertices = max;
		m_vertex = PdVector.realloc(m_vertex, max, m_dim);
		if (m_vertexColor != null)
			assureVertexColors();
		if (m_vertexNormal != null)
			assureVertexNormals();
		if (m_vertexTexture != null)
			assureVertexTextures();
	}

	/**
	 * Get vertex as reference.
	 */
	public PdVector getVertex(int i) {
		// The reference is shared, so changes to it change the geometry directly.
		return m_vertex[i];
	}

	/**
	 * Copy coordinates, name and tags of a vertex. Only the first coordinates
	 * up to the dimension of vertices are taken, missing ones are 0.
	 */
	public boolean setVertex(int i, PdVector v) {
		if (i < 0 || i >= m_numVertices) {
			PsDebug.error("index="+i+" out of range", this);
			return false;
		} else if (v == null) {
			PsDebug.warning("missing argument", this);
			return false;
		}
		// The vertex is sized to m_dim first because copyEntries copies only up to the destination
		// length. With m_dim=3, a 2D vector (x, y) becomes (x, y, 0), and a 4D vector loses its
		// fourth coordinate.
		m_vertex[i].setSize(m_dim);
		copyEntries(m_vertex[i], v);
		m_vertex[i].setName(v.getName());
		copyTags(m_vertex[i], v);
		return true;
	}

	/**
	 * Add a copy of a vertex.
	 * @return index of new vertex.
	 */
	public int addVertex(PdVector v) {
		// The count must grow before setVertex, which rejects indices at or beyond m_numVertices.
		// If v is null, the new vertex stays a zero vector and its index is still returned.
		setNumVertices(m_numVertices+1);
		setVertex(m_numVertices-1, v);
		return m_numVertices-1;
	}

	/** Test tag of vertex. */
	public boolean hasTagVertex(int index, int tag) {
		return m_vertex[index].hasTag(tag);
	}
	/** Set tag of vertex. */
	public void setTagVertex(int index, int tag) {
		m_vertex[index].setTag(tag);
	}
	/** Clear tag of vertex. */
	public void clearTagVertex(int index, int tag) {
		m_vertex[index].clearTag(tag);
	}

	/**
	 * Get bounding box of vertices as minimum and maximum corner, or null without vertices.
	 */
	public PdVector[] getBounds() {
		if (m_numVertices == 0)
			return null;
		// Unlike getCenter, a new array is returned on each call.
		PdVector[] bounds = PdVector.realloc(null, 2, m_dim);
		PdVector.min(bounds[0], m_vertex, m_numVertices);
		PdVector.max(bounds[1], m_vertex, m_numVertices);
		return bounds;
	}

	/**
	 * Get center of mass of the vertices, or null without vertices.
	 */
	public PdVector getCenter() {
		if (m_numVertices == 0)
			return null;
		// m_center is reused between calls, so a caller who keeps the returned vector sees it
		// overwritten by the next call. It is only reallocated when the dimension changed.
		if (m_center == null || m_center.getSize() != m_dim)
			m_center = new PdVector(m_dim);
		m_center.setConstant(0.);
		for (int i = 0; i < m_numVertices; i++)
			m_center.add(m_vertex[i]);
		// Plain average: vertices (0,0,0) and (2,0,0) give (1,0,0).
		m_center.multScalar(1./m_numVertices);
		return m_center;
	}

	/** Get vertex colors, or null. */
	public Color[] getVertexColors() {
		return m_vertexColor;
	}
	/** Copy vertex colors, null removes them. */
	public void setVertexColors(Color[] colors) {
		if (colors == null) {
			m_vertexColor = null;
			return;
		}
		assureVertexColors();
		// Entries beyond the given array keep their previous or global color, because
		// assureVertexColors keeps an array of matching length.
		System.arraycopy(colors, 0, m_vertexColor, 0, Math.min(colors.length, m_maxNumVertices));
	}
	/** Allocate vertex colors if missing, new ones have the global vertex color. */
	public void assureVertexColors() {
		m_vertexColor = assureColors(m_vertexColor, m_maxNumVertices, m_globalVertexColor);
	}

	/** Get vertex normals, or null. */
	public PdVector[] getVertexNormals() {
		return m_vertexNormal;
	}
	/** Copy vertex normals, null removes them. */
	public void setVertexNormals(PdVector[] normals) {
		if (normals == null) {
			m_vertexNormal = null;
			return;
		}
		assureVertexNormals();
		// Null source entries are skipped, and each copied normal is padded with 0 or cut to the
		// vertex dimension.
		copyEntries(m_vertexNormal, normals, m_maxNumVertices);
	}
	/** Allocate vertex normals if missing. */
	public void assureVertexNormals() {
		// A length different from the capacity also triggers reallocation, so normals follow both
		// growing and shrinking of the capacity.
		if (m_vertexNormal == null || m_vertexNormal.length != m_maxNumVertices)
			m_vertexNormal = PdVector.realloc(m_vertexNormal, m_maxNumVertices, m_dim);
	}

	/** Set dimension of texture coordinates, 2 or 3. */
	public void setDimOfTextures(int dim) {
		// Only later allocations use the new dimension. The assure methods keep arrays whose
		// length already matches, so existing texture coordinates keep their old dimension.
		m_dimOfTextures = dim;
	}
	/** Get vertex texture coordinates, or null. */
	public PdVector[] getVertexTextures() {
		return m_vertexTexture;
	}
	/** Copy vertex texture coordinates, null removes them. */
	public void setVertexTextures(PdVector[] textures) {
		if (textures == null) {
			m_vertexTexture = null;
			return;
		}
		assureVertexTextures();
		copyEntries(m_vertexTexture, textures, m_maxNumVertices);
	}
	/** Allocate vertex texture coordinates if missing. */
	public void assureVertexTextures() {
		if (m_vertexTexture == null || m_vertexTexture.length != m_maxNumVertices)
			m_vertexTexture = PdVector.realloc(m_vertexTexture, m_maxNumVertices, m_dimOfTextures);
	}

	//============================================================================
	// Elements
	//============================================================================

	/** Get number of vertices of new elements. */
	public int getDimOfElements() {
		return m_dimOfElements;
	}
	/** Set number of vertices of new elements, resizes the existing elements. */
	public void setDimOfElements(int dim) {
		// All elements up to the array length are resized, including unused capacity. Neighbours
		// keep their size.
		m_dimOfElements = dim;
		if (m_element != null)
			for (int i = 0; i < m_element.length; i++)
				m_element[i].setSize(dim);
	}
	/** Get number of elements. */
	public int getNumElements() {
		return m_numElements;
	}
	/**
	 * Set number of elements. New elements have m_dimOfElements entries; the capacity
	 * grows if needed, together with the existing element data.
	 */
	public void setNumElements(int num) {
		if (num > m_maxNumElements) {
			// m_maxNumElements is set before the assure calls for the same reason: they size by
			// it.
			m_maxNumElements = num;
			m_element = reallocIndices(m_element, num, m_dimOfElements);
			if (m_neighbour != null)
				m_neighbour = reallocIndices(m_neighbour, num, m_dimOfElements);
			if (m_elementColor != null)
				assureElementColors();
			// Back colors and edge colors grow through copyColors, so the entries of new elements
			// are null, not a global color, unlike element colors.
			if (m_elementBackColor != null)
				m_elementBackColor = copyColors(m_elementBackColor, num);
			if (m_edgeColor != null)
				m_edgeColor = copyColors(m_edgeColor, num);
			if (m_elementNormal != null)
				assureElementNormals();
			// This runs before m_numElements is updated, so it only sizes the texture lists of the
			// old elements; the slots of the new elements stay null until assureElementTextures
			// runs again.
			if (m_elementTexture != null)
				assureElementTextures();
		}
		m_numElements = num;
	}
	/** Get element as reference. */
	public PiVector getElement(int index) {
		// Like getVertex, this is the stored vector, not a copy.
		return m_element[index];
	}
	/** Get array of elements as reference, its length may exceed the number of elements. */
	public PiVector[] getElements() {
		return m_element;
	}
	/** Copy vertex indices and tags of an element. */
	public boolean setElement(int index, PiVector v) {
		if (index < 0 || index >= m_numElements) {
			PsDebug.error("index="+index+" out of range", this);
			return false;
		} else if (v == null) {
			PsDebug.warning("missing argument", this);
			return false;
		}
		m_element[index].copy(v);
		copyTags(m_element[index], v);
		return true;
	}
	/**
	 * Add a copy of an element.
	 * @return index of new element.
	 */
	public int addElement(PiVector v) {
		setNumElements(m_numElements+1);
		setElement(m_numElements-1, v);
		return m_numElements-1;
	}
	/** Test tag of element. */
	public boolean hasTagElement(int index, int tag) {
		return m_element[index].hasTag(tag);
	}
	/** Set tag of element. */
	public void setTagElement(int index, int tag) {
		m_element[index].setTag(tag);
	}
	/** Clear tag of element. */
	public void clearTagElement(int index, int tag) {
		m_element[index].clearTag(tag);
	}

	/** Copy neighbours of elements, null removes them. */
	public void setNeighbours(PiVector[] neighbours) {
		if (neighbours == null) {
			m_neighbour = null;
			return;
		}
		// The neighbour array always has the element capacity as length. Null entries in the
		// argument leave the previous neighbours of that element unchanged.
		if (m_neighbour == null || m_neighbour.length != m_maxNumElements)
			m_neighbour = reallocIndices(m_neighbour, m_maxNumElements, m_dimOfElements);
		for (int i = 0; i < Math.min(neighbours.length, m_maxNumElements); i++)
			if (neighbours[i] != null)
				m_neighbour[i].copy(neighbours[i]);
	}

	/** Get element colors, or null. */
	public Color[] getElementColors() {
		return m_elementColor;
	}
	/** Copy element colors, null removes them. */
	public void setElementColors(Color[] colors) {
		if (colors == null) {
			m_elementColor = null;
			return;
		}
		assureElementColors();
		System.arraycopy(colors, 0, m_elementColor, 0, Math.min(colors.length, m_maxNumElements));
	}
	/** Allocate element colors if missing, new ones have the global element color. */
	public void assureElementColors() {
		m_elementColor = assureColors(m_elementColor, m_maxNumElements, m_globalElementColor);
	}
	/** Get element back colors, or null. */
	public Color[] getElementBackColors() {
		return m_elementBackColor;
	}
	/** Copy element back colors, null removes them. */
	public void setElementBackColors(Color[] colors) {
		m_elementBackColor = copyColors(colors, m_maxNumElements);
	}
	/** Copy colors of edges of each element, null removes them. */
	public void setEdgeColors(Color[] colors) {
		m_edgeColor = copyColors(colors, m_maxNumElements);
	}

	/** Get element normals, or null. */
	public PdVector[] getElementNormals() {
		return m_elementNormal;
	}
	/** Copy element normals, null removes them. */
	public void setElementNormals(PdVector[] normals) {
		if (normals == null) {
			m_elementNormal = null;
			return;
		}
		assureElementNormals();
		copyEntries(m_elementNormal, normals, m_maxNumElements);
	}
	/** Allocate element normals if missing. */
	public void assureElementNormals() {
		if (m_elementNormal == null || m_elementNormal.length != m_maxNumElements)
			m_elementNormal = PdVector.realloc(m_elementNormal, m_maxNumElements, m_dim);
	}
	/**
	 * Compute the unit normal of each element by Newell's method, oriented by the
	 * order of its vertices with the right hand rule. Uses the first three coordinates.
	 */
	public void makeElementNormals() {
		// The normals array is allocated even when the dimension check below returns early.
		assureElementNormals();
		if (m_dim < 3) {
			PsDebug.warning("element normals need 3D vertices", this);
			return;
		}
		for (int e = 0; e < m_numElements; e++) {
			// All entries of the index array are used, so every element may have its own number of
			// vertices.
			int[] ind = m_element[e].m_data;
			double[] n = m_elementNormal[e].m_data;
			m_elementNormal[e].setConstant(0.);
			// Newell's method sums over each edge (a, b) of the closed loop, with the last vertex
			// joined to the first. For the triangle (0,0,0), (1,0,0), (0,1,0) only the edge from
			// (1,0,0) to (0,1,0) adds anything, n = (0,0,1), so a counterclockwise order seen from
			// +z gives +z. It also gives an averaged normal for non-planar elements.
			for (int k = 0; k < ind.length; k++) {
				double[] a = m_vertex[ind[k]].m_data;
				double[] b = m_vertex[ind[(k+1)%ind.length]].m_data;
				n[0] += (a[1]-b[1])*(a[2]+b[2]);
				n[1] += (a[2]-b[2])*(a[0]+b[0]);
				n[2] += (a[0]-b[0])*(a[1]+b[1]);
			}
			m_elementNormal[e].normalize();
		}
	}

	/** Get texture coordinates of the vertices of each element, or null. */
	public PdVector[][] getElementTextures() {
		return m_elementTexture;
	}
	/** Copy texture coordinates of the vertices of each element, null removes them. */
	public void setElementTextures(PdVector[][] textures) {
		if (textures == null) {
			m_elementTexture = null;
			return;
		}
		// Unlike the other setters, a fresh outer array is built, so missing or null entries
		// become null slots.
		m_elementTexture = new PdVector[m_maxNumElements][];
		for (int i = 0; i < Math.min(textures.length, m_maxNumElements); i++)
			if (textures[i] != null)
				m_elementTexture[i] = PdVector.copyNew(textures[i], textures[i].length);
	}
	/**
	 * Allocate element textures if missing, with one coordinate for each vertex
	 * of an element.
	 */
	public void assureElementTextures() {
		if (m_elementTexture == null || m_elementTexture.length != m_maxNumElements) {
			PdVector[][] textures = new PdVector[m_maxNumElements][];
			if (m_elementTexture != null)
				System.arraycopy(m_elementTexture, 0, textures, 0,
								 Math.min(m_elementTexture.length, m_maxNumElements));
			m_elementTexture = textures;
		}
		// Only the first m_numElements slots get per-vertex lists, each with as many coordinates
		// as its element has entries and m_dimOfTextures entries per coordinate. Slots beyond the
		// count may stay null.
		for (int i = 0; i < m_numElements; i++)
			if (m_elementTexture[i] == null || m_elementTexture[i].length != m_element[i].getSize())
				m_elementTexture[i] = PdVector.realloc(m_elementTexture[i], m_element[i].getSize(),
													   m_dimOfTextures);
	}

	//============================================================================
	// Polygons
	//============================================================================

	/** Set number of vertices of new polygons, resizes the existing polygons. */
	public void setDimOfPolygons(int dim) {
		m_dimOfPolygons = dim;
		if (m_polygon != null)
			for (int i = 0; i < m_polygon.length; i++)
				m_polygon[i].setSize(dim);
	}
	/** Get number of polygons. */
	public int getNumPolygons() {
		return m_numPolygons;
	}
	/**
	 * Set number of polygons. New polygons have m_dimOfPolygons entries, and existing
	 * polygon colors and normals grow with them.
	 */
	public void setNumPolygons(int num) {
		// Growth is exactly to num. Colors and normals follow m_polygon.length, not m_numPolygons,
		// and a null array with num=0 becomes an empty array.
		if (m_polygon == null || num > m_polygon.length) {
			m_polygon = reallocIndices(m_polygon, num, m_dimOfPolygons);
			if (m_polygonColor != null)
				assurePolygonColors();
			if (m_polygonNormal != null)
				assurePolygonNormals();
		}
		m_numPolygons = num;
	}
	/** Get polygon as reference. */
	public PiVector getPolygon(int i) {
		return m_polygon[i];
	}
	/** Get array of polygons as reference, its length may exceed the number of polygons. */
	public PiVector[] getPolygons() {
		return m_polygon;
	}
	/** Copy vertex indices and tags of a polygon, the polygon takes the size of v. */
	public boolean setPolygon(int i, PiVector v) {
		if (i < 0 || i >= m_numPolygons) {
			PsDebug.error("index="+i+" out of range", this);
			return false;
		} else if (v == null) {
			PsDebug.warning("missing argument", this);
			return false;
		}
		m_polygon[i].copy(v);
		copyTags(m_polygon[i], v);
		return true;
	}
	/** Copy all polygons, the number of polygons becomes the length of the array. */
	public void setPolygons(PiVector[] polygons) {
		// A null entry is warned about and leaves that polygon as it was.
		setNumPolygons(polygons.length);
		for (int i = 0; i < polygons.length; i++)
			setPolygon(i, polygons[i]);
	}
	/**
	 * Add a copy of a polygon.
	 * @return index of new polygon.
	 */
	public int addPolygon(PiVector polygon) {
		setNumPolygons(m_numPolygons+1);
		setPolygon(m_numPolygons-1, polygon);
		return m_numPolygons-1;
	}
	/** Test tag of polygon. */
	public boolean hasTagPolygon(int index, int tag) {
		return m_polygon[index].hasTag(tag);
	}
	/** Set tag of polygon. */
	public void setTagPolygon(int index, int tag) {
		m_polygon[index].setTag(tag);
	}
	/** Clear tag of polygon. */
	public void clearTagPolygon(int index, int tag) {
		m_polygon[index].clearTag(tag);
	}

	/** Get polygon colors, or null. */
	public Color[] getPolygonColors() {
		return m_polygonColor;
	}
	/** Copy polygon colors, null removes them. */
	public void setPolygonColors(Color[] colors) {
		if (colors == null) {
			m_polygonColor = null;
			return;
		}
		assurePolygonColors();
		System.arraycopy(colors, 0, m_polygonColor, 0, Math.min(colors.length, m_polygonColor.length));
	}
	/** Allocate polygon colors if missing, new ones have the global polygon color. */
	public void assurePolygonColors() {
		// Without polygons the color array has length 0.
		m_polygonColor = assureColors(m_polygonColor, m_polygon == null ? 0 : m_polygon.length,
									  m_globalPolygonColor);
	}
	/** Get polygon normals, or null. */
	public PdVector[] getPolygonNormals() {
		return m_polygonNormal;
	}
	/** Copy polygon normals, null removes them. */
	public void setPolygonNormals(PdVector[] normals) {
		if (normals == null) {
			m_polygonNormal = null;
			return;
		}
		assurePolygonNormals();
		copyEntries(m_polygonNormal, normals, m_polygonNormal.length);
	}
	/** Allocate polygon normals if missing. */
	public void assurePolygonNormals() {
		int num = m_polygon == null ? 0 : m_polygon.length;
		if (m_polygonNormal == null || m_polygonNormal.length != num)
			m_polygonNormal = PdVector.realloc(m_polygonNormal, num, m_dim);
	}

	//============================================================================
	// Vector fields
	//============================================================================

	/** Get number of vector fields. */
	public int getNumVectorFields() {
		return m_numVectorFields;
	}
	/**
	 * Set number of vector fields, keeps the existing ones. New fields are empty,
	 * vertex based and shown with arrows in the default color.
	 */
	public void setNumVectorFields(int num) {
		// All parallel field arrays are rebuilt together and must stay the same length as
		// m_numVectorFields. Shrinking drops the fields beyond num. num=0 gives empty arrays, not
		// null. Existing fields keep their vector arrays by reference.
		int old = m_numVectorFields;
		PdVector[][] vector = new PdVector[num][];
		Color[][] vectorColor = new Color[num][];
		boolean[] elementBased = new boolean[num];
		boolean[] showField = new boolean[num];
		boolean[] showColors = new boolean[num];
		boolean[] showArrow = new boolean[num];
		Color[] color = new Color[num];
		double[] length = new double[num];
		double[] size = new double[num];
		for (int i = 0; i < num; i++) {
			if (i < old) {
				vector[i]		= m_vector[i];
				vectorColor[i]	= m_vectorColor[i];
				elementBased[i]	= m_vectorIsElementBased[i];
				showField[i]	= m_bShowVectorField[i];
				showColors[i]	= m_bShowVectorColors[i];
				showArrow[i]	= m_bShowVectorArrow[i];
				color[i]		= m_globalVectorColor[i];
				length[i]		= m_globalVectorLength[i];
				size[i]			= m_globalVectorSize[i];
			} else {
				vector[i]		= new PdVector[0];
				showField[i]	= true;
				showArrow[i]	= true;
				color[i]		= Color.magenta;
				length[i]		= 1.;
				size[i]			= 1.;
			}
		}
		m_vector				= vector;
		m_vectorColor			= vectorColor;
		m_vectorIsElementBased	= elementBased;
		m_bShowVectorField		= showField;
		m_bShowVectorColors		= showColors;
		m_bShowVectorArrow		= showArrow;
		m_globalVectorColor		= color;
		m_globalVectorLength	= length;
		m_globalVectorSize		= size;
		m_numVectorFields		= num;
	}
	/** Set number and dimension of the vectors of a field. */
	public void setNumVectors(int index, int num, int dim) {
		// Resizes the vectors of one field only; the other fields keep their own counts and
		// dimensions.
		m_vector[index] = PdVector.realloc(m_vector[index], num, dim);
	}
	/** Get vectors of a field as reference. */
	public PdVector[] getVectors(int index) {
		return m_vector[index];
	}
	/** Copy vectors of a field, the field gets as many vectors as the array has. */
	public void setVectors(int index, PdVector[] vectors) {
		// Vectors always get the vertex dimension; copyEntries pads shorter source vectors with 0
		// and cuts longer ones.
		setNumVectors(index, vectors.length, m_dim);
		copyEntries(m_vector[index], vectors, vectors.length);
	}
	/** Tell whether a field has one vector per element instead of per vertex. */
	public void setVectorElementBased(int index, boolean flag) {
		m_vectorIsElementBased[index] = flag;
	}
	/** Check whether a vector field is shown. */
	public boolean isShowingVectorField(int index) {
		return m_bShowVectorField[index];
	}
	/** Show or hide a vector field. */
	public void showVectorField(int index, boolean flag) {
		m_bShowVectorField[index] = flag;
	}
	/** Check whether arrow heads of a field are shown. */
	public boolean isShowingVectorArrow(int index) {
		return m_bShowVectorArrow[index];
	}
	/** Show or hide arrow heads of a field. */
	public void showVectorArrow(int index, boolean flag) {
		m_bShowVectorArrow[index] = flag;
	}
	/** Show or hide colors of the vectors of a field. */
	public void showVectorColors(int index, boolean flag) {
		m_bShowVectorColors[index] = flag;
	}
	/** Copy colors of the vectors of a field, null removes them. */
	public void setVectorColors(int index, Color[] colors) {
		// clone() copies the array only; Color objects are immutable, so sharing them is harmless.
		m_vectorColor[index] = colors == null ? null : colors.clone();
	}
	/** Get global color of a field. */
	public Color getGlobalVectorColor(int index) {
		return m_globalVectorColor[index];
	}
	/** Set global color of a field. */
	public void setGlobalVectorColor(int index, Color color) {
		m_globalVectorColor[index] = color;
	}
	/** Get global length factor of a field. */
	public double getGlobalVectorLength(int index) {
		return m_globalVectorLength[index];
	}
	/** Set global length factor of a field. */
	public void setGlobalVectorLength(int index, double length) {
		m_globalVectorLength[index] = length;
	}
	/** Get global thickness of a field. */
	public double getGlobalVectorSize(int index) {
		return m_globalVectorSize[index];
	}
	/** Set global thickness of a field. */
	public void setGlobalVectorSize(int index, double size) {
		m_globalVectorSize[index] = size;
	}

	//============================================================================
	// Global attributes
	//============================================================================

	/** Get transparency. */
	public double getTransparency() {
		return m_transparency;
	}
	/** Set transparency between 0 opaque and 1 transparent. */
	public void setTransparency(double transparency) {
		m_transparency = transparency;
	}

	public Color getGlobalVertexColor() { return m_globalVertexColor; }
	public void setGlobalVertexColor(Color color) { m_globalVertexColor = color; }
	public Color getGlobalVertexTagColor() { return m_globalVertexTagColor; }
	public void setGlobalVertexTagColor(Color color) { m_globalVertexTagColor = color; }
	public Color getGlobalVertexNormalColor() { return m_globalVertexNormalColor; }
	public void setGlobalVertexNormalColor(Color color) { m_globalVertexNormalColor = color; }
	public Color getGlobalEdgeColor() { return m_globalEdgeColor; }
	public void setGlobalEdgeColor(Color color) { m_globalEdgeColor = color; }
	public Color getGlobalEdgeTagColor() { return m_globalEdgeTagColor; }
	public void setGlobalEdgeTagColor(Color color) { m_globalEdgeTagColor = color; }
	public Color getGlobalBndColor() { return m_globalBndColor; }
	public void setGlobalBndColor(Color color) { m_globalBndColor = color; }
	public Color getGlobalElementColor() { return m_globalElementColor; }
	public void setGlobalElementColor(Color color) { m_globalElementColor = color; }
	public Color getGlobalElementBackColor() { return m_globalElementBackColor; }
	public void setGlobalElementBackColor(Color color) { m_globalElementBackColor = color; }
	public Color getGlobalElementTagColor() { return m_globalElementTagColor; }
	public void setGlobalElementTagColor(Color color) { m_globalElementTagColor = color; }
	public void setGlobalElementNormalColor(Color color) { m_globalElementNormalColor = color; }
	public Color getGlobalPolygonColor() { return m_globalPolygonColor; }
	public void setGlobalPolygonColor(Color color) { m_globalPolygonColor = color; }
	public Color getGlobalPolygonTagColor() { return m_globalPolygonTagColor; }
	public void setGlobalPolygonTagColor(Color color) { m_globalPolygonTagColor = color; }

	public double getGlobalVertexSize() { return m_globalVertexSize; }
	public void setGlobalVertexSize(double size) { m_globalVertexSize = size; }
	public double getGlobalVertexNormalSize() { return m_globalVertexNormalSize; }
	public void setGlobalVertexNormalSize(double size) { m_globalVertexNormalSize = size; }
	public double getGlobalVertexNormalLength() { return m_globalVertexNormalLength; }
	public void setGlobalVertexNormalLength(double length) { m_globalVertexNormalLength = length; }
	public double getGlobalEdgeSize() { return m_globalEdgeSize; }
	public void setGlobalEdgeSize(double size) { m_globalEdgeSize = size; }
	public double getGlobalBndSize() { return m_globalBndSize; }
	public void setGlobalBndSize(double size) { m_globalBndSize = size; }
	public void setGlobalElementNormalLength(double length) { m_globalElementNormalLength = length; }
	public double getGlobalPolygonSize() { return m_globalPolygonSize; }
	public void setGlobalPolygonSize(double size) { m_globalPolygonSize = size; }

	//============================================================================
	// Display flags
	//============================================================================

	public boolean isShowingVertices() { return m_bShowVertices; }
	public void showVertices(boolean flag) { m_bShowVertices = flag; }
	public boolean isShowingTaggedVertices() { return m_bShowTaggedVertices; }
	public void showTaggedVertices(boolean flag) { m_bShowTaggedVertices = flag; }
	public boolean isShowingEdges() { return m_bShowEdges; }
	public void showEdges(boolean flag) { m_bShowEdges = flag; }
	public boolean isShowingPolygons() { return m_bShowPolygons; }
	public void showPolygons(boolean flag) { m_bShowPolygons = flag; }
	public boolean isShowingTaggedPolygons() { return m_bShowTaggedPolygons; }
	public void showTaggedPolygons(boolean flag) { m_bShowTaggedPolygons = flag; }
	public boolean isShowingElements() { return m_bShowElements; }
	public void showElements(boolean flag) { m_bShowElements = flag; }
	public boolean isShowingTaggedElements() { return m_bShowTaggedElements; }
	public void showTaggedElements(boolean flag) { m_bShowTaggedElements = flag; }
	public boolean isShowingBoundaries() { return m_bShowBoundaries; }
	public void showBoundaries(boolean flag) { m_bShowBoundaries = flag; }
	public boolean isShowingVertexNormals() { return m_bShowVertexNormals; }
	public void showVertexNormals(boolean flag) { m_bShowVertexNormals = flag; }
	public boolean isShowingVertexNormalArrow() { return m_bShowVertexNormalArrow; }
	public void showVertexNormalArrow(boolean flag) { m_bShowVertexNormalArrow = flag; }
	public boolean isShowingElementNormals() { return m_bShowElementNormals; }
	public void showElementNormals(boolean flag) { m_bShowElementNormals = flag; }
	public boolean isShowingElementNormalArrow() { return m_bShowElementNormalArrow; }
	public void showElementNormalArrow(boolean flag) { m_bShowElementNormalArrow = flag; }
	public boolean isShowingPolygonNormals() { return m_bShowPolygonNormals; }
	public void showPolygonNormals(boolean flag) { m_bShowPolygonNormals = flag; }
	public boolean isShowingPolygonNormalArrow() { return m_bShowPolygonNormalArrow; }
	public void showPolygonNormalArrow(boolean flag) { m_bShowPolygonNormalArrow = flag; }
	public boolean isShowingBackface() { return m_bShowBackface; }
	public void showBackface(boolean flag) { m_bShowBackface = flag; }
	public boolean isShowingVertexTexture() { return m_bShowVertexTexture; }
	public void showVertexTexture(boolean flag) { m_bShowVertexTexture = flag; }
	public boolean isShowingElementTexture() { return m_bShowElementTexture; }
	public void showElementTexture(boolean flag) { m_bShowElementTexture = flag; }
	public boolean isShowingTransparency() { return m_bShowTransparency; }
	public void showTransparency(boolean flag) { m_bShowTransparency = flag; }
	public boolean isShowingIndices() { return m_bShowIndices; }
	public void showIndices(boolean flag) { m_bShowIndices = flag; }
	public boolean isShowingVertexLabels() { return m_bShowVertexLabels; }
	public void showVertexLabels(boolean flag) { m_bShowVertexLabels = flag; }
	public boolean isShowingPolygonLabels() { return m_bShowPolygonLabels; }
	public void showPolygonLabels(boolean flag) { m_bShowPolygonLabels = flag; }
	public boolean isShowingEdgeLabels() { return m_bShowEdgeLabels; }
	public void showEdgeLabels(boolean flag) { m_bShowEdgeLabels = flag; }
	public boolean isShowingElementLabels() { return m_bShowElementLabels; }
	public void showElementLabels(boolean flag) { m_bShowElementLabels = flag; }
	public boolean isDefaultLabelEnabled() { return m_bDefaultLabelEnabled; }
	public void setDefaultLabelEnabled(boolean flag) { m_bDefaultLabelEnabled = flag; }
	public boolean isShowingOutline() { return m_bShowOutline; }
	public void showOutline(boolean flag) { m_bShowOutline = flag; }
	public boolean isShowingPolygonStartArrow() { return m_bShowPolygonStartArrow; }
	public void showPolygonStartArrow(boolean flag) { m_bShowPolygonStartArrow = flag; }
	public boolean isShowingPolygonEndArrow() { return m_bShowPolygonEndArrow; }
	public void showPolygonEndArrow(boolean flag) { m_bShowPolygonEndArrow = flag; }
	public boolean isShowingVertexColors() { return m_bShowVertexColors; }
	public void showVertexColors(boolean flag) { m_bShowVertexColors = flag; }
	public boolean isShowingPolygonColors() { return m_bShowPolygonColors; }
	public void showPolygonColors(boolean flag) { m_bShowPolygonColors = flag; }
	public boolean isShowingElementColors() { return m_bShowElementColors; }
	public void showElementColors(boolean flag) { m_bShowElementColors = flag; }
	public boolean isShowingElementBackColor() { return m_bShowElementBackColor; }
	public void showElementBackColor(boolean flag) { m_bShowElementBackColor = flag; }
	public boolean isShowingElementBackColors() { return m_bShowElementBackColors; }
	public void showElementBackColors(boolean flag) { m_bShowElementBackColors = flag; }

	/**
	 * Set the display state of the part given by key, see PvGeometryIf.setState.
	 */
	public void setState(int key, boolean state) {
		// Keys not listed here go to the superclass, so a key must be added both here and in paint
		// to round-trip.
		switch (key) {
		case 50:	m_bShowVertices				= state; break;
		case 51:	m_bShowTaggedVertices		= state; break;
		case 52:	m_bShowEdges				= state; break;
		case 53:	m_bShowTaggedEdges			= state; break;
		case 54:	m_bShowPolygons				= state; break;
		case 55:	m_bShowTaggedPolygons		= state; break;
		case 56:	m_bShowElements				= state; break;
		case 57:	m_bShowTaggedElements		= state; break;
		case 58:	m_bShowBoundaries			= state; break;
		case 59:	m_bShowTaggedBoundaries		= state; break;
		case 60:	m_bShowVertexNormals		= state; break;
		case 61:	m_bShowVertexNormalArrow	= state; break;
		case 62:	m_bShowElementNormals		= state; break;
		case 63:	m_bShowElementNormalArrow	= state; break;
		case 64:	m_bShowPolygonNormals		= state; break;
		case 65:	m_bShowPolygonNormalArrow	= state; break;
		case 68:	m_bShowBackface				= state; break;
		case 71:	m_bShowVertexTexture		= state; break;
		case 72:	m_bShowElementTexture		= state; break;
		case 73:	m_bShowTransparency			= state; break;
		case 80:	m_bShowIndices				= state; break;
		case 81:	m_bShowVertexLabels			= state; break;
		case 82:	m_bShowPolygonLabels		= state; break;
		case 83:	m_bShowEdgeLabels			= state; break;
		case 84:	m_bShowElementLabels		= state; break;
		case 85:	m_bDefaultLabelEnabled		= state; break;
		case 87:	m_bShowOutline				= state; break;
		case 88:	m_bShowPolygonStartArrow	= state; break;
		case 89:	m_bShowPolygonEndArrow		= state; break;
		case 90:	m_bShowVertexColors			= state; break;
		case 92:	m_bShowPolygonColors		= state; break;
		case 93:	m_bShowEdgeColors			= state; break;
		case 94:	m_bShowElementColors		= state; break;
		case 99:	m_bShowElementBackColor		= state; break;
		case 100:	m_bShowElementBackColors	= state; break;
		default:
			super.setState(key, state);
		}
	}

	//============================================================================
	// Paint, Jvx, clone
	//============================================================================

	/**
	 * Paint all data, attributes and flags into a display container,
	 * so that a loaded geometry can be shown directly.
	 */
	public void paint(PvGeometryIf p) {
		// super.paint runs first; the keys below must stay the same as those in setState.
		super.paint(p);
		p.setState(50, m_bShowVertices);
		p.setState(51, m_bShowTaggedVertices);
		p.setState(52, m_bShowEdges);
		p.setState(53, m_bShowTaggedEdges);
		p.setState(54, m_bShowPolygons);
		p.setState(55, m_bShowTaggedPolygons);
		p.setState(56, m_bShowElements);
		p.setState(57, m_bShowTaggedElements);
		p.setState(58, m_bShowBoundaries);
		p.setState(59, m_bShowTaggedBoundaries);
		p.setState(60, m_bShowVertexNormals);
		p.setState(61, m_bShowVertexNormalArrow);
		p.setState(62, m_bShowElementNormals);
		p.setState(63, m_bShowElementNormalArrow);
		p.setState(64, m_bShowPolygonNormals);
		p.setState(65, m_bShowPolygonNormalArrow);
		p.setState(68, m_bShowBackface);
		// Texture display flags are only sent as true when a texture image is present.
		p.setState(71, m_bShowVertexTexture && getTextureImage() != null);
		p.setState(72, m_bShowElementTexture && getTextureImage() != null);
		p.setState(73, m_bShowTransparency);
		p.setState(80, m_bShowIndices);
		p.setState(81, m_bShowVertexLabels);
		p.setState(82, m_bShowPolygonLabels);
		p.setState(83, m_bShowEdgeLabels);
		p.setState(84, m_bShowElementLabels);
		p.setState(85, m_bDefaultLabelEnabled);
		p.setState(87, m_bShowOutline);
		p.setState(88, m_bShowPolygonStartArrow);
		p.setState(89, m_bShowPolygonEndArrow);
		p.setState(90, m_bShowVertexColors);
		p.setState(92, m_bShowPolygonColors);
		p.setState(93, m_bShowEdgeColors);
		p.setState(94, m_bShowElementColors);
		p.setState(99, m_bShowElementBackColor);
		p.setState(100, m_bShowElementBackColors);

		p.setGlobalVertexColor(m_globalVertexColor);
		p.setGlobalVertexTagColor(m_globalVertexTagColor);
		p.setGlobalVertexNormalColor(m_globalVertexNormalColor);
		p.setGlobalEdgeColor(m_globalEdgeColor);
		p.setGlobalEdgeTagColor(m_globalEdgeTagColor);
		p.setGlobalBndColor(m_globalBndColor);
		p.setGlobalElementColor(m_globalElementColor);
		p.setGlobalElementBackColor(m_globalElementBackColor);
		p.setGlobalElementTagColor(m_globalElementTagColor);
		p.setGlobalElementNormalColor(m_globalElementNormalColor);
		p.setGlobalPolygonColor(m_globalPolygonColor);
		p.setGlobalPolygonTagColor(m_globalPolygonTagColor);
		p.setGlobalVertexSize(m_globalVertexSize);
		p.setGlobalVertexNormalSize(m_globalVertexNormalSize);
		p.setGlobalVertexNormalLength(m_globalVertexNormalLength);
		p.setGlobalEdgeSize(m_globalEdgeSize);
		p.setGlobalBndSize(m_globalBndSize);
		p.setGlobalElementNormalSize(m_globalElementNormalSize);
		p.setGlobalElementNormalLength(m_globalElementNormalLength);
		p.setGlobalPolygonSize(m_globalPolygonSize);
		p.setGlobalPolygonNormalSize(m_globalPolygonNormalSize);
		p.setLabelAttributes(m_labelAttribute);
		p.setTransparency(m_transparency);
		p.setDimOfTextures(m_dimOfTextures);

		// Each count is set before the per-item calls, so the indices stay within range in the
		// target.
		p.setNumVertices(m_numVertices);
		for (int i = 0; i < m_numVertices; i++)
			p.setVertex(i, m_vertex[i]);
		p.setVertexColors(m_vertexColor);
		p.setVertexNormals(m_vertexNormal);
		p.setVertexTextures(m_vertexTexture);

		p.setNumElements(m_numElements);
		for (int i = 0; i < m_numElements; i++)
			p.setElement(i, m_element[i]);
		p.setNeighbours(m_neighbour);
		p.setElementColors(m_elementColor);
		p.setElementBackColors(m_elementBackColor);
		p.setElementNormals(m_elementNormal);
		p.setElementTextures(m_elementTexture);
		p.setEdgeColors(m_edgeColor);

		p.setNumPolygons(m_numPolygons);
		for (int i = 0; i < m_numPolygons; i++)
			p.setPolygon(i, m_polygon[i]);
		p.setPolygonColors(m_polygonColor);
		p.setPolygonNormals(m_polygonNormal);

		p.setNumVectorFields(m_numVectorFields);
		for (int i = 0; i < m_numVectorFields; i++) {
			p.setVectorList(i, m_vector[i]);
			p.setVectorElementBased(i, m_vectorIsElementBased[i]);
			p.showVectorField(i, m_bShowVectorField[i]);
			p.showVectorArrow(i, m_bShowVectorArrow[i]);
			p.showVectorColors(i, m_bShowVectorColors[i]);
			p.setVectorColors(i, m_vectorColor[i]);
			p.setGlobalVectorColor(i, m_globalVectorColor[i]);
			p.setGlobalVectorLength(i, m_globalVectorLength[i]);
			p.setGlobalVectorSize(i, m_globalVectorSize[i]);
		}
	}

	/**
	 * Get Jvx description, which is this object itself.
	 */
	public PgJvxSrc getJvx() {
		// Changes made to the returned object change this geometry itself.
		return this;
	}

	/**
	 * Copy all data, attributes and flags of a Jvx description.
	 */
	public void setJvx(PgJvxSrc jvx) {
		// copyData first drops this object's own arrays and then reads from the source, so copying
		// from itself would lose all data. Returning early keeps the geometry unchanged.
		if (jvx == this)
			return;
		// The superclass attributes and the type are copied before the data, as in the other
		// setters.
		super.setJvx(jvx);
		setType(jvx.getType());
		copyData(jvx);
	}

	/**
	 * Create duplicate with copies of all data.
	 */
	public Object clone() {
		PgJvxSrc jvx = (PgJvxSrc)super.clone();
		if (jvx == null)
			return null;
		// super.clone() shares every array with this object. copyData replaces them, so the clone
		// and the original share no vertex, element, polygon or vector field arrays afterwards;
		// Color objects are still shared.
		jvx.copyData(this);
		return jvx;
	}

	/**
	 * Copy all data into newly allocated arrays, and all attributes and flags.
	 */
	private void copyData(PgJvxSrc src) {
		// Counts and capacities go to zero and arrays to null first, so every setter below
		// allocates new arrays. After super.clone() the arrays are still shared with the source,
		// and without this reset the setters would write into the source's arrays. The new
		// capacities equal the source counts, not the source capacities.
		m_numVertices = m_maxNumVertices = 0;
		m_vertex = m_vertexNormal = m_vertexTexture = null;
		m_vertexColor = null;
		m_numElements = m_maxNumElements = 0;
		m_element = m_neighbour = null;
		m_elementColor = m_elementBackColor = m_edgeColor = null;
		m_elementNormal = null;
		m_elementTexture = null;
		m_numPolygons = 0;
		m_polygon = null;
		m_polygonColor = null;
		m_polygonNormal = null;
		m_numVectorFields = 0;
		// Label attributes get their own array of the source length, so later edits do not reach
		// the source.
		m_labelAttribute = PiVector.realloc(null, src.m_labelAttribute.length, 5);
		PiVector.copy(m_labelAttribute, 0, src.m_labelAttribute, 0, src.m_labelAttribute.length);
		m_transparency = src.m_transparency;

		m_globalVertexColor			= src.m_globalVertexColor;
		m_globalVertexTagColor		= src.m_globalVertexTagColor;
		m_globalVertexNormalColor	= src.m_globalVertexNormalColor;
		m_globalEdgeColor			= src.m_globalEdgeColor;
		m_globalEdgeTagColor		= src.m_globalEdgeTagColor;
		m_globalBndColor			= src.m_globalBndColor;
		m_globalElementColor		= src.m_globalElementColor;
		m_globalElementBackColor	= src.m_globalElementBackColor;
		m_globalElementTagColor		= src.m_globalElementTagColor;
		m_globalElementNormalColor	= src.m_globalElementNormalColor;
		m_globalPolygonColor		= src.m_globalPolygonColor;
		m_globalPolygonTagColor		= src.m_globalPolygonTagColor;
		m_globalVertexSize			= src.m_globalVertexSize;
		m_globalVertexNormalSize	= src.m_globalVertexNormalSize;
		m_globalVertexNormalLength	= src.m_globalVertexNormalLength;
		m_globalEdgeSize			= src.m_globalEdgeSize;
		m_globalBndSize				= src.m_globalBndSize;
		m_globalElementNormalSize	= src.m_globalElementNormalSize;
		m_globalElementNormalLength	= src.m_globalElementNormalLength;
		m_globalPolygonSize			= src.m_globalPolygonSize;
		m_globalPolygonNormalSize	= src.m_globalPolygonNormalSize;

		m_bShowVertices				= src.m_bShowVertices;
		m_bShowTaggedVertices		= src.m_bShowTaggedVertices;
		m_bShowEdges				= src.m_bShowEdges;
		m_bShowTaggedEdges			= src.m_bShowTaggedEdges;
		m_bShowPolygons				= src.m_bShowPolygons;
		m_bShowTaggedPolygons		= src.m_bShowTaggedPolygons;
		m_bShowElements				= src.m_bShowElements;
		m_bShowTaggedElements		= src.m_bShowTaggedElements;
		m_bShowBoundaries			= src.m_bShowBoundaries;
		m_bShowTaggedBoundaries		= src.m_bShowTaggedBoundaries;
		m_bShowVertexNormals		= src.m_bShowVertexNormals;
		m_bShowVertexNormalArrow	= src.m_bShowVertexNormalArrow;
		m_bShowElementNormals		= src.m_bShowElementNormals;
		m_bShowElementNormalArrow	= src.m_bShowElementNormalArrow;
		m_bShowPolygonNormals		= src.m_bShowPolygonNormals;
		m_bShowPolygonNormalArrow	= src.m_bShowPolygonNormalArrow;
		m_bShowBackface				= src.m_bShowBackface;
		m_bShowVertexTexture		= src.m_bShowVertexTexture;
		m_bShowElementTexture		= src.m_bShowElementTexture;
		m_bShowTransparency			= src.m_bShowTransparency;
		m_bShowIndices				= src.m_bShowIndices;
		m_bShowVertexLabels			= src.m_bShowVertexLabels;
		m_bShowPolygonLabels		= src.m_bShowPolygonLabels;
		m_bShowEdgeLabels			= src.m_bShowEdgeLabels;
		m_bShowElementLabels		= src.m_bShowElementLabels;
		m_bDefaultLabelEnabled		= src.m_bDefaultLabelEnabled;
		m_bShowOutline				= src.m_bShowOutline;
		m_bShowPolygonStartArrow	= src.m_bShowPolygonStartArrow;
		m_bShowPolygonEndArrow		= src.m_bShowPolygonEndArrow;
		m_bShowVertexColors			= src.m_bShowVertexColors;
		m_bShowPolygonColors		= src.m_bShowPolygonColors;
		m_bShowEdgeColors			= src.m_bShowEdgeColors;
		m_bShowElementColors		= src.m_bShowElementColors;
		m_bShowElementBackColor		= src.m_bShowElementBackColor;
		m_bShowElementBackColors	= src.m_bShowElementBackColors;

		// Dimensions must be set before the counts so that newly allocated vertices and textures
		// get the source sizes. setDimOfVertices returns early on an equal dimension, which is
		// harmless here since the arrays are null.
		setDimOfVertices(src.m_dim);
		setDimOfTextures(src.m_dimOfTextures);
		setNumVertices(src.m_numVertices);
		for (int i = 0; i < src.m_numVertices; i++)
			setVertex(i, src.m_vertex[i]);
		setVertexColors(src.m_vertexColor);
		setVertexNormals(src.m_vertexNormal);
		setVertexTextures(src.m_vertexTexture);

		// Assigned directly rather than through setDimOfElements, since the elements are null at
		// this point and only their future size matters.
		m_dimOfElements = src.m_dimOfElements;
		setNumElements(src.m_numElements);
		for (int i = 0; i < src.m_numElements; i++)
			setElement(i, src.m_element[i]);
		setNeighbours(src.m_neighbour);
		setElementColors(src.m_elementColor);
		setElementBackColors(src.m_elementBackColor);
		setElementNormals(src.m_elementNormal);
		setElementTextures(src.m_elementTexture);
		setEdgeColors(src.m_edgeColor);

		m_dimOfPolygons = src.m_dimOfPolygons;
		setNumPolygons(src.m_numPolygons);
		for (int i = 0; i < src.m_numPolygons; i++)
			setPolygon(i, src.m_polygon[i]);
		setPolygonColors(src.m_polygonColor);
		setPolygonNormals(src.m_polygonNormal);

		// m_numVectorFields is 0 here, so setNumVectorFields copies no old fields and builds fresh
		// arrays.
		setNumVectorFields(src.m_numVectorFields);
		for (int i = 0; i < src.m_numVectorFields; i++) {
			setVectors(i, src.m_vector[i]);
			m_vectorIsElementBased[i]	= src.m_vectorIsElementBased[i];
			m_bShowVectorField[i]		= src.m_bShowVectorField[i];
			m_bShowVectorArrow[i]		= src.m_bShowVectorArrow[i];
			m_bShowVectorColors[i]		= src.m_bShowVectorColors[i];
			setVectorColors(i, src.m_vectorColor[i]);
			m_globalVectorColor[i]		= src.m_globalVectorColor[i];
			m_globalVectorLength[i]		= src.m_globalVectorLength[i];
			m_globalVectorSize[i]		= src.m_globalVectorSize[i];
		}
	}

	/**
	 * For debugging purposes.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		sb.append(super.toString());
		sb.append("\t ******* PgJvxSrc ***********\n");
		sb.append("\t number of vertices = "+m_numVertices+"\n");
		sb.append("\t number of elements = "+m_numElements+"\n");
		sb.append("\t number of polygons = "+m_numPolygons+"\n");
		sb.append("\t number of vector fields = "+m_numVectorFields+"\n");
		return sb.toString();
	}

	//============================================================================
	// Local helpers
	//============================================================================

	/**
	 * Copy the leading entries of src into dst, entries of dst beyond src become 0.
	 */
	private static void copyEntries(PdVector dst, PdVector src) {
		// Example: dst of size 3 and src (a, b) give dst (a, b, 0).
		int n = Math.min(dst.m_data.length, src.m_data.length);
		System.arraycopy(src.m_data, 0, dst.m_data, 0, n);
		for (int k = n; k < dst.m_data.length; k++)
			dst.m_data[k] = 0.;
	}

	/**
	 * Copy the first n given vectors of src into the existing vectors of dst.
	 */
	private static void copyEntries(PdVector[] dst, PdVector[] src, int n) {
		for (int i = 0; i < Math.min(n, src.length); i++)
			if (src[i] != null)
				copyEntries(dst[i], src[i]);
	}

	/**
	 * Copy the tags 0..31 of src to dst.
	 */
	private static void copyTags(P_Vector dst, P_Vector src) {
		// Tags 0..31 are both set and cleared, so in this range dst ends up equal to src; higher
		// tags of dst stay as they were.
		for (int tag = 0; tag < 32; tag++) {
			if (src.hasTag(tag))
				dst.setTag(tag);
			else
				dst.clearTag(tag);
		}
	}

	/**
	 * Get an array of n index vectors keeping the existing ones, new ones have dim entries.
	 */
	private static PiVector[] reallocIndices(PiVector[] old, int n, int dim) {
		PiVector[] array = new PiVector[n];
		// Existing index vectors are kept by reference and the array is cut when n is smaller. A
		// negative dim gives empty vectors.
		int numOld = old == null ? 0 : Math.min(n, old.length);
		if (numOld > 0)
			System.arraycopy(old, 0, array, 0, numOld);
		for (int i = numOld; i < n; i++)
			array[i] = new PiVector(Math.max(dim, 0));
		return array;
	}

	/**
	 * Get color array of length n, keeping existing colors and filling new entries with color.
	 */
	private static Color[] assureColors(Color[] old, int n, Color color) {
		// A matching length returns the same array, not a copy.
		if (old != null && old.length == n)
			return old;
		Color[] colors = new Color[n];
		int numOld = old == null ? 0 : Math.min(n, old.length);
		if (numOld > 0)
			System.arraycopy(old, 0, colors, 0, numOld);
		for (int i = numOld; i < n; i++)
			colors[i] = color;
		return colors;
	}

	/**
	 * Copy of the first n colors of an array, or null.
	 */
	private static Color[] copyColors(Color[] old, int n) {
		if (old == null)
			return null;
		// New entries are null, and a null input stays null.
		Color[] colors = new Color[n];
		System.arraycopy(old, 0, colors, 0, Math.min(n, old.length));
		return colors;
	}
}
