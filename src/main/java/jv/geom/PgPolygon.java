package jv.geom;

import java.awt.Color;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.project.PvPickEvent;
import jv.vecmath.P_Vector;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuData;
import jv.vecmath.PuVectorGeom;

/**
 * This class defines or refines 2D polygons.
 * The polygon is given by the sequence of its vertices, the polygon edges
 * connect consecutive vertices. If the polygon is closed the last vertex
 * is connected with the first one.
 */
public class PgPolygon extends PgPointSet {

	/** Boolean to check if polygon is closed (last vertex connected with first). */
	protected boolean 		m_bClosed;
	/** Show/Hide edges. */
	protected boolean 		m_bShowEdges;
	/** Show/Hide tagged edges. */
	protected boolean 		m_bShowTaggedEdges;
	/** Show/Hide edge colors. */
	protected boolean 		m_bShowEdgeColors;
	/** Show/Hide edge normals. */
	protected boolean 		m_bShowEdgeNormals;
	/** Show/Hide start arrow at polygon. */
	protected boolean 		m_bShowPolygonStartArrow;
	/** Show/Hide end arrow at polygon. */
	protected boolean 		m_bShowPolygonEndArrow;
	/** Show/Hide polygon colors. */
	protected boolean 		m_bShowPolygonColors;
	/** Use global polygon size for display. */
	protected boolean		m_useGlobalPolygonSize;
	/** Global polygon color for all polygons. */
	protected PdColor		m_globalPolygonColor;
	/** Global tag polygon color for all polygons. */
	protected PdColor		m_globalPolygonTagColor;
	/** Global polygon size for edges. */
	protected PuDouble		m_globalPolygonSize;
	/** Show/Hide edge labels. */
	protected boolean  		m_bShowEdgeLabels;

	/** Constants */
	public final static int 	NORMAL       = 100;		
	public final static int 	BINORMAL	 = 101;		
	public final static int 	OFFSET_NORMAL = 102;		
	public final static int 	CURVATURE_NORMAL	 = 103;		
	
	/** 
	 * Initializations of a polygon. 
	 */
	public PgPolygon() {
		this(3);
	}

	/** 
	 * Initializations of a polygon. 
	 */
	public PgPolygon(int dim) {
		super(dim);
		// Local init.
		setType(31);

		// Dimensionality
 		setDimOfSimplex(1);
		
		// Polygon graphical properties.
		m_globalPolygonColor	= new PdColor(PsConfig.getMessage("globalPolygonColor"), this);
		m_globalPolygonTagColor	= new PdColor(PsConfig.getMessage("globalPolygonTagColor"), this);
		m_globalPolygonSize		= new PuDouble(PsConfig.getMessage("globalPolygonSize"), this);
		
		// Init class.
		if (getClass() == PgPolygon.class) {
			init();
		}
	}

	/**
	 * Get global polygon tag color.
	 */
	public Color getGlobalPolygonTagColor() {
		return m_globalPolygonTagColor.getColor();
	}

	/**
	 * Set global polygon tag color.
	 */
	public void setGlobalPolygonTagColor(Color color) {
		m_globalPolygonTagColor.setColor(color);
	}
	
	/**
	 * Get global polygon color.
	 */
	public Color getGlobalPolygonColor() {
		return m_globalPolygonColor.getColor();
	}

	/**
	 * Set global polygon color.
	 */
	public void setGlobalPolygonColor(Color color) {
		m_globalPolygonColor.setColor(color);
	}
	
	/**
	 * Compute polygon array.
	 */
	public PiVector getPolygon() {
		// Closed polygons repeat vertex 0 at the end, e.g. 4 vertices give the index list
		// 0,1,2,3,0.
		int numPoints = m_numVertices;
		if (isClosed())
			numPoints = m_numVertices + 1;
		PiVector polygon = new PiVector(numPoints);
		for (int i = 0; i < m_numVertices; i++)
			polygon.m_data[i] = i;
		if (isClosed())
			polygon.m_data[numPoints - 1] = 0;
		return polygon;
	}

	/**
	 * Get global polygon size.
	 */
	public double getGlobalPolygonSize() {
		return m_globalPolygonSize.getValue();
	}

	/**
	 * Set global polygon size.
	 */
	public void setGlobalPolygonSize(double size) {
		m_globalPolygonSize.setValue(size);
	}

	/** 
	 * Copy polygon from a given polygon.
	 */
	public void copy(PgGeometry geom) {
		super.copy(geom);
		if (!(geom instanceof PgPolygon))
			return;
		PgPolygon polygon = (PgPolygon) geom;
		m_bClosed = polygon.m_bClosed;
	}

	/** 
	 * Get total length of polygon.
	 */
	public double getLength() {
		double length = 0.;
		for (int i = 1; i < m_numVertices; i++)
			length += m_vertex[i-1].dist(m_vertex[i]);
		// Adds the closing edge from the last vertex back to the first.
		if (isClosed())
			length += PdVector.dist(m_vertex[0], m_vertex[m_numVertices-1]);
		return length;
	}

	/** 
	 * Check whether polygon is closed.
	 */
	public boolean isClosed() {
		return m_bClosed;
	}

	/** 
	 * Toggle: show/hide polygon closing (connection of last to first vertex).
	 */
	public void setClosed(boolean closed) {
		m_bClosed = closed;
	}

	/** 
	 * Triangulate polygon.
	 */
	public PiVector[] triangulate() 
	{
		// Fewer than 3 vertices cannot form a triangle; null is returned both here and when the
		// triangulation fails.
		if (m_numVertices < 3) {
			PsDebug.warning("number of vertices < 3");
			return null;
		}
		PiVector[] triangulation = PgUtil.triangulate(m_vertex);
		if (triangulation == null) {
			PsDebug.warning("triangulation failed");
			return null;
		}
		return triangulation;
	}

	/** 
	 * Intersection of this polygon with a 3D ray.
	 */
	public PvPickEvent intersectionWithLine(PdVector viewBase, PdVector viewDir) {

		// Only 2D and 3D polygons can be picked; 2D vertices are lifted into 3D vectors below.
		if (m_dim != 2 && m_dim != 3)
			return null;

		// Some minimal precision value to stay away from computation errors.
		double EPS = 0.1;

		// Initializations.
		PdVector edge = new PdVector(m_dim);
		PdVector nearestEdge = new PdVector(m_dim);
		int nearestVertexInd  		= -1;
		int nearestElementInd  		= -1;
		int nearestElementSubInd  	= -1;
		double dist 		= Double.MAX_VALUE;
		double nearestDist 	= Double.MAX_VALUE;
		double nearestDistP	= Double.MAX_VALUE;

		// Get coordinates of edges vertices and check whether intersection is inside polygon.
		// If proper intersection, update nearest ... variables.
		PdVector vec3 = new PdVector(3);	// Point of line closest to polygon.
		PdVector vec2 = null; 				// Point of 2D polygon closest to line.
		if (m_dim == 2)
			vec2 = new PdVector(2);		// Point of 2D polygon closest to line.
		else
			vec2 = vec3;
		PdVector vec = new PdVector(3);			// Point on nearest edge.
		PdBary bary = new PdBary(2);			// Barycentric coordinates of current intersection.
		PdBary nearestBary = new PdBary(2);		// Barycentric coordinates of nearest intersection.
		PdVector end0 = null;
		PdVector end1 = null;
		if (m_dim == 2) {
			end0 = new PdVector(3);
			end1 = new PdVector(3);
		}
		PdVector edge3d = null;
		if (m_dim == 2)
			edge3d = new PdVector(3);
		// The view direction is normalized in place, so the caller's vector is modified.
		viewDir.normalize();
		int i;
		PdVector vert[] = m_vertex;
		for (i = 1; i < m_numVertices; i++) {
			edge.sub(vert[i], vert[i-1]);
			// Zero-length edges have no direction and are skipped.
			if (edge.sqrLength() < 1.e-10)
				continue;
			if (m_dim == 2) {
				// Use 3D variables instead.
				end0.copyArray(vert[i-1]);
				end1.copyArray(vert[i]);
				edge3d.copyArray(edge);
			}
			else {
				// Use 3D variables.
				end0 = vert[i-1];
				end1 = vert[i];
				edge3d = edge;
			}
			edge3d.normalize();
			// Select edge which has minimum distance from view ray.
			double tempDistP = PuVectorGeom.distOfLineToLine(viewBase, viewDir, end0, edge3d);
			// Accepts only edges closer than EPS to the ray and closer than the best edge found so
			// far.
			if (tempDistP >= nearestDistP || tempDistP > EPS)
				continue;
			dist = PuVectorGeom.intersectionOfLineAndLine(vec3, viewBase, viewDir, end0, edge3d);
			// Here vec3 is the intersection point between view ray and polygon edge.
			if (m_dim == 2) {
				// Convert to 2D variables.
				vec2.m_data[0] = vec3.m_data[0];
				vec2.m_data[1] = vec3.m_data[1];
			}
			// Get parameters of vec in terms of (end0, end1).
			PdBary.getBary(bary, vec3, end0, end1);
			boolean isInside = bary.isInside();
			// A hit slightly outside the edge still counts when it lies within EPS of an end
			// point, which then becomes the picked vertex.
			if (isInside == true  ||
				Math.abs(1. - bary.getEntry(0)) < EPS ||
				Math.abs(1. - bary.getEntry(1)) < EPS		) 
			{
				// Remember intersection point as nearest point so far. 
				nearestDistP = tempDistP;
				nearestDist = dist;
				nearestElementInd = i;
				nearestEdge.copyArray(edge);
				nearestVertexInd = -1;
				if (isInside == true) {			// Edge
					nearestBary.copy(bary);
					vec.blend(bary.getEntry(0), end0, bary.getEntry(1), end1);
				}
				else if (Math.abs(1. - bary.getEntry(0)) < EPS) { // End0
					nearestBary.setEntry(0, 1.);
					nearestBary.setEntry(1, 0.);
					vec.copyArray(end0);
					nearestVertexInd = i-1;
				}
				else if (Math.abs(1. - bary.getEntry(1)) < EPS) { // End1
					nearestBary.setEntry(0, 0.);
					nearestBary.setEntry(1, 1.);
					vec.copyArray(end1);
					nearestVertexInd = i;
				}
			}
		}

		// Return null if no edge was hit.
		if (nearestElementInd == -1)
			return null;

		// Fill pick event.
		PvPickEvent pE = new PvPickEvent(m_dim);
		pE.setVertex(vec);
		pE.setDistance(nearestDist);
		pE.setElementInd(nearestElementInd);
		pE.setElementSubInd(nearestElementSubInd);
		pE.setBary(nearestBary);
		pE.setVertexInd(nearestVertexInd);
		pE.setViewBase(viewBase);
		pE.setViewDir(viewDir);
		pE.setNormal(nearestEdge);
		return pE;
	}

	/** 
	 * Compute normal for a 2D polygon.
	 */
	public void makeNormals() {
		makeNormals(NORMAL, 1.);
	}

	/** 
	 * Compute normals for a 2D polygon.
	 */
	public void makeNormals(int type, double scale) {

		// Make normal vectors.
		assureVertexNormals();
		PdVector vec = new PdVector(m_dim);
		PdVector vec2 = new PdVector(m_dim);
		PdVector normal = new PdVector(m_dim);
		PdVector normal1 = new PdVector(m_dim);
		PdVector binormal 	= new PdVector(3);
		PdVector binormal1 	= new PdVector(3);

		int numVerts = getNumVertices();
		boolean closed = isClosed();
		int loopInd;

		// Index list of the polygon vertices.
		PiVector polyData = new PiVector(numVerts);
		for (loopInd = 0; loopInd < numVerts; loopInd++) {
			polyData.setEntry(loopInd, loopInd);
		}
		// Fewer than 3 vertices leave the normals untouched.
		if (polyData == null || numVerts < 3) {
			PsDebug.warning("polygon[" + loopInd + "]" +
				" null or less than 3 vertices");
			return;
		}

		// Get first nondegenerated edge and associated normal.
		int first, second;
		int count = 1;
		first = polyData.getEntry(0);
		do {
			second = polyData.getEntry(count);
			vec.sub(m_vertex[second], m_vertex[first]);
		} while (vec.sqrLength() < 1.e-10 && ++count < numVerts);
		// Every vertex coincides with vertex 0, so all normals are set to the unit vector along
		// the last coordinate axis.
		if (count >= numVerts) {
			PsDebug.warning("polygon[" + loopInd + "] is degenerated to a point");
			normal.setEntry(m_dim-1, 1);
			PdVector.setConstant(m_vertexNormal, normal);
			return ;
		}

		int     nearb_0, 	// Previously processed vertex.
				nearb_1;   // Vertex at which the loop terminates.
		nearb_0 = 0;
		nearb_1 = numVerts - 1;
		if (closed)
			nearb_1 = count;

		normal.normalToVector(vec);
		// The first distinct vertex is the last one, so only one usable edge exists and its normal
		// is given to every vertex.
		if (count >= (numVerts-1)) {
			PsDebug.warning("polygon is a line");
			PdVector.setConstant(m_vertexNormal, normal);
			return;
		}
		normal1.copy(normal);
		vec.normalize();
		// Reference binormal of the first edge; each later binormal is compared against the
		// previous one to keep normals on a consistent side.
		binormal1.cross(vec, normal);
		normal.setLength(scale);

		int degenFirst = -1;		// First degenerate edge (two identical vertices).
		boolean degenFound = false;
		boolean needInit = false;
		if (!closed)
			needInit = true;
		int act = count;		// Vertices of edge for which currently perpendicular is computed.
		int actPrev = second;	// Corresponding polygon vertex indices.
		boolean first_it = true;	// Check if first iteration.	

		// Outer loop for normal computation.
		while (true) {

			// Loop termination criteria.
			if (!first_it) {
				if (act == nearb_1)
					break;
			}
			first_it = false;

			// Get next non-degenerate edge.

			int prevCur = act;						// Previous vertex, check if vertex becomes degenerated.
			// Wraps with modulo so closed polygons continue past the last index back to vertex 0.
			act = (act+1) % numVerts;				// Current vertex index.
			int prevNxt = actPrev;					// Previous polygon index. 
			actPrev = polyData.getEntry(act);			// Current polygon index. 
			vec2.sub(m_vertex[actPrev], m_vertex[prevNxt]);	// Edge vector to next vertex.
			// Zero-length edge: remember where the run of coincident vertices began so those
			// vertices receive the next valid normal.
			if (vec2.sqrLength() < 1.e-10) {
				degenFound = true;
				if (degenFirst == -1)
					degenFirst = prevCur;
				continue;
			}
			vec2.normalize();		// Next normalized edge direction.


			// Compute perpendicular for edges which touch vertex vert_i.

			// Take difference of the normalized adjacent edge directions.
			normal.sub(vec2, vec);
			// Parallel adjacent edges give a zero difference; the vertex is skipped and the gap is
			// later filled by the needInit pass.
			if (!normal.normalize()) {
				// Zero norm, edges vec and vec2 parallel.
				degenFirst = -1;
				needInit = true;
				continue;
			}

			binormal.cross(vec, normal);
			// Normalization in each case depending on type.
			if (type == NORMAL)
				normal.setLength(scale);
			else if (type == BINORMAL) {
				normal.copy(binormal);
				normal.setLength(scale);
			}
			else if (type == OFFSET_NORMAL) {
				// Align so that the polygon remains at a same distance "scale" from offset.
				normal.setLength(scale / Math.cos(PdVector.angleWithOrientation(vec, vec2,
					binormal) / 2.));
			} 
			else if (type == CURVATURE_NORMAL) {
				// Align length try to mimic curvature on the curve.
				normal.setLength(scale * PdVector.angleWithOrientation(vec, vec2,
				binormal));
			} 

			// Correct direction if necessary.
			if (PdVector.dot(binormal, binormal1) < 0.) {
				normal.multScalar(-1.);
				binormal.multScalar(-1.);
			}

 			// Initialize double vertices and insert correct normals.
			if (needInit) {
				// Fills vertices between the last processed vertex and the current one with the
				// edge-based normal; for an open curve this starts at vertex 0.
				int index = (nearb_0+1) % numVerts;
				// Special treatment of first iteration for open curve.
				if (!closed && nearb_0 == 0)
					index = 0;
				needInit = false;
				if (type == NORMAL) {
					normal1.cross(binormal, vec);
					normal1.setLength(scale);
				}
				else if (type == BINORMAL) {
					normal1.copy(binormal);
					normal1.setLength(scale);
				}
				else if (type == OFFSET_NORMAL) {
					normal1.cross(binormal, vec);
					normal1.setLength(scale);
				}
				else if (type == CURVATURE_NORMAL) {
					normal1.setConstant(0.);
				}
				while (index != prevCur) {
					m_vertexNormal[polyData.getEntry(index)].copy(normal1);
					index = (index + 1) % numVerts;
				}
			}

			// Insert computed normal for vertex "vert_i".
			normal1.copy(normal);
			if (type == NORMAL)
				normal1.setLength(scale);
			else if (type == BINORMAL) {
				normal1.copy(binormal);
				normal1.setLength(scale);
			}
			else if (type == OFFSET_NORMAL) {
				normal1.setLength(scale / Math.cos(PdVector.angleWithOrientation(vec, vec2,
					binormal) / 2.));
			} 
			else if (type == CURVATURE_NORMAL) {
				normal1.setLength(scale * PdVector.angleWithOrientation(vec, vec2,
				binormal));
			} 

			// First: Take care of degenerate edges
			if (degenFound == true) {
				degenFound = false;
				int j = degenFirst;
				degenFirst = -1;
				// Assigns the current normal to the run of coincident vertices recorded in
				// degenFirst, up to but excluding the current vertex.
				while (j != prevCur) {
					m_vertexNormal[polyData.getEntry(j)].copy(normal1);
					j = (j+1) % numVerts;
				}
			}

			// Second: Process current "vert_i".
			// Assign normal to vertex "vert_i".
			m_vertexNormal[polyData.getEntry(prevCur)].copy(normal1);

			// Advance to next edge and the associated vertices.
			vec.copy(vec2);
			// Improved normal of advanced edge/vertex vertex indices.
			normal1.copy(normal);
			// Save binormal for dot-product.
			binormal1.copy(binormal);

			nearb_0 = prevCur;
		}	

		// Fill possible remaining vertices for non closed curves.
		if (!closed) {
			// For open curves, vertices after the last processed one, including the final end
			// point, get the normal of the last edge; curvature normals are zero there.
			int index = nearb_0+1;
			if (index < numVerts) {
				if (type == NORMAL) {
					normal1.cross(binormal1, vec);
					normal1.setLength(scale);
				}
				else if (type == BINORMAL) {
					normal1.copy(binormal1);
					normal1.setLength(scale);
				}
				else if (type == OFFSET_NORMAL) {
					normal1.cross(binormal1, vec);
					normal1.setLength(scale);
				} 
				else if (type == CURVATURE_NORMAL) {
					normal1.setConstant(0.);
				}
				for (int i = index; i < numVerts; i++) {
					m_vertexNormal[polyData.getEntry(i)].copy(normal1);
				}
			}
		}
	}

	/** 
	 * Compute and set normals for a 2D polygon.
	 */
	public void makeBiNormals() {
		makeNormals(BINORMAL, 1.);
	}

	/** 
	 * Compute and set normals for a 2D polygon.
	 */
	public void makeOffsetNormals() {
		makeNormals(OFFSET_NORMAL, 1.);
	}

	/** 
	 * Compute and set normals for a 2D polygon.
	 */
	public void makeCurvatureNormals() {
		makeNormals(CURVATURE_NORMAL, 1.);
	}

	/** 
	 * Compute a circle of given radius approximated by given number of line segments.
	 */
	public void computeCircle(int resolution, double radius) {
		setNumVertices(resolution);
		assureVertexNormals();
		// Clears coordinates beyond the first two so the circle lies in the xy plane.
		if (m_dim > 2) {
			PdVector.setConstant(m_vertex, 0.);
			if (m_vertexNormal != null)
				PdVector.setConstant(m_vertexNormal, 0.);
		}

		// Angle step between consecutive vertices, e.g. resolution 4 gives π/2 and vertices on the
		// axes.
		double angle = 2. * Math.PI / m_numVertices;
		for (int i = 0; i < m_numVertices; i++) {
			m_vertex[i].m_data[0] = radius*Math.cos(angle * i);
			m_vertex[i].m_data[1] = radius*Math.sin(angle * i);
		}
		if (m_vertexNormal != null)
			for (int i = 0; i < m_numVertices; i++) {
				m_vertexNormal[i].m_data[0]=Math.cos(angle * i);
				m_vertexNormal[i].m_data[1]=Math.sin(angle * i);
			}
		m_bClosed = true;
	}

	/** 
	 * Compute a eight (figure 8) approximated by given number of line segments.
	 */
	public void computeEight(int resolution) {

		// Allocate data.
		setNumVertices(resolution);
		if (m_dim > 2) {
			PdVector.setConstant(m_vertex, 0.);
			if (m_vertexNormal != null)
				PdVector.setConstant(m_vertexNormal, 0.);
		}

		// Create 2D positions for data.
		// As parameter for the eight use (a*cos(t), a*sin(2t)) where a = 2.
		double angle = 2. * Math.PI / m_numVertices;
		for (int i = 0; i < m_numVertices; i++) {
			// Traces (2cos t, 2sin 2t), which crosses itself at the origin.
			m_vertex[i].m_data[0]=Math.sqrt(4.)*Math.cos(angle * i);
			m_vertex[i].m_data[1]=Math.sqrt(4.)*Math.sin(angle * (2.*i));
		}
		setClosed(true);
		makeNormals();
	}

	/** 
	 * Flips the orientation of an oriented geometry.
	 */
	public void flipOrientation() {
		// Vertex arrays are reversed along with all per-vertex data so that colors, normals and
		// textures stay attached to their vertices.
		super.flipOrientation();
		// Reverse all vertex data.
		if (m_vertex != null)
			P_Vector.invert(m_vertex, m_numVertices);
		if (m_vertexColor != null)
			P_Vector.invert(m_vertexColor, m_numVertices);
		if (m_vertexNormal != null)
			P_Vector.invert(m_vertexNormal, m_numVertices);
		if (m_vertexTexture != null)
			P_Vector.invert(m_vertexTexture, m_numVertices);
	}

	/** 
	 * Check whether given triangle cuts the concave polygon.
	 * Given polygon must be simple and triangle must be in same plane;
	 */
	public boolean checkTriangleCut(int triIdx, PdVector triNormal) {
	
		PdVector v[] = new PdVector[3];		// Triangle vertices.
		PdVector dir[] = new PdVector[3];	
		PdVector norm[] = new PdVector[3];	// Normal for each half space.
		double offs[] = new double[3];
		// The triangle is formed by vertex triIdx and its two neighbours, starting one before it,
		// with indices wrapping around.
		int offset = (triIdx + m_numVertices - 1) % m_numVertices;
		for (int i = 0; i < 3; i++)
			v[i] = m_vertex[(offset + i) % m_numVertices];
		for (int i = 0; i < 3; i++) {
			dir[i] = PdVector.subNew(v[(i + 1) % 3], 
				v[i]);
			// Each norm is the inward or outward edge normal in the triangle plane; its sign
			// depends on the orientation of triNormal.
			norm[i] = PdVector.crossNew(triNormal, dir[i]);
			if (norm[i].normalize() == false) {
				PsDebug.warning("two vertices may be identical");
				return false;
			}
			offs[i] = -PdVector.dot(norm[i], v[i]);
		}
		// Tests all other polygon vertices; returns false when any lies strictly on the positive
		// side of all three edge planes.
		for (int i = (offset+2) % m_numVertices; i != offset; i = (i + 1) % m_numVertices) {
			if (PdVector.dot(m_vertex[i],norm[0])+offs[0] > 0 && 
				PdVector.dot(m_vertex[i],norm[1])+offs[1] > 0 && 
				PdVector.dot(m_vertex[i],norm[2])+offs[2] > 0 )
			return false;
		}
		return true;
	}


	/** 
	 * Reset, default values.
	 */
	public void init() {
		super.init();
		m_bClosed					= false;
		m_bShowEdges				= true;
		m_bShowTaggedEdges			= true;
		m_bShowEdgeNormals			= false;
		m_bShowEdgeColors			= false;
		m_bShowPolygonStartArrow	= false;
		m_bShowPolygonEndArrow		= false;
		m_bShowPolygonColors		= false;
		m_useGlobalPolygonSize		= true;

		m_globalPolygonColor.setColor(Color.black);
		m_globalPolygonTagColor.setColor(Color.red);
		m_globalPolygonSize.setDefBounds(1., 10., 1., 2.);
		m_globalPolygonSize.setDefValue(1.);
		m_globalPolygonSize.init();
	}

	/** 
	 * Use global polygon size or own polygon size for display.
	 */
	public void useGlobalPolygonSize(boolean useGlobal) {
		m_useGlobalPolygonSize = useGlobal;
	}

	/** 
	 * Use global polygon color or own polygon color for display.
	 */
	public void useGlobalPolygonColor(boolean useGlobal) {
		showPolygonColors(!useGlobal);
	}

	/** 
	 * Check whether start arrow at polygon is shown.
	 */
	public boolean isShowingPolygonStartArrow() {
		return m_bShowPolygonStartArrow;
	}

	/** 
	 * Show/Hide start arrow at polygon.
	 */
	public void showPolygonStartArrow(boolean show) {
		m_bShowPolygonStartArrow = show;
	}

	/** 
	 * Check whether end arrow at polygon is shown.
	 */
	public boolean isShowingPolygonEndArrow() {
		return m_bShowPolygonEndArrow;
	}

	/** 
	 * Show/Hide end arrow at polygon.
	 */
	public void showPolygonEndArrow(boolean show) {
		m_bShowPolygonEndArrow = show;
	}

	/** 
	 * Check whether polygon colors are shown.
	 */
	public boolean isShowingPolygonColors() {
		return m_bShowPolygonColors;
	}

	/** 
	 * Show/Hide polygon colors.
	 */
	public void showPolygonColors(boolean show) {
		m_bShowPolygonColors = show;
	}

	/** 
	 * Get vector for rendering polygons.
	 */
	public int[] getFVector() {
		int[] fVec = super.getFVector();
		int size = fVec.length;
		// Appends the edge count: n for a closed polygon, n-1 for an open one.
		int numEdges = fVec[0];
		if(isClosed())
			numEdges = fVec[0];
		else
			numEdges = fVec[0]-1;
		int[] fVector = PuData.realloc(fVec, size+1);
		fVector[size] = numEdges;
		return fVector;
	}

	/** 
	 * Show/Hide polygon edges.
	 */
	public boolean isShowingEdges() {
		return m_bShowEdges;
	}

	/** 
	 * Show/Hide polygon edges. 
	 */
	public void showEdges(boolean show) {
		m_bShowEdges = show;
	}

	/** 
	 * Show/Hide polygon edge colors.
	 */
	public boolean isShowingEdgeColors() {
		return m_bShowEdgeColors;
	}

	/** 
	 * Show/Hide polygon edge colors. 
	 */
	public void showEdgeColors(boolean show) {
		m_bShowEdgeColors = show;
	}

	/** 
	 * Show/Hide polygon edge normals.
	 */
	public boolean isShowingEdgeNormals() {
		return m_bShowEdgeNormals;
	}

	/** 
	 * Show/Hide polygon edge normals. 
	 */
	public void showEdgeNormals(boolean show) {
		m_bShowEdgeNormals = show;
	}

	/** 
	 * Show/Hide edge labels.
	 */
	public boolean isShowingEdgeLabels() {
		return m_bShowEdgeLabels;
	}

	/** 
	 * Show/Hide edge labels. 
	 */
	public void showEdgeLabels(boolean show) {
		m_bShowEdgeLabels = show;
	}

	/** 
	 * Paint polygon.
	 */
	public void paint(PvGeometryIf p) { 

		// Initialization.
		super.paint(p);
	
		// Set data.
		p.setState(83,	isShowingEdgeLabels());
		p.setState(54,	m_bShowEdges);
		p.setState(52,	m_bShowEdges);
		p.setState(53,	m_bShowTaggedEdges);
		p.setState(88,	m_bShowPolygonStartArrow);
		p.setState(89,	m_bShowPolygonEndArrow);
		p.setState(92,	m_bShowPolygonColors);
		if (m_globalPolygonSize != null)
			p.setGlobalPolygonSize(m_globalPolygonSize.getValue());
		if (m_globalPolygonColor != null)
			p.setGlobalPolygonColor(m_globalPolygonColor.getColor());
		if (m_globalPolygonTagColor != null)
			p.setGlobalPolygonTagColor(m_globalPolygonTagColor.getColor());
		p.setNumPolygons(1);
		p.setPolygon(0, getPolygon());
	}

	/** 
	 * Update method.
	 */
	public boolean update(Object event) { 

		if (event == null) {
			return super.update(null);
		}
		else if (event == m_globalPolygonSize) {
			// Changes of the global size or colors are reported upward as a change of this
			// geometry itself.
			return super.update(null);
		}
		else if (event == m_globalPolygonColor) {
			return super.update(null);
		}
		else if (event == m_globalPolygonTagColor) {
			return super.update(null);
		}
		else {
			return super.update(event);
		}
	}

	/** 
	 * Get Jvx description of geometry.
	 */
	public PgJvxSrc getJvx() {
		PgJvxSrc jvx = super.getJvx();
		jvx.setType(31);
		jvx.showEdgeLabels(isShowingEdgeLabels());
		jvx.showPolygons(m_bShowEdges);
		jvx.showPolygonStartArrow(isShowingPolygonStartArrow());
		jvx.showPolygonEndArrow(isShowingPolygonEndArrow());
		jvx.setDimOfPolygons(getNumVertices());
		// Transfer single polygon.
		jvx.setNumPolygons(1);
		jvx.setPolygon(0, getPolygon());
		Color[] cols = new Color[1];
		cols[0] = getGlobalPolygonColor();
		jvx.setPolygonColors(cols);
		jvx.setGlobalPolygonColor(getGlobalPolygonColor());
		jvx.setGlobalPolygonTagColor(getGlobalPolygonTagColor());
		jvx.setGlobalPolygonSize(getGlobalPolygonSize());
		return jvx;
	}

	/** 
	 * Set from Jvx description of geometry.
	 */
	public void setJvx(PgJvxSrc jvx) {
		super.setJvx(jvx);
		showEdgeLabels(jvx.isShowingEdgeLabels());
		showEdges(jvx.isShowingPolygons());
		showPolygonStartArrow(jvx.isShowingPolygonStartArrow());
		showPolygonEndArrow(jvx.isShowingPolygonEndArrow());
		showPolygonColors(false);
		if (jvx.getGlobalPolygonColor() != null)
			setGlobalPolygonColor(jvx.getGlobalPolygonColor());
		if (jvx.getGlobalPolygonTagColor() != null)
			setGlobalPolygonTagColor(jvx.getGlobalPolygonTagColor());
		setGlobalPolygonSize(jvx.getGlobalPolygonSize());
	}

	/** 
	 * Create duplicate.
	 */
	public Object clone() {
		PgPolygon geom = (PgPolygon) super.clone();
		if (geom == null)
			return null;
		// The properties are cloned and reparented so the copy does not share or notify the
		// original's property objects.
		geom.m_globalPolygonSize	= (PuDouble)m_globalPolygonSize.clone();
		geom.m_globalPolygonColor	= (PdColor)m_globalPolygonColor.clone();
		geom.m_globalPolygonTagColor= (PdColor)m_globalPolygonTagColor.clone();
		geom.m_globalPolygonSize.setParent(geom);
		geom.m_globalPolygonColor.setParent(geom);
		geom.m_globalPolygonTagColor.setParent(geom);
		return geom;
	}

	/** 
	 * Blend: blend this geometry with p1 and p2 using relative weights (>=0) and (>=0).
	 * If the blend was possible return true.
	 */
	public boolean blend(double w1, PgGeometry p1, double w2, PgGeometry p2) {

		// Check call.
		if (!super.blend(w1, p1, w2, p2))
			return false;
		// p2 is cast without a check, so it must also be a PgPolygon.
		if (!(p1 instanceof PgPolygon))
			return false;
		PgPolygon poly1 = (PgPolygon)p1;
		PgPolygon poly2 = (PgPolygon)p2;
		PgPolygon poly = poly1;
		// Display flags and closedness come from poly1 when w1 exceeds 0.5, otherwise from poly2.
		if (w1 > 0.5)
			poly = poly1;
		else
			poly = poly2;

		// Take display flags from the dominant polygon.
		m_bShowEdges			= poly.m_bShowEdges;
		m_bShowTaggedEdges		= poly.m_bShowTaggedEdges;
		m_bShowEdgeColors		= poly.m_bShowEdgeColors;
		m_bShowEdgeLabels		= poly.m_bShowEdgeLabels;
		m_bShowEdgeNormals		= poly.m_bShowEdgeNormals;

		m_bClosed				= poly.m_bClosed;

		m_bShowPolygonColors		= poly.m_bShowPolygonColors;
		m_bShowPolygonStartArrow	= poly.m_bShowPolygonStartArrow;
		m_bShowPolygonEndArrow		= poly.m_bShowPolygonEndArrow;

		// Blend global polygon colors and size.
		m_globalPolygonColor.blend(w1, poly1.m_globalPolygonColor, w2, poly2.m_globalPolygonColor);
		m_globalPolygonTagColor.blend(w1, poly1.m_globalPolygonTagColor, w2, poly2.m_globalPolygonTagColor);
		m_globalPolygonSize.blend(w1, poly1.m_globalPolygonSize, w2, poly2.m_globalPolygonSize);

		return true;
	}

	/** 
	 * For debugging purposes.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		sb.append(super.toString());
		sb.append("\t ******* PgPolygon ***********\n");
		sb.append("\t m_bClosed = " + m_bClosed + "\n");
		return sb.toString();
	}

}
