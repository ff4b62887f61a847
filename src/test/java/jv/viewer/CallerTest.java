/*
 * Tests of what a host program uses: a pick listener registered on the applet, and export of the
 * scene as text selected by a numeric format code. Picks stores only display picks, so its size
 * counts how many clicks reached the listener. click sends its events straight to the display's
 * mouse listeners rather than through the event queue.
 */
package jv.viewer;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import org.junit.Test;

import jv.geom.PgPointSet;
import jv.project.PgGeometryIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdVector;

/**
 * What a program embedding the viewer uses: pick listeners of the applet and export as text.
 */
public class CallerTest extends Start {
	/** Pick listener which records the picks of the display. */
	static class Picks extends Vector<PvPickEvent> implements PvPickListenerIf {
		/**
		 * Only pickDisplay stores its event; every other callback is empty, so the vector holds
		 * display picks alone.
		 */
		public String getName() { return "picks"; }
		public void pickDisplay(PvPickEvent pos) { add(pos); }
		public void pickVertex(PgGeometryIf geom, int index, PdVector loc) {}
		public void dragVertex(PgGeometryIf geom, int index, PdVector loc) {}
		public void pickInitial(PvPickEvent pos) {}
		public void dragInitial(PvPickEvent pos) {}
		public void dragDisplay(PvPickEvent pos) {}
		public void markVertices(PvPickEvent markBox) {}
		public void unmarkVertices(PvPickEvent markBox) {}
	}

	@Test
	public void pickListener() throws Exception {
		Applet applet = Start.main();
		m_viewer = Start.viewer(applet);
		final PvDisplay disp = (PvDisplay)m_viewer.getDisplay();
		Picks picks = new Picks();
		// The applet is typed as a plain Applet, so its listener methods are found and invoked by
		// reflection on its runtime class.
		applet.getClass().getMethod("addPickListener", PvPickListenerIf.class).invoke(applet, picks);
		disp.setMajorMode(PvDisplay.M_MODE_DISPLAY_PICK);
		// The click is sent only after m_widthPick has become positive once pick mode is set.
		Start.waitFor(() -> disp.m_widthPick > 0);
		click(disp);
		assertEquals(1, picks.size());
		// Removal is expected to return TRUE, and the second click must then leave the count at 1.
		assertEquals(Boolean.TRUE, applet.getClass().getMethod("removePickListener", PvPickListenerIf.class).invoke(applet, picks));
		click(disp);
		assertEquals(1, picks.size());
	}
	/** Move the mouse into the display and press it in the middle. */
	private static void click(PvDisplay disp) {
		// Each listener gets the entered event before the pressed event.
		for (MouseListener l : disp.getMouseListeners()) {
			l.mouseEntered(mouse(disp, MouseEvent.MOUSE_ENTERED));
			l.mousePressed(mouse(disp, MouseEvent.MOUSE_PRESSED));
		}
	}
	private static MouseEvent mouse(PvDisplay disp, int id) {
		// A single press of button 1 at the center of the display, not marked as a popup trigger.
		return new MouseEvent(disp, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
									 disp.getWidth()/2, disp.getHeight()/2, 1, false, MouseEvent.BUTTON1);
	}

	@Test
	public void exportAsText() throws Exception {
		m_viewer = Start.viewer(Start.main());
		// Formats 33 to 40 are each checked by the start of their output, one prefix per code in
		// this order.
		String[] start = {"1 300 266", "// ", "<?xml", "Graphics3D[{", "PLOT3D(", "# ", "OFF", "#VRML V2.0"};
		for (int i=0; i<start.length; i++)
			assertTrue(start[i], m_viewer.export(33+i).startsWith(start[i]));
		// Formats 46 and 47 both start as EPS, but only 47 ends with showpage, and 45 is expected
		// to give null.
		assertTrue(m_viewer.export(46).startsWith("%!PS-Adobe-3.0 EPSF-3.0"));
		assertFalse(m_viewer.export(46).endsWith("showpage"));
		assertTrue(m_viewer.export(47).endsWith("showpage"));
		assertNull(m_viewer.export(45));
		// Only visible geometries are exported.
		PgPointSet hidden = new PgPointSet(3);
		hidden.setName("Hidden");
		m_viewer.getDisplay().addGeometry(hidden);
		// Format 35, the XML text, is used to see whether the geometry's name is written.
		assertTrue(m_viewer.export(35).contains("Hidden"));
		hidden.setVisible(false);
		assertFalse(m_viewer.export(35).contains("Hidden"));
	}
}
