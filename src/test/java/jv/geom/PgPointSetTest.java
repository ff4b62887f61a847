/*
 * Tests the point set jobs by firing them through the fixture's menu, fire and print helpers, and
 * the material panels of point sets, polygons and polygon sets through simulated checkbox clicks
 * and slider moves. Every test builds its own geometry, mostly the four points of points(), so
 * tests don't share geometry state. The frame and display are static in GeomFixture and shared by
 * all tests, which is why the marks test removes its geometry and resets the display mode. JUnit
 * runs the fixture's @BeforeClass before open, so the frame exists when the viewer is built on it.
 */
package jv.geom;

import static jv.geom.PgPointSet_Menu.*;
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Menu;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

import jv.number.PdColor;
import jv.number.PdColor_IP;
import jv.number.PuDouble;
import jv.number.PuDouble_IP;
import jv.object.PsConfig;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.viewer.PvViewer;

/**
 * Jobs of the point set menu fired as PvControl does, and the material panels of
 * point sets, polygons and polygon sets used as a user does.
 */
public class PgPointSetTest extends GeomFixture {

	@BeforeClass
	public static void open() {
		// The viewer registers itself in PsConfig, the texture jobs bring its texture panel to front.
		new PvViewer(null, m_frame);
	}

	static String label(int mthd) {
		return m_pointSetMethod[mthd];
	}

	/** Four vertices with bounding box [0,2]x[0,4]x[0,2]. */
	static PgPointSet points() {
		return vertices(new PgPointSet(3), new double[][] {{0., 0., 0.}, {2., 0., 0.}, {2., 4., 0.}, {0., 4., 2.}});
	}

	/** Give the point set a vector field (len[i],0,0) through its Jvx description, as loaders do. */
	static void addField(PgPointSet ps, double... len) {
		PgJvxSrc jvx = ps.getJvx();
		jvx.setNumVectorFields(1);
		PdVector[] v = new PdVector[len.length];
		for (int i=0; i<len.length; i++)
			v[i] = new PdVector(len[i], 0., 0.);
		jvx.setVectors(0, v);
		ps.setJvx(jvx);
	}

	static void assertVector(double[] exp, PdVector v) {
		assertArrayEquals(exp, v.m_data, 1.e-12);
	}

	@Test
	public void modelingAndInfo() {
		PgPointSet ps = points();
		Menu m = menu(ps);
		// Four vertices and no edges or faces give the F-vector (4) and an Euler characteristic of
		// 4.
		String out = print(m, label(MTHD_PRINT_FVECTOR));
		assertTrue(out, out.contains("F-Vector: (4)") && out.contains("Euler Characteristic: 4"));

		fire(m, label(MTHD_MOVE_TO_ORIGIN));
		// The box [0,2]x[0,4]x[0,2] has center (1,2,1), so moving it to the origin gives
		// [-1,1]x[-2,2]x[-1,1].
		assertVector(new double[] {-1., -2., -1.}, ps.getBounds()[0]);
		assertVector(new double[] {1., 2., 1.}, ps.getBounds()[1]);

		// The center is read after the move and before the projection, so each vertex must then
		// lie at distance 1 from this point.
		PdVector center = ps.getCenter();
		fire(m, label(MTHD_PROJECT_TO_SPHERE));
		for (int i=0; i<4; i++)
			assertEquals(1., ps.getVertex(i).dist(center), 1.e-12);

		ps.assureVertexNormals();
		// Vertex 2's normal is set to +z so that flipping the orientation shows as -z.
		ps.m_vertexNormal[2].set(0., 0., 1.);
		fire(m, label(MTHD_FLIP_ORIENTATION));
		assertVector(new double[] {0., 0., -1.}, ps.m_vertexNormal[2]);

		// Coordinates are kept when the dimension grows and shrinks; it stays at least 1.
		double[] v3 = ps.getVertex(3).m_data.clone();
		fire(m, label(MTHD_INCREMENT_DIMENSION));
		assertEquals(4, ps.getDimOfVertices());
		assertVector(new double[] {v3[0], v3[1], v3[2], 0.}, ps.getVertex(3));
		assertEquals(4, ps.m_vertexNormal[3].getSize());
		fire(m, label(MTHD_DECREMENT_DIMENSION));
		assertVector(v3, ps.getVertex(3));
		// From dimension 3, three decrements give 2, 1 and 1 again, as the dimension stays at 1.
		for (int k=0; k<3; k++)
			fire(m, label(MTHD_DECREMENT_DIMENSION));
		assertEquals(1, ps.getDimOfVertices());
		assertVector(new double[] {v3[0]}, ps.getVertex(3));

		ps.showVertexNormals(true);
		fire(m, label(MTHD_REMOVE_VERTEX_NORMALS));
		assertFalse(ps.hasVertexNormals() || ps.isShowingVertexNormals());

		// The field gives the removal job something to remove.
		addField(ps, 1., 1., 1., 1.);
		assertNotNull(ps.getVectorField());
		fire(m, label(MTHD_REMOVE_VECTOR_FIELDS));
		assertNull(ps.getVectorField());
	}

	@Test
	public void marks() {
		PgPointSet ps = points();
		m_disp.addGeometry(ps);
		Menu m = menu(ps);
		// Marking switches the shared display to major mode 9 and unmarking to 12; mode 0 is set
		// back afterwards.
		fire(m, label(MTHD_MARK_VERTICES));
		assertEquals(9, m_disp.getMajorMode());
		fire(m, label(MTHD_UNMARK_VERTICES));
		assertEquals(12, m_disp.getMajorMode());
		m_disp.setMajorMode(0);

		fire(m, label(MTHD_MARK_ALL_VERTICES));
		for (int i=0; i<4; i++)
			assertTrue(ps.hasTagVertex(i, 1));
		fire(m, label(MTHD_UNMARK_ALL_VERTICES));
		for (int i=0; i<4; i++)
			assertFalse(ps.hasTagVertex(i, 1));
		// Only vertex 1 is marked, so inverting marks 0, 2 and 3.
		ps.setTagVertex(1, 1);
		fire(m, label(MTHD_INVERT_VERTEX_MARKS));
		for (int i=0; i<4; i++)
			assertEquals(i != 1, ps.hasTagVertex(i, 1));

		// The remaining vertex keeps its color and normal.
		ps.makeVertexColorsFromXYZ();
		ps.assureVertexNormals();
		ps.m_vertexNormal[1].set(1., 0., 0.);
		// Vertices 0, 2 and 3 are removed; vertex 1 at (2,0,0) becomes index 0, and its XYZ color
		// scales to (1,0,0), which is red.
		fire(m, label(MTHD_REMOVE_MARKED_VERTICES));
		assertEquals(1, ps.getNumVertices());
		assertVector(new double[] {2., 0., 0.}, ps.getVertex(0));
		assertEquals(1, ps.m_vertexColor.length);
		assertEquals(Color.red, ps.m_vertexColor[0]);
		assertVector(new double[] {1., 0., 0.}, ps.m_vertexNormal[0]);
		m_disp.removeGeometry(ps);
	}

	@Test
	public void colors() {
		PgPointSet ps = points();
		Menu m = menu(ps);
		CheckboxMenuItem global = (CheckboxMenuItem)find(m, label(MTHD_SHOW_GLOBAL_VERTEX_COLOR));
		assertFalse(global.isEnabled());

		// Colors follow the coordinates scaled to the box: (0,0,0) gives black, (2,4,0) gives
		// (1,1,0) yellow, (0,4,2) gives (0,1,1) cyan.
		fire(m, label(MTHD_VERTEX_COLOR_FROM_XYZ));
		assertEquals(Color.black, ps.m_vertexColor[0]);
		assertEquals(Color.yellow, ps.m_vertexColor[2]);
		assertEquals(Color.cyan, ps.m_vertexColor[3]);
		assertTrue(ps.isShowingVertexColors() && ps.isShowingVertices());
		assertTrue(global.isEnabled() && !global.getState());

		// Height z=0 (vertex 1) maps to blue and the top z=2 (vertex 3) maps to red; the hue ramp
		// below uses the same ends.
		fire(m, label(MTHD_VERTEX_COLOR_FROM_Z));
		assertEquals(Color.blue, ps.m_vertexColor[1]);
		assertEquals(Color.red, ps.m_vertexColor[3]);
		fire(m, label(MTHD_VERTEX_COLOR_FROM_Z_HUE));
		assertEquals(Color.blue, ps.m_vertexColor[0]);
		assertEquals(Color.red, ps.m_vertexColor[3]);

		// The global color item turns off the per-vertex colors and is itself left checked.
		fire(m, label(MTHD_SHOW_GLOBAL_VERTEX_COLOR));
		assertFalse(ps.isShowingVertexColors());
		assertTrue(global.getState());

		// Without vector field nothing changes.
		fire(m, label(MTHD_VERTEX_COLOR_FROM_VECTOR));
		assertFalse(ps.isShowingVertexColors());
		assertEquals(Color.blue, ps.m_vertexColor[0]);
		// Lengths 3, 1, 2, 0: the longest vector (vertex 0) gives red, the zero vector (vertex 3)
		// gives blue.
		addField(ps, 3., 1., 2., 0.);
		fire(m, label(MTHD_VERTEX_COLOR_FROM_VECTOR));
		assertEquals(Color.red, ps.m_vertexColor[0]);
		assertEquals(Color.blue, ps.m_vertexColor[3]);
		assertTrue(ps.isShowingVertexColors());
	}

	@Test
	public void textures() {
		// The default texture is the logo in the project folder, the code base of the program.
		PsConfig.setCodeBase(System.getProperty("user.dir")+"/");
		PgPointSet ps = points();
		Menu m = menu(ps);
		fire(m, label(MTHD_MAKE_VERTEX_TEXTURE_XY));
		assertNotNull(ps.getTextureImage());
		assertTrue(ps.isShowingVertexTexture());
		// The later checks read the array fetched here, so each texture job below writes into
		// these same vectors.
		PdVector[] tex = ps.getVertexTextures();
		// XY coordinates scaled to the box: vertex 1 (2,0) gives (1,0), vertex 3 (0,4) gives
		// (0,1).
		assertVector(new double[] {1., 0.}, tex[1]);
		assertVector(new double[] {0., 1.}, tex[3]);
		fire(m, label(MTHD_MAKE_VERTEX_TEXTURE_XZ));
		// XZ: vertex 2 (x=2, z=0) gives (1,0), vertex 3 (x=0, z=2) gives (0,1).
		assertVector(new double[] {1., 0.}, tex[2]);
		assertVector(new double[] {0., 1.}, tex[3]);
		fire(m, label(MTHD_MAKE_VERTEX_TEXTURE_YZ));
		// YZ: vertex 2 (y=4, z=0) gives (1,0), vertex 3 (y=4, z=2) gives (1,1).
		assertVector(new double[] {1., 0.}, tex[2]);
		assertVector(new double[] {1., 1.}, tex[3]);

		// Axis along z through the box center (1,2,1): angle around it and height.
		fire(m, label(MTHD_MAKE_VERTEX_TEXTURE_CYL));
		// Vertex 0 lies at (-1,-2) from the axis; atan2 shifted by pi and divided by 2pi maps the
		// angle into [0,1]; z=0 is the bottom of the box. Vertex 3 lies at (-1,2) at the top z=2.
		assertVector(new double[] {(Math.atan2(-2., -1.)+Math.PI)/(2.*Math.PI), 0.}, tex[0]);
		assertVector(new double[] {(Math.atan2(2., -1.)+Math.PI)/(2.*Math.PI), 1.}, tex[3]);
		fire(m, label(MTHD_MAKE_VERTEX_TEXTURE_SPH));
		// Vertex 3 lies at (-1,2,1) from the center, at distance sqrt(6), so its polar angle is
		// acos(1/sqrt(6)), divided by pi.
		assertVector(new double[] {(Math.atan2(2., -1.)+Math.PI)/(2.*Math.PI), Math.acos(1./Math.sqrt(6.))/Math.PI}, tex[3]);

		fire(m, label(MTHD_REMOVE_TEXTURE));
		assertNull(ps.getTexture());
		assertFalse(ps.isShowingVertexTexture());

		// A plane has no z coordinate for XZ.
		PgPointSet plane = new PgPointSet(2);
		plane.setNumVertices(3);
		// The plane has vertices of dimension 2, so the XZ job leaves it without textures.
		fire(menu(plane), label(MTHD_MAKE_VERTEX_TEXTURE_XZ));
		assertFalse(plane.hasVertexTextures());
	}

	@Test
	public void showToggles() {
		PgPointSet ps = points();
		Menu m = menu(ps);
		toggles(m, new String[] {label(MTHD_SHOW_VECTOR_ARROWS), label(MTHD_SHOW_MARKED_VERTICES), label(MTHD_SHOW_VERTEX_LABELS),
			label(MTHD_ENABLE_DEFAULT_LABEL), label(MTHD_SHOW_VERTEX_NORMAL_ARROW)},
			new BooleanSupplier[] {ps::isShowingVectorArrows, ps::isShowingTaggedVertices,
			ps::isShowingVertexLabels, ps::isDefaultLabelEnabled, ps::isShowingVertexNormalArrow});
		// The menu follows changes made elsewhere.
		ps.showVectorArrows(!ps.isShowingVectorArrows());
		// The update carries the changed flag to the checkbox item of the menu.
		ps.update(ps);
		assertEquals(ps.isShowingVectorArrows(), ((CheckboxMenuItem)find(m, label(MTHD_SHOW_VECTOR_ARROWS))).getState());
	}

	/** Click a checkbox as a user does. */
	static void click(Checkbox c) {
		// The state is switched before the listeners run, as AWT does for a user click.
		c.setState(!c.getState());
		for (ItemListener l : c.getItemListeners())
			l.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c,
				c.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}

	/** Move each size slider of a panel to its end and each color slider to 40. */
	static void moveSliders(Container c) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof Container)
				moveSliders((Container)comp);
			if (!(comp instanceof Scrollbar))
				continue;
			Scrollbar s = (Scrollbar)comp;
			Component ip = s;
			// Climbs to the nearest enclosing size or color panel; every scrollbar of the panel is
			// expected to lie inside one.
			while (!(ip instanceof PuDouble_IP || ip instanceof PdColor_IP))
				ip = ip.getParent();
			// A color panel has one slider per channel, so 40 on each gives the gray (40,40,40)
			// that assertMoved expects. Max-1 is the slider position that assertMoved expects to
			// map to the maximum of the size.
			s.setValue(ip instanceof PdColor_IP ? 40 : s.getMaximum()-1);
			// Setting a scrollbar's value from code sends no event in AWT, so the listeners are
			// called here.
			for (AdjustmentListener l : s.getAdjustmentListeners())
				l.adjustmentValueChanged(new AdjustmentEvent(s, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
					AdjustmentEvent.TRACK, s.getValue()));
		}
	}

	static void assertMoved(PuDouble[] size, PdColor[] color) {
		for (int i=0; i<size.length; i++)
			assertEquals(size[i].getName(), size[i].getMax(), size[i].getValue(), 0.);
		for (int i=0; i<color.length; i++)
			assertEquals(color[i].getName(), new Color(40, 40, 40), color[i].getColor());
	}

	@Test
	public void materialPanels() {
		PgPointSet ps = points();
		ps.assureVertexNormals();
		addField(ps, 1., 1., 1., 1.);
		PgPointSet_MP mp = (PgPointSet_MP)ps.getMaterialPanel();
		Checkbox[] box = {mp.m_cLabels, mp.m_cVectorField, mp.m_cVertex, mp.m_cVertexNormal};
		BooleanSupplier[] flag = {ps::isShowingIndices, ps::isShowingVectorField, ps::isShowingVertices,
			ps::isShowingVertexNormals};
		// The normals and the field added above enable the normal and vector field boxes.
		for (int k=0; k<box.length; k++) {
			assertTrue(box[k].isEnabled());
			boolean old = flag[k].getAsBoolean();
			click(box[k]);
			assertEquals(box[k].getLabel(), !old, flag[k].getAsBoolean());
		}
		moveSliders(mp);
		assertMoved(new PuDouble[] {ps.m_globalVertexSize, ps.m_globalVertexNormalLength, ps.m_globalVertexNormalSize,
			ps.m_globalVectorLength, ps.m_globalVectorSize},
			new PdColor[] {ps.m_globalVertexColor, ps.m_globalVertexNormalColor, ps.m_globalVectorColor});
		assertTrue(mp.m_pVertexColor.isEnabled());
		ps.makeVertexColorsFromXYZ();
		ps.showVertexColors(true);
		ps.update(ps);
		// Showing vertex colors disables the global vertex color panel.
		assertFalse(mp.m_pVertexColor.isEnabled());

		PgPolygon poly = new PgPolygon(3);
		poly.computeCircle(6, 1.);
		PgPolygon_MP pm = (PgPolygon_MP)poly.getMaterialPanel();
		click(pm.m_cPolygon);
		assertFalse(poly.isShowingEdges());
		moveSliders(pm);
		assertMoved(new PuDouble[] {poly.m_globalPolygonSize, poly.m_globalVertexSize},
			new PdColor[] {poly.m_globalPolygonColor, poly.m_globalVertexColor});
		assertEquals(new Color(40, 40, 40), poly.getGlobalPolygonColor());

		PgPolygonSet set = PgPolygonSetTest.set();
		PgPolygonSet_MP sm = (PgPolygonSet_MP)set.getMaterialPanel();
		// The edge normal box stays disabled until the polygon set has polygon normals, given here
		// as one 3-vector per polygon through the Jvx description.
		assertFalse(sm.m_cEdgeNormal.isEnabled());
		PgJvxSrc jvx = set.getJvx();
		jvx.setPolygonNormals(PdVector.realloc(null, set.getNumPolygons(), 3));
		set.setJvx(jvx);
		set.update(set);
		assertTrue(sm.m_cEdgeNormal.isEnabled());
		click(sm.m_cEdgeNormal);
		assertTrue(set.isShowingPolygonNormals());
		click(sm.m_cEdge);
		assertFalse(set.isShowingPolygons());
		moveSliders(sm);
		assertMoved(new PuDouble[] {set.m_globalPolygonSize}, new PdColor[] {set.m_globalPolygonColor});
	}
}
