/*
 * Tests the display's info panel and keyboard handling on a fixture display that holds two tent
 * geometries, a and b. setUp adds them in that order, fits the view and shows the panel in its own
 * frame. Panel actions are driven by first setting a list row or checkbox and then handing the
 * panel the matching item event. Whether a geometry is drawn is judged by rendering and reading
 * one pixel near its first vertex. Each test relies on a being row 0 and b being row 1 of the
 * panel's lists.
 */
package jv.viewer;

import static jv.viewer.DisplayFixture.rgb;
import static jv.viewer.DisplayFixture.ui;
import static jv.viewer.PvCameraTest.check;
import static jv.viewer.PvCameraTest.enter;
import static jv.viewer.PvCameraTest.press;
import static jv.viewer.PvCameraTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.List;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import jv.geom.PgElementSet;
import jv.object.PsPanel;
import jv.objectGui.PsImage;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The display panel: geometry lists (select, show/hide, single mode, merge, duplicate, delete),
 * flags, size and background image; and the keyboard toggles of the display.
 */
public class PvDisplay_IPTest {
	/**
	 * Fixture that owns the display f.disp and its render, screen and key helpers; it is disposed
	 * after the panel's frame.
	 */
	private DisplayFixture f;
	/**
	 * Built by the fixture with offsets -1.5 and 1.5 and the names a and b, so their rows can be
	 * told apart in the lists.
	 */
	private PgElementSet a, b;
	private PvDisplay_IP ip;
	private Frame panelFrame;

	@Before
	public void setUp() throws Exception {
		f = new DisplayFixture();
		a = DisplayFixture.tent(-1.5, "a");
		b = DisplayFixture.tent(1.5, "b");
		ui(() -> {
			f.disp.addGeometry(a);
			f.disp.addGeometry(b);
			f.disp.fit();
			// The panel is taken from the display after both geometries are added, and the tests
			// read its rows as a, then b.
			ip = (PvDisplay_IP)f.disp.getInfoPanel();
			// The panel is shown in a window, as in the control window of the program.
			panelFrame = new Frame();
			panelFrame.add(ip);
			panelFrame.pack();
			panelFrame.setVisible(true);
		});
	}

	@After
	public void tearDown() {
		// The frame opened in setUp is closed before the fixture, so no panel window outlives its
		// display.
		panelFrame.dispose();
		f.dispose();
	}

	/**
	 * Sets the row into the wanted state, then delivers an ItemEvent that carries the row index as
	 * its item, the way a click would. Both steps run inside ui. For example, row(m_listVisible,
	 * 0, false) deselects row 0 and sends DESELECTED for index 0, which hides a.
	 */
	private void row(List list, int index, boolean select) throws Exception {
		ui(() -> {
			if (select)
				list.select(index);
			else
				list.deselect(index);
			ip.itemStateChanged(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, Integer.valueOf(index),
				select ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		});
	}

	/**
	 * Projects the first vertex, shifted by 0.5 in x and y, to the screen and reads that rendered
	 * pixel. Any colour other than white 0xFFFFFF counts as drawn. The rgb call gets the width of
	 * the rendered image: 300 here, and 200 after the resize in flagsSizeAndImage.
	 */
	private boolean shown(PgGeometryIf g) throws Exception {
		double[] v = g.getVertex(0).m_data;
		int[] s = f.screen(v[0]+.5, v[1]+.5, 0.);
		return rgb(f.render(), 300, s[0], s[1]) != 0xFFFFFF;
	}

	@Test
	public void geometryLists() throws Exception {
		assertEquals("a", ip.m_listSelect.getItem(0));
		assertEquals("b", ip.m_listVisible.getItem(1));
		assertTrue(ip.m_listVisible.isIndexSelected(0) && ip.m_listVisible.isIndexSelected(1));
		// A click on row 1 of the selection list makes b the display's selected geometry.
		row(ip.m_listSelect, 1, true);
		assertSame(b, f.disp.getSelectedGeometry());
		// Hide and show a by the visible list.
		assertTrue(shown(a));
		// Deselecting row 0 must clear a's visible flag and also remove it from the rendered
		// image.
		row(ip.m_listVisible, 0, false);
		assertFalse(a.isVisible() || shown(a));
		row(ip.m_listVisible, 0, true);
		assertTrue(shown(a));
		// Single mode shows the selected geometry only.
		check(ip, ip.m_cSingle, true);
		assertFalse(shown(a));
		assertTrue(shown(b));
		// After the switch back to multiple mode, row 0 of the visible list is selected again
		// before a is expected on screen.
		check(ip, ip.m_cMultiple, true);
		row(ip.m_listVisible, 0, true);
		assertTrue(shown(a));

		// Duplicate: the button arms, the clicked row is cloned.
		press(ip, ip.m_bDuplicate);
		row(ip.m_listSelect, 0, true);
		assertEquals(3, f.disp.getNumGeometries());
		PgGeometryIf clone = f.disp.getSelectedGeometry();
		assertTrue(clone.getName().endsWith("-a"));
		assertEquals(3, ip.m_listSelect.getItemCount());
		// Delete: the button arms, the clicked row is removed.
		press(ip, ip.m_bDelete);
		row(ip.m_listSelect, 2, true);
		assertEquals(2, f.disp.getNumGeometries());
		assertFalse(f.disp.containsGeometry(clone));
		// Deleting the row of a special geometry hides it.
		check(ip, ip.m_cGrid, true);
		check(ip, ip.m_cAxes, true);
		// With grid and axes on, the list grows from the 2 geometry rows to 7.
		assertEquals(2+1+4, ip.m_listSelect.getItemCount());
		for (int i=0; i<2; i++) {
			// The last row index is read again in each round because the list shrinks. After two
			// rounds the grid and axes are both off and only the 2 geometry rows remain.
			int r = ip.m_listSelect.getItemCount()-1;
			press(ip, ip.m_bDelete);
			row(ip.m_listSelect, r, true);
		}
		assertFalse(f.disp.isShowingGrid() || f.disp.isShowingAxes());
		assertEquals(2, f.disp.getNumGeometries());
		assertEquals(2, ip.m_listSelect.getItemCount());
		// Merge the visible geometries into the first one.
		press(ip, ip.m_bMerge);
		assertEquals(1, f.disp.getNumGeometries());
		assertSame(a, f.disp.getSelectedGeometry());
		assertEquals(18, a.getNumVertices());
	}

	@Test
	public void flagsSizeAndImage() throws Exception {
		// boxes and flags are parallel arrays, where index i pairs a checkbox with the display
		// flag it sets.
		Checkbox[] boxes = {ip.m_cAxes, ip.m_cBndbox, ip.m_cDepthcue, ip.m_cFrame, ip.m_cGrid,
			ip.m_cPainters, ip.m_cEdgeAura, ip.m_cClearScreen, ip.m_cZBuffer, ip.m_cAntiAlias, ip.m_cAnimation};
		BooleanSupplier[] flags = {f.disp::isShowingAxes, f.disp::isShowingBndBox, f.disp::isShowingDepthcue,
			f.disp::isShowingFrame, f.disp::isShowingGrid, f.disp::isEnabledPainters, f.disp::isShowingEdgeAura,
			f.disp::isEnabledClearScreen, f.disp::isEnabledZBuffer, f.disp::isEnabledAntiAlias, f.disp::isEnabledAnimation};
		for (int i=0; i<boxes.length; i++) {
			// Each box is set to the opposite of its current flag and then back, so the display
			// ends in its starting state. The box label is used as the failure message.
			boolean state = !flags[i].getAsBoolean();
			check(ip, boxes[i], state);
			assertEquals(boxes[i].getLabel(), state, flags[i].getAsBoolean());
			check(ip, boxes[i], !state);
			assertEquals(boxes[i].getLabel(), !state, flags[i].getAsBoolean());
		}
		// The axis panel switches the titles of the axes.
		PsPanel axisPanel = f.disp.getAxisPanel();
		assertTrue(f.disp.getAxes().isShowingTitles());
		// The first Checkbox of the axis panel, at path {0}, switches the axis titles off.
		check((ItemListener)axisPanel, (Checkbox)PvCameraTest.find(axisPanel, Checkbox.class, new int[] {0}), false);
		assertFalse(f.disp.getAxes().isShowingTitles());
		// The z-buffer disables the edge aura control.
		check(ip, ip.m_cZBuffer, true);
		assertFalse(ip.m_cEdgeAura.isEnabled());
		// The z-buffer is switched off again so that the later checks run without it.
		check(ip, ip.m_cZBuffer, false);

		// Width typed into the size panel resizes the canvas within its frame.
		type(ip.m_pSize, 0, "200");
		for (int i=0; i<100 && f.disp.getSize().width != 200; i++)
			Thread.sleep(20);
		assertEquals(200, f.disp.getSize().width);
		// The rendered pixels now number width 200 times height 300.
		assertEquals(200*300, f.render().length);

		// Background image loaded from a file named in the text field, tiled over the canvas.
		File file = File.createTempFile("back", ".png");
		file.deleteOnExit();
		BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		img.getGraphics().setColor(Color.orange);
		img.getGraphics().fillRect(0, 0, 4, 4);
		// The expected colour is read back from pixel (0,0) of the written image, not taken from a
		// constant.
		Color col = new Color(img.getRGB(0, 0));
		ImageIO.write(img, "png", file);
		check(ip, ip.m_cBackImage, true);
		// The display's default image is found in the project folder.
		assertEquals("images/JavaViewLogo.gif", ip.m_tImage.getText());
		assertTrue(ip.m_tImage.isEnabled() && ip.m_cImageFit.isEnabled());
		// Selecting the choice does not reach the panel by itself, so the event is sent by hand;
		// fit mode then reads 1.
		ip.m_cImageFit.select(1);
		ui(() -> ip.itemStateChanged(new ItemEvent(ip.m_cImageFit, ItemEvent.ITEM_STATE_CHANGED, "", ItemEvent.SELECTED)));
		assertEquals(1, f.disp.getImageFitMode());
		enter(ip.m_tImage, file.getPath());
		assertEquals(file.getPath(), f.disp.getBackgroundImageFile());
		// Only the low 24 bits are compared. Pixel (10,10) of the 200-wide rendering lies in the
		// image's area.
		assertEquals(col.getRGB() & 0xFFFFFF, rgb(f.render(), 200, 10, 10));
		// A damaged picture gives no pixels.
		Image damaged = Toolkit.getDefaultToolkit().createImage(new byte[] {(byte)0x89, 'P', 'N', 'G'});
		assertNull(PsImage.getPixels(damaged, 0, 0, 4, 4, null, 0, 4));

		// Buttons: center, fit, reset.
		PvCamera cam = (PvCamera)f.disp.getCamera();
		cam.setDist(1.);
		// The camera distance is first set to 1, so the fit must change it to the diagonal length
		// of the scene bounds.
		press(ip, ip.m_bFit);
		PdVector[] bb = f.disp.m_scene.getBounds();
		assertEquals(PdVector.dist(bb[0], bb[1]), cam.getDist(), 1.e-9);
		check(ip, ip.m_cGrid, true);
		// Reset turns the grid off in both the display and its checkbox.
		press(ip, ip.m_bReset);
		assertFalse(f.disp.isShowingGrid());
		assertFalse(ip.m_cGrid.getState());
	}

	@Test
	public void keyboardToggles() throws Exception {
		// keys and flags are parallel arrays, with shift held for each key. VK_A and VK_E both map
		// to the edge aura flag.
		int[] keys = {KeyEvent.VK_A, KeyEvent.VK_B, KeyEvent.VK_C, KeyEvent.VK_D, KeyEvent.VK_E, KeyEvent.VK_F,
			KeyEvent.VK_G, KeyEvent.VK_H, KeyEvent.VK_I, KeyEvent.VK_L, KeyEvent.VK_M, KeyEvent.VK_P,
			KeyEvent.VK_R, KeyEvent.VK_S, KeyEvent.VK_T, KeyEvent.VK_X, KeyEvent.VK_Y, KeyEvent.VK_Z};
		PvDisplay d = f.disp;
		BooleanSupplier[] flags = {d::isShowingEdgeAura, d::isShowingBndBox, () -> d.hasPaintTag(PvDisplay.PAINT_CROSS),
			d::isShowingDepthcue, d::isShowingEdgeAura, d::isShowingFrame, d::isShowingGrid,
			() -> d.hasPaintTag(PvDisplay.PAINT_INFO), d::isShowingBackImage, () -> d.hasPaintTag(PvDisplay.PAINT_BORDER),
			d::isShowingMagnet, d::isEnabledPainters, d::isShowingCopyright, d::isEnabledAntiAlias, d::isEnabledTags,
			d::isShowingAxes, d::isEnabledFastZBuffer, d::isEnabledZBuffer};
		for (int i=0; i<keys.length; i++) {
			// Each key is pressed twice, and each press must invert the flag, so every flag ends
			// where it started.
			for (int k=0; k<2; k++) {
				boolean state = flags[i].getAsBoolean();
				f.key(keys[i], InputEvent.SHIFT_DOWN_MASK);
				f.keyUp(keys[i], InputEvent.SHIFT_DOWN_MASK);
				assertEquals(KeyEvent.getKeyText(keys[i]), !state, flags[i].getAsBoolean());
			}
		}
		// Held keys select modes until released.
		int[][] modes = {{KeyEvent.VK_S, PvDisplay.M_MODE_SCALE}, {KeyEvent.VK_X, PvDisplay.M_MODE_SCALE_RECT},
			{KeyEvent.VK_T, PvDisplay.M_MODE_TRANS}, {KeyEvent.VK_Z, PvDisplay.M_MODE_TRANS_Z},
			{KeyEvent.VK_P, PvDisplay.M_MODE_PICK}, {KeyEvent.VK_I, PvDisplay.M_MODE_INITIAL_PICK},
			{KeyEvent.VK_M, PvDisplay.M_MODE_MARK}, {KeyEvent.VK_U, PvDisplay.M_MODE_UNMARK},
			{KeyEvent.VK_A, PvDisplay.M_MODE_ADD}, {KeyEvent.VK_DELETE, PvDisplay.M_MODE_DELETE},
			{KeyEvent.VK_D, PvDisplay.M_MODE_DUPLICATE}, {KeyEvent.VK_E, PvDisplay.M_MODE_ADD_ELEMENT}};
		// Without shift, each held key sets its major mode, and releasing it returns the display
		// to orbit mode.
		for (int[] m : modes) {
			f.key(m[0], 0);
			assertEquals(KeyEvent.getKeyText(m[0]), m[1], d.getMajorMode());
			f.keyUp(m[0], 0);
			assertEquals(PvDisplay.M_MODE_ORBIT, d.getMajorMode());
		}
		// W starts and Q stops the animation, Y switches the new z-buffer, H the info box.
		f.key(KeyEvent.VK_W, 0);
		// W both enables animation and starts the display's thread, and Q clears both.
		assertTrue(d.isEnabledAnimation() && d.m_thread != null);
		f.keyUp(KeyEvent.VK_W, 0);
		f.key(KeyEvent.VK_Q, 0);
		assertFalse(d.isEnabledAnimation() || d.m_thread != null);
		f.keyUp(KeyEvent.VK_Q, 0);
		f.key(KeyEvent.VK_Y, 0);
		assertFalse(d.isEnabledNewZBuffer());
		f.keyUp(KeyEvent.VK_Y, 0);
		f.key(KeyEvent.VK_H, 0);
		assertTrue(d.hasPaintTag(PvDisplay.PAINT_INFO));
		f.keyUp(KeyEvent.VK_H, 0);
		// Ctrl-Tab, delivered by AWT, selects the next geometry; toggles do not change the defaults restored by R.
		ui(() -> d.dispatchEvent(new KeyEvent(d, KeyEvent.KEY_PRESSED, 0L, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_TAB,
			KeyEvent.CHAR_UNDEFINED)));
		assertSame(b, d.getSelectedGeometry());
		f.key(KeyEvent.VK_G, InputEvent.SHIFT_DOWN_MASK);
		assertTrue(d.isShowingGrid());
		// R restores the defaults, so the grid shown by shift-G a line earlier goes off again.
		f.key(KeyEvent.VK_R, 0);
		assertFalse(d.isShowingGrid());
	}
}
