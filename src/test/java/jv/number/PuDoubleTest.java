package jv.number;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.util.Vector;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.geom.GeomFixture;
import jv.object.PsDialog;
import jv.project.PjProject;

import org.junit.Test;

/**
 * The time slider of the animation panel is a PuDouble inspector: user edits set the
 * time within the bounds and reach the time listeners; setTime moves the slider
 * without a second notification.
 */
public class PuDoubleTest {
	/** A project recording the times it is set to, as animated projects do. */
	static class Project extends PjProject {
		/**
		 * Each time event is recorded, so the number of notifications can be checked.
		 */
		Vector m_times = new Vector();
		Project() {
			super("Waves");
		}
		public boolean setTime(PsTimeEvent time) {
			m_times.addElement(time);
			return true;
		}
	}

	@Test
	public void timeSlider() {
		PsAnimation anim = new PsAnimation();
		Project project = new Project();
		anim.addTimeListener(project);
		// The panel is created by the animation. The slider is found by its type.
		PsDialog dialog = anim.getAnimationPanel();
		try {
			dialog.setVisible(true);
			PuDouble_IP slider = GeomFixture.find(dialog, PuDouble_IP.class, null);
			assertEquals("0.0", slider.m_tValue.getText());

			// Typed value above the bounds 0..100 is clamped.
			slider.m_tValue.setText("250");
			// dispatchEvent runs the text field's listeners synchronously, before the assertions.
			slider.m_tValue.dispatchEvent(new ActionEvent(slider.m_tValue, ActionEvent.ACTION_PERFORMED, "250"));
			assertEquals(100., anim.getTime(), 0.);
			// The clamped edit reaches the project exactly once.
			assertEquals(1, project.m_times.size());
			assertEquals(100, slider.m_sValue.getValue());

			// Scrollbar positions are steps of the line increment.
			anim.setTimeInterval(0., 10., 0.5, 2.);
			slider.m_sValue.setValue(7);
			slider.m_sValue.dispatchEvent(new AdjustmentEvent(slider.m_sValue,
				AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 7));
			assertEquals(3.5, anim.getTime(), 0.);
			assertEquals("3.5", slider.m_tValue.getText());
			assertEquals(2, project.m_times.size());

			// Not a number: value and text stay.
			slider.m_tValue.setText("abc");
			slider.m_tValue.dispatchEvent(new ActionEvent(slider.m_tValue, ActionEvent.ACTION_PERFORMED, "abc"));
			assertEquals(3.5, anim.getTime(), 0.);
			assertEquals("3.5", slider.m_tValue.getText());

			// Programmatic time: the slider follows, the listener is told once.
			anim.setTime(6.);
			// The third recorded event shows that setTime told the listener once, not again
			// through the slider.
			assertEquals(3, project.m_times.size());
			assertEquals("6.0", slider.m_tValue.getText());
			assertEquals(12, slider.m_sValue.getValue());
		} finally {
			// The dialog is disposed even on failure, so no window outlives the test.
			dialog.dispose();
		}
	}
}
