package jv.viewer;

import static jv.viewer.DisplayFixture.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import jv.geom.PgElementSet;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Camera jobs: orbit, scale, rubber-box zoom, translate and translate z with the mouse; fit, center,
 * reset; the four camera types; clipping and the controls of the camera panel.
 */
public class PvCameraTest {
	/**
	 * A new fixture per test, disposed in tearDown, so no camera state passes between tests.
	 */
	private DisplayFixture f;
	private PgElementSet snail;

	@Before
	public void setUp() throws Exception {
		f = new DisplayFixture();
		snail = DisplayFixture.snail();
		ui(() -> f.disp.addGeometry(snail));
	}

	@After
	public void tearDown() {
		f.dispose();
	}

	private PvCamera cam() {
		return (PvCamera)f.disp.getCamera();
	}

	@Test
	public void mouseModesAndKeys() throws Exception {
		PdVector[] bb = f.disp.m_scene.getBounds();
		// The start distance equals the bounding box diagonal, as after a fit.
		assertEquals(PdVector.dist(bb[0], bb[1]), cam().getDist(), 1.e-9);
		// Orbit: dragging to the right turns the front of the scene to the right.
		f.drag(150, 150, 200, 150, 0);
		// screen returns x, y and a third coordinate; the point on the z axis has to move right by
		// more than 10 pixels.
		assertTrue(f.screen(0., 0., 1.)[0] > f.screen(0., 0., 0.)[0]+10);
		assertEquals(1., cam().getViewDir().length(), 1.e-9);
		// Scale: dragging up zooms in.
		double dist = cam().getDist();
		f.keyDrag(KeyEvent.VK_S, 150, 150, 150, 100);
		// A drag of 50 pixels up must bring the camera at least 10 percent closer.
		assertTrue(cam().getDist() < dist*.9);
		// Translate: the scene follows the mouse.
		int[] o = f.screen(0., 0., 0.);
		f.keyDrag(KeyEvent.VK_T, 100, 100, 140, 90);
		int[] o1 = f.screen(0., 0., 0.);
		// The drag from (100,100) to (140,90) is dx=40, dy=-10, so the origin moves by the same
		// pixels, within 1.
		assertEquals(o[0]+40, o1[0], 1);
		assertEquals(o[1]-10, o1[1], 1);
		// Translate z: dragging up moves the camera forward, the screen position stays.
		f.keyDrag(KeyEvent.VK_Z, 150, 150, 150, 100);
		int[] o2 = f.screen(0., 0., 0.);
		// Only the third screen coordinate changes by more than 100; x stays within a pixel.
		assertTrue(o2[2] > o1[2]+100);
		assertEquals(o1[0], o2[0], 1);
		// Rubber box: the world point at the box center moves to the image center and the box
		// diagonal fills the image.
		PdMatrix inv = f.disp.getTransMatrix(16);
		// The screen point (130,120) is the center of the box dragged below from (100,100) to
		// (160,140); it is taken to world coordinates before the zoom changes the matrices.
		PdVector w = new PdVector(130., 120., 0., 1.);
		w.leftMultMatrix(inv);
		dist = cam().getDist();
		f.keyDrag(KeyEvent.VK_X, 100, 100, 160, 140);
		int[] c = f.screen(w.m_data[0], w.m_data[1], w.m_data[2]);
		assertEquals(150, c[0], 1);
		assertEquals(150, c[1], 1);
		// The box diagonal is sqrt(60*60+40*40)=72.1 pixels of 300, so the distance shrinks to
		// about 0.24 of the old one, within 1 percent.
		assertEquals(dist*Math.sqrt(60*60+40*40)/300., cam().getDist(), dist*.01);
		// Keys: center, fit and reset.
		f.key(KeyEvent.VK_C, 0);
		PdVector mid = PdVector.blendNew(.5, bb[0], .5, bb[1]);
		assertEquals(0., PdVector.dist(mid, cam().getInterest()), 1.e-9);
		f.key(KeyEvent.VK_F, 0);
		assertEquals(PdVector.dist(bb[0], bb[1]), cam().getDist(), 1.e-9);
		f.key(KeyEvent.VK_R, 0);
		// Reset gives the view direction (0,0,-1) and the fitted distance.
		assertEquals(-1., cam().getViewDir().m_data[2], 1.e-9);
		assertEquals(PdVector.dist(bb[0], bb[1]), cam().getDist(), 1.e-9);
		// With animation enabled, moving the mouse after a horizontal drag keeps the scene turning.
		ui(() -> f.disp.setEnabledAnimation(true));
		f.click(150, 151, 0);
		f.drag(150, 151, 200, 151, 0);
		// Right after the drag no animation thread runs; only the following mouse move starts it.
		assertNull(f.disp.m_thread);
		ui(() -> f.disp.mouseMoved(f.mouse(MouseEvent.MOUSE_MOVED, 210, 151, 0)));
		assertNotNull(f.disp.m_thread);
		PdVector dir = (PdVector)cam().getViewDir().clone();
		// The thread gets 300 ms to turn the camera; animation is switched off before the view
		// direction is compared.
		Thread.sleep(300);
		ui(() -> f.disp.setEnabledAnimation(false));
		assertTrue(PdVector.dist(dir, cam().getViewDir()) > .01);
	}

	@Test
	public void cameraTypes() throws Exception {
		assertTrue(f.disp.isShowingDepthcue());
		// X-Y, X-Z, Y-Z projection: the second axis points up, the first to the right.
		int[][] axes = {{0, 1}, {0, 2}, {1, 2}};
		// Types 1 to 3 are the projections; axes[type-1] holds the index of the axis expected to
		// the right and of the one expected up.
		for (int type=1; type<=3; type++) {
			int t = type;
			ui(() -> f.disp.selectCamera(t));
			assertEquals(type, cam().getProjectionMode());
			assertTrue(!f.disp.isShowingDepthcue());
			int[] o = f.screen(0., 0., 0.);
			double[] a = new double[3], b = new double[3];
			a[axes[type-1][0]] = 1.;
			b[axes[type-1][1]] = 1.;
			int[] pa = f.screen(a[0], a[1], a[2]);
			int[] pb = f.screen(b[0], b[1], b[2]);
			// One unit along the first axis lands more than 10 pixels right, in the same row
			// within a pixel.
			assertTrue(pa[0] > o[0]+10 && Math.abs(pa[1]-o[1]) <= 1);
			assertTrue(pb[1] < o[1]-10 && Math.abs(pb[0]-o[0]) <= 1);
		}
		// Orbiting a projection turns the image in its plane: the view direction is kept.
		f.drag(250, 150, 150, 50, 0);
		// The last loop pass left the Y-Z projection, whose view direction (-1,0,0) the orbit must
		// keep.
		assertEquals(-1., cam().getViewDir().m_data[0], 1.e-9);
		int[] o = f.screen(0., 0., 0.);
		int[] pb = f.screen(0., 0., 1.);
		assertTrue(pb[0] < o[0]-10);
		ui(() -> f.disp.selectCamera(0));
		assertTrue(f.disp.isShowingDepthcue());
		// Perspective plus the three projections.
		assertEquals(4, f.disp.getCameras().length);
	}

	@Test
	public void cameraPanel() throws Exception {
		PvCamera_IP p = (PvCamera_IP)f.disp.getCameraPanel();
		assertSame(cam(), p.m_camera);
		// View direction, interest and distance are typed into the panel.
		type(p.m_pViewDir, 0, "1");
		type(p.m_pViewDir, 2, "0");
		assertEquals(1., cam().getViewDir().m_data[0], 1.e-9);
		int[] o = f.screen(0., 0., 0.);
		assertTrue(f.screen(0., 0., 1.)[0] > o[0]+10);
		type(p.m_pInterest, 1, "1");
		assertEquals(1., cam().getInterest().m_data[1], 1.e-9);
		type(p.m_pDist, 0, "20");
		assertEquals(20., cam().getDist(), 1.e-9);
		// Roll by 90 degrees turns the image.
		o = f.screen(0., 0., 0.);
		int[] pz = f.screen(0., 0., 1.);
		type(p.m_pOrient2, 0, "90");
		assertEquals(90., cam().getRoll(), 1.e-9);
		int[] pz1 = f.screen(0., 0., 1.);
		int[] o1 = f.screen(0., 0., 0.);
		// After a 90 degree roll the horizontal offset of the z axis point becomes a vertical
		// offset, within 2 pixels, and the horizontal one vanishes.
		assertEquals(Math.abs(pz[0]-o[0]), Math.abs(pz1[1]-o1[1]), 2);
		assertEquals(0, pz1[0]-o1[0], 1);
		// Reset and fit.
		press(p, p.m_bReset);
		assertEquals(-1., cam().getViewDir().m_data[2], 1.e-9);
		press(p, p.m_bFit);
		// Fit must update the distance control of the panel, not only the camera.
		assertEquals(cam().getDist(), p.m_dist.getValue(), 1.e-9);

		// Clipping: near plane at the middle of the scene cuts its front half away.
		int[] pix = f.render();
		// Pixels that are not background white in the 300 x 300 image.
		int shown = 300*300-DisplayFixture.count(pix, java.awt.Color.white);
		check(p, p.m_cClip, true);
		assertTrue(f.disp.isEnabledClip());
		// Enabling clipping alone may change the shown area by at most 2 percent.
		assertEquals(shown, 300*300-DisplayFixture.count(f.render(), java.awt.Color.white), shown/50);
		PdVector[] bb = cam().getBounds();
		// The near plane goes to the middle z of the camera bounds.
		type(p.m_pClip, 0, String.valueOf((bb[0].m_data[2]+bb[1].m_data[2])/2.));
		int clipped = 300*300-DisplayFixture.count(f.render(), java.awt.Color.white);
		assertTrue(clipped < shown*.9);

		// The projection radio buttons select the cameras, the panel moves to the new camera.
		PvCamera perspective = cam();
		// The front radio button selects projection mode 2, a different camera, and the panel
		// follows it.
		check(p, p.m_rFront, true);
		assertEquals(2, cam().getProjectionMode());
		assertSame(cam(), p.m_camera);
		assertNotSame(perspective, cam());
		check(p, p.m_rPerspective, true);
		assertSame(perspective, cam());
	}

	@Test
	public void modelAndAmbientTransform() throws Exception {
		PvCamera_IP p = (PvCamera_IP)f.disp.getCameraPanel();
		PdVector viewDir = (PdVector)cam().getViewDir().clone();
		// Model transformation in scale mode enlarges the geometry.
		ui(() -> f.disp.setMajorMode(PvDisplay.M_MODE_SCALE));
		check(p, p.m_rModelTransform, true);
		f.drag(150, 150, 150, 100, 0);
		// A scale drag of 50 pixels up must grow the volume of the upper 3 x 3 part by more than
		// half.
		assertTrue(f.disp.getTransMatrix(8).det33() > 1.5);
		assertEquals(0., PdVector.dist(viewDir, cam().getViewDir()), 1.e-12);
		ui(() -> f.disp.setMajorMode(PvDisplay.M_MODE_ORBIT));
		press(p, p.m_bReset);
		// Model transformation: the drag turns the geometry, not the camera.
		assertTrue(p.m_cLocal.isEnabled() && !p.m_cAmbient.isEnabled());
		f.drag(150, 150, 200, 150, 0);
		assertEquals(0., PdVector.dist(viewDir, cam().getViewDir()), 1.e-12);
		PdMatrix model = f.disp.getTransMatrix(8);
		assertTrue(model.m_data[0][2] > .1);
		// The test expects matrix 256 to undo matrix 8.
		assertInverse(model, f.disp.getTransMatrix(256));
		// Scaling enlarges the model around the center of the view.
		f.keyDrag(KeyEvent.VK_S, 150, 150, 150, 100);
		assertTrue(f.disp.getTransMatrix(8).det33() > 1.5);
		press(p, p.m_bReset);
		assertEquals(1., f.disp.getTransMatrix(8).det33(), 1.e-9);

		// Ambient transformation in the sphere S2 shown by stereographic projection.
		check(p, p.m_rAmbientTransform, true);
		assertTrue(p.m_cAmbient.isEnabled() && p.m_cProj.isEnabled() && !p.m_cLocal.isEnabled());
		p.m_cAmbient.select(1);
		// Choice.select fires no item event, so the listener is called by hand.
		ui(() -> p.itemStateChanged(new ItemEvent(p.m_cAmbient, ItemEvent.ITEM_STATE_CHANGED, "", ItemEvent.SELECTED)));
		assertEquals(4, f.disp.getAmbientSpace());
		assertEquals(2, p.m_cProj.getItemCount());
		p.m_cProj.select(1);
		ui(() -> p.itemStateChanged(new ItemEvent(p.m_cProj, ItemEvent.ITEM_STATE_CHANGED, "", ItemEvent.SELECTED)));
		assertEquals(1, f.disp.getAmbientProjection());
		// The panel shows the last projection when it is set from elsewhere.
		p.m_cProj.select(0);
		ui(() -> p.update(cam()));
		assertEquals(1, p.m_cProj.getSelectedIndex());
		f.drag(150, 150, 200, 150, 0);
		PdMatrix amb = f.disp.getTransMatrix(512);
		assertTrue(Math.abs(amb.m_data[0][2]) > .1);
		assertInverse(amb, f.disp.getTransMatrix(1024));
		check(p, p.m_rCameraTransform, true);
		f.drag(150, 150, 200, 150, 0);
		assertTrue(PdVector.dist(viewDir, cam().getViewDir()) > .1);
		check(p, p.m_cLocal, true);
		assertTrue(f.disp.isEnabledLocalTransform());
		// Reset all: model and ambient matrices and the camera.
		check(p, p.m_rModelTransform, true);
		f.drag(150, 150, 200, 150, 0);
		press(p, p.m_bResetAll);
		// Reset all must restore the model and ambient matrices, the view direction and switch
		// local transform off.
		assertEquals(1., f.disp.getTransMatrix(8).m_data[0][0], 1.e-9);
		assertEquals(1., f.disp.getTransMatrix(512).m_data[0][0], 1.e-9);
		assertEquals(0., PdVector.dist(viewDir, cam().getViewDir()), 1.e-12);
		assertTrue(!f.disp.isEnabledLocalTransform() && !p.m_cLocal.getState());
	}

	/** Type into the n-th text field of a panel and press enter. */
	static void type(Container panel, int n, String text) throws Exception {
		// The index is wrapped in an array so that find counts down one counter over the whole
		// tree.
		enter((TextField)find(panel, TextField.class, new int[] {n}), text);
	}

	/** Type into a text field and press enter. */
	static void enter(TextField tf, String text) throws Exception {
		// setText fires no action event, so the listeners are called by hand, on the UI thread.
		ui(() -> {
			tf.setText(text);
			for (ActionListener l : tf.getActionListeners())
				l.actionPerformed(new ActionEvent(tf, ActionEvent.ACTION_PERFORMED, text));
		});
	}

	/** Find the n-th component of a class in a container tree. */
	static Component find(Container c, Class<?> cls, int[] n) {
		for (Component comp : c.getComponents()) {
			// The counter drops only on a class match, so n=0 returns the first match in
			// depth-first order; null if fewer than n+1 match.
			if (cls.isInstance(comp) && n[0]-- == 0)
				return comp;
			if (comp instanceof Container) {
				Component res = find((Container)comp, cls, n);
				if (res != null)
					return res;
			}
		}
		return null;
	}

	static void press(ActionListener l, Component button) throws Exception {
		ui(() -> l.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "")));
	}

	static void check(java.awt.event.ItemListener l, Checkbox box, boolean state) throws Exception {
		ui(() -> {
			// setState fires no item event, so the listener is called by hand with the matching
			// state.
			box.setState(state);
			l.itemStateChanged(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box, state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		});
	}

	/** The second matrix maps points back where the first one moved them. */
	private static void assertInverse(PdMatrix m, PdMatrix inv) {
		// Homogeneous point (1,2,3) with weight 1, so the translation parts of both matrices take
		// part.
		PdVector v = new PdVector(1., 2., 3., 1.);
		v.leftMultMatrix(m);
		v.leftMultMatrix(inv);
		assertEquals(0., PdVector.dist(v, new PdVector(1., 2., 3., 1.)), 1.e-9);
	}
}
