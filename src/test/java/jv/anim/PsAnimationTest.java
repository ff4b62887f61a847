/*
 * Checks that the animation panel dialog holds the animation's info panel, titled with the
 * animation's name, that m_bFirstKey is null until enableKeys(true), and that Hide hides the
 * dialog while later calls return the same dialog.
 */
package jv.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Button;
import java.awt.event.ActionEvent;

import jv.geom.GeomFixture;
import jv.object.PsDialog;

import org.junit.Test;

/**
 * The animation panel: a dialog holding the registered info panel of the animation,
 * key buttons switched by enableKeys, and a Hide button.
 */
public class PsAnimationTest {
	@Test
	public void animationPanel() {
		PsAnimation anim = new PsAnimation();
		anim.setName("Waves");
		PsDialog dialog = anim.getAnimationPanel();
		try {
			PsAnimation_IP panel = (PsAnimation_IP)anim.getInfoPanel();
			assertSame(dialog, panel.getParent());
			assertSame(anim, panel.getFather());
			assertEquals("Waves", panel.getTitle());
			assertNull(panel.m_bFirstKey);
			anim.enableKeys(true);
			assertNotNull(panel.m_bFirstKey);

			// Shown first so that the later isVisible check proves Hide closed it.
			dialog.setVisible(true);
			Button hide = GeomFixture.find(dialog, Button.class, "Hide");
			// The event is sent straight to the dialog's listener, without a real click.
			dialog.actionPerformed(new ActionEvent(hide, ActionEvent.ACTION_PERFORMED, "Hide"));
			assertEquals(16, dialog.getUserAction());
			assertFalse(dialog.isVisible());
			assertSame(dialog, anim.getAnimationPanel());
		} finally {
			// Disposing in finally frees the AWT window even when an assertion fails.
			dialog.dispose();
		}
	}
}
