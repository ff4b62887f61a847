package jv.viewer;

import java.awt.Color;

import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;

/**
 * Grid of unit squares in the x-y plane, drawn by a display behind the scene.
 * The lines with x or y between -HALF_SIZE and HALF_SIZE are polygons of two vertices.
 */
public class PvGrid extends PgJvxSrc {
	/** The grid covers [-HALF_SIZE,HALF_SIZE] in x and y. */
	protected static final int		HALF_SIZE		= 10;

	/**
	 * Create the grid.
	 * @param dim dimension of the vertices, at least 2.
	 */
	public PvGrid(int dim) {
		super(dim);
		// Subclasses call init themselves after their own construction.
		if (getClass() == PvGrid.class)
			init();
	}

	/** Build the grid lines. */
	public void init() {
		super.init();
		// 21 lines per direction. Each step adds two lines of two vertices each, giving 84
		// vertices and 42 polygons.
		int num = 2*HALF_SIZE+1;
		setNumVertices(4*num);
		setDimOfPolygons(2);
		setNumPolygons(2*num);
		for (int i=0; i<num; i++) {
			double c = i-HALF_SIZE;
			setGridVertex(4*i,   c, -HALF_SIZE);
			setGridVertex(4*i+1, c,  HALF_SIZE);
			setGridVertex(4*i+2, -HALF_SIZE, c);
			setGridVertex(4*i+3,  HALF_SIZE, c);
			getPolygon(2*i).set(4*i, 4*i+1);
			getPolygon(2*i+1).set(4*i+2, 4*i+3);
		}
		showVertices(false);
		showPolygons(true);
		setGlobalPolygonSize(1.);
		setGlobalPolygonColor(Color.gray);
	}

	/** Set the first two coordinates of a vertex, the others are zero. */
	private void setGridVertex(int ind, double x, double y) {
		PdVector v = getVertex(ind);
		// Coordinates beyond x and y are zero for any vertex dimension.
		v.setConstant(0.);
		v.m_data[0] = x;
		v.m_data[1] = y;
	}
}
