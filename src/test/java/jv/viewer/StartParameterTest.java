/*
 * Tests that starting the program the way main does applies each key=value parameter to the
 * viewer, its display, camera, windows and configuration. Every test goes through start, which
 * first stops any earlier viewer: that closes its windows and clears the properties of its
 * arguments. start then keeps the new applet, viewer and display in fields. Model files are
 * written into, or copied from, the temporary code base Start.BASE. tearDown also resets the
 * language to English, so a language chosen in one test does not carry into the next.
 */
package jv.viewer;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import jv.anim.PsKeyframe;
import jv.loader.PgLoader;
import jv.loader.PjImportModel;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;

/**
 * Program start as main does it, with the parameters it reads.
 */
public class StartParameterTest extends Start {
	private Applet m_applet;
	private PvDisplay m_disp;

	@After
	public void tearDown() {
		// This replaces Start's tearDown: it stops the viewer as Start does and then sets the
		// language back to English.
		Start.stop(m_viewer);
		PsConfig.setLanguage("en");
	}
	/** Start as main does and keep viewer and display. */
	private void start(String... args) throws Exception {
		// Stopping first closes the windows of any previous start in the same test and clears the
		// properties of its arguments.
		Start.stop(m_viewer);
		m_applet = Start.main(args);
		m_viewer = Start.viewer(m_applet);
		m_disp = (PvDisplay)m_viewer.getDisplay();
	}
	/** Write the file formats of the given export indices of the current display into the code base. */
	private void write(String name, int... index) throws Exception {
		// The export index minus 33 picks the extension; for example, write("snail", 35) writes
		// snail.jvx from export(35).
		for (int i : index)
			Files.write(new File(Start.BASE, name+"."+FORMAT[i-33]).toPath(), m_viewer.export(i).getBytes());
	}
	/**
	 * The order matches export indices 33 to 40.
	 */
	private static final String[] FORMAT = {"byu", "fe", "jvx", "mgs", "mpl", "obj", "off", "wrl"};

	@Test
	public void snailWithoutParameter() throws Exception {
		// With no arguments, one geometry named Snail is loaded and selected, and the display is
		// showing.
		start();
		PgGeometryIf[] geom = m_disp.getGeometries();
		assertEquals(1, geom.length);
		assertEquals("Snail", geom[0].getName());
		assertSame(geom[0], m_disp.getSelectedGeometry());
		assertTrue(m_disp.isShowing());
	}

	@Test
	public void modelOfEachFormat() throws Exception {
		start();
		int n = ((PgGeometry)m_disp.getSelectedGeometry()).getNumVertices();
		// Every format of the default snail is written first, then each file is loaded in a fresh
		// start.
		write("snail", 33, 34, 35, 36, 37, 38, 39, 40);
		for (String ext : FORMAT) {
			start("Model=snail."+ext);
			assertTrue(ext, m_viewer.getCurrentProject() instanceof PjImportModel);
			assertEquals(ext, "snail."+ext, ((Frame)m_disp.getFrame()).getTitle());
			PgGeometry g = (PgGeometry)m_disp.getSelectedGeometry();
			// Any reloaded model must keep more than half of the snail's n vertices, rather than
			// exactly n.
			assertTrue(ext, g.getNumVertices() > n/2);
		}
	}

	@Test
	public void keyframeAnimation() throws Exception {
		// keys writes key.1.byu to key.3.byu; with FirstKey=1 and LastKey=3, the animation runs to
		// time 3.
		Start.keys();
		start("Model=key.*.byu", "FirstKey=1", "LastKey=3", "Animation=Show");
		PgGeometry g = (PgGeometry)m_disp.getSelectedGeometry();
		assertTrue(g.getFather() instanceof PsKeyframe);
		PsKeyframe key = (PsKeyframe)g.getFather();
		assertTrue(key.getAnimation().getAnimationPanel().isShowing());
		assertEquals(3, key.getAnimation().getMaxTime(), 0.);
		// The panel stays hidden if the parameter says so.
		start("Model=key.*.byu", "FirstKey=1", "LastKey=2", "Animation=Hide");
		key = (PsKeyframe)((PgGeometry)m_disp.getSelectedGeometry()).getFather();
		assertFalse(key.getAnimation().getAnimationPanel().isShowing());
	}

	@Test
	public void projectParameter() throws Exception {
		start("Project=jv.loader.PjImportModel");
		assertTrue(m_viewer.getCurrentProject() instanceof PjImportModel);
		assertNotEquals("Snail", m_disp.getSelectedGeometry().getName());
	}

	@Test
	public void inlineGeometry() throws Exception {
		start();
		// Through FORMAT these exports are byu (33), mgs (36), mpl (37) and jvx (35). They feed
		// stdin and the mathematica, maple and javaview parameters in that order.
		String[] text = {m_viewer.export(33), m_viewer.export(36), m_viewer.export(37), m_viewer.export(35)};
		int n = ((PgGeometry)m_disp.getSelectedGeometry()).getNumVertices();
		InputStream in = System.in;
		try {
			// file=- reads the model from System.in, which is restored in finally even when the
			// start fails.
			System.setIn(new ByteArrayInputStream(text[0].getBytes()));
			start("file=-", "format=byu");
			assertEquals(n, ((PgGeometry)m_disp.getGeometries()[0]).getNumVertices());
		} finally {
			System.setIn(in);
		}
		String[] param = {"mathematica", "maple", "javaview"};
		for (int i=0; i<3; i++) {
			start(param[i]+"="+text[i+1]);
			PgGeometryIf[] geom = m_disp.getGeometries();
			assertEquals(param[i], 1, geom.length);
			assertTrue(param[i], ((PgGeometry)geom[0]).getNumVertices() > n/2);
		}
	}

	@Test
	public void windowParameters() throws Exception {
		start("Size=500x400", "Position=30x40");
		assertFrame(30, 40, 500, 400);
		Point at = m_disp.getFrame().getLocation();
		// Export 48 writes the current display, whose frame stands at location at, to view.jvd.
		m_viewer.export(48, new File(Start.BASE, "view.jvd").getPath());
		// The display file gives the window bounds, Size and Position win over it.
		start("displayFile=view.jvd");
		assertFrame(at.x, at.y, 500, 400);
		start("displayFile=view.jvd", "Size=300x200", "Position=30x40");
		assertFrame(30, 40, 300, 200);
		String out = Start.out(() -> start("Size=300"));
		// If the message is absent, both indices are -1, so the next line checks that it is
		// present. Together the two lines require it to be printed exactly once.
		assertEquals(out, out.indexOf("wrong format in size of display"), out.lastIndexOf("wrong format in size of display"));
		assertNotEquals(-1, out.indexOf("wrong format in size of display = 300"));
		// These bounds are expected after the unparsable size is rejected.
		assertFrame(375, 5, 640, 512);
	}
	/**
	 * Assert the frame bounds main asked for. Without a window manager the X server
	 * sometimes places a new window at 0,0, so the asked location is read from main's field.
	 */
	private void assertFrame(int x, int y, int w, int h) throws Exception {
		// The position main asked for is read from the applet's private field m_framePosition by
		// reflection.
		Field pos = m_applet.getClass().getDeclaredField("m_framePosition");
		pos.setAccessible(true);
		assertEquals(new Point(x, y), pos.get(m_applet));
		// Up to 2 s is allowed for the frame to reach the asked width before its size is compared.
		Start.waitFor(() -> m_disp.getFrame().getWidth() == w);
		assertEquals(new Dimension(w, h), m_disp.getFrame().getSize());
	}

	@Test
	public void codeBaseAndAnimate() throws Exception {
		File models = new File(Start.BASE, "models");
		// Model names are found relative to the code base; Animate loads the model as keyframes.
		start("CodeBase="+models.getPath(), "Animate=Show", "Model=byu/Brezel_96.byu");
		// The code base is stored with a trailing slash.
		assertEquals(models.getPath()+"/", PsConfig.getCodeBase());
		PgGeometry g = (PgGeometry)m_disp.getSelectedGeometry();
		assertTrue(g.getFather() instanceof PsKeyframe);
		// Animate holds only while the parameters' models load.
		assertFalse(PgLoader.load(null, "byu/Brezel_96.byu")[0].getFather() instanceof PsKeyframe);
	}

	@Test
	public void viewerWindows() throws Exception {
		start("Console=Show", "Control=Show", "Panel=Material", "jv-rsrc=rsrc/windows.xml");
		assertTrue(PsDebug.getConsole().isShowing());
		final PvControl control = m_viewer.m_control;
		assertTrue(control.isShowing());
		// The 380 by 700 size is expected after the start with rsrc/windows.xml; the width is
		// polled up to 2 s.
		Start.waitFor(() -> control.getWidth() == 380);
		assertEquals(new Dimension(380, 700), control.getSize());
		// Placing a dialog beside the showing control keeps the control's location and size.
		assertTrue(m_viewer.showDialog(25));
		// m_controlSize holds x, y, width and height of the control, unchanged by showDialog(25).
		assertArrayEquals(new int[] {20, 20, 380, 700}, m_viewer.m_controlSize);
		assertTrue(control.m_currentPanel.getClass().getName().endsWith("_MP"));
		assertTrue(control.m_menuBar.m_mHelp_Rsrc.isEnabled());
		// Without a resource file Resource stays disabled.
		start("Control=Show", "Model=models/obj/Icosahedron.obj");
		assertFalse(m_viewer.m_control.m_menuBar.m_mHelp_Rsrc.isEnabled());
		// Print and Light have no entries: enabling them is ignored, and they report disabled.
		for (int id : new int[] {14, 23}) {
			// Ids 14 and 23 stay disabled even after enableMenu(id, true).
			m_viewer.enableMenu(id, true);
			assertFalse(m_viewer.m_control.isEnabledMenu(id));
		}
		// The snail has no Config panel, the next panel is shown: Light has none, Axis follows.
		start("Control=Show", "Panel=Config");
		assertTrue(m_viewer.m_control.isShowing());
		// The control shows the display's axis panel when Config is asked for.
		assertSame(m_disp.getAxisPanel(), m_viewer.m_control.m_currentPanel);
	}

	@Test
	public void language() throws Exception {
		// Each row holds the language code, the expected File menu label and the expected bCancel
		// message.
		String[][] lang = {{"de", "Datei", "Abbrechen"}, {"fr", "Fichier", "Annuler"},
			{"pt", "Arquivo", "Cancelar"}, {"ru", "\u0424\u0430\u0439\u043b", "\u041e\u0442\u043c\u0435\u043d\u0430"}};
		for (String[] l : lang) {
			start("language="+l[0], "Control=Show");
			PvControlMenu menu = m_viewer.m_control.m_menuBar;
			assertEquals(l[0], PsConfig.getLanguage());
			assertEquals(l[1], menu.m_mFile.getLabel());
			assertEquals(l[2], PsConfig.getMessage("bCancel"));
			// Keys without translation fall back to English.
			assertEquals("VRML ...", menu.m_mFile_Save_VRML.getLabel());
			assertEquals("Contributors", PsConfig.getMessage("Contributors"));
		}
	}

	@Test
	public void displayParameters() throws Exception {
		String image = new File(Start.BASE, "images/JavaViewLogo.gif").getPath();
		start("Axes=Show", "BoundingBox=Show", "Background=255 0 0", "BackgroundImage="+image,
				"Border=Hide", "Copyright=Show", "Depthcue=Show", "EdgeAura=Show", "Frame=Show", "Sorting=Show",
				"ZBuffer=Show", "FastZBuffer=Show", "NewZBuffer=Show", "Interest=1 2 3", "ViewDir=0 0 1",
				"UpDir=0 2 0", "Roll=0.5", "Distance=7", "AutoRotate=Hide", "RotDir=0 0 1");
		assertTrue(m_disp.isShowingAxes());
		assertTrue(m_disp.isShowingBndBox());
		assertEquals(Color.red, m_disp.getBackgroundColor());
		assertTrue(m_disp.isShowingBackImage());
		assertEquals(image, m_disp.getBackgroundImageFile());
		assertFalse(m_disp.hasPaintTag(4));
		assertTrue(m_disp.isShowingCopyright());
		assertTrue(m_disp.isShowingDepthcue());
		assertTrue(m_disp.isShowingEdgeAura());
		assertTrue(m_disp.isShowingFrame());
		assertTrue(m_disp.isEnabledPainters());
		assertTrue(m_disp.isEnabledZBuffer());
		assertTrue(m_disp.isEnabledFastZBuffer());
		assertTrue(m_disp.isEnabledNewZBuffer());
		PvCamera cam = (PvCamera)m_disp.getCamera();
		assertArrayEquals(new double[] {1, 2, 3}, cam.getInterest().m_data, 1e-9);
		assertArrayEquals(new double[] {0, 0, 1}, cam.getViewDir().m_data, 1e-9);
		// UpDir 0 2 0 comes back as 0 1 0, so the up vector is kept with length 1.
		assertArrayEquals(new double[] {0, 1, 0}, cam.getUpVector().m_data, 1e-9);
		assertEquals(0.5, cam.getRoll(), 1e-9);
		assertEquals(7, cam.getDist(), 1e-9);
		// AutoRotate=Hide leaves animation off even though RotDir is given.
		assertFalse(m_disp.isEnabledAnimation());
		// AutoRotate=Show turns the display about RotDir.
		start("AutoRotate=Show", "RotDir=0 0 1");
		assertTrue(m_disp.isEnabledAnimation());
	}
}
