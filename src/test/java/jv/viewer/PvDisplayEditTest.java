package jv.viewer;

import static jv.viewer.DisplayFixture.ui;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import jv.geom.PgElementSet;
import jv.project.PgGeometryIf;
import jv.project.PvCameraEvent;
import jv.project.PvCameraListenerIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Picking and editing with mouse and keys: pick and drag a vertex, mark and unmark vertices
 * and elements, add vertices and an element, delete a geometry, duplicate by reflection,
 * Ctrl-click selection, and the events of pick and camera listeners.
 */
public class PvDisplayEditTest {
	private DisplayFixture f;
	private PgElementSet tent;
	/**
	 * Tests check membership only, not the order of events.
	 */
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		f = new DisplayFixture();
		tent = DisplayFixture.tent(0., "tent");
		ui(() -> f.disp.addGeometry(tent));
	}

	@After
	public void tearDown() {
		f.dispose();
	}

	/**
	 * Recomputed on each call from the current vertex, since drags and camera moves change it.
	 */
	private int[] pos(int vertex) {
		double[] v = tent.getVertex(vertex).m_data;
		return f.screen(v[0], v[1], v[2]);
	}

	/**
	 * Vertices carrying tag 1, in ascending index order.
	 */
	private int[] tagged() {
		PiVector t = new PiVector();
		for (int i=0; i<tent.getNumVertices(); i++)
			if (tent.hasTagVertex(i, 1))
				t.addEntry(i);
		return t.m_data;
	}

	@Test
	public void pickMarkAndListeners() throws Exception {
		ui(() -> {
			f.disp.addPickListener(new Listener());
			f.disp.addCameraListener(new Listener());
		});
		// Pick vertex 8 and drag it by (20,10) pixels in the screen.
		int[] p = pos(8);
		// P must be held during the drag and released after it, else the drag would orbit the
		// camera.
		f.key(KeyEvent.VK_P, 0);
		f.drag(p[0], p[1], p[0]+20, p[1]+10, 0);
		f.keyUp(KeyEvent.VK_P, 0);
		int[] q = pos(8);
		assertEquals(p[0]+20, q[0], 1);
		assertEquals(p[1]+10, q[1], 1);
		// The drag keeps the vertex in its plane z=0, and picking marks nothing.
		assertEquals(0., tent.getVertex(8).m_data[2], .001);
		assertEquals(0, tagged().length);
		assertTrue(events.contains("pickCamera") && events.contains("pickVertex 8") && events.contains("dragVertex 8"));
		// A vertex drag reports no camera drag; the plain drag below does.
		assertFalse(events.contains("dragCamera"));
		f.drag(100, 100, 120, 100, 0);
		assertTrue(events.contains("dragCamera"));
		// Initial pick (key I) and display pick (mode 8) report the picked point.
		int[] c4 = pos(4);
		f.key(KeyEvent.VK_I, 0);
		// The drag ends on vertex 4 so that the pick hits the tent.
		f.drag(c4[0]-10, c4[1], c4[0], c4[1], 0);
		f.keyUp(KeyEvent.VK_I, 0);
		ui(() -> f.disp.setMajorMode(PvDisplay.M_MODE_DISPLAY_PICK));
		f.drag(c4[0]-10, c4[1], c4[0], c4[1], 0);
		for (String ev : new String[] {"pickInitial", "dragInitial", "pickDisplay", "dragDisplay"})
			assertTrue(ev, events.contains(ev+" tent"));
		ui(() -> f.disp.setMajorMode(PvDisplay.M_MODE_ORBIT));
		// The camera is reset so the box below spans the expected column.
		f.key(KeyEvent.VK_R, 0);

		// Mark the right column with a box, unmark its middle vertex by a click.
		p = pos(2);
		q = pos(8);
		f.key(KeyEvent.VK_M, 0);
		// The box reaches 10 pixels beyond vertices 2 and 8, so it holds vertices 2, 5 and 8.
		f.drag(p[0]-10, p[1]+10, q[0]+10, q[1]-10, 0);
		f.keyUp(KeyEvent.VK_M, 0);
		assertArrayEquals(new int[] {2, 5, 8}, tagged());
		assertTrue(events.contains("markVertices tent"));
		f.key(KeyEvent.VK_U, 0);
		f.click(pos(5)[0], pos(5)[1], 0);
		f.keyUp(KeyEvent.VK_U, 0);
		assertArrayEquals(new int[] {2, 8}, tagged());
		assertTrue(events.contains("unmarkVertices tent"));

		// Mark elements: a click toggles the element under the mouse, a box marks the elements
		// with a vertex inside.
		ui(() -> f.disp.setMajorMode(PvDisplay.M_MODE_MARK_ELEMENTS));
		// The test expects element 2 under this point; two clicks toggle it on and off.
		int[] c = f.screen(-.5, .5, .25);
		f.click(c[0], c[1], 0);
		assertTrue(tent.hasTagElement(2, 1));
		f.click(c[0], c[1], 0);
		assertFalse(tent.hasTagElement(2, 1));
		p = pos(0);
		// A 10 pixel box around vertex 0 marks element 0 but not element 1.
		f.drag(p[0]-5, p[1]+5, p[0]+5, p[1]-5, 0);
		assertTrue(tent.hasTagElement(0, 1) && !tent.hasTagElement(1, 1));
		ui(() -> f.disp.setMajorMode(PvDisplay.M_MODE_UNMARK_ELEMENTS));
		f.drag(p[0]-5, p[1]+5, p[0]+5, p[1]-5, 0);
		assertFalse(tent.hasTagElement(0, 1));
	}

	@Test
	public void addDeleteSelectDuplicate() throws Exception {
		// A click in add mode creates a vertex in the plane of the interest, the box center.
		int[] p = f.screen(.5, -1.3, .25);
		f.key(KeyEvent.VK_A, 0);
		f.click(p[0], p[1], 0);
		f.keyUp(KeyEvent.VK_A, 0);
		// The new vertex gets index 9, at the clicked point within 0.01.
		assertEquals(10, tent.getNumVertices());
		assertArrayEquals(new double[] {.5, -1.3, .25}, tent.getVertex(9).m_data, .01);
		// Holding E, the clicked vertices form a new element when E is released.
		f.key(KeyEvent.VK_E, 0);
		for (int v : new int[] {0, 1, 9})
			f.click(pos(v)[0], pos(v)[1], 0);
		f.keyUp(KeyEvent.VK_E, 0);
		assertEquals(5, tent.getNumElements());
		// The element keeps the order in which the vertices were clicked.
		assertArrayEquals(new int[] {0, 1, 9}, tent.getElement(4).m_data);
		// Holding D does not add vertices.
		f.key(KeyEvent.VK_D, 0);
		f.click(p[0]+30, p[1], 0);
		f.keyUp(KeyEvent.VK_D, 0);
		assertEquals(10, tent.getNumVertices());

		// Ctrl-click selects the nearest geometry under the mouse, in delete mode a click removes
		// the nearest one.
		PgElementSet other = DisplayFixture.tent(2.5, "other");
		PgElementSet upper = DisplayFixture.tent(0., "upper");
		// The upper copy is raised by 1 in z, so Ctrl-click over both picks it as the nearer one.
		for (int i=0; i<9; i++)
			upper.getVertex(i).m_data[2] += 1.;
		ui(() -> {
			f.disp.addGeometry(other);
			f.disp.addGeometry(upper);
			f.disp.fit();
		});
		int[] o = f.screen(2., -.5, .25);
		int[] t = f.screen(-.5, -.5, .25);
		f.click(o[0], o[1], InputEvent.CTRL_DOWN_MASK);
		assertSame(other, f.disp.getSelectedGeometry());
		f.click(t[0], t[1], InputEvent.CTRL_DOWN_MASK);
		assertSame(upper, f.disp.getSelectedGeometry());
		// Other is selected again so that the delete clicks do not start from upper; both clicks
		// remove a geometry and tent is left.
		f.click(o[0], o[1], InputEvent.CTRL_DOWN_MASK);
		f.key(KeyEvent.VK_DELETE, 0);
		f.click(t[0], t[1], 0);
		f.click(o[0], o[1], 0);
		f.keyUp(KeyEvent.VK_DELETE, 0);
		assertEquals(1, f.disp.getNumGeometries());
		assertSame(tent, f.disp.getSelectedGeometry());

		// D reflects all geometries at the marked vertices: the point, the line of two, the plane
		// of three vertices.
		int[][] marks = {{8}, {8, 2}, {0, 2, 8}};
		double[][] image = {{3., 3., 0.}, {3., -1., 0.}, {0., 0., -.5}};
		int[] vertex = {0, 0, 4};
		for (int k=0; k<3; k++) {
			f.key(KeyEvent.VK_M, 0);
			for (int v : marks[k])
				f.click(pos(v)[0], pos(v)[1], 0);
			f.keyUp(KeyEvent.VK_M, 0);
			f.key(KeyEvent.VK_D, 0);
			f.keyUp(KeyEvent.VK_D, 0);
			// Each reflection doubles the count to 2, 4, 8 and clears the marks; the copies start
			// at index 1<<k.
			assertEquals(2<<k, f.disp.getNumGeometries());
			assertEquals(0, tagged().length);
			PgGeometryIf copy = f.disp.getGeometries()[1<<k];
			assertArrayEquals(image[k], copy.getVertex(vertex[k]).m_data, 1.e-9);
		}
		// Nothing remains to be picked after all geometries are removed.
		ui(() -> f.disp.removeGeometries());
		// With no geometry left, the pick event holds none.
		assertEquals(null, f.disp.getPickEvent(pos(4)[0], pos(4)[1]).getGeometry());
	}

	/** Records the events as strings. */
	private class Listener implements PvPickListenerIf, PvCameraListenerIf {
		public String getName() {
			return "listener";
		}
		public void pickVertex(PgGeometryIf geom, int index, PdVector loc) {
			events.add("pickVertex "+index);
		}
		public void dragVertex(PgGeometryIf geom, int index, PdVector loc) {
			events.add("dragVertex "+index);
		}
		public void pickInitial(PvPickEvent pos) {
			events.add("pickInitial "+pos.getGeometry().getName());
		}
		public void dragInitial(PvPickEvent pos) {
			events.add("dragInitial "+pos.getGeometry().getName());
		}
		public void pickDisplay(PvPickEvent pos) {
			events.add("pickDisplay "+pos.getGeometry().getName());
		}
		public void dragDisplay(PvPickEvent pos) {
			events.add("dragDisplay "+pos.getGeometry().getName());
		}
		public void markVertices(PvPickEvent pos) {
			events.add("markVertices "+pos.getGeometry().getName());
		}
		public void unmarkVertices(PvPickEvent pos) {
			events.add("unmarkVertices "+pos.getGeometry().getName());
		}
		public void pickCamera(PvCameraEvent event) {
			events.add("pickCamera");
		}
		public void dragCamera(PvCameraEvent event) {
			events.add("dragCamera");
		}
	}
}
