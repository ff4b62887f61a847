package jv.geom;

import java.awt.Color;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * A set of polygons on a common set of vertices. Each polygon is a list of
 * vertex indices; a closed polygon repeats its first index at the end.
 */
public class PgPolygonSet extends PgPointSet {

	/** Number of polygons. */
	protected int			m_numPolygons;
	/** Common number of indices of all polygons, or -1 if they differ. */
	protected int			m_dimOfPolygons;
	/** Polygons as index lists, the array has exactly m_numPolygons entries. */
	protected PiVector[]	m_polygon;
	/** Colors of the polygons, or null. */
	protected Color[]		m_polygonColor;
	/** Normals of the polygons, or null. */
	protected PdVector[]	m_polygonNormal;

	/** Show/Hide polygons. */
	protected boolean		m_bShowPolygons;
	/** Show/Hide tagged polygons. */
	protected boolean		m_bShowTaggedPolygons;
	/** Show polygon colors instead of the global polygon color. */
	protected boolean		m_bShowPolygonColors;
	/** Show/Hide polygon labels. */
	protected boolean		m_bShowPolygonLabels;
	/** Show/Hide edge labels. */
	protected boolean		m_bShowEdgeLabels;
	/** Show/Hide polygon normals. */
	protected boolean		m_bShowPolygonNormals;
	/** Show/Hide arrows at polygon normals. */
	protected boolean		m_bShowPolygonNormalArrow;
	/** Show/Hide arrow at start of each polygon. */
	protected boolean		m_bShowPolygonStartArrow;
	/** Show/Hide arrow at end of each polygon. */
	protected boolean		m_bShowPolygonEndArrow;

	/** Global thickness of polygons. */
	protected PuDouble		m_globalPolygonSize;
	/** Global color of polygons. */
	protected PdColor		m_globalPolygonColor;
	/** Global color of tagged polygons. */
	protected PdColor		m_globalPolygonTagColor;

	/**
	 * Create an empty polygon set in 3D.
	 */
	public PgPolygonSet() {
		this(3);
	}

	/**
	 * Create an empty polygon set with vertices of given dimension.
	 */
	public PgPolygonSet(int dim) {
		super(dim);
		setType(32);
		setDimOfSimplex(1);
		m_globalPolygonSize		= new PuDouble(PsConfig.getMessage("globalPolygonSize"), this);
		m_globalPolygonColor	= new PdColor(PsConfig.getMessage("globalPolygonColor"), this);
		m_globalPolygonTagColor	= new PdColor(PsConfig.getMessage("globalPolygonTagColor"), this);
		// Only for this exact class: in a subclass an overriding init would run here, before the
		// subclass constructor has assigned its own fields.
		if (getClass() == PgPolygonSet.class) {
			init();
		}
	}

	/**
	 * Reset to an empty polygon set with default values.
	 */
	public void init() {
		super.init();
		m_dimOfPolygons				= 2;
		// m_dimOfPolygons must be set first, and the global color must already exist, because
		// setNumPolygons reads both.
		setNumPolygons(0);
		m_polygonColor				= null;
		m_polygonNormal				= null;
		m_bShowPolygons				= true;
		m_bShowTaggedPolygons		= true;
		m_bShowPolygonColors		= false;
		m_bShowPolygonLabels		= false;
		m_bShowEdgeLabels			= false;
		m_bShowPolygonNormals		= false;
		m_bShowPolygonNormalArrow	= false;
		m_bShowPolygonStartArrow	= false;
		m_bShowPolygonEndArrow		= false;
		m_globalPolygonSize.setDefBounds(1., 10., 1., 2.);
		m_globalPolygonSize.setDefValue(1.);
		m_globalPolygonSize.init();
		m_globalPolygonColor.setColor(Color.black);
		m_globalPolygonTagColor.setColor(Color.red);
	}

	/**
	 * Get number of polygons.
	 */
	public int getNumPolygons() {
		return m_numPolygons;
	}

	/**
	 * Set number of polygons, keep the existing ones. New polygons have
	 * m_dimOfPolygons zero indices, or 2 if polygons differ in length.
	 */
	protected void setNumPolygons(int numPolygons) {
		PiVector[] polygon = new PiVector[numPolygons];
		for (int i=0; i<numPolygons; i++)
			polygon[i] = m_polygon != null && i < m_polygon.length ? m_polygon[i] : new PiVector(Math.max(m_dimOfPolygons, 2));
		m_polygon = polygon;
		if (m_polygonColor != null)
			m_polygonColor = realloc(m_polygonColor, numPolygons, m_globalPolygonColor.getColor());
		if (m_polygonNormal != null)
			m_polygonNormal = PdVector.realloc(m_polygonNormal, numPolygons, m_dim);
		m_numPolygons = numPolygons;
	}

	/**
	 * Get a polygon, it is not a copy.
	 */
	public PiVector getPolygon(int i) {
		return m_polygon[i];
	}

	/**
	 * Set polygon i to a copy of the given index list.
	 */
	public boolean setPolygon(int i, PiVector polygon) {
		// Copies into the existing vector, so the caller keeps ownership of its argument. i must
		// be below getNumPolygons(), and m_dimOfPolygons is not updated here.
		m_polygon[i].copy(polygon);
		return true;
	}

	/**
	 * Append a copy of the given index list as new polygon and return its index.
	 */
	public int addPolygon(PiVector polygon) {
		// Grow first, so the slot exists before the copy.
		setNumPolygons(m_numPolygons+1);
		setPolygon(m_numPolygons-1, polygon);
		return m_numPolygons-1;
	}

	/**
	 * Remove polygon i.
	 * @return	new index of each old polygon, -1 for the removed one.
	 */
	public int[] removePolygon(int i) {
		int[] ind = new int[m_numPolygons];
		for (int j=0; j<m_numPolygons; j++)
			ind[j] = j<i ? j : (j == i ? -1 : j-1);
		removePolygons(ind);
		return ind;
	}

	/**
	 * Keep polygon j at index ind[j], remove it if ind[j] is -1; kept polygons keep their order.
	 */
	private void removePolygons(int[] ind) {
		// Compacting in place works because n never exceeds j, so no entry is overwritten before
		// it is read. Only the -1 marks matter: a kept polygon lands at the count of kept polygons
		// before it.
		int n = 0;
		for (int j=0; j<ind.length; j++) {
			if (ind[j] == -1)
				continue;
			m_polygon[n] = m_polygon[j];
			if (m_polygonColor != null)
				m_polygonColor[n] = m_polygonColor[j];
			if (m_polygonNormal != null)
				m_polygonNormal[n] = m_polygonNormal[j];
			n++;
		}
		// Truncates the polygon, color and normal arrays to the n kept entries.
		setNumPolygons(n);
	}

	/**
	 * Check whether polygon with given index has the tag.
	 */
	public boolean hasTagPolygon(int index, int tag) {
		return m_polygon[index].hasTag(tag);
	}

	/**
	 * Set a tag of a polygon.
	 */
	public void setTagPolygon(int index, int tag) {
		m_polygon[index].setTag(tag);
	}

	/**
	 * Clear a tag of a polygon.
	 */
	public void clearTagPolygon(int index, int tag) {
		m_polygon[index].clearTag(tag);
	}

	/**
	 * Check whether polygon i is closed, i.e. repeats its first index at the end.
	 */
	public boolean isClosed(int i) {
		int size = m_polygon[i].getSize();
		// Needs at least 3 indices, so {a,a} does not count as closed, while {3,5,3} does.
		return size > 2 && m_polygon[i].m_data[0] == m_polygon[i].m_data[size-1];
	}

	/**
	 * Close polygon i by appending its first index, or open it by removing the repeated index.
	 */
	public void setClosed(int i, boolean closed) {
		// Polygons with fewer than 2 indices are never changed, and a call that asks for the
		// current state does nothing. Closing {a,b} gives {a,b,a}.
		if (closed == isClosed(i) || m_polygon[i].getSize() < 2)
			return;
		int size = m_polygon[i].getSize();
		if (closed) {
			m_polygon[i].setSize(size+1);
			m_polygon[i].m_data[size] = m_polygon[i].m_data[0];
		} else
			m_polygon[i].setSize(size-1);
	}

	/**
	 * Check whether all polygons have m_dimOfPolygons indices. Otherwise set it to
	 * the common length of the polygons, or to -1 if their lengths differ.
	 * @return	true if the dimension was correct.
	 */
	public boolean assureDimOfPolygons() {
		// An empty set keeps its dimension and reports it as correct. Once -1 is set it stays -1,
		// because no size equals -1.
		int dim = m_numPolygons == 0 ? m_dimOfPolygons : m_polygon[0].getSize();
		for (int i=1; i<m_numPolygons; i++)
			if (m_polygon[i].getSize() != dim)
				dim = -1;
		boolean correct = dim == m_dimOfPolygons;
		m_dimOfPolygons = dim;
		return correct;
	}

	/**
	 * Get total length of all polygons.
	 */
	public double getLength() {
		double length = 0.;
		for (int i=0; i<m_numPolygons; i++)
			for (int k=1; k<m_polygon[i].getSize(); k++)
				length += PdVector.dist(m_vertex[m_polygon[i].m_data[k-1]], m_vertex[m_polygon[i].m_data[k]]);
		return length;
	}

	/**
	 * Get the F-vector, i.e. the number of vertices and of polygon edges.
	 */
	public int[] getFVector() {
		int numEdges = 0;
		for (int i=0; i<m_numPolygons; i++)
			numEdges += m_polygon[i].getSize()-1;
		return new int[] {m_numVertices, numEdges};
	}

	/**
	 * Polygon i as PgPolygon with copies of its vertices, closed if it repeats its first index.
	 */
	private PgPolygon getPolygonAsPolygon(int i) {
		PgPolygon poly = new PgPolygon(m_dim);
		boolean closed = isClosed(i);
		// The repeated index is dropped and expressed by the closed flag of the PgPolygon instead.
		int size = m_polygon[i].getSize()-(closed ? 1 : 0);
		poly.setNumVertices(size);
		for (int k=0; k<size; k++)
			poly.m_vertex[k].copyArray(m_vertex[m_polygon[i].m_data[k]]);
		poly.setClosed(closed);
		return poly;
	}

	/**
	 * Compute vertex normals of each polygon with the curve algorithm of PgPolygon.
	 * A vertex in several polygons gets the normal of the last one.
	 */
	private void makeNormals(int type) {
		assureVertexNormals();
		for (int i=0; i<m_numPolygons; i++) {
			PgPolygon poly = getPolygonAsPolygon(i);
			poly.makeNormals(type, 1.);
			for (int k=0; k<poly.getNumVertices(); k++)
				m_vertexNormal[m_polygon[i].m_data[k]].copyArray(poly.m_vertexNormal[k]);
		}
	}

	/**
	 * Compute vertex normals of the polygons.
	 */
	public void makeNormals() {
		makeNormals(PgPolygon.NORMAL);
	}

	/**
	 * Compute vertex binormals of the polygons.
	 */
	public void makeBiNormals() {
		makeNormals(PgPolygon.BINORMAL);
	}

	/**
	 * Compute vertex offset normals of the polygons.
	 */
	public void makeOffsetNormals() {
		makeNormals(PgPolygon.OFFSET_NORMAL);
	}

	/**
	 * Compute vertex curvature normals of the polygons.
	 */
	public void makeCurvatureNormals() {
		makeNormals(PgPolygon.CURVATURE_NORMAL);
	}

	/**
	 * Check whether polygon normals exist.
	 */
	public boolean hasPolygonNormals() {
		return m_polygonNormal != null;
	}

	/**
	 * Check whether polygon colors exist.
	 */
	public boolean hasPolygonColors() {
		return m_polygonColor != null;
	}

	/**
	 * Compute polygon colors from the center of each polygon in the bounding box, mode as in makeColor.
	 */
	private void makePolygonColors(int mode) {
		PdVector[] bounds = getBounds();
		// Without bounds the colors are left unchanged.
		if (bounds == null)
			return;
		m_polygonColor = realloc(m_polygonColor, m_numPolygons, m_globalPolygonColor.getColor());
		PdVector center = new PdVector(m_dim);
		for (int i=0; i<m_numPolygons; i++) {
			int size = m_polygon[i].getSize()-(isClosed(i) ? 1 : 0);
			center.setConstant(0.);
			for (int k=0; k<size; k++)
				center.add(m_vertex[m_polygon[i].m_data[k]]);
			// An empty polygon keeps its center at the origin instead of dividing by zero.
			if (size > 0)
				center.multScalar(1./size);
			m_polygonColor[i] = makeColor(center, bounds, mode);
		}
	}

	/**
	 * Compute polygon colors with RGB from the XYZ coordinates of their centers.
	 */
	public void makePolygonColorsFromXYZ() {
		makePolygonColors(0);
	}

	/**
	 * Compute polygon colors from blue to red along the z coordinate of their centers.
	 */
	public void makePolygonColorsFromZ() {
		makePolygonColors(1);
	}

	/**
	 * Compute polygon colors with hue along the z coordinate of their centers.
	 */
	public void makePolygonColorsFromZHue() {
		makePolygonColors(2);
	}

	/**
	 * Delete vertices with tag 2, remove them from the polygons and renumber the polygons.
	 * Polygons with less than 2 remaining indices are removed.
	 */
	public int[] removeMarkedVertices() {
		// vInd maps each old vertex to its new index, or to -1 if it was removed.
		int[] vInd = super.removeMarkedVertices();
		int[] pInd = new int[m_numPolygons];
		for (int i=0; i<m_numPolygons; i++) {
			int size = 0;
			for (int k=0; k<m_polygon[i].getSize(); k++)
				if (vInd[m_polygon[i].m_data[k]] != -1)
					m_polygon[i].m_data[size++] = vInd[m_polygon[i].m_data[k]];
			m_polygon[i].setSize(size);
			// Polygons with fewer than 2 indices left have no edge and are removed.
			pInd[i] = size < 2 ? -1 : i;
		}
		removePolygons(pInd);
		return vInd;
	}

	/**
	 * Delete vertices which are used by no polygon and renumber the polygons.
	 */
	public int[] removeUnusedVertices() {
		boolean[] used = new boolean[m_numVertices];
		for (int i=0; i<m_numPolygons; i++)
			for (int k=0; k<m_polygon[i].getSize(); k++)
				used[m_polygon[i].m_data[k]] = true;
		// Vertices that carried tag 2 before this call are removed as well.
		for (int i=0; i<m_numVertices; i++)
			if (!used[i])
				m_vertex[i].setTag(2);
		return removeMarkedVertices();
	}

	/**
	 * Triangulate each polygon with at least 3 vertices as a planar polygon.
	 * @return	triangles as indices of vertices, or null if none.
	 */
	public PiVector[] triangulate() {
		PiVector[] tri = new PiVector[0];
		for (int i=0; i<m_numPolygons; i++) {
			int size = m_polygon[i].getSize()-(isClosed(i) ? 1 : 0);
			if (size < 3)
				continue;
			PdVector[] vertex = new PdVector[size];
			for (int k=0; k<size; k++)
				vertex[k] = m_vertex[m_polygon[i].m_data[k]];
			// The returned triangles index the local vertex array, so they are mapped back below.
			PiVector[] polyTri = PgUtil.triangulate(vertex);
			if (polyTri == null) {
				PsDebug.warning("triangulation of polygon "+i+" failed");
				continue;
			}
			// Map the indices of the polygon vertices back to the vertices of the set.
			for (int j=0; j<polyTri.length; j++)
				for (int k=0; k<3; k++)
					polyTri[j].m_data[k] = m_polygon[i].m_data[polyTri[j].m_data[k]];
			// The result array grows by copying once for each triangulated polygon.
			PiVector[] all = new PiVector[tri.length+polyTri.length];
			System.arraycopy(tri, 0, all, 0, tri.length);
			System.arraycopy(polyTri, 0, all, tri.length, polyTri.length);
			tri = all;
		}
		// Returns null rather than an empty array when no polygon could be triangulated.
		return tri.length == 0 ? null : tri;
	}

	/** Check whether polygons are shown. */
	public boolean isShowingPolygons() {
		return m_bShowPolygons;
	}
	/** Show/Hide polygons. */
	public void showPolygons(boolean show) {
		m_bShowPolygons = show;
	}
	/** Check whether polygon colors are shown. */
	public boolean isShowingPolygonColors() {
		return m_bShowPolygonColors;
	}
	/** Show polygon colors, or the global polygon color. */
	public void showPolygonColors(boolean show) {
		m_bShowPolygonColors = show;
	}
	/** Check whether polygon labels are shown. */
	public boolean isShowingPolygonLabels() {
		return m_bShowPolygonLabels;
	}
	/** Show/Hide polygon labels. */
	public void showPolygonLabels(boolean show) {
		m_bShowPolygonLabels = show;
	}
	/** Check whether edge labels are shown. */
	public boolean isShowingEdgeLabels() {
		return m_bShowEdgeLabels;
	}
	/** Show/Hide edge labels. */
	public void showEdgeLabels(boolean show) {
		m_bShowEdgeLabels = show;
	}
	/** Check whether polygon normals are shown. */
	public boolean isShowingPolygonNormals() {
		return m_bShowPolygonNormals;
	}
	/** Show/Hide polygon normals. */
	public void showPolygonNormals(boolean show) {
		m_bShowPolygonNormals = show;
	}
	/** Check whether arrows at polygon normals are shown. */
	public boolean isShowingPolygonNormalArrow() {
		return m_bShowPolygonNormalArrow;
	}
	/** Show/Hide arrows at polygon normals. */
	public void showPolygonNormalArrow(boolean show) {
		m_bShowPolygonNormalArrow = show;
	}
	/** Check whether the arrow at the start of each polygon is shown. */
	public boolean isShowingPolygonStartArrow() {
		return m_bShowPolygonStartArrow;
	}
	/** Show/Hide the arrow at the start of each polygon. */
	public void showPolygonStartArrow(boolean show) {
		m_bShowPolygonStartArrow = show;
	}
	/** Check whether the arrow at the end of each polygon is shown. */
	public boolean isShowingPolygonEndArrow() {
		return m_bShowPolygonEndArrow;
	}
	/** Show/Hide the arrow at the end of each polygon. */
	public void showPolygonEndArrow(boolean show) {
		m_bShowPolygonEndArrow = show;
	}

	/**
	 * Append vertices and polygons of another polygon set, or only the vertices of another point set.
	 */
	public boolean merge(PgGeometryIf geom) {
		// Record the old vertex count before super.merge appends the vertices of geom; it is the
		// offset for the appended polygon indices.
		int off = m_numVertices;
		if (!super.merge(geom))
			return false;
		if (!(geom instanceof PgPolygonSet))
			return true;
		PgPolygonSet ps = (PgPolygonSet)geom;
		int first = m_numPolygons;
		// Create the color array at the old size first, so that setNumPolygons below extends it
		// and the existing polygons get the global color.
		if (m_polygonColor == null && ps.m_polygonColor != null)
			m_polygonColor = realloc(m_polygonColor, m_numPolygons, m_globalPolygonColor.getColor());
		setNumPolygons(first+ps.m_numPolygons);
		for (int i=0; i<ps.m_numPolygons; i++) {
			setPolygon(first+i, ps.m_polygon[i]);
			for (int k=0; k<m_polygon[first+i].getSize(); k++)
				m_polygon[first+i].m_data[k] += off;
			if (m_polygonColor != null)
				m_polygonColor[first+i] = ps.m_polygonColor != null ? ps.m_polygonColor[i] : m_globalPolygonColor.getColor();
		}
		// Polygon normals survive only if both sets have them.
		if (ps.m_polygonNormal == null)
			m_polygonNormal = null;
		for (int i=0; m_polygonNormal != null && i<ps.m_numPolygons; i++)
			m_polygonNormal[first+i].copyArray(ps.m_polygonNormal[i]);
		// Appended polygons may differ in length from the existing ones, so the common dimension
		// is recomputed.
		assureDimOfPolygons();
		return true;
	}

	/**
	 * Copies of the first num polygons with their tags.
	 */
	private static PiVector[] copyPolygons(PiVector[] polygon, int num) {
		PiVector[] copy = new PiVector[num];
		for (int i=0; i<num; i++)
			copy[i] = (PiVector)polygon[i].clone();
		return copy;
	}

	private void copyFlags(PgPolygonSet ps) {
		m_bShowPolygons				= ps.m_bShowPolygons;
		m_bShowTaggedPolygons		= ps.m_bShowTaggedPolygons;
		m_bShowPolygonColors		= ps.m_bShowPolygonColors;
		m_bShowPolygonLabels		= ps.m_bShowPolygonLabels;
		m_bShowEdgeLabels			= ps.m_bShowEdgeLabels;
		m_bShowPolygonNormals		= ps.m_bShowPolygonNormals;
		m_bShowPolygonNormalArrow	= ps.m_bShowPolygonNormalArrow;
		m_bShowPolygonStartArrow	= ps.m_bShowPolygonStartArrow;
		m_bShowPolygonEndArrow		= ps.m_bShowPolygonEndArrow;
	}

	/**
	 * Create duplicate with own polygons.
	 */
	public Object clone() {
		// super.clone may return null, and that null is passed on.
		PgPolygonSet geom = (PgPolygonSet) super.clone();
		if (geom == null)
			return null;
		// Own copies of the polygons, so tags and indices of the clone change independently of
		// this set.
		geom.m_polygon		= copyPolygons(m_polygon, m_numPolygons);
		geom.m_polygonColor	= m_polygonColor == null ? null : (Color[])m_polygonColor.clone();
		geom.m_polygonNormal= m_polygonNormal == null ? null : PdVector.copyNew(m_polygonNormal, m_numPolygons);
		geom.m_globalPolygonSize		= (PuDouble)m_globalPolygonSize.clone();
		geom.m_globalPolygonColor		= (PdColor)m_globalPolygonColor.clone();
		geom.m_globalPolygonTagColor	= (PdColor)m_globalPolygonTagColor.clone();
		// Attributes cloned from this set must report to the clone, not to this set.
		geom.m_globalPolygonSize.setParent(geom);
		geom.m_globalPolygonColor.setParent(geom);
		geom.m_globalPolygonTagColor.setParent(geom);
		return geom;
	}

	/**
	 * Blend vertices as point sets do; polygons and flags are taken from the one with larger weight.
	 */
	public boolean blend(double w1, PgGeometry p1, double w2, PgGeometry p2) {
		if (!super.blend(w1, p1, w2, p2))
			return false;
		if (!(p1 instanceof PgPolygonSet) || !(p2 instanceof PgPolygonSet))
			return false;
		PgPolygonSet ps1 = (PgPolygonSet)p1;
		PgPolygonSet ps2 = (PgPolygonSet)p2;
		// At w1 exactly .5 the polygons of p2 are taken. Vertices are blended by super.blend, but
		// connectivity cannot be interpolated.
		PgPolygonSet ps = w1 > .5 ? ps1 : ps2;
		m_dimOfPolygons	= ps.m_dimOfPolygons;
		m_numPolygons	= ps.m_numPolygons;
		m_polygon		= copyPolygons(ps.m_polygon, ps.m_numPolygons);
		m_polygonColor	= ps.m_polygonColor == null ? null : (Color[])ps.m_polygonColor.clone();
		copyFlags(ps);
		// Unlike the polygons, the global size and colors are blended by the weights.
		m_globalPolygonSize.blend(w1, ps1.m_globalPolygonSize, w2, ps2.m_globalPolygonSize);
		m_globalPolygonColor.blend(w1, ps1.m_globalPolygonColor, w2, ps2.m_globalPolygonColor);
		m_globalPolygonTagColor.blend(w1, ps1.m_globalPolygonTagColor, w2, ps2.m_globalPolygonTagColor);
		return true;
	}

	/**
	 * Paint polygon set.
	 */
	public void paint(PvGeometryIf p) {
		super.paint(p);
		p.setState(54,	m_bShowPolygons);
		p.setState(55,	m_bShowTaggedPolygons);
		p.setState(64,	m_bShowPolygonNormals);
		p.setState(65,	m_bShowPolygonNormalArrow);
		p.setState(82,	m_bShowPolygonLabels);
		p.setState(83,	m_bShowEdgeLabels);
		p.setState(88,	m_bShowPolygonStartArrow);
		p.setState(89,	m_bShowPolygonEndArrow);
		p.setState(92,	m_bShowPolygonColors);
		p.setGlobalPolygonSize(m_globalPolygonSize.getValue());
		p.setGlobalPolygonColor(m_globalPolygonColor.getColor());
		p.setGlobalPolygonTagColor(m_globalPolygonTagColor.getColor());
		p.setNumPolygons(m_numPolygons);
		for (int i=0; i<m_numPolygons; i++)
			p.setPolygon(i, m_polygon[i]);
		p.setPolygonColors(m_polygonColor);
		p.setPolygonNormals(m_polygonNormal);
	}

	/**
	 * Update method: a change of an own global attribute is a change of the polygon set.
	 */
	public boolean update(Object event) {
		// A change of one of the own global attributes is passed upward as update(null), that is,
		// as a change of this geometry itself.
		if (event != null && (event == m_globalPolygonSize || event == m_globalPolygonColor ||
			 event == m_globalPolygonTagColor))
			return super.update(null);
		return super.update(event);
	}

	/**
	 * Get Jvx description of geometry.
	 */
	public PgJvxSrc getJvx() {
		PgJvxSrc jvx = super.getJvx();
		jvx.setDimOfPolygons(m_dimOfPolygons);
		jvx.setNumPolygons(m_numPolygons);
		for (int i=0; i<m_numPolygons; i++)
			jvx.setPolygon(i, m_polygon[i]);
		jvx.setPolygonColors(m_polygonColor);
		jvx.setPolygonNormals(m_polygonNormal);
		jvx.showPolygons(m_bShowPolygons);
		jvx.showTaggedPolygons(m_bShowTaggedPolygons);
		jvx.showPolygonColors(m_bShowPolygonColors);
		jvx.showPolygonLabels(m_bShowPolygonLabels);
		jvx.showEdgeLabels(m_bShowEdgeLabels);
		jvx.showPolygonNormals(m_bShowPolygonNormals);
		jvx.showPolygonNormalArrow(m_bShowPolygonNormalArrow);
		jvx.showPolygonStartArrow(m_bShowPolygonStartArrow);
		jvx.showPolygonEndArrow(m_bShowPolygonEndArrow);
		jvx.setGlobalPolygonSize(m_globalPolygonSize.getValue());
		jvx.setGlobalPolygonColor(m_globalPolygonColor.getColor());
		jvx.setGlobalPolygonTagColor(m_globalPolygonTagColor.getColor());
		return jvx;
	}

	/**
	 * Set from Jvx description of geometry. A missing color keeps the current one.
	 */
	public void setJvx(PgJvxSrc jvx) {
		super.setJvx(jvx);
		m_polygonColor	= null;
		m_polygonNormal	= null;
		m_polygon		= copyPolygons(jvx.getPolygons(), jvx.getNumPolygons());
		// Set the count only after the copy, and before assureDimOfPolygons, which reads it.
		m_numPolygons	= jvx.getNumPolygons();
		assureDimOfPolygons();
		if (jvx.getPolygonColors() != null)
			m_polygonColor = realloc(jvx.getPolygonColors(), m_numPolygons, m_globalPolygonColor.getColor());
		if (jvx.getPolygonNormals() != null)
			m_polygonNormal = PdVector.copyNew(jvx.getPolygonNormals(), m_numPolygons);
		m_bShowPolygons				= jvx.isShowingPolygons();
		m_bShowTaggedPolygons		= jvx.isShowingTaggedPolygons();
		m_bShowPolygonColors		= jvx.isShowingPolygonColors();
		m_bShowPolygonLabels		= jvx.isShowingPolygonLabels();
		m_bShowEdgeLabels			= jvx.isShowingEdgeLabels();
		m_bShowPolygonNormals		= jvx.isShowingPolygonNormals();
		m_bShowPolygonNormalArrow	= jvx.isShowingPolygonNormalArrow();
		m_bShowPolygonStartArrow	= jvx.isShowingPolygonStartArrow();
		m_bShowPolygonEndArrow		= jvx.isShowingPolygonEndArrow();
		// The size is always taken from jvx, while null colors keep the current ones.
		m_globalPolygonSize.setValue(jvx.getGlobalPolygonSize());
		if (jvx.getGlobalPolygonColor() != null)
			m_globalPolygonColor.setColor(jvx.getGlobalPolygonColor());
		if (jvx.getGlobalPolygonTagColor() != null)
			m_globalPolygonTagColor.setColor(jvx.getGlobalPolygonTagColor());
	}

	/**
	 * For debugging purposes.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		sb.append(super.toString());
		sb.append("\t ******* PgPolygonSet ***********\n");
		sb.append("\t m_numPolygons = " + m_numPolygons + "\n");
		for (int i=0; i<m_numPolygons; i++)
			sb.append("\t polygon[" + i + "] = " + java.util.Arrays.toString(m_polygon[i].m_data) + "\n");
		return sb.toString();
	}
}
