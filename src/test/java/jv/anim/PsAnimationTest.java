package jv.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import jv.object.PsDialog;

import org.junit.Test;

/**
 * The animation panel: a dialog holding the registered info panel of the animation,
 * key buttons switched by enableKeys, and a Hide button.
 */
public class PsAnimationTest {
	private static Button findButton(Container cont, String label) {
		for (int i=0; i<cont.getComponentCount(); i++) {
			Component comp = cont.getComponent(i);
			if (comp instanceof Button && label.equals(((Button)comp).getLabel()))
				return (Button)comp;
			if (comp instanceof Container) {
				Button b = findButton((Container)comp, label);
				if (b != null)
					return b;
			}
		}
		return null;
	}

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

			dialog.setVisible(true);
			Button hide = findButton(dialog, "Hide");
			dialog.actionPerformed(new ActionEvent(hide, ActionEvent.ACTION_PERFORMED, "Hide"));
			assertEquals(16, dialog.getUserAction());
			assertFalse(dialog.isVisible());
			assertSame(dialog, anim.getAnimationPanel());
		} finally {
			dialog.dispose();
		}
	}
}
