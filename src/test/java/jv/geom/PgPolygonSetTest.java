/*
 * Builds small polygon sets and polygons, opens their menus through the fixture and fires entries
 * by their label, then checks lengths, F-vectors, normals, colors, show flags and triangulations.
 * The static set() gives each test the same fresh geometry, so tests don't share it. The shared
 * display m_disp holds triangulation results, found by name through shown(). The triangulate test
 * removes each result and its source before the next lookup, so a name can't match an older
 * geometry.
 */
package jv.geom;

import static jv.geom.PgPolygonSet_Menu.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Menu;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;

/**
 * Jobs of the polygon set menu and the triangulation of polygons, fired as PvControl does.
 */
public class PgPolygonSetTest extends GeomFixture {

	/**
	 * Menu items are found by their text, so an MTHD index is mapped to its label here.
	 */
	static String label(int mthd) {
		return m_polygonSetMethod[mthd];
	}

	/** Closed unit square {0,1,2,3,0} at z=0, open chain {4,5,6} at z=1, unused vertex 7. */
	static PgPolygonSet set() {
		// Square uses vertices 0 to 3 and the chain 4 to 6. Vertex 7 is in no polygon and
		// stretches the bounding box to [0,5]^3, which the color tests rely on.
		double[][] v = {{0,0,0}, {1,0,0}, {1,1,0}, {0,1,0}, {0,0,1}, {1,0,1}, {1,1,1}, {5,5,5}};
		PgPolygonSet set = vertices(new PgPolygonSet(3), v);
		set.addPolygon(polygon(0, 1, 2, 3, 0));
		set.addPolygon(polygon(4, 5, 6));
		return set;
	}

	/** Geometry of given name shown in the display, or null. */
	static PgGeometryIf shown(String name) {
		// getGeometries may return null, which the loop guard treats like an empty display; the
		// first geometry with the name wins.
		PgGeometryIf[] geom = m_disp.getGeometries();
		for (int i=0; geom != null && i<geom.length; i++)
			if (name.equals(geom[i].getName()))
				return geom[i];
		return null;
	}

	@Test
	public void infoAndModeling() {
		PgPolygonSet set = set();
		Menu m = menu(set);
		// Square edges 4 plus chain edges 2 give length 6.
		assertTrue(print(m, label(MTHD_LENGTH)).contains("Length = 6.0"));
		// 8 vertices and 6 edges: 4 for the closed square, 2 for the open chain.
		assertArrayEquals(new int[] {8, 6}, set.getFVector());
		assertTrue(print(m, label(MTHD_ASSURE_DIM_OF_POLYGONS)).contains("Dimension was correct? = false"));
		assertEquals(-1, set.m_dimOfPolygons);
		assertTrue(set.isClosed(0) && !set.isClosed(1));

		fire(m, label(MTHD_COMPRESS));
		// Only the unused vertex 7 goes. It is the last one, so the chain keeps indices 4, 5, 6.
		assertEquals(7, set.getNumVertices());
		assertArrayEquals(new int[] {4, 5, 6}, set.getPolygon(1).m_data);

		// At the corner of the square the normal bisects the right angle, within the plane.
		fire(m, label(MTHD_MAKE_VERTEX_NORMALS));
		assertTrue(set.isShowingVertexNormals());
		PdVector n = set.m_vertexNormal[0];
		// At corner (0,0,0) the unit normal is ±(1,1,0)/√2, so |x+y|/√2 = 1.
		assertEquals(1., Math.abs(n.m_data[0]+n.m_data[1])/Math.sqrt(2.), 1.e-12);
		assertEquals(0., n.m_data[2], 1.e-12);
		fire(m, label(MTHD_MAKE_VERTEX_BINORMALS));
		assertEquals(1., Math.abs(set.m_vertexNormal[0].m_data[2]), 1.e-12);
		fire(m, label(MTHD_MAKE_VERTEX_OFFSET_NORMALS));
		// An offset normal at a right angle has length 1/cos(π/4) = √2.
		assertEquals(Math.sqrt(2.), set.m_vertexNormal[0].length(), 1.e-12);
		fire(m, label(MTHD_MAKE_VERTEX_CURVATURE_NORMALS));
		// The curvature normal's length is the turning angle, π/2 at a square corner.
		assertEquals(Math.PI/2., set.m_vertexNormal[0].length(), 1.e-12);
		// The end of the open chain has no curvature.
		assertEquals(0., set.m_vertexNormal[6].length(), 1.e-12);
	}

	@Test
	public void colorsAndShow() {
		PgPolygonSet set = set();
		Menu m = menu(set);
		// Polygons are hidden first to check that coloring shows them again.
		set.showPolygons(false);
		fire(m, label(MTHD_POLYGON_COLOR_FROM_XYZ));
		assertTrue(set.isShowingPolygonColors() && set.isShowingPolygons());
		// Center (0.5,0.5,0) in the box [0,5]^3.
		assertEquals(new Color(.1f, .1f, 0.f), set.m_polygonColor[0]);
		fire(m, label(MTHD_POLYGON_COLOR_FROM_Z));
		// Chain center z = 1 in [0,5] gives fraction .2: red .2, blue .8.
		assertEquals(new Color(.2f, 0.f, .8f), set.m_polygonColor[1]);
		fire(m, label(MTHD_POLYGON_COLOR_FROM_Z_HUE));
		assertEquals(Color.blue, set.m_polygonColor[0]);
		fire(m, label(MTHD_SHOW_GLOBAL_POLYGON_COLOR));
		assertFalse(set.isShowingPolygonColors());

		toggles(m, new String[] {label(MTHD_SHOW_POLYGON_START_ARROW), label(MTHD_SHOW_POLYGON_END_ARROW),
			label(MTHD_SHOW_EDGE_LABELS), label(MTHD_SHOW_POLYGON_LABELS), label(MTHD_SHOW_POLYGON_NORMAL_ARROW)},
			new BooleanSupplier[] {set::isShowingPolygonStartArrow, set::isShowingPolygonEndArrow,
			set::isShowingEdgeLabels, set::isShowingPolygonLabels, set::isShowingPolygonNormalArrow});
	}

	@Test
	public void triangulate() {
		PgPolygonSet set = set();
		m_disp.addGeometry(set);
		fire(menu(set), label(MTHD_TRIANGULATE));
		PgElementSet tri = (PgElementSet)shown("Triangulated PolygonSet");
		// Square gives 2 triangles, chain 4-5-6 gives 1; all 8 vertices are kept.
		assertEquals(3, tri.getNumElements());
		assertEquals(8, tri.getNumVertices());
		assertArrayEquals(new int[] {4, 5, 6}, tri.getElement(2).m_data);
		m_disp.removeGeometry(tri);
		m_disp.removeGeometry(set);

		// A non-convex L shape of area 3 gives 4 triangles in its orientation, covering it.
		double[][] v = {{0,0}, {2,0}, {2,1}, {1,1}, {1,2}, {0,2}};
		PgPolygon poly = new PgPolygon(2);
		poly.setNumVertices(v.length);
		for (int i=0; i<v.length; i++)
			poly.getVertex(i).m_data = v[i];
		m_disp.addGeometry(poly);
		fire(menu(poly), PgPolygon_Menu.m_polygonMethod[PgPolygon_Menu.MTHD_TRIANGULATE]);
		tri = (PgElementSet)shown("Triangulated Polygon");
		assertEquals(4, tri.getNumElements());
		double area = 0.;
		for (int e=0; e<4; e++) {
			int[] t = tri.getElement(e).m_data;
			// Signed area from the cross product; a positive value means the triangle keeps the
			// L's counterclockwise orientation.
			double a = ((v[t[1]][0]-v[t[0]][0])*(v[t[2]][1]-v[t[0]][1])-(v[t[1]][1]-v[t[0]][1])*(v[t[2]][0]-v[t[0]][0]))/2.;
			assertTrue(a > 0.);
			area += a;
		}
		// The L is 2×2 minus a unit square, area 3. Positive parts summing to 3 cover it without
		// overlap.
		assertEquals(3., area, 1.e-12);
		m_disp.removeGeometry(tri);
		m_disp.removeGeometry(poly);
		// Collinear vertices only: no ear.
		assertNull(PgUtil.triangulate(new PdVector[] {new PdVector(0,0,0), new PdVector(1,0,0), new PdVector(2,0,0),
			new PdVector(3,0,0)}));
	}

	/** The F-vector of a polygon counts n edges if closed, n-1 if open. */
	@Test
	public void polygonFVector() {
		PgPolygon poly = new PgPolygon(3);
		// A closed 4-gon has F-vector (4, 4).
		poly.computeCircle(4, 1.);
		Menu m = menu(poly);
		assertTrue(print(m, PgPointSet_Menu.m_pointSetMethod[PgPointSet_Menu.MTHD_PRINT_FVECTOR]).contains("F-Vector: (4, 4)"));
		fire(m, PgPolygon_Menu.m_polygonMethod[PgPolygon_Menu.MTHD_CLOSE]);
		assertFalse(poly.isClosed());
		assertArrayEquals(new int[] {4, 3}, poly.getFVector());
	}
}
