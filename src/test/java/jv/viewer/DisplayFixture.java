package jv.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsMainFrame;
import jv.objectGui.PsImage;
import jv.project.PgJvxSrc;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * A display of 300x300 pixels in a main frame, driven on the event thread like the program:
 * rendering by update(Graphics) and getImage(), user input by the display's listener methods.
 */
class DisplayFixture {
	final PvDisplay		disp;
	final PsMainFrame	frame;

	DisplayFixture() throws Exception {
		disp = new PvDisplay();
		frame = new PsMainFrame(disp, "test", null);
		PsConfig.init(null, frame);
		frame.setSize(400, 400);
		frame.setVisible(true);
		// The canvas is resized only after the window has been mapped with its first size, and
		// its size must then stay at 300x300 for a while.
		waitSize(400);
		ui(() -> disp.setSizeWithinFrame(300, 300));
		waitSize(300);
		ui(() -> disp.setBackgroundColor(Color.white));
		render();
	}

	private void waitSize(int size) throws Exception {
		Dimension dim = new Dimension(size, size);
		for (int i=0, stable=0; i<200 && stable<5; i++) {
			Thread.sleep(20);
			Dimension d = size == 300 ? disp.getSize() : frame.getSize();
			stable = d.equals(dim) ? stable+1 : 0;
		}
	}

	void dispose() {
		disp.setEnabledAnimation(false);
		frame.dispose();
	}

	/** Run on the event thread and wait. */
	static void ui(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	/** Render the display and return the pixels of getImage(). */
	int[] render() throws Exception {
		int[][] res = new int[1][];
		ui(() -> {
			disp.update(disp.getGraphics());
			res[0] = PsImage.getPixels(disp.getImage());
		});
		return res[0];
	}

	/** RGB of the pixel at (x,y) of the rendered image of given width. */
	static int rgb(int[] pix, int width, int x, int y) {
		return pix[y*width+x] & 0xFFFFFF;
	}

	/** Number of pixels of given RGB. */
	static int count(int[] pix, Color c) {
		int n = 0;
		for (int i=0; i<pix.length; i++)
			if ((pix[i] & 0xFFFFFF) == (c.getRGB() & 0xFFFFFF))
				n++;
		return n;
	}

	/** Offscreen coordinates of a world point. */
	int[] screen(double x, double y, double z) {
		PdMatrix m = disp.getTransMatrix(1);
		double[] p = {x, y, z, 1.};
		int[] s = new int[3];
		for (int i=0; i<3; i++) {
			double v = 0.;
			for (int j=0; j<4; j++)
				v += m.m_data[i][j]*p[j];
			s[i] = (int)Math.round(v);
		}
		return s;
	}

	void key(int code, int modifiers) throws Exception {
		ui(() -> disp.keyPressed(new KeyEvent(disp, KeyEvent.KEY_PRESSED, 0L, modifiers, code, KeyEvent.CHAR_UNDEFINED)));
	}

	void keyUp(int code, int modifiers) throws Exception {
		ui(() -> disp.keyReleased(new KeyEvent(disp, KeyEvent.KEY_RELEASED, 0L, modifiers, code, KeyEvent.CHAR_UNDEFINED)));
	}

	/**
	 * Render, then press at (x0,y0), drag in 4 steps to (x1,y1), release; the first drag event
	 * is skipped by the display.
	 */
	void drag(int x0, int y0, int x1, int y1, int modifiers) throws Exception {
		render();
		ui(() -> {
			disp.mouseEntered(mouse(MouseEvent.MOUSE_ENTERED, x0, y0, 0));
			disp.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x0, y0, modifiers));
			disp.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, x0, y0, modifiers));
			for (int i=1; i<=4; i++)
				disp.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, x0+(x1-x0)*i/4, y0+(y1-y0)*i/4, modifiers));
			disp.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x1, y1, modifiers));
		});
	}

	/** Render, then click at (x,y). */
	void click(int x, int y, int modifiers) throws Exception {
		render();
		ui(() -> {
			disp.mouseEntered(mouse(MouseEvent.MOUSE_ENTERED, x, y, 0));
			disp.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x, y, modifiers));
			disp.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x, y, modifiers));
		});
	}

	/** Hold a key while dragging. */
	void keyDrag(int code, int x0, int y0, int x1, int y1) throws Exception {
		key(code, 0);
		drag(x0, y0, x1, y1, 0);
		keyUp(code, 0);
	}

	MouseEvent mouse(int id, int x, int y, int modifiers) {
		return new MouseEvent(disp, id, 0L, modifiers | InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
	}

	/** The snail with element colors. */
	static PgElementSet snail() {
		PgElementSet snail = new PgElementSet(3);
		snail.setName("Snail");
		snail.computeSnail(20, 15, 2.);
		snail.makeElementNormals();
		snail.makeElementColorsFromXYZ();
		snail.showElementColors(true);
		return snail;
	}

	/** 3x3 grid of vertices over [x0-1,x0+1]x[-1,1], the center lifted to z=.5, with 4 squares. */
	static PgElementSet tent(double x0, String name) {
		PgElementSet g = new PgElementSet(3);
		g.setName(name);
		g.setNumVertices(9);
		for (int i=0; i<9; i++)
			g.setVertex(i, new PdVector(x0+i%3-1, i/3-1, i == 4 ? .5 : 0.));
		g.setDimOfElements(4);
		g.setNumElements(4);
		int[][] e = {{0, 1, 4, 3}, {1, 2, 5, 4}, {3, 4, 7, 6}, {4, 5, 8, 7}};
		for (int k=0; k<4; k++)
			g.getElement(k).set(e[k][0], e[k][1], e[k][2], e[k][3]);
		g.makeNeighbour();
		g.makeElementNormals();
		return g;
	}

	/** Axis parallel square [x0,x0+size]^2 at height z as single element of the given color. */
	static PgJvxSrc square(String name, double x0, double y0, double z, double size, Color color) {
		PgJvxSrc sq = new PgJvxSrc(3);
		sq.setName(name);
		sq.setNumVertices(4);
		sq.setVertex(0, new PdVector(x0, y0, z));
		sq.setVertex(1, new PdVector(x0+size, y0, z));
		sq.setVertex(2, new PdVector(x0+size, y0+size, z));
		sq.setVertex(3, new PdVector(x0, y0+size, z));
		sq.setDimOfElements(4);
		sq.setNumElements(1);
		sq.getElement(0).set(0, 1, 2, 3);
		sq.makeElementNormals();
		sq.setGlobalElementColor(color);
		sq.setGlobalEdgeColor(color);
		sq.showElements(true);
		sq.showEdges(false);
		sq.showVertices(false);
		return sq;
	}
}
