package jv.geom;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.project.PvPickEvent;
import jv.vecmath.P_Vector;
import jv.vecmath.PdBary;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Surface made of elements. Each element is a list of vertex indices, its
 * orientation is given by the order of the indices. Entry k of the neighbour
 * of an element is the element across the edge opposite local vertex k, i.e.
 * the edge from vertex k+1 to vertex k+2, or -1 if this edge is on the boundary.
 */
public class PgElementSet extends PgPointSet {

	/** Number of elements. */
	protected int			m_numElements;
	/** Number of vertices of new elements. */
	protected int			m_dimOfElements;
	/** Elements as lists of vertex indices, tag 1 = marked, tag 2 = to be removed. */
	protected PiVector[]	m_element;
	/** Neighbours of elements, entry k is the element across the edge opposite vertex k, or -1. */
	protected PiVector[]	m_neighbour;
	/** Colors of elements. */
	protected Color[]		m_elementColor;
	/** Back colors of elements. */
	protected Color[]		m_elementBackColor;
	/** Normals of elements. */
	protected PdVector[]	m_elementNormal;
	/** Texture coordinates, one for each vertex of an element. */
	protected PdVector[][]	m_elementTexture;
	/** Boundary loops, tag 2 = deleted. Filled by getBoundaries(). */
	protected PgBndPolygon[]	m_bndList;

	/** Show/Hide elements. */
	protected boolean		m_bShowElements;
	/** Show/Hide tagged elements. */
	protected boolean		m_bShowTaggedElements;
	/** Show/Hide edges. */
	protected boolean		m_bShowEdges;
	/** Show/Hide boundaries. */
	protected boolean		m_bShowBoundaries;
	/** Show/Hide element normals. */
	protected boolean		m_bShowElementNormals;
	/** Show/Hide arrow of element normals. */
	protected boolean		m_bShowElementNormalArrow;
	/** Show/Hide element labels. */
	protected boolean		m_bShowElementLabels;
	/** Show/Hide back side of elements. */
	protected boolean		m_bShowBackface;
	/** Show/Hide element colors. */
	protected boolean		m_bShowElementColors;
	/** Show/Hide global element back color. */
	protected boolean		m_bShowElementBackColor;
	/** Show/Hide element back colors. */
	protected boolean		m_bShowElementBackColors;
	/** Show/Hide outline, i.e. silhouette. */
	protected boolean		m_bShowOutline;
	/** Show/Hide transparency. */
	protected boolean		m_bShowTransparency;
	/** Show/Hide element texture. */
	protected boolean		m_bShowElementTexture;

	/** Global color of elements. */
	protected PdColor		m_globalElementColor;
	/** Global back color of elements. */
	protected PdColor		m_globalElementBackColor;
	/** Global color of tagged elements. */
	protected PdColor		m_globalElementTagColor;
	/** Global color of edges. */
	protected PdColor		m_globalEdgeColor;
	/** Global color of tagged edges. */
	protected PdColor		m_globalEdgeTagColor;
	/** Global color of boundaries. */
	protected PdColor		m_globalBndColor;
	/** Global size of edges. */
	protected PuDouble		m_globalEdgeSize;
	/** Global size of boundaries. */
	protected PuDouble		m_globalBndSize;
	/** Transparency of elements, 0 = opaque. */
	protected PuDouble		m_transparency;

	/**
	 * Initializations of an element set.
	 */
	public PgElementSet() {
		this(3);
	}

	/**
	 * Initializations of an element set.
	 */
	public PgElementSet(int dim) {
		super(dim);
		setType(33);
		setDimOfSimplex(2);
		// Element sets have a texture panel.
		setTag(6);

		m_globalElementColor		= new PdColor(PsConfig.getMessage("Face"), this);
		m_globalElementBackColor	= new PdColor(PsConfig.getMessage("FaceBack"), this);
		m_globalElementTagColor		= new PdColor(PsConfig.getMessage("FaceTag"), this);
		m_globalEdgeColor			= new PdColor(PsConfig.getMessage("Edge"), this);
		m_globalEdgeTagColor		= new PdColor(PsConfig.getMessage("EdgeTag"), this);
		m_globalBndColor			= new PdColor(PsConfig.getMessage("Boundary"), this);
		m_globalEdgeSize			= new PuDouble(PsConfig.getMessage("EdgeSize"), this);
		m_globalBndSize				= new PuDouble(PsConfig.getMessage("BoundarySize"), this);
		m_transparency				= new PuDouble(PsConfig.getMessage("cTransparency"), this);

		// Only the exact class calls init() here; in a subclass an overriding init() would run
		// before the subclass has set its own fields.
		if (getClass() == PgElementSet.class) {
			init();
		}
	}

	/**
	 * Reset, default values.
	 */
	public void init() {
		super.init();
		m_numElements		= 0;
		m_dimOfElements		= 3;
		m_element			= null;
		m_neighbour			= null;
		m_elementColor		= null;
		m_elementBackColor	= null;
		m_elementNormal		= null;
		m_elementTexture	= null;
		m_bndList			= null;

		m_bShowElements				= true;
		m_bShowTaggedElements		= true;
		m_bShowEdges				= true;
		m_bShowBoundaries			= true;
		m_bShowElementNormals		= false;
		m_bShowElementNormalArrow	= false;
		m_bShowElementLabels		= false;
		m_bShowBackface				= true;
		m_bShowElementColors		= false;
		m_bShowElementBackColor		= false;
		m_bShowElementBackColors	= false;
		m_bShowOutline				= false;
		m_bShowTransparency			= false;
		m_bShowElementTexture		= false;

		m_globalElementColor.setColor(Color.cyan);
		m_globalElementBackColor.setColor(Color.orange);
		m_globalElementTagColor.setColor(Color.red);
		m_globalEdgeColor.setColor(Color.black);
		m_globalEdgeTagColor.setColor(Color.red);
		m_globalBndColor.setColor(Color.magenta);
		m_globalEdgeSize.setDefBounds(1., 10., 1., 2.);
		m_globalEdgeSize.setDefValue(1.);
		m_globalEdgeSize.init();
		m_globalBndSize.setDefBounds(1., 10., 1., 2.);
		m_globalBndSize.setDefValue(3.);
		m_globalBndSize.init();
		m_transparency.setDefBounds(0., 1., 0.01, 0.1);
		m_transparency.setDefValue(0.5);
		m_transparency.init();
	}

//	Elements

	/**
	 * Get number of elements.
	 */
	public int getNumElements() {
		return m_numElements;
	}

	/**
	 * Set number of elements. Existing elements and their attributes are kept,
	 * new elements get m_dimOfElements vertices.
	 */
	public void setNumElements(int num) {
		// Kept elements are the same PiVector objects, not copies; shrinking drops trailing
		// elements and their attributes.
		PiVector[] element = new PiVector[num];
		for (int i=0; i<num; i++) {
			if (m_element != null && i < m_numElements)
				element[i] = m_element[i];
			else
				element[i] = new PiVector(m_dimOfElements);
		}
		m_element = element;
		if (m_elementColor != null)
			m_elementColor = realloc(m_elementColor, num, m_globalElementColor.getColor());
		if (m_elementBackColor != null)
			m_elementBackColor = realloc(m_elementBackColor, num, m_globalElementBackColor.getColor());
		// Element normals get at least three components, also for planar geometry, since
		// getElementNormal computes a 3D vector.
		if (m_elementNormal != null)
			m_elementNormal = PdVector.realloc(m_elementNormal, num, Math.max(m_dim, 3));
		if (m_elementTexture != null) {
			PdVector[][] texture = new PdVector[num][];
			for (int i=0; i<num; i++) {
				// m_element[i] already holds the new element with m_dimOfElements entries, so each
				// new element gets one texture coordinate per vertex.
				if (i < m_numElements)
					texture[i] = m_elementTexture[i];
				else
					texture[i] = PdVector.realloc(null, m_element[i].getSize(), m_dimOfTextures);
			}
			m_elementTexture = texture;
		}
		m_numElements	= num;
		// Any change of the count can change element indices, so neighbours and boundaries are
		// dropped; makeNeighbour() or getBoundaries() rebuild them.
		m_neighbour		= null;
		m_bndList		= null;
	}

	/**
	 * Set number of vertices of new elements.
	 */
	public void setDimOfElements(int dim) {
		m_dimOfElements = dim;
	}

	/**
	 * Get element array, this is not a copy.
	 */
	public PiVector[] getElements() {
		return m_element;
	}

	/**
	 * Copy the given elements into the first elements of this set.
	 */
	public void setElements(PiVector[] element) {
		// The element count is not changed here; extra given elements are ignored, and elements
		// beyond the given array keep their vertices.
		for (int i=0; i<m_numElements && i<element.length; i++)
			setElement(i, element[i]);
		m_neighbour	= null;
		m_bndList	= null;
	}

	/**
	 * Get element with given index, this is not a copy.
	 */
	public PiVector getElement(int index) {
		if (index < 0 || index >= m_numElements)
			return null;
		return m_element[index];
	}

	/**
	 * Set element with given index to a copy of given vector, with its tags.
	 */
	public boolean setElement(int index, PiVector v) {
		if (index < 0 || index >= m_numElements || v == null)
			return false;
		// Passing back the vector from getElement() keeps that object; any other vector is cloned
		// with its tags, so the caller's vector is not shared.
		if (m_element[index] != v)
			m_element[index] = (PiVector)v.clone();
		m_neighbour	= null;
		m_bndList	= null;
		return true;
	}

	/**
	 * Add a copy of an element, return its index.
	 */
	public int addElement(PiVector v) {
		int ind = m_numElements;
		setNumElements(ind+1);
		setElement(ind, v);
		return ind;
	}

	/**
	 * Remove element with given index.
	 * @return	map from old to new element indices, -1 for the removed element.
	 */
	public int[] removeElement(int index) {
		if (index < 0 || index >= m_numElements)
			return null;
		return removeElements(index);
	}

	/**
	 * Check whether element has given tag.
	 */
	public boolean hasTagElement(int index, int tag) {
		if (index < 0 || index >= m_numElements)
			return false;
		return m_element[index].hasTag(tag);
	}

	/**
	 * Set tag of element.
	 */
	public void setTagElement(int index, int tag) {
		if (index >= 0 && index < m_numElements)
			m_element[index].setTag(tag);
	}

	/**
	 * Clear tag of element.
	 */
	public void clearTagElement(int index, int tag) {
		if (index >= 0 && index < m_numElements)
			m_element[index].clearTag(tag);
	}

	/**
	 * Remove all elements with tag 2, and update all element based data.
	 * @return	false if no element has tag 2.
	 */
	public boolean removeMarkedElements() {
		int i;
		for (i=0; i<m_numElements; i++)
			if (m_element[i].hasTag(2))
				break;
		if (i == m_numElements) {
			PsDebug.warning("no marked elements to remove");
			return false;
		}
		removeElements(-1);
		return true;
	}

	/**
	 * Remove the element with given index, or all elements with tag 2 if the index is -1.
	 * @return	map from old to new element indices, -1 for removed elements.
	 */
	private int[] removeElements(int index) {
		// setNumElements() clears the neighbours, so remember whether they have to be rebuilt.
		boolean bNeighbour = m_neighbour != null;
		int[] map = new int[m_numElements];
		int num = 0;
		for (int i=0; i<m_numElements; i++) {
			// With an index the tags are ignored and exactly that element goes.
			if (index == -1 ? m_element[i].hasTag(2) : i == index) {
				map[i] = -1;
				continue;
			}
			map[i] = num;
			// Compacting in place: num never exceeds i, so no entry is overwritten before it is
			// read. Example: four elements with index 1 removed give map {0, -1, 1, 2}.
			m_element[num] = m_element[i];
			if (m_elementColor != null)
				m_elementColor[num] = m_elementColor[i];
			if (m_elementBackColor != null)
				m_elementBackColor[num] = m_elementBackColor[i];
			if (m_elementNormal != null)
				m_elementNormal[num] = m_elementNormal[i];
			if (m_elementTexture != null)
				m_elementTexture[num] = m_elementTexture[i];
			num++;
		}
		// Setting the count first makes setNumElements() keep exactly the compacted entries and
		// cut the attribute arrays to the new length.
		m_numElements = num;
		setNumElements(num);
		// Neighbours are rebuilt only if they existed; otherwise they stay computed on demand.
		if (bNeighbour)
			makeNeighbour();
		return map;
	}

	/**
	 * Remove vertices with tag 2. Elements using one of them are removed,
	 * the other elements are renumbered.
	 * @return	new index of each old vertex, -1 if removed.
	 */
	public int[] removeMarkedVertices() {
		boolean bRemove = false;
		for (int i=0; i<m_numElements; i++) {
			int[] data = m_element[i].m_data;
			for (int k=0; k<data.length; k++) {
				// Elements go before vertices, so the renumbering below never meets an element
				// with a removed vertex, and every map entry read there is a valid new index.
				if (m_vertex[data[k]].hasTag(2)) {
					m_element[i].setTag(2);
					bRemove = true;
				}
			}
		}
		if (bRemove)
			removeElements(-1);
		int[] map = super.removeMarkedVertices();
		for (int i=0; i<m_numElements; i++) {
			int[] data = m_element[i].m_data;
			for (int k=0; k<data.length; k++)
				data[k] = map[data[k]];
		}
		// Neighbours hold element indices and survive the vertex renumbering, but boundary loops
		// hold vertex indices and coordinate copies, so they are rebuilt.
		m_bndList = null;
		if (m_neighbour != null)
			getBoundaries();
		return map;
	}

	/**
	 * Remove vertices which are not used by any element, and renumber the elements.
	 * @return	new index of each old vertex, -1 if removed.
	 */
	public int[] removeUnusedVertices() {
		boolean[] used = new boolean[m_numVertices];
		for (int i=0; i<m_numElements; i++)
			for (int k=0; k<m_element[i].getSize(); k++)
				used[m_element[i].getEntry(k)] = true;
		// Tag 2 is also cleared on used vertices, so an earlier mark cannot remove a vertex that
		// elements still need.
		for (int i=0; i<m_numVertices; i++) {
			if (used[i])
				m_vertex[i].clearTag(2);
			else
				m_vertex[i].setTag(2);
		}
		return removeMarkedVertices();
	}

	/**
	 * Flip the orientation: the order of vertices of each element is reversed,
	 * and vertex and element normals are reversed.
	 */
	public void flipOrientation() {
		super.flipOrientation();
		for (int e=0; e<m_numElements; e++) {
			// Inverting changes which edge lies opposite each local vertex, so the neighbours are
			// recomputed below; the element texture is reversed the same way to stay matched to
			// its vertices.
			m_element[e].invert();
			if (m_elementTexture != null)
				P_Vector.invert(m_elementTexture[e], m_elementTexture[e].length);
			if (m_elementNormal != null)
				m_elementNormal[e].multScalar(-1.);
		}
		if (m_neighbour != null)
			makeNeighbour();
	}

//	Neighbours and boundaries

	/** Key of the undirected edge between two vertices. */
	private static Long edgeKey(int a, int b) {
		// The smaller index fills the high 32 bits, so both directions of an edge give one key.
		// Example: (5, 2) and (2, 5) both give 2<<32 | 5. Indices must be non-negative, as a
		// negative low index would sign-extend over the high bits.
		return Long.valueOf(a<b ? ((long)a<<32)|b : ((long)b<<32)|a);
	}

	/**
	 * Hash table of all edges. The edge opposite vertex k of element e is stored
	 * under the key of its vertices as int[] {e, k}, in a vector holding all elements
	 * at this edge, in the order of the elements.
	 */
	private Hashtable makeEdgeTable(Vector edges) {
		Hashtable table = new Hashtable();
		for (int e=0; e<m_numElements; e++) {
			int[] data = m_element[e].m_data;
			int n = data.length;
			for (int k=0; k<n; k++) {
				// For element (p, q, r) and k = 0 this is the edge (q, r).
				Long key = edgeKey(data[(k+1)%n], data[(k+2)%n]);
				Vector list = (Vector)table.get(key);
				if (list == null) {
					list = new Vector();
					table.put(key, list);
					// Keys are recorded in the order first met, since the enumeration order of a
					// Hashtable is unspecified.
					if (edges != null)
						edges.addElement(key);
				}
				list.addElement(new int[] {e, k});
			}
		}
		return table;
	}

	/**
	 * Compute neighbour of each element, i.e. the element across each edge.
	 * @return	false if an edge has more than two elements.
	 */
	public boolean makeNeighbour() {
		boolean bManifold = true;
		m_neighbour = new PiVector[m_numElements];
		for (int e=0; e<m_numElements; e++) {
			m_neighbour[e] = new PiVector(m_element[e].getSize());
			m_neighbour[e].setConstant(-1);
		}
		Enumeration lists = makeEdgeTable(null).elements();
		while (lists.hasMoreElements()) {
			Vector list = (Vector)lists.nextElement();
			// Only edges with exactly two elements link neighbours. A single element marks a
			// boundary edge, and on an edge with more than two elements all entries stay -1.
			if (list.size() == 2) {
				int[] a = (int[])list.elementAt(0);
				int[] b = (int[])list.elementAt(1);
				m_neighbour[a[0]].m_data[a[1]] = b[0];
				m_neighbour[b[0]].m_data[b[1]] = a[0];
			} else if (list.size() > 2) {
				bManifold = false;
			}
		}
		if (!bManifold)
			PsDebug.warning("edges with more than two elements have no neighbours");
		// The cache is cleared first; otherwise getBoundaries() would return the loops of the old
		// neighbours.
		m_bndList = null;
		getBoundaries();
		return bManifold;
	}

	/**
	 * Check consistency of neighbours: every neighbour shares the edge with the
	 * element, has the element as neighbour across this edge and runs through the
	 * edge in opposite direction. Inconsistencies are reported to PsDebug.
	 * @return	true if neighbours are consistent.
	 */
	public boolean checkNeighbour() {
		if (m_neighbour == null || m_neighbour.length < m_numElements) {
			PsDebug.warning("missing neighbours, invoke makeNeighbour()");
			return false;
		}
		int numErrors = 0;
		for (int e=0; e<m_numElements; e++) {
			int[] data = m_element[e].m_data;
			int n = data.length;
			if (m_neighbour[e] == null || m_neighbour[e].getSize() != n) {
				PsDebug.warning("element " + e + ": size of neighbour differs from size of element");
				numErrors++;
				continue;
			}
			for (int k=0; k<n; k++) {
				int f = m_neighbour[e].getEntry(k);
				// -1 marks a boundary edge and is skipped before the range check.
				if (f == -1)
					continue;
				if (f < 0 || f >= m_numElements) {
					PsDebug.warning("element " + e + ": neighbour " + k + " = " + f + " out of range");
					numErrors++;
					continue;
				}
				int a = data[(k+1)%n];
				int b = data[(k+2)%n];
				int[] fData = m_element[f].m_data;
				int m = fData.length;
				int l;
				for (l=0; l<m; l++)
					if (edgeKey(fData[(l+1)%m], fData[(l+2)%m]).equals(edgeKey(a, b)))
						break;
				if (l == m) {
					PsDebug.warning("element " + e + ": neighbour " + f + " does not share edge (" + a + "," + b + ")");
					numErrors++;
				} else if (m_neighbour[f] == null || m_neighbour[f].getSize() != m || m_neighbour[f].getEntry(l) != e) {
					PsDebug.warning("element " + e + ": neighbour " + f + " has not element " + e + " as neighbour");
					numErrors++;
				} else if (fData[(l+1)%m] != b) {
					PsDebug.warning("element " + e + ": neighbour " + f + " has opposite orientation");
					numErrors++;
				}
			}
		}
		PsDebug.message("checkNeighbour of " + getName() + ": " + numErrors + " inconsistencies");
		return numErrors == 0;
	}

	/**
	 * Get boundary loops as closed polygons, stored in m_bndList. Each loop runs
	 * through the boundary edges in the orientation of their elements.
	 * @return	boundary loops, an empty array if there is no boundary.
	 */
	public PgBndPolygon[] getBoundaries() {
		if (m_bndList != null)
			return m_bndList;
		// Making neighbours also makes the boundaries.
		if (m_neighbour == null || m_neighbour.length < m_numElements) {
			// makeNeighbour() clears m_bndList and calls this method again, which fills it.
			makeNeighbour();
			return m_bndList;
		}
		// Boundary edges from start vertex to end vertex, found by their start vertex.
		Vector start = new Vector(), end = new Vector();
		Hashtable out = new Hashtable();
		for (int e=0; e<m_numElements; e++) {
			int[] data = m_element[e].m_data;
			int n = data.length;
			for (int k=0; k<n; k++) {
				// Only boundary edges, i.e. neighbour -1; each keeps the direction of its element.
				if (m_neighbour[e].getEntry(k) != -1)
					continue;
				Integer a = Integer.valueOf(data[(k+1)%n]);
				Vector edges = (Vector)out.get(a);
				if (edges == null)
					out.put(a, edges = new Vector());
				// out maps a start vertex to the indices of all boundary edges leaving it; a
				// vertex where loops touch has several.
				edges.addElement(Integer.valueOf(start.size()));
				start.addElement(a);
				end.addElement(Integer.valueOf(data[(k+2)%n]));
			}
		}
		boolean[] used = new boolean[start.size()];
		Vector loops = new Vector();
		for (int i=0; i<start.size(); i++) {
			if (used[i])
				continue;
			PiVector loop = new PiVector(0);
			int edge = i;
			// The walk ends when it reaches an edge already used, which closes the loop, or when
			// no unused edge leaves the end vertex. Only start vertices are stored, so the first
			// vertex is not repeated; the polygon is closed by its own init().
			while (edge != -1 && !used[edge]) {
				used[edge] = true;
				loop.addEntry(((Integer)start.elementAt(edge)).intValue());
				Vector next = (Vector)out.get(end.elementAt(edge));
				edge = -1;
				for (int j=0; next!=null && j<next.size(); j++) {
					int cand = ((Integer)next.elementAt(j)).intValue();
					// At a vertex with several outgoing boundary edges, the first unused one in
					// element order is taken.
					if (!used[cand]) {
						edge = cand;
						break;
					}
				}
			}
			loops.addElement(new PgBndPolygon(this, loop));
		}
		m_bndList = new PgBndPolygon[loops.size()];
		loops.copyInto(m_bndList);
		return m_bndList;
	}

	/**
	 * Close all boundary loops. Each loop is filled by a new vertex at its center
	 * and a fan of triangles, oriented like the adjacent elements.
	 */
	public boolean close() {
		PgBndPolygon[] bnd = getBoundaries();
		for (int i=0; i<bnd.length; i++) {
			PiVector ind = bnd[i].m_vertexInd;
			int n = ind.getSize();
			// Loops with fewer than three vertices enclose no area and are left open.
			if (n < 3)
				continue;
			int center = m_numVertices;
			// The new center is the mean of the loop vertices. Example: loop (0,0), (2,0), (2,2),
			// (0,2) gives (1,1).
			setNumVertices(center+1);
			m_vertex[center].setConstant(0.);
			for (int k=0; k<n; k++)
				m_vertex[center].add(m_vertex[ind.getEntry(k)]);
			m_vertex[center].multScalar(1./n);
			if (m_vertexColor != null)
				m_vertexColor[center] = m_globalVertexColor.getColor();
			// Adds 1/n of each loop vertex's texture coordinate to the center's entry.
			for (int k=0; m_vertexTexture != null && k<n; k++)
				m_vertexTexture[center].blend(1., m_vertexTexture[center], 1./n, m_vertexTexture[ind.getEntry(k)]);
			int first = m_numElements;
			setNumElements(first+n);
			for (int k=0; k<n; k++) {
				// Boundary edge runs from vertex k to k+1, the new triangle runs back.
				m_element[first+k].setSize(3);
				m_element[first+k].set(ind.getEntry((k+1)%n), ind.getEntry(k), center);
			}
		}
		if (m_elementNormal != null)
			makeElementNormals();
		if (m_vertexNormal != null)
			makeVertexNormals();
		// The filled loops are now interior, so neighbours and boundaries are rebuilt.
		makeNeighbour();
		return true;
	}

//	Normals

	/**
	 * Check whether element normals exist.
	 */
	public boolean hasElementNormals() {
		return m_elementNormal != null;
	}

	/**
	 * Set element normals, null removes them.
	 */
	public void setElementNormals(PdVector[] normal) {
		if (normal == null) {
			m_elementNormal = null;
			return;
		}
		// Extra given normals are ignored; entries beyond the given array keep whatever realloc
		// leaves in them.
		m_elementNormal = PdVector.realloc(m_elementNormal, m_numElements, Math.max(m_dim, 3));
		for (int i=0; i<m_numElements && i<normal.length; i++)
			m_elementNormal[i].copyArray(normal[i]);
	}

	/** Set n to the unnormalized normal of element e, its length is twice the area in 3D. */
	private void getElementNormal(int e, PdVector n) {
		// Newell's sum also works for non-planar and non-convex polygons. A missing z component
		// counts as 0, so planar 2D elements get (0, 0, ±2·area). Example: the unit square (0,0),
		// (1,0), (1,1), (0,1) gives c = (0, 0, 2).
		int[] data = m_element[e].m_data;
		int size = data.length;
		double[] c = new double[3];
		for (int k=0; k<size; k++) {
			double[] p = m_vertex[data[k]].m_data;
			double[] q = m_vertex[data[(k+1)%size]].m_data;
			double pz = p.length>2 ? p[2] : 0., qz = q.length>2 ? q[2] : 0.;
			c[0] += (p[1]-q[1])*(pz+qz);
			c[1] += (pz-qz)*(p[0]+q[0]);
			c[2] += (p[0]-q[0])*(p[1]+q[1]);
		}
		n.setConstant(0.);
		// Only the first three components are written; further ones stay 0.
		for (int i=0; i<3 && i<n.getSize(); i++)
			n.m_data[i] = c[i];
	}

	/**
	 * Compute unit normals of elements with Newell's method.
	 */
	public void makeElementNormals() {
		m_elementNormal = PdVector.realloc(m_elementNormal, m_numElements, Math.max(m_dim, 3));
		for (int e=0; e<m_numElements; e++) {
			getElementNormal(e, m_elementNormal[e]);
			m_elementNormal[e].normalize();
		}
	}

	/**
	 * Compute unit vertex normals as average of the normals of adjacent elements
	 * weighted with their area.
	 */
	public void makeVertexNormals() {
		makeVertexNormals(null);
	}

	/** Compute vertex normals of the vertices selected by the mask, of all if null. */
	private void makeVertexNormals(boolean[] mask) {
		assureVertexNormals();
		PdVector n = new PdVector(m_vertexNormal.length>0 ? m_vertexNormal[0].getSize() : 3);
		for (int i=0; i<m_numVertices; i++)
			if (mask == null || mask[i])
				m_vertexNormal[i].setConstant(0.);
		for (int e=0; e<m_numElements; e++) {
			// The unnormalized normal has length twice the area, so summing it weights each
			// element by its area.
			getElementNormal(e, n);
			int[] data = m_element[e].m_data;
			// The mask limits which vertices are accumulated and normalized; other vertex normals
			// stay unchanged.
			for (int k=0; k<data.length; k++)
				if (mask == null || mask[data[k]])
					m_vertexNormal[data[k]].add(n);
		}
		for (int i=0; i<m_numVertices; i++)
			if (mask == null || mask[i])
				m_vertexNormal[i].normalize();
	}

	/**
	 * Recompute the normals of boundary vertices from the normals of their
	 * adjacent elements only, other vertex normals are kept. Without vertex
	 * normals all are computed.
	 */
	public void resetBoundaryNormals() {
		PgBndPolygon[] bnd = getBoundaries();
		boolean[] mask = new boolean[m_numVertices];
		for (int i=0; i<bnd.length; i++)
			for (int k=0; k<bnd[i].m_vertexInd.getSize(); k++)
				mask[bnd[i].m_vertexInd.getEntry(k)] = true;
		// Without vertex normals a null mask computes all of them.
		makeVertexNormals(m_vertexNormal == null ? null : mask);
	}

//	Measures

	/** Area of triangle with vertices a, b, c. */
	private static double getArea(PdVector a, PdVector b, PdVector c) {
		PdVector u = PdVector.subNew(b, a);
		PdVector v = PdVector.subNew(c, a);
		double uv = PdVector.dot(u, v);
		// Lagrange's identity |u×v|² = |u|²|v|² - (u·v)² holds in any dimension; max() keeps
		// rounding from going below zero. Example: u = (2,0) and v = (0,3) give sqrt(36)/2 = 3.
		return .5*Math.sqrt(Math.max(0., u.sqrLength()*v.sqrLength() - uv*uv));
	}

	/**
	 * Get total area of all elements, each split into a fan of triangles.
	 */
	public double getArea() {
		double area = 0.;
		for (int e=0; e<m_numElements; e++) {
			int[] data = m_element[e].m_data;
			// The fan from vertex 0 is exact for planar convex elements.
			for (int k=1; k<data.length-1; k++)
				area += getArea(m_vertex[data[0]], m_vertex[data[k]], m_vertex[data[k+1]]);
		}
		return area;
	}

	/**
	 * Get signed volume of the cones from the origin over all elements. For a closed,
	 * outward oriented surface this is the enclosed volume.
	 */
	public double getVolume() {
		if (m_dim < 3)
			return 0.;
		double vol = 0.;
		for (int e=0; e<m_numElements; e++) {
			int[] data = m_element[e].m_data;
			double[] a = m_vertex[data[0]].m_data;
			for (int k=1; k<data.length-1; k++) {
				double[] b = m_vertex[data[k]].m_data;
				double[] c = m_vertex[data[k+1]].m_data;
				// The triple product a·(b×c) is six times the signed volume of the tetrahedron
				// from the origin. Example: the three unit vectors give 1, i.e. volume 1/6.
				vol +=	a[0]*(b[1]*c[2]-b[2]*c[1]) +
						a[1]*(b[2]*c[0]-b[0]*c[2]) +
						a[2]*(b[0]*c[1]-b[1]*c[0]);
			}
		}
		return vol/6.;
	}

	/**
	 * Get mass matrix of linear elements, i.e. the L2 products of the hat functions
	 * of the vertices, each element split into a fan of triangles.
	 * @param	matrix	matrix to fill, if null a new matrix is allocated.
	 */
	public PdMatrix getL2Matrix(PdMatrix matrix) {
		// A given matrix is reused only if its size matches the number of vertices.
		if (matrix == null || matrix.getSize() != m_numVertices)
			matrix = new PdMatrix(m_numVertices);
		double[][] m = matrix.m_data;
		for (int i=0; i<m_numVertices; i++)
			for (int j=0; j<m_numVertices; j++)
				m[i][j] = 0.;
		for (int e=0; e<m_numElements; e++) {
			int[] data = m_element[e].m_data;
			for (int k=1; k<data.length-1; k++) {
				int[] t = {data[0], data[k], data[k+1]};
				double area = getArea(m_vertex[t[0]], m_vertex[t[1]], m_vertex[t[2]]);
				// Local mass matrix of linear hat functions: area/6 on the diagonal and area/12
				// off it, so each row sums to area/3.
				for (int i=0; i<3; i++)
					for (int j=0; j<3; j++)
						m[t[i]][t[j]] += i==j ? area/6. : area/12.;
			}
		}
		return matrix;
	}

	/**
	 * Get L2 norm of the identity map of the surface, i.e. the square root of the
	 * integral of the squared length of the position vector.
	 */
	public double getL2Norm() {
		double sum = 0.;
		for (int e=0; e<m_numElements; e++) {
			int[] data = m_element[e].m_data;
			for (int k=1; k<data.length-1; k++) {
				PdVector[] t = {m_vertex[data[0]], m_vertex[data[k]], m_vertex[data[k+1]]};
				double area = getArea(t[0], t[1], t[2]);
				double s = 0.;
				// This is exact for the quadratic |x|²: the integral is area/6 times the sum of
				// x_i·x_j over i <= j. Example: three vertices at the same point p give area·|p|².
				for (int i=0; i<3; i++)
					for (int j=i; j<3; j++)
						s += PdVector.dot(t[i], t[j]);
				sum += area/6.*s;
			}
		}
		return Math.sqrt(sum);
	}

	/**
	 * Get list of all edges with their vertices and adjacent elements, one line per edge.
	 */
	public String printEdgeList() {
		Vector edges = new Vector();
		Hashtable table = makeEdgeTable(edges);
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<edges.size(); i++) {
			Long key = (Long)edges.elementAt(i);
			Vector list = (Vector)table.get(key);
			long k = key.longValue();
			// The key's high 32 bits hold the smaller vertex index; a boundary edge prints -1 for
			// the missing second element.
			sb.append("\t edge[" + i + "] = (" + (k>>32) + ", " + (k&0xffffffffL) + "), elements =");
			for (int j=0; j<list.size(); j++)
				sb.append(" " + ((int[])list.elementAt(j))[0]);
			if (list.size() == 1)
				sb.append(" -1");
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Get F-vector, i.e. number of vertices, edges and elements.
	 */
	public int[] getFVector() {
		// Each unordered vertex pair counts as one edge.
		return new int[] {m_numVertices, makeEdgeTable(null).size(), m_numElements};
	}

//	Modeling

	/**
	 * Split each element with more than three vertices into a fan of triangles
	 * with the orientation of the element. Colors, normals, tags and element
	 * textures of an element are given to all its triangles.
	 */
	public static boolean triangulate(PgElementSet geom) {
		int num = 0;
		// Elements with three or fewer vertices count as one element and are kept unchanged.
		for (int e=0; e<geom.m_numElements; e++)
			num += Math.max(1, geom.m_element[e].getSize()-2);
		// All elements are already triangles: nothing changes, and neighbours are not rebuilt.
		if (num == geom.m_numElements)
			return true;
		int oldNum = geom.m_numElements;
		PiVector[] element = geom.m_element;
		Color[] color = geom.m_elementColor, backColor = geom.m_elementBackColor;
		PdVector[] normal = geom.m_elementNormal;
		PdVector[][] texture = geom.m_elementTexture;
		geom.m_element = new PiVector[num];
		if (color != null)
			geom.m_elementColor = new Color[num];
		if (backColor != null)
			geom.m_elementBackColor = new Color[num];
		if (normal != null)
			geom.m_elementNormal = new PdVector[num];
		if (texture != null)
			geom.m_elementTexture = new PdVector[num][];
		int ind = 0;
		for (int e=0; e<oldNum; e++) {
			int n = element[e].getSize();
			// k==1 lets an element with fewer than three vertices pass once; an n-gon yields n-2
			// triangles. Example: quad (p,q,r,s) gives (p,q,r) and (p,r,s).
			for (int k=1; k<n-1 || k==1; k++, ind++) {
				// The clone carries the element's tags to every triangle.
				PiVector tri = (PiVector)element[e].clone();
				if (n > 3) {
					tri.setSize(3);
					tri.set(element[e].getEntry(0), element[e].getEntry(k), element[e].getEntry(k+1));
				}
				geom.m_element[ind] = tri;
				if (color != null)
					geom.m_elementColor[ind] = color[e];
				if (backColor != null)
					geom.m_elementBackColor[ind] = backColor[e];
				// Normals are copied so the triangles of one element do not share a vector; a
				// triangle keeps its own texture array.
				if (normal != null)
					geom.m_elementNormal[ind] = PdVector.copyNew(normal[e]);
				if (texture != null) {
					if (n > 3)
						geom.m_elementTexture[ind] = new PdVector[] {PdVector.copyNew(texture[e][0]),
							PdVector.copyNew(texture[e][k]), PdVector.copyNew(texture[e][k+1])};
					else
						geom.m_elementTexture[ind] = texture[e];
				}
			}
		}
		geom.m_numElements = num;
		geom.m_dimOfElements = 3;
		geom.makeNeighbour();
		return true;
	}

	/** Cosine of the angle at vertex c in the triangle (c, a, b). */
	private double cosAngle(int c, int a, int b) {
		PdVector u = PdVector.subNew(m_vertex[a], m_vertex[c]);
		PdVector v = PdVector.subNew(m_vertex[b], m_vertex[c]);
		return PdVector.dot(u, v)/Math.sqrt(u.sqrLength()*v.sqrLength());
	}

	/**
	 * Flip edges of a triangulation until it is Delaunay, i.e. until at each interior
	 * edge the sum of the two opposite angles is at most pi. An edge is not flipped if
	 * its new diagonal exists already or if the flip would fold the surface.
	 * @return	false if not all elements are triangles.
	 */
	public boolean flipEdges() {
		for (int e=0; e<m_numElements; e++) {
			if (m_element[e].getSize() != 3) {
				PsDebug.warning("flipping of edges requires triangles only, invoke triangulate");
				return false;
			}
		}
		PdVector n1 = new PdVector(3), n2 = new PdVector(3), n = new PdVector(3);
		boolean bFlipped = true;
		// At most m_numElements+1 passes make sure the loop ends, even if rounding keeps producing
		// flips.
		for (int iter=0; bFlipped && iter<=m_numElements; iter++) {
			bFlipped = false;
			// Neighbours and edges are rebuilt at the start of each pass. done[] lets each element
			// flip at most once per pass, since the entries of flipped elements are stale until
			// the next rebuild.
			makeNeighbour();
			Hashtable edges = makeEdgeTable(null);
			boolean[] done = new boolean[m_numElements];
			for (int e=0; e<m_numElements; e++) {
				for (int k=0; k<3 && !done[e]; k++) {
					int f = m_neighbour[e].getEntry(k);
					if (f == -1 || done[f])
						continue;
					int[] ed = m_element[e].m_data, fd = m_element[f].m_data;
					// e is (c, a, b) with edge a-b opposite c. fd[l] is the vertex of f off this
					// edge, and requiring b after it makes f = (d, b, a), oriented opposite along
					// the edge.
					int c = ed[k], a = ed[(k+1)%3], b = ed[(k+2)%3];
					int l;
					for (l=0; l<3; l++)
						if (fd[l] != a && fd[l] != b)
							break;
					if (l == 3 || fd[(l+1)%3] != b)
						continue;
					int d = fd[l];
					// c == d would give a degenerate edge, and an existing c-d edge would be
					// doubled.
					if (c == d || edges.containsKey(edgeKey(c, d)))
						continue;
					// cos is clamped to [-1, 1] against rounding before acos. The tolerance keeps
					// cocircular points from flipping back and forth; e.g. a square with both
					// opposite angles at pi/2 is not flipped.
					double ac = Math.acos(Math.max(-1., Math.min(1., cosAngle(c, a, b))));
					double ad = Math.acos(Math.max(-1., Math.min(1., cosAngle(d, b, a))));
					if (ac + ad <= Math.PI + 1.e-10)
						continue;
					// New triangles (c,a,d) and (d,b,c) must keep the orientation.
					getElementNormal(e, n);
					// n is the normal before the flip. If a new normal points to the other side,
					// the surface would fold, and the old triangles are restored.
					m_element[e].set(c, a, d);
					m_element[f].set(d, b, c);
					getElementNormal(e, n1);
					getElementNormal(f, n2);
					if (PdVector.dot(n1, n) <= 0. || PdVector.dot(n2, n) <= 0.) {
						m_element[e].set(c, a, b);
						m_element[f].set(d, b, a);
						continue;
					}
					if (m_elementTexture != null) {
						PdVector[] te = m_elementTexture[e], tf = m_elementTexture[f];
						// Texture coordinates follow their vertices: te[k] belongs to c,
						// te[(k+1)%3] to a, tf[l] to d and tf[(l+1)%3] to b. The vectors used by
						// both triangles are copied.
						m_elementTexture[e] = new PdVector[] {te[k], te[(k+1)%3], tf[l]};
						m_elementTexture[f] = new PdVector[] {PdVector.copyNew(tf[l]), tf[(l+1)%3], PdVector.copyNew(te[k])};
					}
					// The stored value is irrelevant; the key marks the new diagonal as existing
					// for later candidates of this pass.
					edges.put(edgeKey(c, d), edges);
					done[e] = done[f] = true;
					bFlipped = true;
				}
			}
		}
		// Flipped elements have a new shape, so element normals are recomputed; colors stay with
		// the element index.
		if (m_elementNormal != null)
			makeElementNormals();
		makeNeighbour();
		return true;
	}

	/**
	 * Compute a snail shell: a tube of growing radius swept along a conical
	 * spiral. The vertices form a regular grid of nu times nv vertices, u runs
	 * along the spiral and v around the tube, the quadrilaterals are oriented
	 * such that their normals point out of the tube.
	 * @param	nu	number of vertices along the spiral
	 * @param	nv	number of vertices around the tube
	 * @param	p	number of turns of the spiral
	 */
	public void computeSnail(int nu, int nv, double p) {
		setNumVertices(nu*nv);
		for (int i=0; i<nu; i++) {
			// nu and nv must be at least 2, otherwise the divisions give NaN or infinity. u runs
			// from 0 to 1, so the scale s grows from e^-2 to 1.
			double u = (double)i/(nu-1);
			// Scale grows exponentially along the spiral.
			double s = Math.exp(2.*(u-1.));
			double t = 2.*Math.PI*p*u;
			for (int j=0; j<nv; j++) {
				// v covers 0 to 2π inclusive, so the last column repeats the first in position;
				// these vertices are not shared, and the tube has a seam.
				double v = 2.*Math.PI*j/(nv-1);
				// The tube cross-section has radius 0.6 around a circle of radius 1, both scaled
				// by s.
				double r = 1. + .6*Math.cos(v);
				double[] x = m_vertex[i*nv+j].m_data;
				x[0] = s*r*Math.cos(t);
				x[1] = s*r*Math.sin(t);
				if (m_dim > 2)
					x[2] = s*(.6*Math.sin(v) - 1.5);
			}
		}
		// Element data is cleared so that setNumElements() keeps no old element and resizes no old
		// attribute array.
		m_numElements		= 0;
		m_element			= null;
		m_elementColor		= null;
		m_elementBackColor	= null;
		m_elementNormal		= null;
		m_elementTexture	= null;
		setDimOfElements(4);
		setNumElements((nu-1)*(nv-1));
		// Example with nv = 3: element 0 is (0, 3, 4, 1).
		for (int i=0; i<nu-1; i++)
			for (int j=0; j<nv-1; j++)
				m_element[i*(nv-1)+j].set(i*nv+j, (i+1)*nv+j, (i+1)*nv+j+1, i*nv+j+1);
		makeNeighbour();
	}

//	Colors and textures

	/** Compute element colors from the element centers in the bounding box, mode as in makeColor. */
	private void makeElementColors(int mode) {
		PdVector[] bounds = getBounds();
		// Without bounds the element colors stay unchanged.
		if (bounds == null)
			return;
		m_elementColor = new Color[m_numElements];
		PdVector center = new PdVector(m_dim);
		for (int e=0; e<m_numElements; e++) {
			int[] data = m_element[e].m_data;
			center.setConstant(0.);
			for (int k=0; k<data.length; k++)
				center.add(m_vertex[data[k]]);
			center.multScalar(1./data.length);
			m_elementColor[e] = makeColor(center, bounds, mode);
		}
	}

	/**
	 * Compute element colors with RGB from the XYZ coordinates of element centers in the bounding box.
	 */
	public void makeElementColorsFromXYZ() {
		makeElementColors(0);
	}

	/**
	 * Compute element colors from blue to red along the z coordinate of element centers.
	 */
	public void makeElementColorsFromZ() {
		makeElementColors(1);
	}

	/**
	 * Compute element colors with hue along the z coordinate of element centers.
	 */
	public void makeElementColorsFromZHue() {
		makeElementColors(2);
	}

	/**
	 * Check whether element colors exist.
	 */
	public boolean hasElementColors() {
		return m_elementColor != null;
	}

	/**
	 * Check whether element back colors exist.
	 */
	public boolean hasElementBackColors() {
		return m_elementBackColor != null;
	}

	/**
	 * Check whether element textures exist.
	 */
	public boolean hasElementTextures() {
		return m_elementTexture != null;
	}

	/**
	 * Compute element texture from vertex texture, each vertex of an element
	 * gets the texture coordinates of the vertex.
	 * @return	false if there is no vertex texture.
	 */
	public boolean makeElementFromVertexTexture() {
		if (m_vertexTexture == null) {
			PsDebug.warning("missing vertex texture");
			return false;
		}
		m_elementTexture = new PdVector[m_numElements][];
		for (int e=0; e<m_numElements; e++) {
			int[] data = m_element[e].m_data;
			m_elementTexture[e] = new PdVector[data.length];
			// These are copies, so editing the element texture leaves the vertex texture
			// unchanged.
			for (int k=0; k<data.length; k++)
				m_elementTexture[e][k] = PdVector.copyNew(m_vertexTexture[data[k]]);
		}
		return true;
	}

//	Show flags

	/** Check whether elements are shown. */
	public boolean isShowingElements() {
		return m_bShowElements;
	}
	/** Show/Hide elements. */
	public void showElements(boolean show) {
		m_bShowElements = show;
	}
	/** Check whether tagged elements are shown. */
	public boolean isShowingTaggedElements() {
		return m_bShowTaggedElements;
	}
	/** Show/Hide tagged elements. */
	public void showTaggedElements(boolean show) {
		m_bShowTaggedElements = show;
	}
	/** Check whether edges are shown. */
	public boolean isShowingEdges() {
		return m_bShowEdges;
	}
	/** Show/Hide edges. */
	public void showEdges(boolean show) {
		m_bShowEdges = show;
	}
	/** Check whether boundaries are shown. */
	public boolean isShowingBoundaries() {
		return m_bShowBoundaries;
	}
	/** Check whether element normals are shown. */
	public boolean isShowingElementNormals() {
		return m_bShowElementNormals;
	}
	/** Show/Hide element normals. */
	public void showElementNormals(boolean show) {
		m_bShowElementNormals = show;
	}
	/** Check whether arrows of element normals are shown. */
	public boolean isShowingElementNormalArrow() {
		return m_bShowElementNormalArrow;
	}
	/** Show/Hide arrows of element normals. */
	public void showElementNormalArrow(boolean show) {
		m_bShowElementNormalArrow = show;
	}
	/** Check whether element labels are shown. */
	public boolean isShowingElementLabels() {
		return m_bShowElementLabels;
	}
	/** Show/Hide element labels. */
	public void showElementLabels(boolean show) {
		m_bShowElementLabels = show;
	}
	/** Check whether back side of elements is shown. */
	public boolean isShowingBackface() {
		return m_bShowBackface;
	}
	/** Show/Hide back side of elements. */
	public void showBackface(boolean show) {
		m_bShowBackface = show;
	}
	/** Check whether element colors are shown. */
	public boolean isShowingElementColors() {
		return m_bShowElementColors;
	}
	/** Show/Hide element colors. */
	public void showElementColors(boolean show) {
		m_bShowElementColors = show;
	}
	/** Check whether the global element back color is shown. */
	public boolean isShowingElementBackColor() {
		return m_bShowElementBackColor;
	}
	/** Show/Hide the global element back color. */
	public void showElementBackColor(boolean show) {
		m_bShowElementBackColor = show;
	}
	/** Check whether element back colors are shown. */
	public boolean isShowingElementBackColors() {
		return m_bShowElementBackColors;
	}
	/** Show/Hide element back colors. */
	public void showElementBackColors(boolean show) {
		m_bShowElementBackColors = show;
	}
	/** Check whether element texture is shown. */
	public boolean isShowingElementTextures() {
		return m_bShowElementTexture;
	}
	/** Show/Hide element texture. */
	public void showElementTexture(boolean show) {
		m_bShowElementTexture = show;
	}

//	Geometry interface

	/**
	 * Paint element set.
	 */
	public void paint(PvGeometryIf p) {
		super.paint(p);
		p.setState(52, m_bShowEdges);
		p.setState(56, m_bShowElements);
		p.setState(57, m_bShowTaggedElements);
		p.setState(58, m_bShowBoundaries);
		p.setState(62, m_bShowElementNormals);
		p.setState(63, m_bShowElementNormalArrow);
		p.setState(68, m_bShowBackface);
		// Textures, element colors and back colors are shown only when their arrays exist,
		// whatever the show flag.
		p.setState(72, m_bShowElementTexture && m_elementTexture != null);
		p.setState(73, m_bShowTransparency);
		p.setState(84, m_bShowElementLabels);
		p.setState(87, m_bShowOutline);
		p.setState(94, m_bShowElementColors && m_elementColor != null);
		p.setState(99, m_bShowElementBackColor);
		p.setState(100, m_bShowElementBackColors && m_elementBackColor != null);
		p.setGlobalElementColor(m_globalElementColor.getColor());
		p.setGlobalElementBackColor(m_globalElementBackColor.getColor());
		p.setGlobalElementTagColor(m_globalElementTagColor.getColor());
		p.setGlobalEdgeColor(m_globalEdgeColor.getColor());
		p.setGlobalEdgeTagColor(m_globalEdgeTagColor.getColor());
		p.setGlobalBndColor(m_globalBndColor.getColor());
		p.setGlobalEdgeSize(m_globalEdgeSize.getValue());
		p.setGlobalBndSize(m_globalBndSize.getValue());
		p.setTransparency(m_transparency.getValue());
		p.setNumElements(m_numElements);
		for (int i=0; i<m_numElements; i++)
			p.setElement(i, m_element[i]);
		// Boundaries and outline are drawn from the neighbours.
		if (m_neighbour == null && m_numElements > 0)
			makeNeighbour();
		p.setNeighbours(m_neighbour);
		p.setElementColors(m_elementColor);
		p.setElementBackColors(m_elementBackColor);
		p.setElementNormals(m_elementNormal);
		p.setElementTextures(m_elementTexture);
	}

	/**
	 * Update method.
	 */
	public boolean update(Object event) {
		if (event == m_globalElementColor || event == m_globalElementBackColor ||
			event == m_globalElementTagColor || event == m_globalEdgeColor ||
			event == m_globalEdgeTagColor || event == m_globalBndColor ||
			event == m_globalEdgeSize || event == m_globalBndSize || event == m_transparency) {
			// Changes of the global attributes are passed on with null as the event instead of the
			// attribute itself.
			return super.update(null);
		}
		return super.update(event);
	}

	/**
	 * Get Jvx description of geometry.
	 */
	public PgJvxSrc getJvx() {
		PgJvxSrc jvx = super.getJvx();
		jvx.setType(33);
		jvx.showElements(m_bShowElements);
		jvx.showTaggedElements(m_bShowTaggedElements);
		jvx.showEdges(m_bShowEdges);
		jvx.showBoundaries(m_bShowBoundaries);
		jvx.showElementNormals(m_bShowElementNormals);
		jvx.showElementNormalArrow(m_bShowElementNormalArrow);
		jvx.showElementLabels(m_bShowElementLabels);
		jvx.showBackface(m_bShowBackface);
		jvx.showElementColors(m_bShowElementColors);
		jvx.showElementBackColor(m_bShowElementBackColor);
		jvx.showElementBackColors(m_bShowElementBackColors);
		jvx.showOutline(m_bShowOutline);
		jvx.showTransparency(m_bShowTransparency);
		jvx.showElementTexture(m_bShowElementTexture);
		jvx.setGlobalElementColor(m_globalElementColor.getColor());
		jvx.setGlobalElementBackColor(m_globalElementBackColor.getColor());
		jvx.setGlobalElementTagColor(m_globalElementTagColor.getColor());
		jvx.setGlobalEdgeColor(m_globalEdgeColor.getColor());
		jvx.setGlobalEdgeTagColor(m_globalEdgeTagColor.getColor());
		jvx.setGlobalBndColor(m_globalBndColor.getColor());
		jvx.setGlobalEdgeSize(m_globalEdgeSize.getValue());
		jvx.setGlobalBndSize(m_globalBndSize.getValue());
		jvx.setTransparency(m_transparency.getValue());
		jvx.setDimOfElements(m_dimOfElements);
		jvx.setNumElements(m_numElements);
		for (int i=0; i<m_numElements; i++)
			jvx.setElement(i, m_element[i]);
		jvx.setNeighbours(m_neighbour);
		jvx.setElementColors(m_elementColor);
		jvx.setElementBackColors(m_elementBackColor);
		jvx.setElementNormals(m_elementNormal);
		jvx.setElementTextures(m_elementTexture);
		return jvx;
	}

	/**
	 * Set from Jvx description of geometry.
	 */
	public void setJvx(PgJvxSrc jvx) {
		super.setJvx(jvx);
		showElements(jvx.isShowingElements());
		showTaggedElements(jvx.isShowingTaggedElements());
		showEdges(jvx.isShowingEdges());
		m_bShowBoundaries = jvx.isShowingBoundaries();
		showElementNormals(jvx.isShowingElementNormals());
		showElementNormalArrow(jvx.isShowingElementNormalArrow());
		showElementLabels(jvx.isShowingElementLabels());
		showBackface(jvx.isShowingBackface());
		showElementColors(jvx.isShowingElementColors());
		showElementBackColor(jvx.isShowingElementBackColor());
		showElementBackColors(jvx.isShowingElementBackColors());
		m_bShowOutline = jvx.isShowingOutline();
		m_bShowTransparency = jvx.isShowingTransparency();
		showElementTexture(jvx.isShowingElementTexture());
		if (jvx.getGlobalElementColor() != null)
			m_globalElementColor.setColor(jvx.getGlobalElementColor());
		if (jvx.getGlobalElementBackColor() != null)
			m_globalElementBackColor.setColor(jvx.getGlobalElementBackColor());
		if (jvx.getGlobalElementTagColor() != null)
			m_globalElementTagColor.setColor(jvx.getGlobalElementTagColor());
		if (jvx.getGlobalEdgeColor() != null)
			m_globalEdgeColor.setColor(jvx.getGlobalEdgeColor());
		if (jvx.getGlobalEdgeTagColor() != null)
			m_globalEdgeTagColor.setColor(jvx.getGlobalEdgeTagColor());
		if (jvx.getGlobalBndColor() != null)
			m_globalBndColor.setColor(jvx.getGlobalBndColor());
		m_globalEdgeSize.setValue(jvx.getGlobalEdgeSize());
		m_globalBndSize.setValue(jvx.getGlobalBndSize());
		m_transparency.setValue(jvx.getTransparency());
		// Cleared first so that setNumElements() keeps no old element and resizes no old attribute
		// array; setElements() then clones the given elements.
		m_elementColor		= null;
		m_elementBackColor	= null;
		m_elementNormal		= null;
		m_elementTexture	= null;
		m_numElements		= 0;
		m_element			= null;
		setDimOfElements(jvx.getDimOfElements());
		setNumElements(jvx.getNumElements());
		setElements(jvx.getElements());
		if (jvx.getElementColors() != null)
			m_elementColor = realloc(jvx.getElementColors(), m_numElements, m_globalElementColor.getColor());
		if (jvx.getElementBackColors() != null)
			m_elementBackColor = realloc(jvx.getElementBackColors(), m_numElements, m_globalElementBackColor.getColor());
		if (jvx.getElementNormals() != null)
			setElementNormals(jvx.getElementNormals());
		PdVector[][] texture = jvx.getElementTextures();
		if (texture != null) {
			m_elementTexture = new PdVector[m_numElements][];
			// Null entries stay null.
			for (int i=0; i<m_numElements; i++)
				if (texture[i] != null)
					m_elementTexture[i] = PdVector.copyNew(texture[i], texture[i].length);
		}
	}

	/** Copies of the first n index vectors, null if the array is null or too short. */
	private static PiVector[] copyNew(PiVector[] v, int n) {
		// A too short array yields null, so a clone gets no neighbours unless they cover all
		// elements.
		if (v == null || v.length < n)
			return null;
		PiVector[] copy = new PiVector[n];
		for (int i=0; i<n; i++)
			copy[i] = (PiVector)v[i].clone();
		return copy;
	}

	/**
	 * Append vertices and elements of another element set, or only the vertices of another point set.
	 */
	public boolean merge(PgGeometryIf geom) {
		// The offset is taken before super.merge() appends the other vertices, and the other set's
		// element indices are shifted by it. Example: with 10 vertices here, its element (0, 1, 2)
		// becomes (10, 11, 12).
		int offset = m_numVertices;
		if (!super.merge(geom))
			return false;
		if (!(geom instanceof PgElementSet))
			return true;
		PgElementSet set = (PgElementSet)geom;
		int first = m_numElements;
		// Colors are kept if either set has them; a set without them contributes its global color.
		boolean bColor = m_elementColor != null || set.m_elementColor != null;
		boolean bBackColor = m_elementBackColor != null || set.m_elementBackColor != null;
		if (bColor && m_elementColor == null)
			m_elementColor = realloc(null, first, m_globalElementColor.getColor());
		if (bBackColor && m_elementBackColor == null)
			m_elementBackColor = realloc(null, first, m_globalElementBackColor.getColor());
		// Normals and textures are kept only if both sets have them.
		boolean bNormal = m_elementNormal != null && set.m_elementNormal != null;
		if (!bNormal)
			m_elementNormal = null;
		if (set.m_elementTexture == null)
			m_elementTexture = null;
		// setNumElements() grows the kept attribute arrays; the new entries are overwritten below.
		setNumElements(first + set.m_numElements);
		for (int i=0; i<set.m_numElements; i++) {
			PiVector elem = (PiVector)set.m_element[i].clone();
			for (int k=0; k<elem.getSize(); k++)
				elem.m_data[k] += offset;
			m_element[first+i] = elem;
			if (bColor)
				m_elementColor[first+i] = set.m_elementColor != null ? set.m_elementColor[i] : set.m_globalElementColor.getColor();
			if (bBackColor)
				m_elementBackColor[first+i] = set.m_elementBackColor != null ? set.m_elementBackColor[i] : set.m_globalElementBackColor.getColor();
			if (bNormal)
				m_elementNormal[first+i].copyArray(set.m_elementNormal[i]);
			if (m_elementTexture != null)
				m_elementTexture[first+i] = PdVector.copyNew(set.m_elementTexture[i], set.m_elementTexture[i].length);
		}
		makeNeighbour();
		return true;
	}

	/**
	 * Create duplicate.
	 */
	public Object clone() {
		PgElementSet geom = (PgElementSet)super.clone();
		if (geom == null)
			return null;
		// Elements and neighbours are copied, so changes to the clone do not reach this set.
		geom.m_element = copyNew(m_element, m_numElements);
		geom.m_neighbour = copyNew(m_neighbour, m_numElements);
		if (m_elementColor != null)
			geom.m_elementColor = (Color[])m_elementColor.clone();
		if (m_elementBackColor != null)
			geom.m_elementBackColor = (Color[])m_elementBackColor.clone();
		if (m_elementNormal != null)
			geom.m_elementNormal = PdVector.copyNew(m_elementNormal, m_numElements);
		if (m_elementTexture != null) {
			geom.m_elementTexture = new PdVector[m_numElements][];
			for (int i=0; i<m_numElements; i++)
				geom.m_elementTexture[i] = PdVector.copyNew(m_elementTexture[i], m_elementTexture[i].length);
		}
		// Boundary polygons refer to their element set, so the clone builds its own.
		geom.m_bndList = null;
		if (geom.m_neighbour != null)
			geom.getBoundaries();
		geom.m_globalElementColor		= (PdColor)m_globalElementColor.clone();
		geom.m_globalElementBackColor	= (PdColor)m_globalElementBackColor.clone();
		geom.m_globalElementTagColor	= (PdColor)m_globalElementTagColor.clone();
		geom.m_globalEdgeColor			= (PdColor)m_globalEdgeColor.clone();
		geom.m_globalEdgeTagColor		= (PdColor)m_globalEdgeTagColor.clone();
		geom.m_globalBndColor			= (PdColor)m_globalBndColor.clone();
		geom.m_globalEdgeSize			= (PuDouble)m_globalEdgeSize.clone();
		geom.m_globalBndSize			= (PuDouble)m_globalBndSize.clone();
		geom.m_transparency				= (PuDouble)m_transparency.clone();
		// The parent is set to the clone, so updates of its attributes reach the clone and not
		// this set.
		geom.m_globalElementColor.setParent(geom);
		geom.m_globalElementBackColor.setParent(geom);
		geom.m_globalElementTagColor.setParent(geom);
		geom.m_globalEdgeColor.setParent(geom);
		geom.m_globalEdgeTagColor.setParent(geom);
		geom.m_globalBndColor.setParent(geom);
		geom.m_globalEdgeSize.setParent(geom);
		geom.m_globalBndSize.setParent(geom);
		geom.m_transparency.setParent(geom);
		return geom;
	}

	/**
	 * Intersection of a ray with the elements, the nearest element hit is returned
	 * with the barycentric coordinates of the hit point in the triangle of the element
	 * fan which is hit. The vertex of the element closest to the hit is given as vertex.
	 */
	public PvPickEvent intersectionWithLine(PdVector base, PdVector dir) {
		if (m_dim != 3)
			return null;
		PdVector e1 = new PdVector(3), e2 = new PdVector(3), s = new PdVector(3);
		PdVector h = new PdVector(3), q = new PdVector(3);
		double nearest = Double.MAX_VALUE;
		int nearestElem = -1, nearestSub = -1;
		double[] nearestBary = new double[3];
		for (int e=0; e<m_numElements; e++) {
			int[] data = m_element[e].m_data;
			for (int k=1; k<data.length-1; k++) {
				PdVector a = m_vertex[data[0]];
				e1.sub(m_vertex[data[k]], a);
				e2.sub(m_vertex[data[k+1]], a);
				// Möller–Trumbore test: u and v are the barycentric coordinates of vertices k and
				// k+1, and t is the ray parameter in units of dir.
				h.cross(dir, e2);
				double det = PdVector.dot(e1, h);
				// A near-zero determinant means the ray is parallel to the triangle.
				if (Math.abs(det) < 1.e-12)
					continue;
				s.sub(base, a);
				double u = PdVector.dot(s, h)/det;
				if (u < 0. || u > 1.)
					continue;
				q.cross(s, e1);
				double v = PdVector.dot(dir, q)/det;
				if (v < 0. || u+v > 1.)
					continue;
				double t = PdVector.dot(e2, q)/det;
				// Hits behind base are ignored; only a nearer hit replaces the current one.
				if (t < 0. || t >= nearest)
					continue;
				nearest			= t;
				nearestElem		= e;
				// Index of the fan triangle: 0 for (0,1,2), 1 for (0,2,3).
				nearestSub		= k-1;
				nearestBary[0]	= 1.-u-v;
				nearestBary[1]	= u;
				nearestBary[2]	= v;
			}
		}
		if (nearestElem == -1)
			return null;
		int[] data = m_element[nearestElem].m_data;
		int[] tri = {data[0], data[nearestSub+1], data[nearestSub+2]};
		PdVector hit = new PdVector(3);
		hit.blendBase(base, nearest, dir);
		PdBary bary = new PdBary(3);
		int vertexInd = -1;
		double maxBary = -1.;
		// The vertex with the largest barycentric coordinate is returned as the picked vertex.
		for (int i=0; i<3; i++) {
			bary.setEntry(i, nearestBary[i]);
			if (nearestBary[i] > maxBary) {
				maxBary		= nearestBary[i];
				vertexInd	= tri[i];
			}
		}
		PdVector normal = new PdVector(3);
		getElementNormal(nearestElem, normal);
		normal.normalize();
		PvPickEvent pE = new PvPickEvent(m_dim);
		pE.setVertex(hit);
		pE.setDistance(nearest);
		pE.setElementInd(nearestElem);
		pE.setElementSubInd(nearestSub);
		pE.setBary(bary);
		pE.setVertexInd(vertexInd);
		pE.setViewBase(base);
		pE.setViewDir(dir);
		pE.setNormal(normal);
		return pE;
	}

	/**
	 * For debugging purposes.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		sb.append(super.toString());
		sb.append("\t ******* PgElementSet ***********\n");
		sb.append("\t m_numElements = " + m_numElements + "\n");
		sb.append("\t m_dimOfElements = " + m_dimOfElements + "\n");
		sb.append("\t hasNeighbours = " + (m_neighbour != null) + "\n");
		sb.append("\t hasElementNormals = " + hasElementNormals() + "\n");
		sb.append("\t hasElementColors = " + hasElementColors() + "\n");
		sb.append("\t hasElementTextures = " + hasElementTextures() + "\n");
		return sb.toString();
	}
}
