package jv.geom;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import jv.project.PgGeometry;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;

/**
 * Shared by the tests of geometries: a display in a frame, geometries built from coordinates,
 * the method menu of a geometry fired as PvControl does, and components found in panels.
 */
public class GeomFixture {

	protected static Frame		m_frame;
	protected static PvDisplay	m_disp;

	@BeforeClass
	public static void openDisplay() {
		m_frame = new Frame("GeomFixture");
		m_disp = new PvDisplay();
		m_frame.add(m_disp);
		m_frame.setSize(300, 300);
		m_frame.setVisible(true);
	}

	@AfterClass
	public static void closeDisplay() {
		m_frame.dispose();
	}

	/** The geometry with the given vertex coordinates. */
	public static <T extends PgPointSet> T vertices(T g, double[][] v) {
		g.setNumVertices(v.length);
		for (int i=0; i<v.length; i++)
			g.getVertex(i).set(v[i][0], v[i][1], v[i][2]);
		return g;
	}

	static PiVector polygon(int... ind) {
		PiVector p = new PiVector(ind.length);
		p.m_data = ind;
		return p;
	}

	/** The default surface of the program, as javaview.java makes it. */
	public static PgElementSet makeSnail() {
		PgElementSet snail = new PgElementSet(3);
		snail.setName("Snail");
		snail.computeSnail(20, 15, 2.);
		snail.makeVertexNormals();
		snail.makeElementNormals();
		snail.makeElementColorsFromXYZ();
		snail.showElementColors(true);
		return snail;
	}

	/** Method menu of a geometry as PvControl fills it. */
	static Menu menu(PgGeometry g) {
		return g.fillMethodMenu(new Menu("Method"));
	}

	public static MenuItem find(Menu m, String label) {
		for (int i=0; i<m.getItemCount(); i++) {
			MenuItem it = m.getItem(i);
			if (it instanceof Menu) {
				MenuItem sub = find((Menu)it, label);
				if (sub != null)
					return sub;
			} else if (label.equals(it.getLabel()))
				return it;
		}
		return null;
	}

	/** Select a menu item as AWT does: a checkbox item switches its state first. */
	public static MenuItem fire(Menu m, String label) {
		MenuItem it = find(m, label);
		assertNotNull(label, it);
		if (it instanceof CheckboxMenuItem) {
			CheckboxMenuItem c = (CheckboxMenuItem)it;
			c.setState(!c.getState());
			for (ItemListener l : c.getItemListeners())
				l.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, label,
					c.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		} else {
			for (ActionListener l : it.getActionListeners())
				l.actionPerformed(new ActionEvent(it, ActionEvent.ACTION_PERFORMED, label));
		}
		return it;
	}

	/** Output printed through PsDebug while the menu item is fired. */
	public static String print(Menu m, String label) {
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		try {
			fire(m, label);
		} finally {
			System.setOut(old);
		}
		return b.toString();
	}

	/** Each toggle entry switches its flag and the state of its item. */
	static void toggles(Menu m, String[] labels, BooleanSupplier[] flags) {
		for (int i=0; i<labels.length; i++) {
			boolean before = flags[i].getAsBoolean();
			CheckboxMenuItem item = (CheckboxMenuItem)fire(m, labels[i]);
			assertEquals(labels[i], !before, flags[i].getAsBoolean());
			assertEquals(labels[i], !before, item.getState());
		}
	}

	/** First component of given class within a container, with given label if a button. */
	public static <T extends Component> T find(Container c, Class<T> cl, String label) {
		for (Component comp : c.getComponents()) {
			if (cl.isInstance(comp) && (label == null || label.equals(((Button)comp).getLabel())))
				return cl.cast(comp);
			if (comp instanceof Container) {
				T found = find((Container)comp, cl, label);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
