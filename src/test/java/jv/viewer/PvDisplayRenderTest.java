package jv.viewer;

import static jv.geom.GeomFixture.fire;
import static jv.viewer.DisplayFixture.count;
import static jv.viewer.DisplayFixture.rgb;
import static jv.viewer.DisplayFixture.square;
import static jv.viewer.DisplayFixture.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.object.PsConfig;
import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Showing geometries: the image holds their colors where they project and the background
 * elsewhere, with painter's sort, z-buffer, depth cue, anti-alias, edge aura, background
 * color and image, and the special objects bounding box, frame, grid, axes, info box, border.
 */
public class PvDisplayRenderTest {
	private DisplayFixture f;
	/**
	 * Background RGB without alpha; colors from getRGB are masked with it before comparing.
	 */
	private static final int WHITE = 0xFFFFFF;

	@Before
	public void setUp() throws Exception {
		f = new DisplayFixture();
	}

	@After
	public void tearDown() {
		f.dispose();
	}

	@Test
	public void snailPolygonAndBackground() throws Exception {
		PgElementSet snail = DisplayFixture.snail();
		PgPolygon poly = new PgPolygon(3);
		poly.setName("Line");
		poly.setNumVertices(2);
		poly.setVertex(0, new PdVector(-3., 2., 0.));
		poly.setVertex(1, new PdVector(3., 2., 0.));
		poly.setGlobalPolygonColor(Color.red);
		poly.setGlobalPolygonSize(3.);
		ui(() -> {
			f.disp.addGeometry(snail);
			f.disp.addGeometry(poly);
			f.disp.selectGeometry(snail);
			f.disp.fit();
		});
		int[] pix = f.render();
		assertEquals(300*300, pix.length);
		assertEquals(WHITE, rgb(pix, 300, 10, 10));
		// Center of an element of the snail shows its color, dimmed by the depth cue.
		PdVector c = new PdVector(3);
		int[] e = snail.getElement(100).m_data;
		// Element 100 has four vertices; their average is its center.
		for (int k=0; k<4; k++)
			c.add(snail.getVertex(e[k]));
		int[] s = f.screen(c.m_data[0]/4, c.m_data[1]/4, c.m_data[2]/4);
		int col = rgb(pix, 300, s[0], s[1]);
		assertNotEquals(WHITE, col);
		// The line is red; outside of the snail above it the background remains.
		s = f.screen(2.5, 2., 0.);
		// The top byte of the RGB value is red, so red must be full.
		assertEquals(0xFF, rgb(pix, 300, s[0], s[1]) >> 16);
		// The line is 3 pixels wide, so 6 pixels below it shows background.
		assertEquals(WHITE, rgb(pix, 300, s[0], s[1]+6));

		// A polygon after an empty one, and a 5-dimensional polygon with vertex normals.
		PgJvxSrc lines = new PgJvxSrc(3);
		lines.setNumVertices(2);
		lines.setVertex(0, new PdVector(-3., -2., 0.));
		lines.setVertex(1, new PdVector(3., -2., 0.));
		lines.setDimOfPolygons(2);
		lines.setNumPolygons(2);
		// The empty polygon 0 must not stop polygon 1 from being drawn.
		lines.getPolygon(0).setSize(0);
		lines.getPolygon(1).set(0, 1);
		lines.setGlobalPolygonColor(Color.blue);
		lines.showPolygons(true);
		PgJvxSrc line5 = new PgJvxSrc(5);
		line5.setNumVertices(2);
		line5.setDimOfPolygons(2);
		line5.setNumPolygons(1);
		line5.getPolygon(0).set(0, 1);
		line5.assureVertexNormals();
		line5.getVertexNormals()[1].m_data[2] = 1.;
		line5.showVertexNormals(true);
		ui(() -> {
			f.disp.addGeometry(lines);
			f.disp.addGeometry(line5);
		});
		pix = f.render();
		s = f.screen(2.5, -2., 0.);
		assertNotEquals(WHITE, rgb(pix, 300, s[0], s[1]));

		ui(() -> f.disp.setBackgroundColor(Color.green));
		pix = f.render();
		assertEquals(Color.green.getRGB() & WHITE, rgb(pix, 300, 10, 10));
		// Background image tiled over the canvas.
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.magenta);
		g.fillRect(0, 0, 8, 8);
		ui(() -> {
			f.disp.setBackgroundImage(img);
			// The 8 x 8 image must repeat to reach (290,200).
			f.disp.setImageFitMode(1);
		});
		pix = f.render();
		assertEquals(Color.magenta.getRGB() & WHITE, rgb(pix, 300, 10, 10));
		assertEquals(Color.magenta.getRGB() & WHITE, rgb(pix, 300, 290, 200));
		f.key(KeyEvent.VK_I, InputEvent.SHIFT_DOWN_MASK);
		pix = f.render();
		assertEquals(Color.green.getRGB() & WHITE, rgb(pix, 300, 10, 10));
	}

	@Test
	public void sortingZBufferDepthcueAntiAlias() throws Exception {
		PgJvxSrc front = square("front", -1., -1., 1., 1.5, Color.red);
		PgJvxSrc back = square("back", -.5, -.5, -1., 1.5, Color.blue);
		ui(() -> {
			f.disp.addGeometry(front);
			f.disp.addGeometry(back);
			f.disp.fit();
		});
		int[] overlap = f.screen(0., 0., 0.);
		int[] backOnly = f.screen(.8, .8, 0.);
		int[] pix = f.render();
		// Painter's sort draws the far square first.
		assertEquals(0xFF0000, rgb(pix, 300, overlap[0], overlap[1]));
		// Depth cue dims the far square.
		int dim = rgb(pix, 300, backOnly[0], backOnly[1]);
		// Blue between 0 and 0x80 means the far square is dimmed.
		assertTrue(Integer.toHexString(dim), blue(dim) > 0 && blue(dim) < 0x80);
		// Without depth cue the squares are lit by their normals only.
		ui(() -> f.disp.showDepthcue(false));
		pix = f.render();
		assertTrue(blue(rgb(pix, 300, backOnly[0], backOnly[1])) > 0x80);
		// Without sorting the square added last covers the other one, the z-buffer mends it.
		ui(() -> f.disp.setEnabledPainters(false));
		pix = f.render();
		// Without painter's sort the blue square, added last, covers the red one.
		assertTrue(blue(rgb(pix, 300, overlap[0], overlap[1])) > 0);
		ui(() -> f.disp.setEnabledZBuffer(true));
		pix = f.render();
		assertTrue(red(rgb(pix, 300, overlap[0], overlap[1])) > 0);
		assertTrue(blue(rgb(pix, 300, backOnly[0], backOnly[1])) > 0);
		assertEquals(WHITE, rgb(pix, 300, 10, 10));
		// Key y switches to the old z-buffer and back, each paints the front square over the back one.
		for (int i=0; i<2; i++) {
			f.key(KeyEvent.VK_Y, 0);
			pix = f.render();
			assertTrue(red(rgb(pix, 300, overlap[0], overlap[1])) > 0);
		}
		ui(() -> f.disp.setEnabledZBuffer(false));

		// Anti-alias renders twice as large and averages, so the image keeps the canvas size and the
		// left edge of the front square gets mixed colors.
		int[] left = f.screen(-1., -.5, 0.);
		pix = f.render();
		// Without anti-alias no pixel within 3 of the left edge is mixed.
		assertEquals(0, mixed(pix, left));
		f.key(KeyEvent.VK_S, InputEvent.SHIFT_DOWN_MASK);
		assertTrue(f.disp.isEnabledAntiAlias());
		pix = f.render();
		assertEquals(300*300, pix.length);
		assertTrue(mixed(pix, left) > 0);

		// Transparency on, then off while the canvas grows: the z-buffer image takes the new size.
		ui(() -> { f.disp.setEnabledZBuffer(true); front.showTransparency(true); f.disp.update(front); });
		f.render();
		ui(() -> { front.showTransparency(false); f.disp.update(front); f.disp.setSizeWithinFrame(360, 300); });
		// Waits up to 100 x 20 ms for the resize to arrive.
		for (int i=0; i<100 && f.disp.getSize().width != 360; i++)
			Thread.sleep(20);
		pix = f.render();
		assertEquals(360*300, pix.length);
		assertTrue(red(rgb(pix, 360, 180, 150)) > 0);
	}

	/**
	 * The scene paints with the z-buffer answer that the display's paint took: on when the start
	 * switches the z-buffer on after that paint skipped the scene's pixel buffers, and off while a
	 * fast z-buffer drag has it switched off.
	 */
	@Test
	public void zBufferAnswerOfOnePaint() throws Exception {
		PgJvxSrc front = square("front", -1., -1., 1., 1.5, Color.red);
		PgJvxSrc back = square("back", -.5, -.5, -1., 1.5, Color.blue);
		ui(() -> {
			f.disp.addGeometry(front);
			f.disp.addGeometry(back);
			f.disp.setEnabledPainters(false);
			f.disp.fit();
		});
		int[] overlap = f.screen(0., 0., 0.);
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		// Switching off resets the scene's pixel buffers, a paint that took "off" leaves them so,
		// and the start switches the z-buffer on before that paint reaches the scene.
		ui(() -> {
			// Order matters: off resets the pixel buffers, then on, then the scene paints with the
			// answer its paint took.
			f.disp.setEnabledZBuffer(false);
			f.disp.setEnabledZBuffer(true);
			f.disp.m_scene.paint(img.getGraphics(), f.disp, false);
		});
		// Without the z-buffer the square added last covers the other one.
		assertTrue(blue(img.getRGB(overlap[0], overlap[1]) & WHITE) > 0);
		// The full render of the display uses the z-buffer again, so red is in front.
		assertTrue(red(rgb(f.render(), 300, overlap[0], overlap[1])) > 0);

		// A fast z-buffer drag paints without it, the release paints with it again.
		ui(() -> {
			f.disp.setEnabledFastZBuffer(true);
			// The press starts the fast drag that switches the z-buffer off until release.
			f.disp.mousePressed(f.mouse(MouseEvent.MOUSE_PRESSED, 150, 150, 0));
		});
		assertTrue(blue(rgb(f.render(), 300, overlap[0], overlap[1])) > 0);
		ui(() -> f.disp.mouseReleased(f.mouse(MouseEvent.MOUSE_RELEASED, 150, 150, 0)));
		assertTrue(red(rgb(f.render(), 300, overlap[0], overlap[1])) > 0);
	}

	/** Method > Show Edge Labels of a polygon and of a polygon set draws the labels, off removes them. */
	@Test
	public void edgeLabels() throws Exception {
		PgPolygon poly = new PgPolygon(3);
		poly.setNumVertices(2);
		poly.setVertex(0, new PdVector(-3., 2., 0.));
		poly.setVertex(1, new PdVector(3., 2., 0.));
		PgPolygonSet set = new PgPolygonSet(3);
		set.setNumVertices(2);
		set.setVertex(0, new PdVector(-3., -2., 0.));
		set.setVertex(1, new PdVector(3., -2., 0.));
		set.addPolygon(new PiVector(2));
		set.getPolygon(0).set(0, 1);
		ui(() -> {
			f.disp.addGeometry(poly);
			f.disp.addGeometry(set);
			f.disp.fit();
		});
		for (PgGeometry g : new PgGeometry[] {poly, set}) {
			Menu m = g.fillMethodMenu(new Menu("Method"));
			int plain = count(f.render(), Color.white);
			fire(m, PsConfig.getMessage("ShowEdgeLabels"));
			// Labels cover white pixels; switching them off must give back exactly the plain
			// count.
			assertTrue(g.getName(), count(f.render(), Color.white) < plain);
			fire(m, PsConfig.getMessage("ShowEdgeLabels"));
			assertEquals(g.getName(), plain, count(f.render(), Color.white));
		}
	}

	/** Red value of a pure red color, else 0. */
	static int red(int c) {
		// Pure red only: 0xFF0000 gives 0xFF, 0xFF0101 gives 0.
		return (c & 0xFFFF) == 0 ? c >> 16 : 0;
	}

	/** Blue value of a pure blue color, else 0. */
	static int blue(int c) {
		// Pure blue only: 0x0000C0 gives 0xC0, any red or green gives 0.
		return (c & 0xFFFF00) == 0 ? c : 0;
	}

	/** Number of pixels near the given position in its row whose color is neither red nor white. */
	private static int mixed(int[] pix, int[] pos) {
		int n = 0;
		// Seven pixels in the row, from 3 left to 3 right of the position, in a 300 wide image.
		for (int x=pos[0]-3; x<=pos[0]+3; x++) {
			int c = rgb(pix, 300, x, pos[1]);
			if (c != WHITE && red(c) == 0)
				n++;
		}
		return n;
	}

	@Test
	public void specialsAndEdgeAura() throws Exception {
		PgJvxSrc front = square("front", -1., -1., 1., 1.5, Color.red);
		PgJvxSrc back = square("back", -.5, -.5, -1., 1.5, Color.blue);
		for (PgJvxSrc sq : new PgJvxSrc[] {front, back}) {
			sq.showElements(false);
			sq.showEdges(true);
		}
		ui(() -> {
			f.disp.addGeometry(front);
			f.disp.addGeometry(back);
			f.disp.showDepthcue(false);
			f.disp.fit();
		});
		// The bottom edge of the back square crosses the right edge of the front square at (.5,-.5).
		int[] cross = f.screen(.5, -.5, 0.);
		int[] pix = f.render();
		// Without aura, 2 pixels right of the crossing shows the blue back edge.
		assertEquals(0x0000FF, rgb(pix, 300, cross[0]+2, cross[1]));
		f.key(KeyEvent.VK_A, InputEvent.SHIFT_DOWN_MASK);
		assertTrue(f.disp.isShowingEdgeAura());
		pix = f.render();
		// The aura clears background white around the front edge, 8 pixels away blue shows again.
		assertEquals(WHITE, rgb(pix, 300, cross[0]+2, cross[1]));
		assertEquals(0x0000FF, rgb(pix, 300, cross[0]+8, cross[1]));
		// Pressed again to switch the aura off before the specials are checked.
		f.key(KeyEvent.VK_A, InputEvent.SHIFT_DOWN_MASK);

		// Border, grid, bounding box of the selected front square, frame, axes, info box.
		assertNotEquals(WHITE, rgb(pix, 300, 0, 0));
		int[] grid = f.screen(-1.5, 0., 0.);
		int[] frontTop = f.screen(-.25, .5, 1.);
		int[] axisX = f.screen(.8, -1., 1.);
		int[] axisY = f.screen(-1., .8, 1.);
		assertEquals(0xFF0000, rgb(pix, 300, frontTop[0], frontTop[1]));
		// No axis color near either axis point before the keys.
		assertEquals(0, near(pix, axisX, 0xFF0000)+near(pix, axisY, 0x008000));
		int frame = dark(pix, 10, 200, 90, 290);
		int info = dark(pix, 165, 25, 290, 120);
		ui(() -> f.disp.mouseMoved(f.mouse(java.awt.event.MouseEvent.MOUSE_MOVED, 160, 20, 0)));
		for (int key : new int[] {KeyEvent.VK_L, KeyEvent.VK_G, KeyEvent.VK_B, KeyEvent.VK_F, KeyEvent.VK_X})
			f.key(key, InputEvent.SHIFT_DOWN_MASK);
		f.key(KeyEvent.VK_H, 0);
		assertTrue(f.disp.isShowingGrid() && f.disp.isShowingBndBox() && f.disp.isShowingFrame() && f.disp.isShowingAxes());
		pix = f.render();
		assertEquals(WHITE, rgb(pix, 300, 0, 0));
		// A grid line passes through (-1.5,0,0) in gray.
		assertEquals(Color.gray.getRGB() & WHITE, rgb(pix, 300, grid[0], grid[1]));
		assertEquals(0x0000FF, rgb(pix, 300, frontTop[0], frontTop[1]));
		assertTrue(dark(pix, 10, 200, 90, 290) > frame+20);
		assertTrue(near(pix, axisX, 0xFF0000) > 0 && near(pix, axisY, 0x008000) > 0);
		assertTrue(dark(pix, 165, 25, 290, 120) > info+50);
	}

	/** Number of pixels of given color within distance 1 of a position. */
	private static int near(int[] pix, int[] pos, int color) {
		int n = 0;
		// The 3 x 3 block around the position.
		for (int x=pos[0]-1; x<=pos[0]+1; x++)
			for (int y=pos[1]-1; y<=pos[1]+1; y++)
				if (rgb(pix, 300, x, y) == color)
					n++;
		return n;
	}

	/** Number of dark pixels in a rectangle. */
	private static int dark(int[] pix, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int x=x0; x<x1; x++)
			for (int y=y0; y<y1; y++)
				if ((rgb(pix, 300, x, y) & 0x808080) == 0)
					n++;
		return n;
	}
}
