package jv.viewer;

import static org.junit.Assert.*;
import static java.awt.event.KeyEvent.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import jv.anim.PsKeyframe;
import jv.geom.PgPointSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;

/**
 * The keyboard shortcuts of the viewer, pressed on the display.
 */
public class KeyShortcutTest extends Start {
	@Test
	public void shortcuts() throws Exception {
		m_viewer = Start.viewer(Start.main("Model=models/obj/Icosahedron.obj"));
		final PvDisplay disp = (PvDisplay)m_viewer.getDisplay();
		// F1 shows the control window and F2 hides it, so each check sees only that key's effect.
		Start.key(disp, 0, VK_F1);
		PvControl control = m_viewer.m_control;
		assertTrue(control.isShowing());
		Start.key(disp, 0, VK_F2);
		assertFalse(control.isShowing());
		Start.key(disp, 0, VK_F3);
		assertTrue(PsDebug.getConsole().isShowing());
		// The console is hidden again so that the next check shows that Ctrl+D opens it, not the
		// earlier F3.
		PsDebug.getConsole().setVisible(false);
		Start.key(disp, CTRL_DOWN_MASK, VK_D);
		assertTrue(PsDebug.getConsole().isShowing());
		// Panels of the control window; Info and Configure are disabled for element sets.
		int[] key = {VK_C, VK_P, VK_T, VK_M, VK_V, VK_I, VK_F};
		Object[] panel = {disp.getCameraPanel(), m_viewer.getCurrentProject().getInfoPanel(),
			disp.getSelectedGeometry().assureInspector("Texture", "_TP"),
			disp.getSelectedGeometry().assureInspector("Material", "_MP"), disp.getInfoPanel(),
			disp.getInfoPanel(), disp.getInfoPanel()};
		for (int i=0; i<key.length; i++) {
			// Hidden before each key so that isShowing reflects this key alone; only the first
			// five keys are expected to show the window.
			control.setVisible(false);
			Start.key(disp, CTRL_DOWN_MASK, key[i]);
			assertSame(getKeyText(key[i]), panel[i], control.m_currentPanel);
			assertEquals(getKeyText(key[i]), i < 5, control.isShowing());
		}
		// Ctrl+Shift+P gives the project panel back to the control window.
		m_viewer.getPanel(10);
		// The entry starts disabled, so the enable checked below can only come from the shortcut.
		assertFalse(control.m_menuBar.m_mInspector_Project.isEnabled());
		Start.key(disp, CTRL_DOWN_MASK|SHIFT_DOWN_MASK, VK_P);
		assertTrue(control.m_menuBar.m_mInspector_Project.isEnabled());
		// Ctrl+K makes the geometry a keyframe of an animation of the project and shows the animation.
		PgGeometry geom = (PgGeometry)disp.getSelectedGeometry();
		Start.key(disp, CTRL_DOWN_MASK, VK_K);
		assertTrue(geom.getFather() instanceof PsKeyframe);
		assertTrue(m_viewer.getCurrentProject().hasAnimation());
		java.awt.Window anim = Start.window(PsConfig.getMessage("AnimationPanel"));
		assertNotNull(anim);
		// The animation window is hidden before each of the menu, F4 and Ctrl+A, so each check
		// proves that way opens it.
		anim.setVisible(false);
		Start.choose(control.m_menuBar.m_mWindow_Animation);
		assertTrue(anim.isShowing());
		anim.setVisible(false);
		Start.key(disp, 0, VK_F4);
		assertTrue(anim.isShowing());
		anim.setVisible(false);
		Start.key(disp, CTRL_DOWN_MASK, VK_A);
		assertTrue(anim.isShowing());
		// Ctrl+N, Ctrl+O and Ctrl+S open the dialogs of new geometry, open and save.
		Start.answer("Select New Geometry", "Point Set", "OK", () -> Start.key(disp, CTRL_DOWN_MASK, VK_N));
		assertTrue(disp.getSelectedGeometry() instanceof PgPointSet);
		// The exported file is written under models so that the Open dialog answered with
		// "open.byu" finds it; the count is taken before opening.
		Files.write(new File(Start.BASE, "models/open.byu").toPath(), m_viewer.export(33).getBytes());
		int n = disp.getNumGeometries();
		Start.answer("Open Geometry", null, "open.byu", () -> Start.key(disp, CTRL_DOWN_MASK, VK_O));
		assertEquals(n+1, disp.getNumGeometries());
		Start.answer("Save", null, "keys.jvx", () -> Start.key(disp, CTRL_DOWN_MASK, VK_S));
		assertTrue(new File(Start.BASE, "models/keys.jvx").length() > 0);
		// Ctrl+Shift+X ends the program.
		assertEquals(0, Start.exit(() -> Start.key(disp, CTRL_DOWN_MASK|SHIFT_DOWN_MASK, VK_X)));
		// After the exit code 0, the frame must be disposed as well.
		assertFalse(disp.getFrame().isDisplayable());
	}
}
