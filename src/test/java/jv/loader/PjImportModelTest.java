package jv.loader;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jv.anim.PsAnimation;
import jv.anim.PsKeyframe;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.project.PgGeometry;
import jv.project.PjProject;

/**
 * The model browser on the shipped models folder: categories, choosing and loading
 * a model, OK and Cancel of the dialog, the small info box; and keyframe animations
 * read from numbered files.
 */
public class PjImportModelTest {

	/**
	 * Each test gets a fresh folder that JUnit deletes afterwards, so the written model files
	 * never reach the shipped models folder.
	 */
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * This is kept in a field so that dispose() closes the dialog even when an assertion fails.
	 * openDialog replaces it on each call.
	 */
	private PjImportModel_Dialog	m_dialog;

	/** Run as application, code base is the working directory which holds the models folder. */
	@BeforeClass
	public static void init() {
		// The frame given here is the parent of the dialogs that openDialog creates through
		// PsConfig.getFrame().
		PsConfig.init(null, new Frame("PjImportModelTest"));
		// The test must run from the directory that holds models/, or the categories asserted
		// below differ.
		PsConfig.setCodeBase(System.getProperty("user.dir"));
	}

	@After
	public void dispose() {
		if (m_dialog != null)
			m_dialog.dispose();
	}

	/** Button of a container with the message of given key as label. */
	static Button button(Container c, String key) {
		Component[] comp = c.getComponents();
		for (int i=0; i<comp.length; i++) {
			// Labels are compared with the message of the current language, so lookup by key works
			// in any language.
			if (comp[i] instanceof Button && ((Button)comp[i]).getLabel().equals(PsConfig.getMessage(key)))
				return (Button)comp[i];
			// The search goes depth first into nested containers and returns the first match. The
			// result is null when no button has the label.
			if (comp[i] instanceof Container && button((Container)comp[i], key) != null)
				return button((Container)comp[i], key);
		}
		return null;
	}
	/** Press a button as the user does. */
	static void press(Button b) {
		// Listeners are called directly and synchronously, so assertions right after the call see
		// the effect.
		ActionListener[] l = b.getActionListeners();
		for (int i=0; i<l.length; i++)
			l[i].actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
	}
	/** Select an item of a list as the user does. */
	static void select(List list, String item) {
		String[] items = list.getItems();
		for (int i=0; i<items.length; i++)
			if (items[i].equals(item))
				list.select(i);
		// List.select fires no item event, so the first item listener is told by hand. The list
		// must have at least one listener.
		list.getItemListeners()[0].itemStateChanged(
			new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
	}
	/** Open the import dialog as File > Open > Models does, with a parent project. */
	PjImportModel openDialog(PjProject parent, Vector actions) {
		// A final copy is needed for use inside the anonymous listener.
		final Vector cmds = actions;
		PjImportModel imp = new PjImportModel();
		imp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cmds.addElement(e.getActionCommand());
			}
		});
		m_dialog = new PjImportModel_Dialog(PsConfig.getFrame());
		m_dialog.setParent(imp);
		m_dialog.update(imp);
		imp.setParentProject(parent);
		m_dialog.setSize(400, 400);
		m_dialog.setVisible(true);
		return imp;
	}

	/** Categories listed, a model chosen in the other category, loaded on OK; Cancel removes it again. */
	@Test
	public void browseChooseOkCancel() {
		PjProject parent = new PjProject("Parent");
		Vector actions = new Vector();
		PjImportModel imp = openDialog(parent, actions);
		PjImportModel_IP ip = m_dialog.m_infoPanel;
		// The categories are the folders under models. The first one is selected when the dialog
		// opens.
		assertArrayEquals(new String[] {"byu", "obj"}, ip.m_lCategory.getItems());
		assertEquals("byu", ip.m_lCategory.getSelectedItem());
		assertArrayEquals(new String[] {"Brezel_96.byu"}, ip.m_lEntry.getItems());

		select(ip.m_lCategory, "obj");
		// The category keeps its trailing slash.
		assertEquals("obj/", imp.getCategory());
		assertTrue(ip.m_lCurrDir.getText().endsWith("models/obj/"));
		// Deselecting the category keeps it.
		ip.m_lCategory.deselect(1);
		// Deselect fires no event, so the DESELECTED event is handed to the info panel directly.
		ip.itemStateChanged(new ItemEvent(ip.m_lCategory, ItemEvent.ITEM_STATE_CHANGED, "obj", ItemEvent.DESELECTED));
		assertEquals("obj/", imp.getCategory());
		select(ip.m_lEntry, "Icosahedron.obj");
		assertEquals("Icosahedron.obj", ip.getSelection());
		press(button(m_dialog, "bOk"));
		assertEquals(PjImportModel.CONFIRM_OK, imp.getConfirm());
		assertEquals("OK", actions.lastElement());
		PgGeometry ico = (PgGeometry)imp.getGeometry();
		// An icosahedron has 12 vertices and 20 faces.
		assertEquals(12, ((PgPointSet)ico).getNumVertices());
		assertEquals(20, ((PgElementSet)ico).getNumElements());
		assertSame(ico, parent.getGeometry());

		// Cancel removes the imported model from the parent project.
		m_dialog.dispose();
		// This is a second dialog on the same parent. openDialog stores it in m_dialog for
		// disposal.
		imp = openDialog(parent, actions);
		select(m_dialog.m_infoPanel.m_lEntry, "Brezel_96.byu");
		// An action event on the entry list loads the model at once, which gives CONFIRM_CLICKED
		// rather than OK.
		m_dialog.m_infoPanel.actionPerformed(new ActionEvent(m_dialog.m_infoPanel.m_lEntry,
			ActionEvent.ACTION_PERFORMED, "Brezel_96.byu"));
		assertEquals(PjImportModel.CONFIRM_CLICKED, imp.getConfirm());
		PgGeometry brezel = (PgGeometry)imp.getGeometry();
		assertEquals(576, ((PgPointSet)brezel).getNumVertices());
		// The count already includes the clicked model. Cancel must remove exactly that one.
		int num = parent.getNumGeometries();
		press(button(m_dialog, "bCancel"));
		assertEquals(PjImportModel.CONFIRM_CANCEL, imp.getConfirm());
		assertEquals("CANCEL", actions.lastElement());
		assertEquals(num-1, parent.getNumGeometries());
		for (int i=0; i<parent.getNumGeometries(); i++)
			assertNotSame(brezel, parent.getGeometry(i));
	}

	/** The small info box shows the model name, loads a typed file name, and start() loads the default model. */
	@Test
	public void smallInfoBox() throws IOException {
		PjImportModel imp = new PjImportModel();
		imp.setTypeOfInfoPanel(PjImportModel.SMALL_INFO_PANEL);
		PsPanel panel = imp.getInfoPanel();
		assertTrue(panel instanceof PjImportModel_InfoBox);
		PjImportModel_InfoBox box = (PjImportModel_InfoBox)panel;
		// Without a selection the title names the default model, which start() then loads.
		assertTrue(box.getTitle().endsWith(": Brezel_96.byu"));
		imp.start();
		assertEquals(576, ((PgPointSet)imp.getGeometry()).getNumVertices());

		File f = new File(m_tmp.getRoot(), "Triangle.mgs");
		FileWriter w = new FileWriter(f);
		w.write("Graphics3D[{Polygon[{{0,0,0},{1,0,0},{0,1,0}}]}]");
		w.close();
		// Blanks around the typed path are trimmed before loading.
		box.m_tSelectedModel.setText(" "+f.getPath()+" ");
		box.actionPerformed(new ActionEvent(box.m_tSelectedModel, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(3, ((PgPointSet)imp.getGeometry()).getNumVertices());
		assertTrue(box.getTitle().endsWith(": Triangle.mgs"));
	}

	/** A sequence name.*.ext of three files as keyframes animated as javaview does, and animation mode of load. */
	@Test
	public void keyframeAnimation() throws IOException {
		// Files Move.1.obj to Move.3.obj place the second vertex at z = k, so z equals the key
		// time.
		for (int k=1; k<=3; k++) {
			FileWriter w = new FileWriter(new File(m_tmp.getRoot(), "Move."+k+".obj"));
			w.write("v 0 0 0\nv 1 0 "+k+"\nv 0 1 0\nf 1 2 3\n");
			w.close();
		}
		String name = new File(m_tmp.getRoot(), "Move.*.obj").getPath();
		// The range 1..3 picks the numbered files replacing the star. One keyframe is made per
		// geometry of a file.
		PsKeyframe[] key = PgLoader.readAnimation(null, 1, 3, name);
		assertEquals(1, key.length);
		assertEquals(1., key[0].getTimeOfFirstKey(), 0.);
		assertEquals(3., key[0].getTimeOfLastKey(), 0.);
		PsAnimation anim = new PsAnimation();
		anim.setName("Move.*.obj");
		// The animation bounds come from the keyframe: first key 1, last key 3.
		anim.addTimeListener(key[0]);
		assertEquals(1., anim.getMinTime(), 0.);
		assertEquals(3., anim.getMaxTime(), 0.);
		PgPointSet dyn = (PgPointSet)key[0].getDynamic();
		assertSame(key[0], dyn.getFather());
		anim.setTime(2.);
		assertEquals(2., dyn.getVertex(1).m_data[2], 1e-12);
		// This is linear interpolation between keys 2 and 3: z at time 2.5 is 2.5.
		anim.setTime(2.5);
		assertEquals(2.5, dyn.getVertex(1).m_data[2], 1e-12);

		// Animation mode: the geometries of one file become keys, the loaded geometry is the dynamic one.
		File two = new File(m_tmp.getRoot(), "Two.mgs");
		FileWriter w = new FileWriter(two);
		// The file holds two triangles, one at z = 0 and one at z = 2.
		w.write("Graphics3D[{{Polygon[{{0,0,0},{1,0,0},{0,1,0}}]}, {Polygon[{{0,0,2},{1,0,2},{0,1,2}}]}}]");
		w.close();
		// The animation flag is static. It is reset in finally so later loads elsewhere are not
		// turned into keyframes.
		PgLoader.setAnimation(true);
		PgGeometry[] g;
		try {
			g = PgLoader.load(null, two.getPath());
		} finally {
			PgLoader.setAnimation(false);
		}
		// Both geometries become keys of one dynamic geometry. At max time it is at the last key,
		// z = 2.
		assertEquals(1, g.length);
		PsKeyframe kf = (PsKeyframe)g[0].getFather();
		assertTrue(kf.hasAnimation());
		kf.getAnimation().setTime(kf.getAnimation().getMaxTime());
		assertEquals(2., ((PgPointSet)g[0]).getVertex(0).m_data[2], 1e-12);
	}
}
