package jv.project;

import static org.junit.Assert.*;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.TextArea;

import org.junit.Test;

import jv.geom.GeomFixture;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;
import jv.viewer.PvCamera;

/**
 * Jobs of the general geometry menu, the update protocol of geometries, projects with
 * their info panel, and the copies made by reflect.
 */
public class PgGeometryTest extends GeomFixture {

	/**
	 * These are the method names of the menu, indexed by the MTHD_ constants.
	 */
	private static final String[] M = PgGeometry_Menu.m_geometryMethod;

	/** Point set with given vertices. */
	static PgPointSet pointSet(String name, double[][] v) {
		PgPointSet ps = vertices(new PgPointSet(3), v);
		ps.setName(name);
		return ps;
	}

	/** Entries of PgGeometry_Menu on a point set, fired as PvControl fills and uses the menu. */
	@Test
	public void geometryMenu() {
		PgPointSet ps = pointSet("Points", new double[][] {{1., 2., 3.}, {3., -2., 1.}, {5., 0., -1.}});
		m_disp.addGeometry(ps);
		Menu m = new Menu("Method");
		assertSame(m, ps.fillMethodMenu(m));
		String info = PsConfig.getMessage("Info");
		// The Info submenu is counted before the menu is filled a second time.
		int numInfo = ((Menu)find(m, M[PgGeometry_Menu.MTHD_UPDATE]).getParent()).getItemCount();
		// PvControl fills its menu again when it is shown: no entry is doubled.
		ps.fillMethodMenu(m);
		MenuItem update = find(m, M[PgGeometry_Menu.MTHD_UPDATE]);
		assertEquals(info, ((Menu)update.getParent()).getLabel());
		assertEquals(numInfo, ((Menu)update.getParent()).getItemCount());

		String all = print(m, M[PgGeometry_Menu.MTHD_PRINT_ALL]);
		assertTrue(all, all.contains("PgGeometry") && all.contains("name = Points"));
		assertTrue(print(m, M[PgGeometry_Menu.MTHD_PRINT_CENTER]).contains(ps.getCenter().toShortString()));
		String box = print(m, M[PgGeometry_Menu.MTHD_PRINT_BNDBOX]);
		// The box of the three vertices spans x 1..5, y -2..2 and z -1..3, so it runs from min
		// 1,-2,-1 to max 5,2,3.
		assertTrue(box, box.contains("1.0 -2.0 -1.0") && box.contains("5.0 2.0 3.0"));

		CheckboxMenuItem title = (CheckboxMenuItem)fire(m, M[PgGeometry_Menu.MTHD_SHOW_TITLE]);
		assertTrue(ps.isShowingTitle() && title.getState());
		// Firing a second time toggles the title and the check box back.
		fire(m, M[PgGeometry_Menu.MTHD_SHOW_TITLE]);
		assertFalse(ps.isShowingTitle() || title.getState());
		// A change made elsewhere reaches the check box through "Update".
		ps.showTitle(true);
		// showTitle alone leaves the check box unchanged until Update is run.
		assertFalse(title.getState());
		fire(m, M[PgGeometry_Menu.MTHD_UPDATE]);
		assertTrue(title.getState());
		m_disp.removeGeometry(ps);
	}

	/** A plain geometry gets PgGeometry_Menu; without vertices it has no center and no box. */
	@Test
	public void menuOfEmptyJvx() {
		PgJvxSrc jvx = new PgJvxSrc();
		Menu m = jvx.fillMethodMenu(new Menu("Method"));
		assertNotNull(find(m, M[PgGeometry_Menu.MTHD_PRINT_ALL]));
		// An empty jvx has exactly two entries.
		assertEquals(2, m.getItemCount());
		assertTrue(print(m, M[PgGeometry_Menu.MTHD_PRINT_CENTER]).contains("missing center"));
		assertTrue(print(m, M[PgGeometry_Menu.MTHD_PRINT_BNDBOX]).contains("missing bounding box"));
	}

	/** A change of a geometry is painted into every display showing it. */
	@Test
	public void updateRepaintsDisplays() {
		PgPointSet ps = pointSet("Sphere", new double[][] {{0., 0., 1.}, {1., 0., 0.}});
		m_disp.addGeometry(ps);
		// The selected geometry's ambient space is taken over by the display on update.
		m_disp.selectGeometry(ps);
		assertTrue(ps.hasDisplay(m_disp));
		assertEquals(PgGeometryIf.AMBIENT_R3_EUCLIDEAN, m_disp.getAmbientSpace());
		ps.setAmbientSpace(PgGeometryIf.AMBIENT_S2_SPHERE);
		ps.update(ps);
		assertEquals(PgGeometryIf.AMBIENT_S2_SPHERE, m_disp.getAmbientSpace());
		m_disp.removeGeometry(ps);
		assertFalse(ps.hasDisplay(m_disp));
		ps.setAmbientSpace(PgGeometryIf.AMBIENT_R3_EUCLIDEAN);
		ps.update(ps);
		// After removal an update no longer reaches the display, which keeps the sphere space.
		assertEquals(PgGeometryIf.AMBIENT_S2_SPHERE, m_disp.getAmbientSpace());
	}

	/** A project holds geometries, shows them in its display and has an info panel. */
	@Test
	public void project() {
		PjProject pro = new PjProject("MyProject");
		PgPointSet a = pointSet("A", new double[][] {{0., 0., 0.}});
		PgPointSet b = pointSet("B", new double[][] {{1., 1., 1.}});
		pro.addGeometry(a);
		pro.addGeometry(b);
		// Adding the same geometry twice is ignored. The first added geometry stays current.
		pro.addGeometry(a);
		assertEquals(2, pro.getNumGeometries());
		assertSame(a, pro.getGeometry());
		pro.setDisplay(m_disp);
		assertTrue(m_disp.containsGeometry(a) && m_disp.containsGeometry(b));
		assertSame(a, m_disp.getSelectedGeometry());
		assertTrue(m_disp.hasPickListener(pro));
		pro.selectGeometry(b);
		assertSame(b, m_disp.getSelectedGeometry());
		// Selecting a geometry outside the project keeps the current one.
		pro.selectGeometry(new PgPointSet(3));
		assertSame(b, pro.getGeometry());
		pro.removeGeometry(b);
		assertFalse(m_disp.containsGeometry(b));
		// Once b is removed, a is current again.
		assertSame(a, pro.getGeometry());

		PsPanel panel = pro.getInfoPanel();
		assertTrue(panel instanceof PjProject_IP);
		assertTrue(panel.getTitle(), panel.getTitle().endsWith(" MyProject"));
		assertTrue(((TextArea)panel.getComponent(panel.getComponentCount()-1)).getText()
			.endsWith(PsConfig.getMessage("mFile_New_Project")));
		assertEquals(300, panel.getPreferredSize().width);
		assertFalse(panel.update(pro));

		pro.stop();
		assertFalse(m_disp.hasPickListener(pro));
		// Started again, the project receives pick events again.
		pro.start();
		assertTrue(m_disp.hasPickListener(pro));
		pro.removeGeometries();
		assertEquals(0, pro.getNumGeometries());
		assertFalse(m_disp.containsGeometry(a));
	}

	/** A geometry of plain data is shown directly: the display fits to its vertices. */
	@Test
	public void jvxShownDirectly() throws Exception {
		PgJvxSrc jvx = new PgJvxSrc();
		jvx.setNumVertices(2);
		jvx.setVertex(0, new PdVector(10., 20., 30.));
		jvx.setVertex(1, new PdVector(12., 24., 36.));
		jvx.setNumPolygons(1);
		jvx.setPolygon(0, new PiVector(2));
		jvx.getPolygon(0).set(0, 1);
		m_disp.addGeometry(jvx);
		// The test waits up to 50 times 100 ms for the first image, so fit works on a painted
		// display.
		for (int i=0; i<50 && m_disp.getImage() == null; i++)
			Thread.sleep(100);
		m_disp.fit();
		PdVector interest = ((PvCamera)m_disp.getCamera()).getInterest();
		// The interest is the centre of the box: (10+12)/2 = 11, (20+24)/2 = 22 and (30+36)/2 =
		// 33.
		assertEquals(11., interest.getEntry(0), 1.e-9);
		assertEquals(22., interest.getEntry(1), 1.e-9);
		assertEquals(33., interest.getEntry(2), 1.e-9);
		m_disp.removeGeometry(jvx);
	}

	/** Reflection gives a transformed copy; an orientation reversing map flips the copy. */
	@Test
	public void reflect() {
		PdVector[] v = {new PdVector(0., 0., 0.), new PdVector(1., 0., 0.), new PdVector(0., 1., 0.)};
		// The plane through the three points is z = 1, so a reflection maps z to 2-z.
		PdMatrix mat = PuReflect.planeReflect(new PdVector(0., 0., 1.), new PdVector(1., 0., 1.),
											  new PdVector(0., 1., 1.));
		PgPolygon poly = new PgPolygon(3);
		for (int i=0; i<3; i++)
			poly.addVertex(v[i]);
		m_disp.addGeometry(poly);
		// The determinant of a reflection is negative, so the copy is flipped. The copy is not
		// added to any display.
		PgPolygon copy = (PgPolygon)poly.reflect(mat, false, mat.det33() < 0);
		assertNull(copy.getDisplays());
		// Flipping reverses the vertex order: copy vertex 0 is v2 (0,1,0) reflected to (0,1,2),
		// and copy vertex 2 is v0 reflected to (0,0,2).
		assertEquals("0.0 1.0 2.0", copy.getVertex(0).toShortString());
		assertEquals("0.0 0.0 2.0", copy.getVertex(2).toShortString());
		assertEquals("0.0 0.0 0.0", poly.getVertex(0).toShortString());
		m_disp.removeGeometry(poly);

		PgJvxSrc jvx = new PgJvxSrc();
		jvx.setNumVertices(3);
		for (int i=0; i<3; i++)
			jvx.setVertex(i, v[i]);
		// Point reflection through c maps p to 2c-p: v1 (1,0,0) becomes (1,2,2). Reversing three
		// vertices keeps index 1.
		PgJvxSrc mirror = (PgJvxSrc)jvx.reflect(PuReflect.pointReflect(new PdVector(1., 1., 1.)), true, true);
		assertEquals("1.0 2.0 2.0", mirror.getVertex(1).toShortString());
		// The source geometry keeps its vertices.
		assertEquals("1.0 0.0 0.0", jvx.getVertex(1).toShortString());
	}
}
