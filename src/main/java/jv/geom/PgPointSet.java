package jv.geom;

import java.awt.Color;
import java.awt.Image;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.PdVector;

/**
 * A set of points, the vertices. Each vertex may carry tags, a color, a normal,
 * texture coordinates and one vector of each vector field.
 * Base class of polygons, polygon sets and element sets.
 */
public class PgPointSet extends PgGeometry {

	/** Number of vertices. */
	protected int			m_numVertices;
	/** Vertices, the array has exactly m_numVertices entries. */
	protected PdVector[]	m_vertex;
	/** Colors of the vertices, or null. */
	protected Color[]		m_vertexColor;
	/** Normals at the vertices, or null. */
	protected PdVector[]	m_vertexNormal;
	/** Texture coordinates of the vertices, or null. */
	protected PdVector[]	m_vertexTexture;
	/** Number of texture coordinates of a vertex. */
	protected int			m_dimOfTextures;
	/** Texture image, or null. */
	protected PgTexture		m_texture;
	/** Vector fields, each with one vector per vertex, or null. */
	protected PdVector[][]	m_vector;

	/** Show/Hide vertices. */
	protected boolean		m_bShowVertices;
	/** Show/Hide tagged vertices. */
	protected boolean		m_bShowTaggedVertices;
	/** Show/Hide vertex labels. */
	protected boolean		m_bShowVertexLabels;
	/** Show/Hide indices of all items. */
	protected boolean		m_bShowIndices;
	/** Show default labels where no label is given. */
	protected boolean		m_bDefaultLabelEnabled;
	/** Show vertex colors instead of the global vertex color. */
	protected boolean		m_bShowVertexColors;
	/** Show/Hide vertex normals. */
	protected boolean		m_bShowVertexNormals;
	/** Show/Hide arrows at vertex normals. */
	protected boolean		m_bShowVertexNormalArrow;
	/** Show/Hide vertex texture. */
	protected boolean		m_bShowVertexTexture;
	/** Show/Hide vector fields. */
	protected boolean		m_bShowVectorField;
	/** Show/Hide arrows at vectors. */
	protected boolean		m_bShowVectorArrow;

	/** Global size of vertices. */
	protected PuDouble		m_globalVertexSize;
	/** Global length of vertex normals. */
	protected PuDouble		m_globalVertexNormalLength;
	/** Global thickness of vertex normals. */
	protected PuDouble		m_globalVertexNormalSize;
	/** Global length factor of vectors. */
	protected PuDouble		m_globalVectorLength;
	/** Global thickness of vectors. */
	protected PuDouble		m_globalVectorSize;
	/** Global color of vertices. */
	protected PdColor		m_globalVertexColor;
	/** Global color of tagged vertices. */
	protected PdColor		m_globalVertexTagColor;
	/** Global color of vertex normals. */
	protected PdColor		m_globalVertexNormalColor;
	/** Global color of vectors. */
	protected PdColor		m_globalVectorColor;

	/**
	 * Create an empty point set in 3D.
	 */
	public PgPointSet() {
		this(3);
	}

	/**
	 * Create an empty point set with vertices of given dimension.
	 */
	public PgPointSet(int dim) {
		super(dim);
		setType(30);
		setDimOfSimplex(0);
		// Object tag 5: has a material panel.
		setTag(5);

		// Created before init(), which sets their defaults. Each has this point set as parent, so
		// its changes arrive in update().
		m_globalVertexSize			= new PuDouble(PsConfig.getMessage("globalVertexSize"), this);
		m_globalVertexNormalLength	= new PuDouble(PsConfig.getMessage("globalVertexNormalLength"), this);
		m_globalVertexNormalSize	= new PuDouble(PsConfig.getMessage("globalVertexNormalSize"), this);
		m_globalVectorLength		= new PuDouble(PsConfig.getMessage("globalVectorLength"), this);
		m_globalVectorSize			= new PuDouble(PsConfig.getMessage("globalVectorSize"), this);
		m_globalVertexColor			= new PdColor(PsConfig.getMessage("globalVertexColor"), this);
		m_globalVertexTagColor		= new PdColor(PsConfig.getMessage("globalVertexTagColor"), this);
		m_globalVertexNormalColor	= new PdColor(PsConfig.getMessage("globalVertexNormalColor"), this);
		m_globalVectorColor			= new PdColor(PsConfig.getMessage("globalVectorColor"), this);

		// init() is overridable, so calling it from here for a subclass would run the subclass
		// version before that subclass's own fields exist. Subclasses therefore call init() from
		// their own constructors, and only an exact PgPointSet calls it here.
		if (getClass() == PgPointSet.class) {
			init();
		}
	}

	/**
	 * Reset to an empty point set with default values.
	 */
	public void init() {
		super.init();
		// Set before setNumVertices, which resizes existing texture coordinates with this
		// dimension.
		m_dimOfTextures			= 2;
		setNumVertices(0);
		// The attributes are removed only after setNumVertices, so re-init drops them entirely.
		m_vertexColor			= null;
		m_vertexNormal			= null;
		m_vertexTexture			= null;
		m_texture				= null;
		m_vector				= null;

		m_bShowVertices			= true;
		m_bShowTaggedVertices	= true;
		m_bShowVertexLabels		= false;
		m_bShowIndices			= false;
		m_bDefaultLabelEnabled	= true;
		m_bShowVertexColors		= false;
		m_bShowVertexNormals	= false;
		m_bShowVertexNormalArrow= false;
		m_bShowVertexTexture	= false;
		m_bShowVectorField		= true;
		m_bShowVectorArrow		= true;

		// These values are reset here and not in the constructor, so init() also restores them on
		// an existing point set.
		m_globalVertexSize.setDefBounds(0., 10., 1., 2.);
		m_globalVertexSize.setDefValue(2.);
		m_globalVertexSize.init();
		m_globalVertexNormalLength.setDefBounds(0., 5., .1, 1.);
		m_globalVertexNormalLength.setDefValue(1.);
		m_globalVertexNormalLength.init();
		m_globalVertexNormalSize.setDefBounds(1., 10., 1., 2.);
		m_globalVertexNormalSize.setDefValue(1.);
		m_globalVertexNormalSize.init();
		m_globalVectorLength.setDefBounds(0., 5., .1, 1.);
		m_globalVectorLength.setDefValue(1.);
		m_globalVectorLength.init();
		m_globalVectorSize.setDefBounds(1., 10., 1., 2.);
		m_globalVectorSize.setDefValue(1.);
		m_globalVectorSize.init();
		m_globalVertexColor.setColor(Color.black);
		m_globalVertexTagColor.setColor(Color.red);
		m_globalVertexNormalColor.setColor(Color.blue);
		m_globalVectorColor.setColor(Color.magenta);
	}

	/**
	 * Get number of vertices.
	 */
	public int getNumVertices() {
		return m_numVertices;
	}

	/**
	 * Set number of vertices, keep the existing ones and their attributes.
	 * New vertices are zero vectors.
	 */
	public void setNumVertices(int numVertices) {
		// Existing vertices and attribute entries are kept. Attributes that are null stay null.
		// New colors get the global vertex color.
		m_vertex = PdVector.realloc(m_vertex, numVertices, m_dim);
		if (m_vertexColor != null)
			m_vertexColor = realloc(m_vertexColor, numVertices, m_globalVertexColor.getColor());
		if (m_vertexNormal != null)
			m_vertexNormal = PdVector.realloc(m_vertexNormal, numVertices, m_dim);
		if (m_vertexTexture != null)
			m_vertexTexture = PdVector.realloc(m_vertexTexture, numVertices, m_dimOfTextures);
		for (int i=0; m_vector != null && i<m_vector.length; i++)
			m_vector[i] = PdVector.realloc(m_vector[i], numVertices, m_dim);
		// Updated last, after every array has been resized to numVertices.
		m_numVertices = numVertices;
	}

	/**
	 * Set the number of coordinates of vertices, normals and vectors.
	 * Common coordinates are kept, new ones are zero.
	 */
	public void setDimOfVertices(int dim) {
		// m_dim is left unchanged. Texture coordinates are not resized because they have their own
		// dimension m_dimOfTextures.
		if (dim < 1) {
			PsDebug.warning("dimension of vertices must be positive, dim = "+dim);
			return;
		}
		m_dim = dim;
		for (int i=0; i<m_numVertices; i++) {
			m_vertex[i].setSize(dim);
			if (m_vertexNormal != null)
				m_vertexNormal[i].setSize(dim);
			for (int j=0; m_vector != null && j<m_vector.length; j++)
				m_vector[j][i].setSize(dim);
		}
	}

	/**
	 * Get the array of vertices, it is not a copy.
	 */
	public PdVector[] getVertices() {
		return m_vertex;
	}

	/**
	 * Set the vertices as copies of the given ones.
	 */
	public void setVertices(PdVector[] vertex) {
		// The vertex objects are reused when the count matches, so references obtained from
		// getVertices stay valid. The argument needs at least m_numVertices entries.
		if (vertex.length != m_numVertices)
			setNumVertices(vertex.length);
		for (int i=0; i<m_numVertices; i++)
			m_vertex[i].copyArray(vertex[i]);
	}

	/**
	 * Get a vertex, it is not a copy.
	 */
	public PdVector getVertex(int i) {
		return m_vertex[i];
	}

	/**
	 * Copy the coordinates of v into vertex i.
	 */
	public boolean setVertex(int i, PdVector v) {
		// i must be a valid vertex index. The method always returns true.
		m_vertex[i].copyArray(v);
		return true;
	}

	/**
	 * Append a copy of v as new vertex and return its index.
	 */
	public int addVertex(PdVector v) {
		// setNumVertices also grows every present attribute, so the new vertex gets a fill color
		// and zero normal, texture and vectors.
		setNumVertices(m_numVertices+1);
		m_vertex[m_numVertices-1].copyArray(v);
		return m_numVertices-1;
	}

	/**
	 * Check whether vertex with given index has the tag.
	 */
	public boolean hasTagVertex(int index, int tag) {
		return m_vertex[index].hasTag(tag);
	}

	/**
	 * Set a tag of a vertex.
	 */
	public void setTagVertex(int index, int tag) {
		m_vertex[index].setTag(tag);
	}

	/**
	 * Clear a tag of a vertex.
	 */
	public void clearTagVertex(int index, int tag) {
		m_vertex[index].clearTag(tag);
	}

	/**
	 * Delete all vertices with tag 2 together with their colors, normals,
	 * texture coordinates and vectors.
	 * @return	new index of each old vertex, -1 if removed.
	 */
	public int[] removeMarkedVertices() {
		// Stable compaction in place. Because n <= i, each write to index n only overwrites an
		// entry that has already been read. For example, with tag 2 on vertices 1 and 3 of five,
		// the result is ind = {0,-1,1,-1,2} and three vertices remain. The stale tail is cut off
		// by setNumVertices(n).
		int[] ind = new int[m_numVertices];
		int n = 0;
		for (int i=0; i<m_numVertices; i++) {
			if (m_vertex[i].hasTag(2)) {
				ind[i] = -1;
				continue;
			}
			ind[i] = n;
			if (n != i) {
				m_vertex[n] = m_vertex[i];
				if (m_vertexColor != null)
					m_vertexColor[n] = m_vertexColor[i];
				if (m_vertexNormal != null)
					m_vertexNormal[n] = m_vertexNormal[i];
				if (m_vertexTexture != null)
					m_vertexTexture[n] = m_vertexTexture[i];
				for (int j=0; m_vector != null && j<m_vector.length; j++)
					m_vector[j][n] = m_vector[j][i];
			}
			n++;
		}
		// Truncates the vertices and every present attribute array to the n kept entries.
		setNumVertices(n);
		return ind;
	}

	/**
	 * Make sure that there is a normal for each vertex.
	 */
	public void assureVertexNormals() {
		// Existing normals are kept when the count changes, and new ones are zero vectors.
		if (m_vertexNormal == null || m_vertexNormal.length != m_numVertices)
			m_vertexNormal = PdVector.realloc(m_vertexNormal, m_numVertices, m_dim);
	}

	/**
	 * Check whether vertex normals exist.
	 */
	public boolean hasVertexNormals() {
		return m_vertexNormal != null;
	}

	/**
	 * Set vertex normals as copies of the given ones, null removes them.
	 */
	public void setVertexNormals(PdVector[] normal) {
		if (normal == null) {
			m_vertexNormal = null;
			return;
		}
		// normal needs at least m_numVertices entries. Existing normal objects are overwritten,
		// not replaced.
		assureVertexNormals();
		for (int i=0; i<m_numVertices; i++)
			m_vertexNormal[i].copyArray(normal[i]);
	}

	/**
	 * Check whether vertex colors exist.
	 */
	public boolean hasVertexColors() {
		return m_vertexColor != null;
	}

	/**
	 * Make sure that there is a color for each vertex.
	 */
	protected void assureVertexColors() {
		// New entries get the current global vertex color.
		if (m_vertexColor == null || m_vertexColor.length != m_numVertices)
			m_vertexColor = realloc(m_vertexColor, m_numVertices, m_globalVertexColor.getColor());
	}

	/**
	 * Check whether vertex texture coordinates exist.
	 */
	public boolean hasVertexTextures() {
		return m_vertexTexture != null;
	}

	/**
	 * Get the texture coordinates of the vertices, it is not a copy.
	 */
	public PdVector[] getVertexTextures() {
		return m_vertexTexture;
	}

	/**
	 * Get number of texture coordinates of a vertex.
	 */
	public int getDimOfTextures() {
		return m_dimOfTextures;
	}

	/**
	 * Make sure that there are texture coordinates for each vertex.
	 */
	protected void assureVertexTextures() {
		if (m_vertexTexture == null || m_vertexTexture.length != m_numVertices)
			m_vertexTexture = PdVector.realloc(m_vertexTexture, m_numVertices, m_dimOfTextures);
	}

	/**
	 * Get the texture, or null.
	 */
	public PgTexture getTexture() {
		return m_texture;
	}

	/**
	 * Set the texture.
	 */
	public void setTexture(PgTexture texture) {
		m_texture = texture;
		if (texture != null)
			texture.setParent(this);
	}

	/**
	 * Get the image of the texture, or the texture image of the geometry if there is no texture.
	 */
	public Image getTextureImage() {
		if (m_texture != null)
			return m_texture.getImage();
		return super.getTextureImage();
	}

	/**
	 * Remove the texture and hide the vertex texture. Texture coordinates are kept.
	 */
	public void removeTexture() {
		m_texture = null;
		// The texture coordinates are kept, so a texture set later can be shown again.
		showVertexTexture(false);
	}

	/**
	 * Get the first vector field, or null.
	 */
	public Object getVectorField() {
		// Returns the array of the first field, one vector per vertex.
		if (m_vector == null || m_vector.length == 0)
			return null;
		return m_vector[0];
	}

	/**
	 * Remove all vector fields.
	 */
	public void removeAllVectorFields() {
		m_vector = null;
	}

	/**
	 * Get the F-vector, i.e. the number of vertices.
	 */
	public int[] getFVector() {
		return new int[] {m_numVertices};
	}

	/**
	 * Get the bounding box {min, max} of the vertices, or null if there is none.
	 */
	public PdVector[] getBounds() {
		if (m_numVertices == 0)
			return null;
		// Two new vectors, index 0 for the minimum and index 1 for the maximum.
		PdVector[] bounds = PdVector.realloc(null, 2, m_dim);
		PdVector.min(bounds[0], m_vertex, m_numVertices);
		PdVector.max(bounds[1], m_vertex, m_numVertices);
		return bounds;
	}

	/**
	 * Get the center of gravity of the vertices, or null if there is none.
	 */
	public PdVector getCenter() {
		if (m_numVertices == 0)
			return null;
		PdVector center = new PdVector(m_dim);
		for (int i=0; i<m_numVertices; i++)
			center.add(m_vertex[i]);
		// The mean of the vertices. For example, (0,0,0) and (2,4,0) give (1,2,0).
		center.multScalar(1./m_numVertices);
		return center;
	}

	/**
	 * Get the center of the bounding box, or null if there is none.
	 */
	public PdVector getCenterOfBndBox() {
		PdVector[] bounds = getBounds();
		if (bounds == null)
			return null;
		PdVector center = new PdVector(m_dim);
		center.blend(.5, bounds[0], .5, bounds[1]);
		return center;
	}

	/**
	 * Translate the vertices such that the center of the bounding box is at given point.
	 */
	public void setCenterOfBndBox(PdVector center) {
		PdVector c = getCenterOfBndBox();
		if (c == null)
			return;
		// The same translation, center minus the current box center, is added to every vertex.
		PdVector trans = PdVector.subNew(center, c);
		for (int i=0; i<m_numVertices; i++)
			m_vertex[i].add(trans);
	}

	/**
	 * Move each vertex along the ray from the center to the sphere of given radius.
	 * Vertices at the center stay.
	 */
	public void projectToSphere(PdVector center, double radius) {
		if (center == null)
			return;
		PdVector dir = new PdVector(m_dim);
		for (int i=0; i<m_numVertices; i++) {
			dir.sub(m_vertex[i], center);
			// A squared length below 1.e-20 means a distance below 1.e-10, where the direction is
			// undefined.
			if (dir.sqrLength() < 1.e-20)
				continue;
			// The vertex becomes center + radius * unit direction. For example, (3,4,0) with
			// center 0 and radius 2 becomes (1.2,1.6,0).
			dir.setLength(radius);
			m_vertex[i].copyArray(center);
			m_vertex[i].add(dir);
		}
	}

	/**
	 * Flip the orientation: the vertex normals are reversed. Subclasses also reverse
	 * the order of their vertices or elements.
	 */
	public void flipOrientation() {
		// Only the normals are reversed here.
		for (int i=0; m_vertexNormal != null && i<m_numVertices; i++)
			m_vertexNormal[i].multScalar(-1.);
	}

	/**
	 * Color a point relative to a bounding box: mode 0 by its XYZ coordinates as RGB,
	 * mode 1 by a blue to red ramp of its z coordinate, mode 2 by the hue of its z coordinate.
	 */
	protected Color makeColor(PdVector pos, PdVector[] bounds, int mode) {
		double[] t = new double[3];
		// Each t[k] is the position in the box scaled to [0,1]. Flat extents of at most 1.e-10 and
		// coordinates beyond m_dim stay 0. Only the first three coordinates are used.
		for (int k=0; k<3 && k<m_dim; k++) {
			double size = bounds[1].m_data[k]-bounds[0].m_data[k];
			if (size > 1.e-10)
				t[k] = (pos.m_data[k]-bounds[0].m_data[k])/size;
		}
		// In 2D the z ramp uses the last coordinate.
		double z = t[Math.min(2, m_dim-1)];
		if (mode == 0)
			return new Color((float)t[0], (float)t[1], (float)t[2]);
		else if (mode == 1)
			return new Color((float)z, 0.f, (float)(1.-z));
		return makeHue(z);
	}

	/**
	 * Color of a value in [0,1] with hue from blue (0) to red (1).
	 */
	protected static Color makeHue(double t) {
		// Hue 2/3 is blue and 0 is red, so t = .5 gives hue 1/3, green.
		return Color.getHSBColor((float)(2./3.*(1.-t)), 1.f, 1.f);
	}

	/**
	 * Compute vertex colors from the vertex coordinates in the bounding box, mode as in makeColor.
	 */
	private void makeVertexColors(int mode) {
		PdVector[] bounds = getBounds();
		if (bounds == null)
			return;
		assureVertexColors();
		for (int i=0; i<m_numVertices; i++)
			m_vertexColor[i] = makeColor(m_vertex[i], bounds, mode);
	}

	/**
	 * Compute vertex colors with RGB from the XYZ coordinates in the bounding box.
	 */
	public void makeVertexColorsFromXYZ() {
		makeVertexColors(0);
	}

	/**
	 * Compute vertex colors from blue to red along the z coordinate.
	 */
	public void makeVertexColorsFromZ() {
		makeVertexColors(1);
	}

	/**
	 * Compute vertex colors with hue along the z coordinate.
	 */
	public void makeVertexColorsFromZHue() {
		makeVertexColors(2);
	}

	/**
	 * Compute vertex colors with hue from the length of the vectors of the first vector field.
	 * @return	false if there is no vector field.
	 */
	public boolean makeColorFromVectorLength() {
		if (getVectorField() == null) {
			PsDebug.warning("missing vector field");
			return false;
		}
		double[] len = new double[m_numVertices];
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		// Lengths are scaled to [0,1] by their range. For example, lengths 1, 3, 5 give 0, .5 and
		// 1. If all lengths are equal, every vertex is blue.
		for (int i=0; i<m_numVertices; i++) {
			len[i] = Math.sqrt(m_vector[0][i].sqrLength());
			min = Math.min(min, len[i]);
			max = Math.max(max, len[i]);
		}
		assureVertexColors();
		for (int i=0; i<m_numVertices; i++)
			m_vertexColor[i] = makeHue(max-min > 1.e-10 ? (len[i]-min)/(max-min) : 0.);
		return true;
	}

	/**
	 * Compute texture coordinates from two coordinates of the vertices in the bounding box.
	 * @param	u	coordinate index giving the first texture coordinate.
	 * @param	v	coordinate index giving the second texture coordinate.
	 */
	public boolean makeVertexTextureFromBndBox(int u, int v) {
		PdVector[] bounds = getBounds();
		// Requires vertices and both coordinate indices below m_dim.
		if (bounds == null || u >= m_dim || v >= m_dim) {
			PsDebug.warning("missing vertices or coordinates "+u+", "+v);
			return false;
		}
		assureVertexTextures();
		double du = bounds[1].m_data[u]-bounds[0].m_data[u];
		double dv = bounds[1].m_data[v]-bounds[0].m_data[v];
		for (int i=0; i<m_numVertices; i++) {
			// Writes entries 0 and 1, so the texture vectors need at least two entries, as with
			// the default m_dimOfTextures of 2. A flat extent gives 0.
			m_vertexTexture[i].m_data[0] = du > 1.e-10 ? (m_vertex[i].m_data[u]-bounds[0].m_data[u])/du : 0.;
			m_vertexTexture[i].m_data[1] = dv > 1.e-10 ? (m_vertex[i].m_data[v]-bounds[0].m_data[v])/dv : 0.;
		}
		return true;
	}

	/**
	 * Compute texture coordinates from cylinder coordinates of 3D vertices:
	 * the angle around the axis and the height along the axis, both scaled to [0,1].
	 * @param	center	point on the axis.
	 * @param	axis	direction of the axis.
	 */
	public boolean makeVertexTextureFromCylinder(PdVector center, PdVector axis) {
		if (m_dim != 3 || m_numVertices == 0) {
			PsDebug.warning("needs vertices in 3D");
			return false;
		}
		// The axis is cloned so the caller's vector is not normalized. The axis must be nonzero.
		double[] a = axis.m_data.clone();
		normalize(a);
		// First direction orthogonal to the axis: the coordinate axis least parallel to it.
		int k = 0;
		for (int j=1; j<3; j++)
			if (Math.abs(a[j]) < Math.abs(a[k]))
				k = j;
		double[] e1 = new double[3];
		e1[k] = 1.;
		for (int j=0; j<3; j++)
			e1[j] -= a[k]*a[j];
		normalize(e1);
		// e2 is the cross product a x e1, so (e1, e2, a) is a right-handed orthonormal frame. For
		// the axis (0,0,1), e2 = (0,1,0).
		double[] e2 = {a[1]*e1[2]-a[2]*e1[1], a[2]*e1[0]-a[0]*e1[2], a[0]*e1[1]-a[1]*e1[0]};
		double[] h = new double[m_numVertices];
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		assureVertexTextures();
		for (int i=0; i<m_numVertices; i++) {
			double[] d = new double[3];
			for (int j=0; j<3; j++)
				d[j] = m_vertex[i].m_data[j]-center.m_data[j];
			h[i] = dot(d, a);
			min = Math.min(min, h[i]);
			max = Math.max(max, h[i]);
			// atan2 gives an angle in [-pi, pi], mapped to [0,1]. A point along +e1 gets .5, and a
			// point along -e1 gets 1.
			m_vertexTexture[i].m_data[0] = (Math.atan2(dot(d, e2), dot(d, e1))+Math.PI)/(2.*Math.PI);
		}
		// Heights are scaled only after the first loop has found min and max. If all heights are
		// equal, every vertex gets 0.
		for (int i=0; i<m_numVertices; i++)
			m_vertexTexture[i].m_data[1] = max-min > 1.e-10 ? (h[i]-min)/(max-min) : 0.;
		return true;
	}

	/**
	 * Compute texture coordinates from spherical coordinates of 3D vertices around a center:
	 * the longitude scaled to [0,1] and the polar angle from the z axis scaled to [0,1].
	 */
	public boolean makeVertexTextureFromSphere(PdVector center) {
		if (m_dim != 3 || m_numVertices == 0) {
			PsDebug.warning("needs vertices in 3D");
			return false;
		}
		assureVertexTextures();
		for (int i=0; i<m_numVertices; i++) {
			double[] d = new double[3];
			for (int j=0; j<3; j++)
				d[j] = m_vertex[i].m_data[j]-center.m_data[j];
			double r = Math.sqrt(dot(d, d));
			// For example, d = (1,0,0) gives the texture coordinates (.5, .5). The polar angle
			// runs from 0 at +z to 1 at -z, and a vertex at the center gets .5.
			m_vertexTexture[i].m_data[0] = (Math.atan2(d[1], d[0])+Math.PI)/(2.*Math.PI);
			m_vertexTexture[i].m_data[1] = r > 1.e-10 ? Math.acos(d[2]/r)/Math.PI : .5;
		}
		return true;
	}

	/**
	 * Uses only the first three components.
	 */
	private static double dot(double[] a, double[] b) {
		return a[0]*b[0]+a[1]*b[1]+a[2]*b[2];
	}

	/**
	 * Scales a 3-vector to unit length. The vector must be nonzero.
	 */
	private static void normalize(double[] a) {
		double len = Math.sqrt(dot(a, a));
		for (int j=0; j<3; j++)
			a[j] /= len;
	}

	/**
	 * Copy of a color array with given length, new entries get the fill color.
	 */
	protected static Color[] realloc(Color[] color, int num, Color fill) {
		// Copies min(num, length) entries and fills the rest. For example, growing from 2 to 4
		// fills entries 2 and 3. Color objects are shared, which is harmless because
		// java.awt.Color is immutable.
		Color[] c = new Color[num];
		int n = color == null ? 0 : Math.min(num, color.length);
		if (n > 0)
			System.arraycopy(color, 0, c, 0, n);
		for (int i=n; i<num; i++)
			c[i] = fill;
		return c;
	}

	/** Check whether vertices are shown. */
	public boolean isShowingVertices() {
		return m_bShowVertices;
	}
	/** Show/Hide vertices. */
	public void showVertices(boolean show) {
		m_bShowVertices = show;
	}
	/** Check whether tagged vertices are shown. */
	public boolean isShowingTaggedVertices() {
		return m_bShowTaggedVertices;
	}
	/** Show/Hide tagged vertices. */
	public void showTaggedVertices(boolean show) {
		m_bShowTaggedVertices = show;
	}
	/** Check whether vertex labels are shown. */
	public boolean isShowingVertexLabels() {
		return m_bShowVertexLabels;
	}
	/** Show/Hide vertex labels. */
	public void showVertexLabels(boolean show) {
		m_bShowVertexLabels = show;
	}
	/** Check whether the indices of all items are shown. */
	public boolean isShowingIndices() {
		return m_bShowIndices;
	}
	/** Show/Hide the indices of all items. */
	public void showIndices(boolean show) {
		m_bShowIndices = show;
	}
	/** Check whether default labels are shown where no label is given. */
	public boolean isDefaultLabelEnabled() {
		return m_bDefaultLabelEnabled;
	}
	/** Enable/Disable default labels. */
	public void setDefaultLabelEnabled(boolean enable) {
		m_bDefaultLabelEnabled = enable;
	}
	/** Check whether vertex colors are shown. */
	public boolean isShowingVertexColors() {
		return m_bShowVertexColors;
	}
	/** Show vertex colors, or the global vertex color. */
	public void showVertexColors(boolean show) {
		m_bShowVertexColors = show;
	}
	/** Check whether vertex normals are shown. */
	public boolean isShowingVertexNormals() {
		return m_bShowVertexNormals;
	}
	/** Show/Hide vertex normals. */
	public void showVertexNormals(boolean show) {
		m_bShowVertexNormals = show;
	}
	/** Check whether arrows at vertex normals are shown. */
	public boolean isShowingVertexNormalArrow() {
		return m_bShowVertexNormalArrow;
	}
	/** Show/Hide arrows at vertex normals. */
	public void showVertexNormalArrow(boolean show) {
		m_bShowVertexNormalArrow = show;
	}
	/** Check whether the vertex texture is shown. */
	public boolean isShowingVertexTexture() {
		return m_bShowVertexTexture;
	}
	/** Show/Hide the vertex texture. */
	public void showVertexTexture(boolean show) {
		m_bShowVertexTexture = show;
	}
	/** Check whether vector fields are shown. */
	public boolean isShowingVectorField() {
		return m_bShowVectorField;
	}
	/** Show/Hide vector fields. */
	public void showVectorField(boolean show) {
		m_bShowVectorField = show;
	}
	/** Check whether arrows at vectors are shown. */
	public boolean isShowingVectorArrows() {
		return m_bShowVectorArrow;
	}
	/** Show/Hide arrows at vectors. */
	public void showVectorArrows(boolean show) {
		m_bShowVectorArrow = show;
	}

	/**
	 * Append the vertices and vertex attributes of another point set.
	 */
	public boolean merge(PgGeometryIf geom) {
		if (!(geom instanceof PgPointSet)) {
			PsDebug.warning("geometry is not a point set");
			return false;
		}
		PgPointSet ps = (PgPointSet)geom;
		int off = m_numVertices;
		// off is read before the resize, so it stays the index of the first appended vertex.
		int num = ps.m_numVertices;
		// Attributes of only one of both sets are kept with default values for the other.
		if (m_vertexColor == null && ps.m_vertexColor != null)
			assureVertexColors();
		if (m_vertexNormal == null && ps.m_vertexNormal != null)
			assureVertexNormals();
		if (m_vertexTexture == null && ps.m_vertexTexture != null)
			assureVertexTextures();
		setNumVertices(off+num);
		for (int i=0; i<num; i++) {
			m_vertex[off+i].copyArray(ps.m_vertex[i]);
			if (m_vertexColor != null)
				m_vertexColor[off+i] = ps.m_vertexColor != null ? ps.m_vertexColor[i] : m_globalVertexColor.getColor();
			if (m_vertexNormal != null && ps.m_vertexNormal != null)
				m_vertexNormal[off+i].copyArray(ps.m_vertexNormal[i]);
			if (m_vertexTexture != null && ps.m_vertexTexture != null)
				m_vertexTexture[off+i].copyArray(ps.m_vertexTexture[i]);
		}
		// Vector fields survive only if both sets have them.
		if (ps.m_vector == null || m_vector == null || ps.m_vector.length != m_vector.length)
			m_vector = null;
		for (int j=0; m_vector != null && j<m_vector.length; j++)
			for (int i=0; i<num; i++)
				m_vector[j][off+i].copyArray(ps.m_vector[j][i]);
		return true;
	}

	/**
	 * Copy a point set.
	 */
	public void copy(PgGeometry geom) {
		super.copy(geom);
		if (!(geom instanceof PgPointSet))
			return;
		PgPointSet ps = (PgPointSet)geom;
		// Vertices and attributes become deep copies, but the texture object is shared with ps.
		// For the properties only their values are copied, so their parents remain this point set.
		m_dim = ps.m_dim;
		m_dimOfTextures = ps.m_dimOfTextures;
		m_numVertices	= ps.m_numVertices;
		m_vertex		= copyVertices(ps.m_vertex, ps.m_numVertices);
		m_vertexColor	= ps.m_vertexColor == null ? null : (Color[])ps.m_vertexColor.clone();
		m_vertexNormal	= ps.m_vertexNormal == null ? null : PdVector.copyNew(ps.m_vertexNormal, ps.m_numVertices);
		m_vertexTexture	= ps.m_vertexTexture == null ? null : PdVector.copyNew(ps.m_vertexTexture, ps.m_numVertices);
		m_vector		= copyVectors(ps.m_vector, ps.m_numVertices);
		m_texture		= ps.m_texture;
		copyFlags(ps);
		m_globalVertexSize.setValue(ps.m_globalVertexSize.getValue());
		m_globalVertexNormalLength.setValue(ps.m_globalVertexNormalLength.getValue());
		m_globalVertexNormalSize.setValue(ps.m_globalVertexNormalSize.getValue());
		m_globalVectorLength.setValue(ps.m_globalVectorLength.getValue());
		m_globalVectorSize.setValue(ps.m_globalVectorSize.getValue());
		m_globalVertexColor.setColor(ps.m_globalVertexColor.getColor());
		m_globalVertexTagColor.setColor(ps.m_globalVertexTagColor.getColor());
		m_globalVertexNormalColor.setColor(ps.m_globalVertexNormalColor.getColor());
		m_globalVectorColor.setColor(ps.m_globalVectorColor.getColor());
	}

	/**
	 * Copies of the first num vertices with their tags.
	 */
	private static PdVector[] copyVertices(PdVector[] vertex, int num) {
		PdVector[] copy = new PdVector[num];
		// Uses clone and not copyArray so the tags of the vertices are copied too.
		for (int i=0; i<num; i++)
			copy[i] = (PdVector)vertex[i].clone();
		return copy;
	}

	private static PdVector[][] copyVectors(PdVector[][] vector, int num) {
		if (vector == null)
			return null;
		PdVector[][] v = new PdVector[vector.length][];
		for (int j=0; j<vector.length; j++)
			v[j] = PdVector.copyNew(vector[j], num);
		return v;
	}

	private void copyFlags(PgPointSet ps) {
		m_bShowVertices			= ps.m_bShowVertices;
		m_bShowTaggedVertices	= ps.m_bShowTaggedVertices;
		m_bShowVertexLabels		= ps.m_bShowVertexLabels;
		m_bShowIndices			= ps.m_bShowIndices;
		m_bDefaultLabelEnabled	= ps.m_bDefaultLabelEnabled;
		m_bShowVertexColors		= ps.m_bShowVertexColors;
		m_bShowVertexNormals	= ps.m_bShowVertexNormals;
		m_bShowVertexNormalArrow= ps.m_bShowVertexNormalArrow;
		m_bShowVertexTexture	= ps.m_bShowVertexTexture;
		m_bShowVectorField		= ps.m_bShowVectorField;
		m_bShowVectorArrow		= ps.m_bShowVectorArrow;
	}

	/**
	 * Create duplicate with own vertices and attributes.
	 */
	public Object clone() {
		PgPointSet geom = (PgPointSet) super.clone();
		if (geom == null)
			return null;
		// super.clone shares the arrays with the original, so each one is replaced by a copy.
		// m_texture stays shared.
		geom.m_vertex		= copyVertices(m_vertex, m_numVertices);
		geom.m_vertexColor	= m_vertexColor == null ? null : (Color[])m_vertexColor.clone();
		geom.m_vertexNormal	= m_vertexNormal == null ? null : PdVector.copyNew(m_vertexNormal, m_numVertices);
		geom.m_vertexTexture= m_vertexTexture == null ? null : PdVector.copyNew(m_vertexTexture, m_numVertices);
		geom.m_vector		= copyVectors(m_vector, m_numVertices);
		// The properties are cloned and reparented so the copy does not notify the original.
		geom.m_globalVertexSize			= (PuDouble)m_globalVertexSize.clone();
		geom.m_globalVertexNormalLength	= (PuDouble)m_globalVertexNormalLength.clone();
		geom.m_globalVertexNormalSize	= (PuDouble)m_globalVertexNormalSize.clone();
		geom.m_globalVectorLength		= (PuDouble)m_globalVectorLength.clone();
		geom.m_globalVectorSize			= (PuDouble)m_globalVectorSize.clone();
		geom.m_globalVertexColor		= (PdColor)m_globalVertexColor.clone();
		geom.m_globalVertexTagColor		= (PdColor)m_globalVertexTagColor.clone();
		geom.m_globalVertexNormalColor	= (PdColor)m_globalVertexNormalColor.clone();
		geom.m_globalVectorColor		= (PdColor)m_globalVectorColor.clone();
		geom.m_globalVertexSize.setParent(geom);
		geom.m_globalVertexNormalLength.setParent(geom);
		geom.m_globalVertexNormalSize.setParent(geom);
		geom.m_globalVectorLength.setParent(geom);
		geom.m_globalVectorSize.setParent(geom);
		geom.m_globalVertexColor.setParent(geom);
		geom.m_globalVertexTagColor.setParent(geom);
		geom.m_globalVertexNormalColor.setParent(geom);
		geom.m_globalVectorColor.setParent(geom);
		return geom;
	}

	/**
	 * Blend: set this point set to w1*p1+w2*p2 where p1 and p2 are point sets with the
	 * same number of vertices. Normals, colors and texture coordinates are blended if
	 * both have them, display flags are taken from the one with larger weight.
	 */
	public boolean blend(double w1, PgGeometry p1, double w2, PgGeometry p2) {
		if (!super.blend(w1, p1, w2, p2))
			return false;
		if (!(p1 instanceof PgPointSet) || !(p2 instanceof PgPointSet))
			return false;
		PgPointSet ps1 = (PgPointSet)p1;
		PgPointSet ps2 = (PgPointSet)p2;
		int num = ps1.m_numVertices;
		if (ps2.m_numVertices != num) {
			PsDebug.warning("different number of vertices");
			return false;
		}
		// This set takes the vertex count of the sources before blending.
		if (m_numVertices != num)
			setNumVertices(num);
		for (int i=0; i<num; i++)
			m_vertex[i].blend(w1, ps1.m_vertex[i], w2, ps2.m_vertex[i]);
		if (ps1.m_vertexNormal != null && ps2.m_vertexNormal != null) {
			assureVertexNormals();
			for (int i=0; i<num; i++)
				m_vertexNormal[i].blend(w1, ps1.m_vertexNormal[i], w2, ps2.m_vertexNormal[i]);
		}
		if (ps1.m_vertexTexture != null && ps2.m_vertexTexture != null) {
			assureVertexTextures();
			for (int i=0; i<num; i++)
				m_vertexTexture[i].blend(w1, ps1.m_vertexTexture[i], w2, ps2.m_vertexTexture[i]);
		}
		if (ps1.m_vertexColor != null && ps2.m_vertexColor != null) {
			assureVertexColors();
			for (int i=0; i<num; i++)
				m_vertexColor[i] = blend(w1, ps1.m_vertexColor[i], w2, ps2.m_vertexColor[i]);
		}
		// At w1 == .5 the flags come from ps2. Vector fields are not blended. If only one source
		// has normals, textures or colors, this set keeps its own values.
		copyFlags(w1 > .5 ? ps1 : ps2);
		m_globalVertexSize.blend(w1, ps1.m_globalVertexSize, w2, ps2.m_globalVertexSize);
		m_globalVertexNormalLength.blend(w1, ps1.m_globalVertexNormalLength, w2, ps2.m_globalVertexNormalLength);
		m_globalVertexNormalSize.blend(w1, ps1.m_globalVertexNormalSize, w2, ps2.m_globalVertexNormalSize);
		m_globalVectorLength.blend(w1, ps1.m_globalVectorLength, w2, ps2.m_globalVectorLength);
		m_globalVectorSize.blend(w1, ps1.m_globalVectorSize, w2, ps2.m_globalVectorSize);
		m_globalVertexColor.blend(w1, ps1.m_globalVertexColor, w2, ps2.m_globalVertexColor);
		m_globalVertexTagColor.blend(w1, ps1.m_globalVertexTagColor, w2, ps2.m_globalVertexTagColor);
		m_globalVertexNormalColor.blend(w1, ps1.m_globalVertexNormalColor, w2, ps2.m_globalVertexNormalColor);
		m_globalVectorColor.blend(w1, ps1.m_globalVectorColor, w2, ps2.m_globalVectorColor);
		return true;
	}

	/**
	 * Color w1*c1+w2*c2, each component clamped to [0,255].
	 */
	protected static Color blend(double w1, Color c1, double w2, Color c2) {
		if (c1 == null || c2 == null)
			return c1 == null ? c2 : c1;
		return new Color(clamp(w1*c1.getRed()+w2*c2.getRed()),
			clamp(w1*c1.getGreen()+w2*c2.getGreen()), clamp(w1*c1.getBlue()+w2*c2.getBlue()));
	}

	private static int clamp(double c) {
		// Rounds, then clamps. For example, w1 = w2 = 1 with red components 200 and 100 gives 300,
		// which is stored as 255.
		return (int)Math.max(0., Math.min(255., Math.round(c)));
	}

	/**
	 * Paint the point set: pass flags, global attributes, vertices with their
	 * attributes and vector fields to the display container.
	 */
	public void paint(PvGeometryIf p) {
		super.paint(p);
		p.setState(50,	m_bShowVertices);
		p.setState(51,	m_bShowTaggedVertices);
		p.setState(60,	m_bShowVertexNormals);
		p.setState(61,	m_bShowVertexNormalArrow);
		// The texture is shown only if there is an image, either from the texture or from the
		// geometry.
		p.setState(71,	m_bShowVertexTexture && getTextureImage() != null);
		p.setState(80,	m_bShowIndices);
		p.setState(81,	m_bShowVertexLabels);
		p.setState(85,	m_bDefaultLabelEnabled);
		p.setState(90,	m_bShowVertexColors);
		p.setGlobalVertexSize(m_globalVertexSize.getValue());
		p.setGlobalVertexNormalLength(m_globalVertexNormalLength.getValue());
		p.setGlobalVertexNormalSize(m_globalVertexNormalSize.getValue());
		p.setGlobalVertexColor(m_globalVertexColor.getColor());
		p.setGlobalVertexTagColor(m_globalVertexTagColor.getColor());
		p.setGlobalVertexNormalColor(m_globalVertexNormalColor.getColor());

		// The count is set before the vertices are passed. The attribute arrays are passed as they
		// are and may be null.
		p.setNumVertices(m_numVertices);
		for (int i=0; i<m_numVertices; i++)
			p.setVertex(i, m_vertex[i]);
		p.setVertexColors(m_vertexColor);
		p.setVertexNormals(m_vertexNormal);
		p.setVertexTextures(m_vertexTexture);

		int numFields = m_vector == null ? 0 : m_vector.length;
		p.setNumVectorFields(numFields);
		for (int j=0; j<numFields; j++) {
			p.setVectorList(j, m_vector[j]);
			// Vectors are per vertex, not per element.
			p.setVectorElementBased(j, false);
			p.showVectorColors(j, false);
			p.showVectorField(j, m_bShowVectorField);
			p.showVectorArrow(j, m_bShowVectorArrow);
			p.setGlobalVectorLength(j, m_globalVectorLength.getValue());
			p.setGlobalVectorSize(j, m_globalVectorSize.getValue());
			p.setGlobalVectorColor(j, m_globalVectorColor.getColor());
		}
	}

	/**
	 * Update method: a change of an own global attribute or texture is a change of the point set.
	 */
	public boolean update(Object event) {
		// The event != null test matters because m_texture may be null; without it a null event
		// would match the missing texture. A change of an own property or of the texture is passed
		// on as a null event, i.e. as a change of the point set itself, so listeners see the
		// geometry change and not the property.
		if (event != null && (event == m_globalVertexSize || event == m_globalVertexNormalLength ||
			 event == m_globalVertexNormalSize || event == m_globalVectorLength ||
			 event == m_globalVectorSize || event == m_globalVertexColor ||
			 event == m_globalVertexTagColor || event == m_globalVertexNormalColor ||
			 event == m_globalVectorColor || event == m_texture))
			return super.update(null);
		return super.update(event);
	}

	/**
	 * Get Jvx description of geometry.
	 */
	public PgJvxSrc getJvx() {
		PgJvxSrc jvx = super.getJvx();
		jvx.setDimOfVertices(m_dim);
		jvx.setNumVertices(m_numVertices);
		for (int i=0; i<m_numVertices; i++)
			jvx.setVertex(i, m_vertex[i]);
		jvx.setVertexColors(m_vertexColor);
		jvx.setVertexNormals(m_vertexNormal);
		jvx.setVertexTextures(m_vertexTexture);
		int numFields = m_vector == null ? 0 : m_vector.length;
		jvx.setNumVectorFields(numFields);
		for (int j=0; j<numFields; j++) {
			// Sizes the field before its vectors are set.
			jvx.setNumVectors(j, m_numVertices, m_dim);
			jvx.setVectors(j, m_vector[j]);
			jvx.showVectorField(j, m_bShowVectorField);
			jvx.showVectorArrow(j, m_bShowVectorArrow);
			jvx.setGlobalVectorLength(j, m_globalVectorLength.getValue());
			jvx.setGlobalVectorSize(j, m_globalVectorSize.getValue());
			jvx.setGlobalVectorColor(j, m_globalVectorColor.getColor());
		}
		jvx.showVertices(m_bShowVertices);
		jvx.showTaggedVertices(m_bShowTaggedVertices);
		jvx.showVertexLabels(m_bShowVertexLabels);
		jvx.showIndices(m_bShowIndices);
		jvx.setDefaultLabelEnabled(m_bDefaultLabelEnabled);
		jvx.showVertexColors(m_bShowVertexColors);
		jvx.showVertexNormals(m_bShowVertexNormals);
		jvx.showVertexNormalArrow(m_bShowVertexNormalArrow);
		jvx.showVertexTexture(m_bShowVertexTexture);
		jvx.setGlobalVertexSize(m_globalVertexSize.getValue());
		jvx.setGlobalVertexNormalLength(m_globalVertexNormalLength.getValue());
		jvx.setGlobalVertexNormalSize(m_globalVertexNormalSize.getValue());
		jvx.setGlobalVertexColor(m_globalVertexColor.getColor());
		jvx.setGlobalVertexTagColor(m_globalVertexTagColor.getColor());
		jvx.setGlobalVertexNormalColor(m_globalVertexNormalColor.getColor());
		return jvx;
	}

	/**
	 * Set from Jvx description of geometry. A missing color keeps the current one.
	 */
	public void setJvx(PgJvxSrc jvx) {
		super.setJvx(jvx);
		m_dim = jvx.getDimOfVertices();
		m_vertexColor	= null;
		m_vertexNormal	= null;
		m_vertexTexture	= null;
		m_vector		= null;
		// Shrinking to zero first drops every old vertex, so the next call creates only fresh zero
		// vectors of the new dimension m_dim. Otherwise old vertices would be kept with their old
		// size. The attributes above are nulled first so that neither call resizes them.
		setNumVertices(0);
		setNumVertices(jvx.getNumVertices());
		for (int i=0; i<m_numVertices; i++)
			m_vertex[i].copyArray(jvx.getVertex(i));
		if (jvx.getVertexColors() != null)
			m_vertexColor = realloc(jvx.getVertexColors(), m_numVertices, m_globalVertexColor.getColor());
		setVertexNormals(jvx.getVertexNormals());
		if (jvx.getVertexTextures() != null)
			m_vertexTexture = PdVector.copyNew(jvx.getVertexTextures(), m_numVertices);
		if (jvx.getNumVectorFields() > 0) {
			m_vector = new PdVector[jvx.getNumVectorFields()][];
			for (int j=0; j<m_vector.length; j++)
				m_vector[j] = PdVector.copyNew(jvx.getVectors(j), m_numVertices);
			// Only the settings of field 0 are read, and they apply to all fields.
			m_bShowVectorField = jvx.isShowingVectorField(0);
			m_bShowVectorArrow = jvx.isShowingVectorArrow(0);
			m_globalVectorLength.setValue(jvx.getGlobalVectorLength(0));
			m_globalVectorSize.setValue(jvx.getGlobalVectorSize(0));
			if (jvx.getGlobalVectorColor(0) != null)
				m_globalVectorColor.setColor(jvx.getGlobalVectorColor(0));
		}
		m_bShowVertices			= jvx.isShowingVertices();
		m_bShowTaggedVertices	= jvx.isShowingTaggedVertices();
		m_bShowVertexLabels		= jvx.isShowingVertexLabels();
		m_bShowIndices			= jvx.isShowingIndices();
		m_bDefaultLabelEnabled	= jvx.isDefaultLabelEnabled();
		m_bShowVertexColors		= jvx.isShowingVertexColors();
		m_bShowVertexNormals	= jvx.isShowingVertexNormals();
		m_bShowVertexNormalArrow= jvx.isShowingVertexNormalArrow();
		m_bShowVertexTexture	= jvx.isShowingVertexTexture();
		m_globalVertexSize.setValue(jvx.getGlobalVertexSize());
		m_globalVertexNormalLength.setValue(jvx.getGlobalVertexNormalLength());
		m_globalVertexNormalSize.setValue(jvx.getGlobalVertexNormalSize());
		if (jvx.getGlobalVertexColor() != null)
			m_globalVertexColor.setColor(jvx.getGlobalVertexColor());
		if (jvx.getGlobalVertexTagColor() != null)
			m_globalVertexTagColor.setColor(jvx.getGlobalVertexTagColor());
		if (jvx.getGlobalVertexNormalColor() != null)
			m_globalVertexNormalColor.setColor(jvx.getGlobalVertexNormalColor());
	}

	/**
	 * For debugging purposes.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		sb.append(super.toString());
		sb.append("\t ******* PgPointSet ***********\n");
		sb.append("\t m_numVertices = " + m_numVertices + "\n");
		for (int i=0; i<m_numVertices; i++)
			sb.append("\t vertex[" + i + "] = " + m_vertex[i].toShortString() + "\n");
		return sb.toString();
	}
}
