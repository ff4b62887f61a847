package jv.loader;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jv.geom.GeomFixture;
import jv.geom.PgElementSet;
import jv.object.PsMainFrame;
import jv.object.PsUtil;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.viewer.PvCamera;
import jv.viewer.PvDisplay;
import jv.viewer.PvViewer;

/**
 * Exports of a rendered display through the viewer: display settings (jvd) applied to
 * another display, gif and ppm images and numbered image sequences, EPS and PS documents.
 */
public class PgLoaderDisplayTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * One frame, viewer and display are shared by all tests, so each test restores what it
	 * changes.
	 */
	private static Frame		m_frame;
	private static PvViewer		m_viewer;
	private static PvDisplay	m_disp;

	@BeforeClass
	public static void open() throws Exception {
		m_frame = new Frame("PgLoaderDisplayTest");
		m_frame.setSize(320, 280);
		m_viewer = new PvViewer(null, m_frame);
		m_disp = (PvDisplay)m_viewer.getDisplay();
		m_frame.add((Component)m_disp);
		m_frame.setVisible(true);
		// The default geometry of javaview.
		PgElementSet snail = GeomFixture.makeSnail();
		m_disp.addGeometry(snail);
		m_disp.selectGeometry(snail);
		m_disp.fit();
		// Paints the display once so that it renders an image.
		m_disp.update(m_disp);
		// The camera gets the size of the display with its first paint.
		for (int i=0; i<100 && m_disp.getImage() == null; i++)
			Thread.sleep(50);
		// An empty task; returning from it means every event queued before it has run.
		EventQueue.invokeAndWait(() -> {});
	}

	@AfterClass
	public static void close() {
		m_frame.dispose();
	}

	String file(String name) {
		return new File(m_tmp.getRoot(), name).getPath();
	}

	static int[] pixels(Image img) {
		// Width and height of -1 take the whole image; true delivers pixels as default ARGB ints.
		PixelGrabber pg = new PixelGrabber(img, 0, 0, -1, -1, true);
		try {
			// grabPixels returns false on abort or error, so a false here fails the test.
			assertTrue(pg.grabPixels());
		} catch (InterruptedException e) {
			fail();
		}
		return (int[])pg.getPixels();
	}

	/** Run on the event thread, as menu actions of the viewer run, after pending repaints. */
	static void awt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	/** Settings saved as jvd by File > Save, read by File > Open, applied to another display. */
	@Test
	public void displaySettingsToOtherDisplay() throws Exception {
		m_disp.setBackgroundColor(new Color(250, 200, 100));
		m_disp.setForegroundColor(Color.blue);
		m_disp.showAxes(true);
		m_disp.showBndBox(true);
		m_disp.setMajorMode(PvDisplayIf.MODE_SCALE);
		PvCameraIf cam = m_disp.getCamera();
		cam.setViewDir(new PdVector(1., 2., 3.));
		cam.setDist(12.);
		String jvd = file("view.jvd");
		PdVector[] view = new PdVector[2];
		// The view is copied in the same event task as the export, so it matches what was written.
		// The copies aren't affected by later camera changes.
		awt(() -> {
			assertTrue(m_viewer.export(48, jvd));
			view[0] = (PdVector)((PvCamera)cam).getViewDir().clone();
			view[1] = (PdVector)((PvCamera)cam).getInterest().clone();
		});

		Frame frame = new PsMainFrame("other", null);
		PvDisplay other = new PvDisplay();
		// As javaview does for a display file: the view comes from the file, not from centering.
		other.setAutoCenter(false);
		frame.add(other);
		frame.setSize(200, 200);
		frame.setVisible(true);
		try {
			BufferedReader reader = PsUtil.open(jvd);
			PvDisplayOption[] opt = PgLoader.loadDisplay(reader, "jvd");
			reader.close();
			// One display option per display in the file.
			assertEquals(1, opt.length);
			awt(() -> opt[0].configure(other));
			assertEquals(new Color(250, 200, 100), other.getBackgroundColor());
			assertEquals(Color.blue, other.getForegroundColor());
			assertTrue(other.isShowingAxes());
			assertTrue(other.isShowingBndBox());
			assertFalse(other.isShowingGrid());
			assertEquals(PvDisplayIf.MODE_SCALE, other.getMajorMode());
			PvCamera b = (PvCamera)other.getCamera();
			for (int k=0; k<3; k++) {
				assertEquals(view[0].m_data[k], b.getViewDir().m_data[k], 1e-9);
				assertEquals(view[1].m_data[k], b.getInterest().m_data[k], 1e-9);
			}
			assertEquals(12., b.getDist(), 1e-9);
			// The window size in the file resizes the other frame from 200x200 to the size of
			// m_frame.
			assertEquals(m_frame.getSize(), frame.getSize());
			// The same file read at start by javaview.
			assertEquals(m_frame.getSize(), PvDisplayLoader.read(jvd)[0].getWindowSize());
			// An unknown format gives null.
			assertNull(PgLoader.loadDisplay(PsUtil.open(jvd), "xyz"));
		} finally {
			frame.dispose();
			// Restores the shared display for the other tests.
			m_disp.showAxes(false);
			m_disp.showBndBox(false);
			m_disp.setBackgroundColor(Color.white);
		}
	}

	/** Gif and ppm of the rendered display read back with its size and pixels; a numbered sequence. */
	@Test
	public void imageExport() throws Exception {
		String gif = file("shot.gif"), ppm = file("shot.ppm");
		awt(() -> assertTrue(m_viewer.export(41, gif) && m_viewer.export(43, ppm)));
		// The picture as the viewer renders it for export, without border.
		int[][] shot = new int[1][];
		awt(() -> {
			m_disp.setPaintTag(4, false);
			m_disp.update(m_disp.getGraphics());
			shot[0] = pixels(m_disp.getImage());
			// The paint tag is restored so that later paints draw as before.
			m_disp.setPaintTag(4, true);
		});
		Image img = m_disp.getImage();
		int w = img.getWidth(null), h = img.getHeight(null);
		int[] pix = shot[0];
		// The corner shows the background; the center shows the Snail.
		assertEquals(Color.white.getRGB(), pix[0]);
		assertTrue(pix[w*h/2+w/2] != pix[0]);

		DataInputStream in = new DataInputStream(new FileInputStream(ppm));
		StringBuffer head = new StringBuffer();
		int lines = 0;
		// Reads the ppm header as four text lines; the second isn't checked. After it come raw RGB
		// bytes, 3 per pixel, and nothing else.
		while (lines < 4) {
			char c = (char)in.read();
			head.append(c);
			if (c == '\n')
				lines++;
		}
		String[] field = head.toString().split("\n");
		assertEquals("P6", field[0]);
		assertEquals(w+" "+h, field[2]);
		assertEquals("255", field[3]);
		byte[] rgb = new byte[3*w*h];
		in.readFully(rgb);
		assertEquals(-1, in.read());
		in.close();
		for (int i=0; i<w*h; i++)
			assertEquals(pix[i] & 0xFFFFFF, (rgb[3*i]&255)<<16 | (rgb[3*i+1]&255)<<8 | rgb[3*i+2]&255);

		BufferedImage back = ImageIO.read(new File(gif));
		assertEquals(w, back.getWidth());
		assertEquals(h, back.getHeight());
		int same = 0;
		for (int i=0; i<w*h; i++)
			if ((back.getRGB(i%w, i/w) & 0xFFFFFF) == (pix[i] & 0xFFFFFF))
				same++;
		assertEquals(pix[0] & 0xFFFFFF, back.getRGB(0, 0) & 0xFFFFFF);
		// A gif holds at most 256 colors, so only most of the pixels, more than 9/10, have to
		// match exactly.
		assertTrue(same+" of "+w*h, same > w*h*9/10);

		// A sequence name.001.gif, name.002.gif, ... as the viewer writes it while rotating.
		for (int i=1; i<=3; i++) {
			// The name "00"+i gives three digits only for i up to 9.
			String name = file("turn.00"+i+".gif");
			awt(() -> {
				m_disp.incrementAutoRotation();
				assertTrue(m_viewer.export(42, name));
			});
		}
		for (int i=1; i<=3; i++)
			assertEquals(w, ImageIO.read(new File(file("turn.00"+i+".gif"))).getWidth());
	}

	/** EPS and PS of the display: header with bounding box, balanced graphics states, drawing operators. */
	@Test
	public void postScriptExport() throws Exception {
		String eps = file("shot.eps"), ps = file("shot.ps");
		awt(() -> assertTrue(m_viewer.export(46, eps) && m_viewer.export(47, ps)));
		// ISO-8859-1 maps every byte to one char, so any bytes decode.
		String e = new String(Files.readAllBytes(new File(eps).toPath()), "ISO-8859-1");
		String p = new String(Files.readAllBytes(new File(ps).toPath()), "ISO-8859-1");
		java.awt.Dimension d = m_disp.getSize();
		assertTrue(e.startsWith("%!PS-Adobe-3.0 EPSF-3.0\n"));
		assertTrue(e.indexOf("\n%%BoundingBox: 0 0 "+d.width+" "+d.height+"\n") != -1);
		assertTrue(e.indexOf("%%EndProlog") != -1);
		// With limit -1, split keeps trailing empty strings, so each array has one more entry than
		// there are occurrences.
		assertEquals(e.split("gsave", -1).length, e.split("grestore", -1).length);
		// Filled faces of the Snail spread over the picture, not only near its corner.
		double maxX = 0;
		String[] line = e.split("\n");
		for (int i=0; i<line.length; i++)
			if (line[i].startsWith("NP ") && line[i].endsWith(" EF"))
				maxX = Math.max(maxX, Double.parseDouble(line[i].split(" ")[1]));
		assertTrue("faces up to x = "+maxX, maxX > d.width/2);
		assertFalse(e.endsWith("showpage"));
		assertTrue(p.endsWith("grestore\nshowpage"));
		// The same document as string, and with the z-buffer the scene comes as image.
		String[] str = new String[1];
		awt(() -> str[0] = m_viewer.export(46));
		String s = str[0];
		assertTrue(s.indexOf("%%BoundingBox: 0 0 "+d.width+" "+d.height) != -1);
		awt(() -> {
			m_disp.setEnabledZBuffer(true);
			assertTrue(m_viewer.export(46, eps));
			m_disp.setEnabledZBuffer(false);
		});
		e = new String(Files.readAllBytes(new File(eps).toPath()), "ISO-8859-1");
		assertTrue(e.indexOf("false 3 colorimage") != -1);
	}

	/** Drawing operations of the PostScript recorder: zoomed coordinates, text, ellipses, images. */
	@Test
	public void postScriptRecorder() {
		PSGr gr = new PSGr(null, "job", 100, 50);
		// A zoom of 1000 divides coordinates: 1000 → 1, 3500 → 3.5, 4000 → 4.
		gr.setZoom(1000.f);
		gr.setColor(Color.red);
		gr.drawLine(1000, 2000, 3500, 4000);
		gr.setZoom(1.f);
		gr.fillPolygon(new int[] {0, 10, 0}, new int[] {0, 0, 10}, 3);
		// Parentheses and backslashes must be escaped inside PostScript strings.
		gr.drawString("a(b)\\", 5, 6);
		// The oval box (10,10,20,10) has center (20,15) and radii 10 and 5.
		gr.fillOval(10, 10, 20, 10);
		gr.translate(5, 5);
		// The translate of (5,5) moves the rectangle from 0 0 to 5 5.
		gr.drawRect(0, 0, 4, 4);
		BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, 0x102030);
		img.setRGB(1, 0, 0xFFFFFF);
		// A 2x1 image is written as one hex row, 102030 then ffffff, scaled 2 by 1.
		gr.drawImage(img, 0, 0, null);
		String s = gr.toString();
		assertTrue(s.indexOf("%%Title: job\n") != -1);
		assertTrue(s.indexOf("%%BoundingBox: 0 0 100 50\n") != -1);
		assertTrue(s.indexOf("1 0 0 C\nNP 1 2 M 3.5 4 L S\n") != -1);
		assertTrue(s.indexOf("NP 0 0 M 10 0 L 0 10 L CP EF\n") != -1);
		assertTrue(s.indexOf("(a\\(b\\)\\\\) 5 6 T\n") != -1);
		assertTrue(s.indexOf("NP 20 15 10 5 0 -360 AR CP F\n") != -1);
		assertTrue(s.indexOf("NP 5 5 4 4 R S\n") != -1);
		assertTrue(s.indexOf("gsave 5 5 translate 2 1 scale\n") != -1);
		assertTrue(s.indexOf("\n102030ffffff\n") != -1);
		assertTrue(s.endsWith("grestore\n"));
	}
}
