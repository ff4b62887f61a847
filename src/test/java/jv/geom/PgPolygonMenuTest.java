package jv.geom;

import static jv.geom.GeomFixture.*;
import static org.junit.Assert.*;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * Entries of the polygon menu, and of the polygon set menu those of PgPolygonSetTest
 * leave out: "Close", which has no item, and the item of the global polygon color.
 * Triangulation of both is in PgPolygonSetTest.
 */
public class PgPolygonMenuTest {

	@Test
	public void polygonMenu() {
		PgPolygon p = new PgPolygon(3);
		// computeCircle(6, 1.) gives a regular hexagon of radius 1. Each edge spans pi/3 and so
		// has length 1, which gives the total length of 6 asserted below.
		p.computeCircle(6, 1.);
		Menu m = menu(p);
		String[] s = PgPolygon_Menu.m_polygonMethod;
		// The point set entry for vertex textures from xy has no item in the polygon menu.
		assertNull(find(m, PgPointSet_Menu.m_pointSetMethod[PgPointSet_Menu.MTHD_MAKE_VERTEX_TEXTURE_XY]));
		// The printed text must carry the same double that getLength returns, not a rounded form
		// of it.
		assertTrue(print(m, s[PgPolygon_Menu.MTHD_LENGTH]).contains("length = "+p.getLength()));
		assertEquals(6., p.getLength(), 1.e-12);

		// Normals at vertex (1,0,0) of the hexagon, which turns by pi/3 at each vertex.
		fire(m, s[PgPolygon_Menu.MTHD_MAKE_VERTEX_NORMALS]);
		assertTrue(p.isShowingVertexNormals());
		// At (1,0,0) the bisector is radial, along x. Only its size is checked, since the sign may
		// go either way.
		assertEquals(1., Math.abs(p.m_vertexNormal[0].getEntry(0)), 1.e-12);
		fire(m, s[PgPolygon_Menu.MTHD_MAKE_VERTEX_BINORMALS]);
		// The hexagon lies in z=0, so the binormal points along z.
		assertEquals(1., Math.abs(p.m_vertexNormal[0].getEntry(2)), 1.e-12);
		fire(m, s[PgPolygon_Menu.MTHD_MAKE_VERTEX_OFFSET_NORMALS]);
		// Each edge is moved out by 1, so the corner moves by 1/cos of half the turn: 1/cos(pi/6)
		// = 2/sqrt(3), about 1.1547.
		assertEquals(1./Math.cos(Math.PI/6.), p.m_vertexNormal[0].length(), 1.e-12);
		fire(m, s[PgPolygon_Menu.MTHD_MAKE_VERTEX_CURVATURE_NORMALS]);
		// The curvature normal has the length of the turning angle, pi/3, about 1.047.
		assertEquals(Math.PI/3., p.m_vertexNormal[0].length(), 1.e-12);

		// Each item pairs by index with the getter of its state, so both arrays must stay in the
		// same order.
		toggles(m, new String[] {s[PgPolygon_Menu.MTHD_SHOW_POLYGON_START_ARROW], s[PgPolygon_Menu.MTHD_SHOW_POLYGON_END_ARROW],
			s[PgPolygon_Menu.MTHD_SHOW_EDGE_LABELS]},
			new BooleanSupplier[] {p::isShowingPolygonStartArrow, p::isShowingPolygonEndArrow, p::isShowingEdgeLabels});
	}

	@Test
	public void polygonSetMenu() {
		PgPolygonSet ps = new PgPolygonSet(3);
		ps.setNumVertices(8);
		for (int i=0; i<8; i++)
			ps.getVertex(i).set(((i+1)/2)%2 + 2*(i/4), (i/2)%2, 0.);
		// Repeating the first index at the end closes the square: 4 edges each.
		ps.addPolygon(polygon(0, 1, 2, 3, 0));
		ps.addPolygon(polygon(4, 5, 6, 7, 4));
		Menu m = menu(ps);
		String[] s = PgPolygonSet_Menu.m_polygonSetMethod;

		// The global color item is checked while polygon colors are hidden, and enabled
		// once there are polygon colors, from the start and after each update.
		CheckboxMenuItem global = (CheckboxMenuItem)find(m, s[PgPolygonSet_Menu.MTHD_SHOW_GLOBAL_POLYGON_COLOR]);
		// With no polygon colors yet, the global color is in use and the item can't be unchecked.
		assertTrue(global.getState() && !global.isEnabled());
		fire(m, s[PgPolygonSet_Menu.MTHD_POLYGON_COLOR_FROM_Z]);
		assertTrue(!global.getState() && global.isEnabled());
		fire(m, s[PgPolygonSet_Menu.MTHD_SHOW_GLOBAL_POLYGON_COLOR]);
		assertTrue(global.getState() && !ps.isShowingPolygonColors());
		// A menu built anew from ps is enabled, since the colors still exist, even though they are
		// hidden.
		global = (CheckboxMenuItem)find(menu(ps), s[PgPolygonSet_Menu.MTHD_SHOW_GLOBAL_POLYGON_COLOR]);
		assertTrue(global.getState() && global.isEnabled());

		// "Close" has a case but no item: it opens both squares.
		assertNull(find(m, s[PgPolygonSet_Menu.MTHD_CLOSE]));
		// There is no item to fire, so the job is applied by its label through a menu object of
		// its own.
		PgPolygonSet_Menu mm = new PgPolygonSet_Menu();
		mm.setMenu(new Menu());
		mm.init(ps);
		assertTrue(mm.applyMethod(s[PgPolygonSet_Menu.MTHD_CLOSE]));
		// Opening drops the closing edge of each square: 3+3 = 6 instead of 8.
		assertFalse(ps.isClosed(0) || ps.isClosed(1));
		assertEquals(6., ps.getLength(), 1.e-12);
	}
}
