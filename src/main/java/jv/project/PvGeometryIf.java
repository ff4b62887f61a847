package jv.project;

import java.awt.Color;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Container of a display into which a geometry paints itself. The display calls
 * geometry.paint(container) on each update, and the geometry sets its data, attributes
 * and display states through these methods. Since the container is reused, a geometry
 * sets all its parts on each paint, and null removes optional data such as colors.
 *
 * @see PgGeometryIf#paint(PvGeometryIf)
 */
public interface PvGeometryIf
{
	/**
	 * Set the display state of a part, key is one of
	 * 50 vertices, 51 tagged vertices, 52 edges, 53 tagged edges, 54 polygons,
	 * 55 tagged polygons, 56 elements, 57 tagged elements, 58 boundaries,
	 * 59 tagged boundaries, 60 vertex normals, 61 vertex normal arrow,
	 * 62 element normals, 63 element normal arrow, 64 polygon normals,
	 * 65 polygon normal arrow, 68 backface, 69 bounding box, 70 center,
	 * 71 vertex texture, 72 element texture, 73 transparency, 80 indices,
	 * 81 vertex labels, 82 polygon labels, 83 edge labels, 84 element labels,
	 * 85 default label enabled, 86 title, 87 outline, 88 polygon start arrow,
	 * 89 polygon end arrow, 90 vertex colors, 92 polygon colors, 93 edge colors,
	 * 94 element colors, 99 element back color, 100 element back colors.
	 */
	public void setState(int key, boolean state);
	/** Set type of geometry. */
	public void setType(int type);
	/** Show or hide the geometry. */
	public void setVisible(boolean flag);
	/** Set ambient space. */
	public void setAmbientSpace(int space);
	/** Set ambient projection. */
	public void setAmbientProjection(int proj);
	/** Set model matrix, or null. */
	public void setModelMatrix(PdMatrix matrix);
	/** Set ambient matrix and its inverse, or null. */
	public void setAmbientMatrix(PdMatrix matrix, PdMatrix matrixInverse);
	/** Set attributes of labels: 0 vertex, 1 edge, 2 polygon, 3 element, 4 boundary, 5 title. */
	public boolean setLabelAttributes(PiVector[] attributes);
	/** Set pixels of texture image, or null. */
	public void setTexture(int[] texturePix, int textureWidth, int textureHeight);
	/** Set transparency between 0 opaque and 1 transparent. */
	public void setTransparency(double transparency);
	/** Set dimension of texture coordinates, 2 or 3. */
	public void setDimOfTextures(int dim);

	/** Set number of vertices. */
	public void setNumVertices(int num);
	/** Set coordinates, name and tags of a vertex. */
	public boolean setVertex(int index, PdVector vertex);
	/** Set vertex colors, or null. */
	public void setVertexColors(Color[] colors);
	/** Set vertex normals, or null. */
	public void setVertexNormals(PdVector[] normals);
	/** Set vertex texture coordinates, or null. */
	public void setVertexTextures(PdVector[] textures);

	/** Set number of elements. */
	public void setNumElements(int num);
	/** Set vertex indices and tags of an element. */
	public boolean setElement(int index, PiVector element);
	/** Set neighbours of elements, or null. */
	public void setNeighbours(PiVector[] neighbours);
	/** Set element colors, or null. */
	public void setElementColors(Color[] colors);
	/** Set element back colors, or null. */
	public void setElementBackColors(Color[] colors);
	/** Set element normals, or null. */
	public void setElementNormals(PdVector[] normals);
	/** Set texture coordinates of the vertices of each element, or null. */
	public void setElementTextures(PdVector[][] textures);
	/** Set colors of edges of each element, or null. */
	public void setEdgeColors(Color[] colors);

	/** Set number of polygons. */
	public void setNumPolygons(int num);
	/** Set vertex indices and tags of a polygon. */
	public boolean setPolygon(int index, PiVector polygon);
	/** Set polygon colors, or null. */
	public void setPolygonColors(Color[] colors);
	/** Set polygon normals, or null. */
	public void setPolygonNormals(PdVector[] normals);

	/** Set number of vector fields. */
	public void setNumVectorFields(int num);
	/** Set vectors of a vector field. */
	public boolean setVectorList(int index, PdVector[] vector);
	/** Tell whether a vector field has one vector per element instead of per vertex. */
	public void setVectorElementBased(int index, boolean flag);
	/** Show or hide a vector field. */
	public void showVectorField(int index, boolean flag);
	/** Show or hide arrow heads of a vector field. */
	public void showVectorArrow(int index, boolean flag);
	/** Show or hide the colors of the vectors of a vector field. */
	public void showVectorColors(int index, boolean flag);
	/** Set colors of the vectors of a vector field, or null. */
	public void setVectorColors(int index, Color[] colors);
	/** Set global color of a vector field. */
	public void setGlobalVectorColor(int index, Color color);
	/** Set global length factor of a vector field. */
	public void setGlobalVectorLength(int index, double length);
	/** Set global thickness of a vector field. */
	public void setGlobalVectorSize(int index, double size);

	/** Set global vertex color. */
	public void setGlobalVertexColor(Color color);
	/** Set global color of tagged vertices. */
	public void setGlobalVertexTagColor(Color color);
	/** Set global vertex normal color. */
	public void setGlobalVertexNormalColor(Color color);
	/** Set global edge color. */
	public void setGlobalEdgeColor(Color color);
	/** Set global color of tagged edges. */
	public void setGlobalEdgeTagColor(Color color);
	/** Set global boundary color. */
	public void setGlobalBndColor(Color color);
	/** Set global element color. */
	public void setGlobalElementColor(Color color);
	/** Set global element back color. */
	public void setGlobalElementBackColor(Color color);
	/** Set global color of tagged elements. */
	public void setGlobalElementTagColor(Color color);
	/** Set global element normal color. */
	public void setGlobalElementNormalColor(Color color);
	/** Set global polygon color. */
	public void setGlobalPolygonColor(Color color);
	/** Set global color of tagged polygons. */
	public void setGlobalPolygonTagColor(Color color);
	/** Set global vertex size. */
	public void setGlobalVertexSize(double size);
	/** Set global thickness of vertex normals. */
	public void setGlobalVertexNormalSize(double size);
	/** Set global length factor of vertex normals. */
	public void setGlobalVertexNormalLength(double length);
	/** Set global edge thickness. */
	public void setGlobalEdgeSize(double size);
	/** Set global boundary thickness. */
	public void setGlobalBndSize(double size);
	/** Set global thickness of element normals. */
	public void setGlobalElementNormalSize(double size);
	/** Set global length factor of element normals. */
	public void setGlobalElementNormalLength(double length);
	/** Set global polygon thickness. */
	public void setGlobalPolygonSize(double size);
	/** Set global thickness of polygon normals. */
	public void setGlobalPolygonNormalSize(double size);
}
