package jv.geom;

import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.junit.Test;

import jv.object.PsPanel;

/**
 * The material and texture panels of an element set, used as PvControl shows them.
 */
public class PgElementSetPanelTest {

	/** Click a checkbox or radio button as a user does. */
	static void click(Checkbox c, boolean state) {
		assertTrue(c.getLabel(), c.isEnabled());
		if (c.getCheckboxGroup() != null)
			c.getCheckboxGroup().setSelectedCheckbox(c);
		else
			c.setState(state);
		for (ItemListener l : c.getItemListeners())
			l.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getLabel(),
				state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}

	/** Enter a value into a table cell as a user does. */
	static void edit(TextField cell, String value) {
		cell.setText(value);
		for (ActionListener l : cell.getActionListeners())
			l.actionPerformed(new ActionEvent(cell, ActionEvent.ACTION_PERFORMED, value));
	}

	static Frame show(PsPanel panel) {
		Frame f = new Frame(panel.getClass().getName());
		f.add(panel);
		f.pack();
		f.setVisible(true);
		return f;
	}

	/** Switches of the material panel set the flags, and follow changes of the element set. */
	@Test
	public void materialPanel() {
		PgElementSet g = PgElementSetTest.grid(3, false);
		PgElementSet_MP mp = (PgElementSet_MP)g.getMaterialPanel();
		Frame f = show(mp);
		try {
			click(mp.m_cFace, false);
			click(mp.m_cEdge, false);
			click(mp.m_cBoundary, false);
			click(mp.m_cTransparency, true);
			assertFalse(g.isShowingElements() || g.isShowingEdges() || g.isShowingBoundaries());
			assertTrue(g.m_bShowTransparency);

			// Normals and textures enable their switches.
			assertFalse(mp.m_cFaceNormal.isEnabled() || mp.m_cTexture.isEnabled());
			g.makeElementNormals();
			g.makeVertexTextureFromBndBox(0, 1);
			g.update(g);
			click(mp.m_cFaceNormal, true);
			click(mp.m_cTexture, true);
			assertTrue(g.isShowingElementNormals() && g.isShowingVertexTexture());
			assertFalse(g.isShowingElementTextures());

			// The panel follows the element set; the global element color is disabled
			// while element colors are shown, the back color enabled while it is shown.
			g.showElements(true);
			g.makeElementColorsFromXYZ();
			g.showElementColors(true);
			g.showElementBackColor(true);
			g.update(g);
			assertTrue(mp.m_cFace.getState());
			assertFalse(mp.m_pElementColor.isEnabled());
			assertTrue(mp.m_pElementBackColor.isEnabled());
			assertTrue(mp.m_pGlobalSizes.isAncestorOf(mp.m_pBndSize));
		} finally {
			f.dispose();
		}
	}

	/** Vertex/element radio, coordinate table and texture view of the texture panel. */
	@Test
	public void texturePanel() {
		PgElementSet g = PgElementSetTest.grid(3, false);
		PgElementSet_TP tp = (PgElementSet_TP)g.assureInspector("Texture", "_TP");
		Frame f = show(tp);
		try {
			g.update(g);
			assertFalse(tp.m_cElementTex.isEnabled());
			assertSame(tp.m_lNotice, tp.m_pTexture.getComponent(0));

			g.setTexture(new PgTexture());
			g.makeVertexTextureFromBndBox(0, 1);
			g.update(g);
			assertNotSame(tp.m_lNotice, tp.m_pTexture.getComponent(0));
			click(tp.m_cVertexTex, true);
			assertTrue(g.isShowingVertexTexture());

			// The table shows texture coordinates; an edit goes into the vertex texture.
			TextField cell = GeomFixture.find(tp.m_texturePanel, TextField.class, null);
			assertEquals(0., Double.parseDouble(cell.getText()), 0.);
			edit(cell, "0.25");
			assertEquals(.25, g.getVertexTextures()[0].getEntry(0), 0.);

			// An element texture selects the element radio.
			g.makeElementFromVertexTexture();
			g.update(g);
			assertTrue(tp.m_cElementTex.getState() && tp.m_cElementTex.isEnabled());
			assertFalse(tp.m_cVertexTex.isEnabled());
			// The table then shows the element texture, an edit goes into it.
			cell = GeomFixture.find(tp.m_texturePanel, TextField.class, null);
			assertEquals(.25, Double.parseDouble(cell.getText()), 0.);
			edit(cell, "0.75");
			assertEquals(.75, g.m_elementTexture[0][0].getEntry(0), 0.);
			assertEquals(.25, g.getVertexTextures()[0].getEntry(0), 0.);
			click(tp.m_cElementTex, true);
			assertTrue(g.isShowingElementTextures());
			// Without texture the notice is shown again.
			g.removeTexture();
			g.update(g);
			assertSame(tp.m_lNotice, tp.m_pTexture.getComponent(0));
		} finally {
			f.dispose();
		}
	}
}
