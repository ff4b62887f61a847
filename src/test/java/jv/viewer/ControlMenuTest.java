/*
 * Tests that drive each item of the control window's menu bar as a user would. start launches the
 * program as main does and opens the window with F1, which fills the three fields every test
 * relies on. choose picks an item whose modal dialog is then answered by title, text and button.
 * The checks read the display, its selected geometry, or files written below Start.BASE. Several
 * tests first write input files there, such as open.byu, view.jvd or key.*.obj, and then open them
 * through the menus.
 */
package jv.viewer;

import static jv.geom.GeomFixture.find;
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.loader.PjImportModel;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;

/**
 * Every item of the menu bar of the control window, which F1 opens.
 */
public class ControlMenuTest extends Start {
	/**
	 * Set by start, so a test must call start before using any of these three fields.
	 */
	private PvDisplay m_disp;
	private PvControl m_control;
	private PvControlMenu m_menu;

	/** Start as main does and open the control window with F1. */
	private void start(String... args) throws Exception {
		m_viewer = Start.viewer(Start.main(args));
		m_disp = (PvDisplay)m_viewer.getDisplay();
		Start.key(m_disp, 0, KeyEvent.VK_F1);
		// Taken only after F1, once the control window is expected to be open.
		m_control = m_viewer.m_control;
		assertTrue(m_control.isShowing());
		m_menu = m_control.m_menuBar;
	}
	/** Choose a menu item which opens a modal dialog, and answer the dialog. */
	private void choose(final MenuItem item, String title, String text, String button) throws Exception {
		// The item is chosen inside the action handed to Start.answer, so the dialog it opens can
		// be answered with the given text and button.
		Start.answer(title, text, button, () -> Start.choose(item));
	}
	private PgGeometry current() {
		return (PgGeometry)m_disp.getSelectedGeometry();
	}
	private static File file(String name) {
		return new File(Start.BASE, name);
	}
	/** Menu item of given label within a menu and its submenus. */
	private static MenuItem item(Menu menu, String label) {
		// Depth-first search: each item's own label is compared before its submenu is searched.
		// The first match is returned, and null if none is found.
		for (int i=0; i<menu.getItemCount(); i++) {
			MenuItem it = menu.getItem(i);
			if (label.equals(it.getLabel()))
				return it;
			if (it instanceof Menu && (it = item((Menu)it, label)) != null)
				return it;
		}
		return null;
	}

	@Test
	public void fileNew() throws Exception {
		start();
		String[] name = {"Point Set", "Polygon", "Polygon Set", "Element Set"};
		String[] cl = {"PgPointSet", "PgPolygon", "PgPolygonSet", "PgElementSet"};
		// Each new geometry replaces the previous one, so the display keeps exactly one geometry
		// across all four choices.
		for (int i=0; i<4; i++) {
			choose(m_menu.m_mFile_New_Geometry, "Select New Geometry", name[i], "OK");
			assertEquals("jv.geom."+cl[i], current().getClass().getName());
			assertEquals(1, m_disp.getNumGeometries());
		}
		// The project list offers the categories of the registered projects; Browse Models opens.
		Dialog dlg = Start.answer("Select New Project", "Browse Models", "OK", () -> Start.choose(m_menu.m_mFile_New_Project));
		List category = find(dlg, List.class, null);
		// The project list is expected to hold 9 categories, with Models at index 4.
		assertEquals(9, category.getItemCount());
		assertEquals("Models", category.getItem(4));
		assertTrue(m_viewer.getCurrentProject() instanceof PjImportModel);
		assertTrue(m_disp.getFrame().getTitle().endsWith(": Import Model"));
		assertSame(m_viewer.getCurrentProject().getInfoPanel(), m_control.m_currentPanel);
		// Browse Models opens the import project, which loads Brezel_96 as the current geometry.
		assertEquals("Brezel_96", current().getName());
		// New Display shows the current content in a second frame.
		Start.choose(m_menu.m_mFile_New_Display);
		assertEquals(2, m_viewer.getDisplays().length);
		PvDisplay disp = (PvDisplay)m_viewer.getSelectedDisplay();
		assertNotSame(m_disp, disp);
		assertTrue(disp.isShowing());
	}

	@Test
	public void fileOpen() throws Exception {
		start();
		int n = current().getNumVertices();
		// The format 33 text is saved as open.byu, so opening it from disk later must give the
		// same vertex count n.
		Files.write(file("models/open.byu").toPath(), m_viewer.export(33).getBytes());
		// Writes the format 48 output into view.jvd, which Display Settings reads back below.
		m_viewer.export(48, file("models/view.jvd").getPath());
		// Models: the import dialog of the shipped models.
		choose(m_menu.m_mFile_Open_Model, "Import Models", "Brezel_96.byu", "OK");
		assertEquals(2, m_disp.getNumGeometries());
		assertEquals("Brezel_96", current().getName());
		// Browse Disk: a file chosen in the file dialog is added to the display.
		choose(m_menu.m_mFile_Open_Disk, "Open Geometry", null, "open.byu");
		assertEquals(3, m_disp.getNumGeometries());
		assertEquals(n, current().getNumVertices());
		// Display Settings: a jvd file configures the display.
		m_disp.setBackgroundColor(java.awt.Color.green);
		choose(m_menu.m_mFile_Open_DisplaySettings, "Open Geometry", null, "view.jvd");
		assertNotEquals(java.awt.Color.green, m_disp.getBackgroundColor());
	}

	@Test
	public void serialization() throws Exception {
		start();
		// The folder is created first, and both saves are then expected to land in it.
		file("dev/models/serialized").mkdirs();
		choose(m_menu.m_mFile_Save_Serialize_Geometry, "Serialization", null, "geom.ser");
		choose(m_menu.m_mFile_Save_Serialize_Display, "Serialization", null, "disp.ser");
		assertTrue(file("dev/models/serialized/disp.ser").length() > 0);
		choose(m_menu.m_mFile_Open_Deserialize, "Load Serialized Object", null, "geom.ser");
		// A deserialized geometry is added next to the snail and named after its file.
		assertEquals("geom.ser", current().getName());
		assertEquals(2, m_disp.getNumGeometries());
		choose(m_menu.m_mFile_Open_Deserialize, "Load Serialized Object", null, "disp.ser");
		// A deserialized display opens as a second, showing display with one geometry.
		PvDisplayIf[] disp = m_viewer.getDisplays();
		assertEquals("disp.ser", disp[1].getName());
		assertTrue(((PvDisplay)disp[1]).isShowing());
		assertEquals(1, disp[1].getNumGeometries());
	}

	@Test
	public void fileSave() throws Exception {
		start("Size=160x120");
		// The texts of formats 33 to 40 are taken before saving. The first 8 entries of item
		// follow the same order, so each saved file must equal its text.
		String[] text = new String[8];
		for (int i=0; i<8; i++)
			text[i] = m_viewer.export(33+i);
		MenuItem[] item = {m_menu.m_mFile_Save_BYU, m_menu.m_mFile_Save_FE, m_menu.m_mFile_Save_JVX,
			m_menu.m_mFile_Save_MGS, m_menu.m_mFile_Save_MPL, m_menu.m_mFile_Save_OBJ,
			m_menu.m_mFile_Save_OFF, m_menu.m_mFile_Save_VRML, m_menu.m_mFile_Save_JVX_SMALL,
			m_menu.m_mFile_Save_HTML, m_menu.m_mFile_Save_JVD};
		String[] name = {"s.byu", "s.fe", "s.jvx", "s.mgs", "s.mpl", "s.obj", "s.off", "s.wrl", "small.jvx", "s.html", "s.jvd"};
		for (int i=0; i<item.length; i++) {
			choose(item[i], "Save", null, name[i]);
			assertTrue(name[i], file("models/"+name[i]).length() > 0);
		}
		for (int i=0; i<8; i++)
			assertEquals(name[i], text[i], read("models/"+name[i]));
		// The small jvx variant must be shorter than the full one.
		assertTrue(read("models/small.jvx").length() < read("models/s.jvx").length());
		assertTrue(read("models/s.html").contains("s.jvx"));
		// Images and PostScript go to the image folder.
		MenuItem[] image = {m_menu.m_mFile_Save_GIF, m_menu.m_mFile_Save_PPM, m_menu.m_mFile_Save_EPS, m_menu.m_mFile_Save_PS};
		String[] iname = {"s.gif", "s.ppm", "s.eps", "s.ps"};
		for (int i=0; i<image.length; i++)
			choose(image[i], "Save Image", null, iname[i]);
		assertTrue(read("images/s.gif").startsWith("GIF8"));
		assertTrue(read("images/s.ppm").startsWith("P6"));
		assertTrue(read("images/s.eps").startsWith("%!PS-Adobe"));
		assertTrue(read("images/s.ps").endsWith("showpage"));
		// Animations without an animation turn the display in 100 steps.
		choose(m_menu.m_mFile_Save_GIF_ANIM, "Save Image", null, "a.001.gif");
		choose(m_menu.m_mFile_Save_PPM_ANIM, "Save Image", null, "a.001.ppm");
		assertTrue(file("images/a.100.gif").length() > 0);
		assertTrue(file("images/a.100.ppm").length() > 0);
		assertFalse(file("images/a.101.ppm").exists());
	}
	private static String read(String name) throws Exception {
		// ISO-8859-1 maps each byte to one char, so file contents can be compared with export
		// strings and format markers.
		return new String(Files.readAllBytes(file(name).toPath()), "ISO-8859-1");
	}

	@Test
	public void submitCloseExit() throws Exception {
		start();
		choose(m_menu.m_mFile_Submit, "Submit Model", null, "OK");
		// Submit writes the model as Snail.jvx in the submissions folder, identical to the format
		// 35 export.
		assertEquals(m_viewer.export(35), read("submissions/Snail.jvx"));
		Start.choose(m_menu.m_mFile_Close);
		assertFalse(m_control.isShowing());
		// Exit ends the program outside Mathematica.
		assertEquals(0, Start.exit(() -> Start.choose(m_menu.m_mFile_Exit)));
		assertFalse(m_disp.getFrame().isDisplayable());
		assertFalse(PsDebug.hasConsole());
	}

	@Test
	public void inspector() throws Exception {
		// The model loaded here is an element set read from an obj file.
		start("Model=models/obj/Icosahedron.obj");
		Start.choose(m_menu.m_mInspector_Project);
		assertSame(m_viewer.getCurrentProject().getInfoPanel(), m_control.m_currentPanel);
		MenuItem[] item = {m_menu.m_mInspector_Object_Material, m_menu.m_mInspector_Object_Texture,
			m_menu.m_mInspector_Axis, m_menu.m_mInspector_Camera, m_menu.m_mInspector_Display};
		PgGeometryIf geom = current();
		// The panels come in the same order as item, so each chosen item must show its matching
		// panel.
		Object[] panel = {geom.assureInspector("Material", "_MP"), geom.assureInspector("Texture", "_TP"),
			m_disp.getAxisPanel(), m_disp.getCameraPanel(), m_disp.getInfoPanel()};
		for (int i=0; i<item.length; i++) {
			Start.choose(item[i]);
			assertSame(item[i].getLabel(), panel[i], m_control.m_currentPanel);
			assertTrue(item[i].getLabel(), m_control.m_currentPanel.isShowing());
		}
		// Element sets have no info and configuration panel, point sets no texture panel either.
		assertFalse(m_menu.m_mInspector_Object_Info.isEnabled());
		assertFalse(m_menu.m_mInspector_Object_Config.isEnabled());
		choose(m_menu.m_mFile_New_Geometry, "Select New Geometry", "Point Set", "OK");
		assertFalse(m_menu.m_mInspector_Object_Texture.isEnabled());
		assertTrue(m_menu.m_mInspector_Object_Material.isEnabled());
	}

	@Test
	public void methodMenu() throws Exception {
		start();
		PgElementSet snail = (PgElementSet)current();
		int n = snail.getNumElements();
		// Triangulate splits every element in two, so the element count doubles.
		Start.choose(item(m_menu.m_mMethod, "Triangulate"));
		assertEquals(2*n, snail.getNumElements());
		// Another geometry brings its own methods.
		choose(m_menu.m_mFile_New_Geometry, "Select New Geometry", "Point Set", "OK");
		// The point set's method menu has no Triangulate, yet it is not empty.
		assertNull(item(m_menu.m_mMethod, "Triangulate"));
		assertTrue(m_menu.m_mMethod.getItemCount() > 0);
	}

	@Test
	public void windowMenu() throws Exception {
		Start.keys();
		// Animation=Hide keeps the animation panel closed until the Window menu opens it.
		start("Model=key.*.byu", "LastKey=3", "Animation=Hide");
		assertNull(Start.window(PsConfig.getMessage("AnimationPanel")));
		Start.choose(m_menu.m_mWindow_Animation);
		assertNotNull(Start.window(PsConfig.getMessage("AnimationPanel")));
		Start.choose(m_menu.m_mWindow_Console);
		assertTrue(PsDebug.getConsole().isShowing());
	}

	/** GIF and PPM Animation of a keyframe sequence step from its first key to its last. */
	@Test
	public void keyframeImages() throws Exception {
		// Three tetrahedra key.1 to key.3 that differ only in the y of vertex 3, which equals h.
		for (int h=1; h<=3; h++)
			Files.write(file("key."+h+".obj").toPath(),
				("v 0 0 0\nv 1 0 0\nv 0 0 1\nv 0 "+h+" 0\nf 1 2 3\nf 1 2 4\nf 2 3 4\nf 3 1 4\n").getBytes());
		start("Model=key.*.obj", "FirstKey=1", "LastKey=3", "Size=160x120");
		choose(m_menu.m_mFile_Save_GIF_ANIM, "Save Image", null, "k.001.gif");
		choose(m_menu.m_mFile_Save_PPM_ANIM, "Save Image", null, "k.001.ppm");
		// Counts the ppm frames written. The last frame is named with three digits like the first,
		// and it must differ from frame 001.
		int n = file("images").list((dir, name) -> name.startsWith("k.") && name.endsWith(".ppm")).length;
		assertTrue(n > 1);
		assertTrue(file(String.format("images/k.%03d.gif", n)).length() > 0);
		assertFalse(read("images/k.001.ppm").equals(read(String.format("images/k.%03d.ppm", n))));
		// After the animations, vertex 3 holds y = 3, the value of the last key.
		assertEquals(3., current().getVertex(3).getEntry(1), 1.e-9);
	}

	@Test
	public void helpMenu() throws Exception {
		// With this resource file, Help Rsrc is expected to show its control entry.
		start("jv-rsrc=rsrc/windows.xml");
		Start.choose(m_menu.m_mHelp_Viewer);
		Dialog help = (Dialog)Start.window("Viewer Help");
		assertTrue(find(help, TextArea.class, null).getText().contains("F1"));
		// Start.out captures the console output of the garbage collection item.
		String out = Start.out(() -> Start.choose(m_menu.m_mHelp_Garbage));
		assertTrue(out.contains("free memory (after gc)"));
		choose(m_menu.m_mHelp_SystemProp, "System Properties", null, "Close");
		Start.choose(m_menu.m_mHelp_Rsrc);
		Dialog rsrc = (Dialog)Start.window("Resource");
		assertTrue(find(rsrc, TextArea.class, null).getText().contains("<control>20 20 380 700</control>"));
		choose(m_menu.m_mHelp_Applet, "About Applet", null, "Close");
		choose(m_menu.m_mHelp_About, "About", null, "Close");
	}
}
