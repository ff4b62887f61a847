package jv.geom;

import static org.junit.Assert.*;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Menu;
import java.awt.MenuItem;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Jobs of the element set menu, fired as PvControl does, on surfaces built here:
 * a unit cube, a square grid with a hole, quad meshes, and the default Snail.
 */
public class PgElementSetTest extends GeomFixture {

	/** Label of a method of the element set menu. */
	static String label(int mthd) {
		return PgElementSet_Menu.m_elementSetMethod[mthd];
	}

	/** Element set from vertex coordinates and vertex index lists. */
	static PgElementSet set(double[][] v, int[][] e) {
		PgElementSet g = vertices(new PgElementSet(3), v);
		g.setDimOfElements(e[0].length);
		g.setNumElements(e.length);
		for (int i=0; i<e.length; i++)
			g.setElement(i, polygon(e[i]));
		return g;
	}

	/** Unit cube with outward oriented quadrilaterals, vertex i at the bits of i. */
	static PgElementSet cube() {
		double[][] v = new double[8][];
		for (int i=0; i<8; i++)
			v[i] = new double[] {i&1, (i>>1)&1, (i>>2)&1};
		return set(v, new int[][] {{0,2,3,1}, {4,5,7,6}, {0,1,5,4}, {2,6,7,3}, {0,4,6,2}, {1,3,7,5}});
	}

	/** Grid of n x n vertices (i,j,0) at index j*n+i with upward quads, without the quad at (1,1) if hole. */
	static PgElementSet grid(int n, boolean hole) {
		double[][] v = new double[n*n][];
		for (int i=0; i<n*n; i++)
			v[i] = new double[] {i%n, i/n, 0.};
		int[][] e = new int[(n-1)*(n-1)-(hole ? 1 : 0)][];
		int k = 0;
		for (int j=0; j<n-1; j++)
			for (int i=0; i<n-1; i++)
				if (!hole || i != 1 || j != 1)
					e[k++] = new int[] {j*n+i, j*n+i+1, (j+1)*n+i+1, (j+1)*n+i};
		return set(v, e);
	}

	static void assertUnit(PdVector[] v, int n) {
		for (int i=0; i<n; i++)
			assertEquals("normal "+i, 1., v[i].length(), 1.e-9);
	}

	/** The default surface of the program, as javaview.java makes it, shown in a display. */
	@Test
	public void snail() {
		PgElementSet env = makeSnail();
		m_disp.addGeometry(env);
		m_disp.selectGeometry(env);
		m_disp.update(m_disp);

		assertEquals(20*15, env.getNumVertices());
		assertEquals(19*14, env.getNumElements());
		assertUnit(env.m_vertexNormal, env.getNumVertices());
		assertUnit(env.m_elementNormal, env.getNumElements());
		for (int i=0; i<env.getNumElements(); i++)
			assertNotNull(env.m_elementColor[i]);
		assertTrue(env.isShowingElementColors());
		// One boundary loop: both ends of the tube and both sides of the seam.
		assertTrue(env.checkNeighbour());
		PgBndPolygon[] bnd = env.getBoundaries();
		assertEquals(1, bnd.length);
		assertEquals(2*19+2*14, bnd[0].getNumVertices());
		// Normals point out of the tube: away from the center of the tube cross section.
		PdVector out = PdVector.subNew(env.getVertex(5*15), env.getVertex(5*15+7));
		assertTrue(PdVector.dot(out, env.m_vertexNormal[5*15]) > 0.);
		m_disp.removeGeometry(env);
	}

	/** Measures of the unit cube and the info entries. */
	@Test
	public void cubeInfo() {
		PgElementSet cube = cube();
		Menu m = menu(cube);
		assertTrue(print(m, label(PgElementSet_Menu.MTHD_COMPUTE_AREA)).contains("Area = 6.0"));
		assertTrue(print(m, label(PgElementSet_Menu.MTHD_COMPUTE_VOLUME)).contains("= 1.0"));
		String l2 = print(m, label(PgElementSet_Menu.MTHD_COMPUTE_L2NORM));
		assertTrue(l2, l2.contains("L2 Norm = 2.645751311"));
		assertEquals(Math.sqrt(7.), cube.getL2Norm(), 1.e-12);
		double[][] mass = cube.getL2Matrix(null).m_data;
		double sum = 0.;
		for (int i=0; i<8; i++)
			for (int j=0; j<8; j++)
				sum += mass[i][j];
		assertEquals(6., sum, 1.e-12);
		String edges = print(m, label(PgElementSet_Menu.MTHD_PRINT_EDGE_LIST));
		assertEquals(12, edges.split("edge\\[").length-1);
		assertArrayEquals(new int[] {8, 12, 6}, cube.getFVector());
		// Neighbours are missing until made.
		assertTrue(print(m, label(PgElementSet_Menu.MTHD_CHECK_NEIGHBOUR)).contains("missing neighbours"));
		fire(m, label(PgElementSet_Menu.MTHD_MAKE_NEIGHBOUR));
		assertTrue(print(m, label(PgElementSet_Menu.MTHD_CHECK_NEIGHBOUR)).contains(": 0 inconsistencies"));
		// Bottom quad {0,2,3,1}: across edge (2,3) opposite vertex 0 lies the face y=1, and so on.
		assertArrayEquals(new int[] {3, 5, 2, 4}, cube.m_neighbour[0].m_data);
		fire(m, PgPointSet_Menu.m_pointSetMethod[PgPointSet_Menu.MTHD_FLIP_ORIENTATION]);
		assertEquals(-1., cube.getVolume(), 1.e-12);
		assertTrue(cube.checkNeighbour());
		// A flipped face is reported.
		cube.getElement(1).invert();
		cube.makeNeighbour();
		assertFalse(cube.checkNeighbour());
		assertTrue(print(m, label(PgElementSet_Menu.MTHD_PRINT_BND_LIST)).contains("Empty Boundary List"));
	}

	/** Picking, duplicates, Jvx description and merging, as display and loader use them. */
	@Test
	public void geometryInterface() {
		PgElementSet cube = cube();
		cube.makeElementColorsFromXYZ();
		cube.setTagElement(2, 1);
		// A ray from above hits the top face {4,5,7,6} in its triangle (4,7,6).
		PvPickEvent pick = cube.intersectionWithLine(new PdVector(.25, .5, 5.), new PdVector(0., 0., -1.));
		assertEquals(1, pick.getElementInd());
		assertEquals(4., pick.getDistance(), 1.e-12);
		assertEquals(4, pick.getVertexInd());
		assertNull(cube.intersectionWithLine(new PdVector(2., 2., 5.), new PdVector(0., 0., -1.)));

		// A mirror image keeps the outward orientation.
		PdMatrix mirror = new PdMatrix(4);
		mirror.setIdentity();
		mirror.m_data[2][2] = -1.;
		PgElementSet image = (PgElementSet)cube.reflect(mirror, false, true);
		assertEquals(1., image.getVolume(), 1.e-12);
		assertEquals(0., cube.getBounds()[0].getEntry(2), 0.);
		assertTrue(image.hasTagElement(2, 1));

		PgElementSet back = new PgElementSet();
		back.setJvx(cube.getJvx());
		assertEquals(6, back.getNumElements());
		assertEquals(1., back.getVolume(), 1.e-12);
		assertTrue(back.hasTagElement(2, 1) && !back.hasTagElement(3, 1));
		assertEquals(cube.m_elementColor[3], back.m_elementColor[3]);

		// The translated mirror image is appended with renumbered elements.
		for (int i=0; i<8; i++)
			image.getVertex(i).setEntry(0, image.getVertex(i).getEntry(0)+2.);
		assertTrue(cube.merge(image));
		assertEquals(16, cube.getNumVertices());
		assertEquals(12, cube.getNumElements());
		assertEquals(2., cube.getVolume(), 1.e-12);
		assertEquals(12, cube.m_elementColor.length);
		assertTrue(cube.checkNeighbour());
	}

	/** Boundaries of a grid with a hole: constrain, print, reset normals, close. */
	@Test
	public void boundaries() {
		PgElementSet g = grid(5, true);
		Menu m = menu(g);
		fire(m, label(PgElementSet_Menu.MTHD_CONSTRAIN_BOUNDARY));
		PgBndPolygon[] bnd = g.getBoundaries();
		assertEquals(2, bnd.length);
		assertEquals(16+4, bnd[0].getNumVertices()+bnd[1].getNumVertices());
		String list = print(m, label(PgElementSet_Menu.MTHD_PRINT_BND_LIST));
		assertTrue(list, list.contains("Boundary List[1]"));
		// A boundary vertex moved off the hole goes back to the nearest point of the hole's loop,
		// an interior vertex stays where it was moved.
		g.getVertex(6).set(1.5, .8, .3);
		g.getVertex(18).set(3., 3., .5);
		fire(m, label(PgElementSet_Menu.MTHD_CONSTRAIN_BOUNDARY));
		assertEquals(0., PdVector.dist(new PdVector(1.5, 1., 0.), g.getVertex(6)), 1.e-12);
		assertEquals(.5, g.getVertex(18).getEntry(2), 0.);
		g.getVertex(18).setEntry(2, 0.);

		// Normals of boundary vertices are reset, interior ones such as vertex 18 are kept.
		g.makeVertexNormals();
		PdVector.setConstant(g.m_vertexNormal, new PdVector(1., 0., 0.));
		fire(m, label(PgElementSet_Menu.MTHD_RESET_BOUNDARY_NORMALS));
		assertEquals(1., g.m_vertexNormal[6].getEntry(2), 1.e-12);
		assertEquals(1., g.m_vertexNormal[18].getEntry(0), 1.e-12);

		// Closing fills the outer loop and the hole, the flat surface is then covered twice.
		fire(m, label(PgElementSet_Menu.MTHD_CLOSE_BOUNDARY));
		assertEquals(0, g.getBoundaries().length);
		assertTrue(g.checkNeighbour());
		assertEquals(32., g.getArea(), 1.e-12);
		assertEquals(27, g.getNumVertices());
		assertTrue(print(m, label(PgElementSet_Menu.MTHD_PRINT_BND_LIST)).contains("Empty Boundary List"));

		// The open cube is closed again with its volume.
		PgElementSet cube = cube();
		cube.getElement(1).setTag(2);
		cube.removeMarkedElements();
		assertEquals(1, cube.getBoundaries().length);
		fire(menu(cube), label(PgElementSet_Menu.MTHD_CLOSE_BOUNDARY));
		assertEquals(1., cube.getVolume(), 1.e-12);
		assertEquals(6., cube.getArea(), 1.e-12);
	}

	/** Marking, removing elements and vertices, with the display modes restored. */
	@Test
	public void marksAndRemoval() {
		PgElementSet g = grid(4, false);
		m_disp.addGeometry(g);
		Menu m = menu(g);
		int mode = m_disp.getMajorMode();
		fire(m, label(PgElementSet_Menu.MTHD_MARK_ELEMENTS));
		assertEquals(10, m_disp.getMajorMode());

		// Removing with nothing marked changes nothing but the display mode, and warns.
		assertTrue(print(m, label(PgElementSet_Menu.MTHD_REMOVE_MARKED_ELEMENTS)).contains("no marked elements"));
		assertEquals(9, g.getNumElements());
		assertEquals(mode, m_disp.getMajorMode());
		// Marking, then unmarking keeps the mode from before both for the removal below.
		fire(m, label(PgElementSet_Menu.MTHD_MARK_ELEMENTS));
		fire(m, label(PgElementSet_Menu.MTHD_UNMARK_ELEMENTS));
		assertEquals(11, m_disp.getMajorMode());

		fire(m, label(PgElementSet_Menu.MTHD_MARK_ALL_ELEMENTS));
		for (int i=0; i<9; i++)
			assertTrue(g.hasTagElement(i, 1));
		fire(m, label(PgElementSet_Menu.MTHD_UNMARK_ALL_ELEMENTS));
		assertFalse(g.hasTagElement(4, 1));
		g.setTagElement(0, 1);
		fire(m, label(PgElementSet_Menu.MTHD_INVERT_ELEMENT_MARKS));
		assertFalse(g.hasTagElement(0, 1));
		assertTrue(g.hasTagElement(8, 1));
		fire(m, label(PgElementSet_Menu.MTHD_INVERT_ELEMENT_MARKS));

		// The corner element is removed, then its unused corner vertex 0.
		g.setTagElement(0, 1);
		fire(m, label(PgElementSet_Menu.MTHD_REMOVE_MARKED_ELEMENTS));
		assertEquals(8, g.getNumElements());
		assertEquals(mode, m_disp.getMajorMode());
		// Inverting marks keeps the unused vertex.
		fire(m, label(PgElementSet_Menu.MTHD_INVERT_ELEMENT_MARKS));
		assertEquals(16, g.getNumVertices());
		fire(m, label(PgElementSet_Menu.MTHD_UNMARK_ALL_ELEMENTS));
		fire(m, label(PgElementSet_Menu.MTHD_REMOVE_UNUSED_VERTICES));
		assertEquals(15, g.getNumVertices());
		assertEquals(8., g.getArea(), 1.e-12);
		assertArrayEquals(new int[] {0, 1, 5, 4}, g.getElement(0).m_data);

		// A removed vertex takes its elements along, the others are renumbered.
		g.getVertex(4).setTag(1);
		fire(m, PgPointSet_Menu.m_pointSetMethod[PgPointSet_Menu.MTHD_REMOVE_MARKED_VERTICES]);
		assertEquals(14, g.getNumVertices());
		assertEquals(5, g.getNumElements());
		assertEquals(5., g.getArea(), 1.e-12);
		assertTrue(g.makeNeighbour() && g.checkNeighbour());
		m_disp.removeGeometry(g);
	}

	/** Triangulation keeps area, marks, colors and element textures; edges flip to Delaunay. */
	@Test
	public void triangulateAndFlip() {
		PgElementSet g = grid(3, false);
		Menu m = menu(g);
		g.setTexture(new PgTexture());
		fire(m, PgPointSet_Menu.m_pointSetMethod[PgPointSet_Menu.MTHD_MAKE_VERTEX_TEXTURE_XY]);
		fire(m, label(PgElementSet_Menu.MTHD_ELEMENT_FROM_VERTEX_TEXTURE));
		assertTrue(g.hasElementTextures());
		assertEquals(.5, g.m_elementTexture[3][0].getEntry(0), 1.e-12);
		fire(m, label(PgElementSet_Menu.MTHD_ELEMENT_COLOR_FROM_Z_HUE));
		g.setTagElement(3, 1);
		// Flipping needs triangles.
		assertFalse(g.flipEdges());

		fire(m, label(PgElementSet_Menu.MTHD_TRIANGULATE));
		assertEquals(8, g.getNumElements());
		assertEquals(4., g.getArea(), 1.e-12);
		assertTrue(g.hasTagElement(6, 1) && g.hasTagElement(7, 1) && !g.hasTagElement(5, 1));
		assertEquals(8, g.m_elementColor.length);
		// Corner 2 of the second triangle of quad 3 {4,5,8,7} is vertex 7 at texture (0.5,1).
		assertEquals(7, g.getElement(7).getEntry(2));
		assertEquals(1., g.m_elementTexture[7][2].getEntry(1), 1.e-12);
		assertTrue(g.checkNeighbour());

		// Two flat triangles with obtuse angles at c and d get the diagonal (c,d).
		PgElementSet f = set(new double[][] {{-2, 0, 0}, {2, 0, 0}, {0, .5, 0}, {0, -.5, 0}},
			new int[][] {{0, 1, 2}, {1, 0, 3}});
		fire(menu(f), label(PgElementSet_Menu.MTHD_FLIP_EDGES));
		String edges = f.printEdgeList();
		assertTrue(edges, edges.contains("(2, 3)") && !edges.contains("(0, 1)"));
		assertEquals(2., f.getArea(), 1.e-12);
		f.makeElementNormals();
		assertEquals(1., f.m_elementNormal[0].getEntry(2), 1.e-12);
		assertEquals(1., f.m_elementNormal[1].getEntry(2), 1.e-12);
	}

	/** Normals, colors and show switches of the element set menu. */
	@Test
	public void normalsColorsShow() {
		PgElementSet g = cube();
		g.m_elementBackColor = new Color[] {Color.red, Color.red, Color.red, Color.red, Color.red, Color.red};
		Menu m = menu(g);
		fire(m, label(PgElementSet_Menu.MTHD_MAKE_VERTEX_NORMALS));
		assertTrue(g.isShowingVertexNormals());
		assertEquals(1./Math.sqrt(3.), g.m_vertexNormal[7].getEntry(0), 1.e-12);
		fire(m, label(PgElementSet_Menu.MTHD_MAKE_ELEMENT_NORMALS));
		assertTrue(g.isShowingElementNormals());
		assertEquals(-1., g.m_elementNormal[0].getEntry(2), 1.e-12);
		fire(m, label(PgElementSet_Menu.MTHD_REMOVE_ELEMENT_NORMALS));
		assertFalse(g.hasElementNormals() || g.isShowingElementNormals());

		CheckboxMenuItem global = (CheckboxMenuItem)find(m, label(PgElementSet_Menu.MTHD_SHOW_GLOBAL_ELEMENT_COLOR));
		assertFalse(global.isEnabled());
		int[] mthd = {PgElementSet_Menu.MTHD_ELEMENT_COLOR_FROM_XYZ, PgElementSet_Menu.MTHD_ELEMENT_COLOR_FROM_Z,
			PgElementSet_Menu.MTHD_ELEMENT_COLOR_FROM_Z_HUE};
		for (int i=0; i<3; i++) {
			g.showElementColors(false);
			fire(m, label(mthd[i]));
			assertTrue(g.isShowingElementColors() && g.isShowingElements());
			assertTrue(global.isEnabled() && !global.getState());
		}
		// Top face at the top of the hue ramp.
		assertEquals(Color.getHSBColor(0.f, 1.f, 1.f), g.m_elementColor[1]);
		fire(m, label(PgElementSet_Menu.MTHD_SHOW_GLOBAL_ELEMENT_COLOR));
		assertFalse(g.isShowingElementColors());

		// Back colors, as a loaded geometry may have: the item of element back colors is
		// enabled only while back coloring is on, and both need element normals.
		MenuItem back = find(m, label(PgElementSet_Menu.MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR));
		assertFalse(back.isEnabled());
		fire(m, label(PgElementSet_Menu.MTHD_SHOW_FRONT_COLOR_ON_BACK));
		assertTrue(g.isShowingElementBackColor() && back.isEnabled() && g.hasElementNormals());
		g.setElementNormals(null);
		fire(m, label(PgElementSet_Menu.MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR));
		assertTrue(g.isShowingElementBackColors() && g.hasElementNormals());
		fire(m, label(PgElementSet_Menu.MTHD_SHOW_FRONT_COLOR_ON_BACK));
		assertFalse(g.isShowingElementBackColor() || g.isShowingElementBackColors() || back.isEnabled());

		// Each show item switches its flag.
		toggles(m, new String[] {label(PgElementSet_Menu.MTHD_SHOW_MARKED_ELEMENTS), label(PgElementSet_Menu.MTHD_SHOW_BACKFACE),
			label(PgElementSet_Menu.MTHD_SHOW_ELEMENT_LABELS), label(PgElementSet_Menu.MTHD_SHOW_ELEMENT_NORMAL_ARROW),
			label(PgElementSet_Menu.MTHD_SHOW_OUTLINE)},
			new BooleanSupplier[] {g::isShowingTaggedElements, g::isShowingBackface, g::isShowingElementLabels,
			g::isShowingElementNormalArrow, () -> g.m_bShowOutline});
		g.setElementNormals(null);
		g.m_bShowOutline = false;
		fire(m, label(PgElementSet_Menu.MTHD_SHOW_OUTLINE));
		assertTrue(g.hasElementNormals());

		// "Show Element Texture" has a case but no item.
		assertNull(find(m, label(PgElementSet_Menu.MTHD_SHOW_ELEMENT_TEXTURE)));
		PgElementSet_Menu mm = new PgElementSet_Menu();
		mm.setMenu(new Menu());
		mm.init(g);
		assertTrue(mm.applyMethod(label(PgElementSet_Menu.MTHD_SHOW_ELEMENT_TEXTURE)));
		assertTrue(g.isShowingElementTextures());
		// Labels without a case are refused.
		assertFalse(mm.applyMethod(label(PgElementSet_Menu.MTHD_REFINE_INTO_FOUR)));
	}
}
