package jv.anim;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.junit.Test;

import jv.geom.PgPolygon;
import jv.object.PsDialog;
import jv.project.PgGeometry;
import jv.project.PjProject;
import jv.viewer.PvDisplay;

/**
 * Keyframe animation of a polygon driven by an animation and its panel.
 */
public class PsKeyframeTest {

	/** Square with vertices on the circle of given radius, the first at (r,0,0). */
	static PgPolygon circle(double r) {
		PgPolygon p = new PgPolygon(3);
		p.computeCircle(4, r);
		return p;
	}

	/** Keyframes of a unit square with keys of radius 1, 2, 3 at times 0, 10, 30, as the viewer makes them. */
	static PsKeyframe keyframe(PgPolygon dyn) {
		PsKeyframe key = new PsKeyframe();
		key.setTime(0);
		key.addKey((PgGeometry)dyn.clone(), 0);
		key.setDynamic(dyn);
		key.addKey(circle(3.), 30.);
		key.addKey(circle(2.), 10.);
		return key;
	}

	static double radius(PgPolygon p) {
		return p.getVertex(0).m_data[0];
	}

	/** As the viewer makes a keyframe animation of a geometry shown in a project (Ctrl-K). */
	@Test
	public void blendAtIntermediateTimes() {
		Frame frame = new Frame("PsKeyframeTest");
		PvDisplay disp = new PvDisplay();
		frame.add(disp);
		frame.setSize(200, 200);
		frame.setVisible(true);
		PjProject project = new PjProject("Animation");
		project.setDisplay(disp);
		PgPolygon dyn = circle(1.);
		project.addGeometry(dyn);
		PsKeyframe key = keyframe(dyn);
		project.addGeometry(key);
		assertSame(key, dyn.getFather());
		assertSame(dyn, key.getDynamic());
		PsAnimation anim = new PsAnimation();
		project.setAnimation(anim);
		anim.addTimeListener(key);
		assertSame(anim, key.getAnimation());
		// The animation runs over the key times.
		assertEquals(0., anim.getMinTime(), 0.);
		assertEquals(30., anim.getMaxTime(), 0.);
		anim.setTime(2.5);
		assertEquals(1.25, radius(dyn), 1.e-12);
		assertEquals(1.25, dyn.getVertex(1).m_data[1], 1.e-12);
		anim.setTime(25.);
		assertEquals(2.75, radius(dyn), 1.e-12);
		anim.setTime(30.);
		assertEquals(3., radius(dyn), 1.e-12);
		// Before the first key the geometry stays at the first key.
		key.setTime(-5.);
		assertEquals(1., radius(dyn), 1.e-12);
		frame.dispose();
		assertTrue(dyn.isClosed());
	}

	static void push(Button b) {
		for (ActionListener l : b.getActionListeners())
			l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
	}

	@Test
	public void keyButtons() {
		PgPolygon dyn = circle(1.);
		PsAnimation anim = new PsAnimation();
		anim.addTimeListener(keyframe(dyn));
		anim.enableKeys(true);
		PsDialog dialog = anim.getAnimationPanel();
		PsAnimation_IP ip = (PsAnimation_IP)anim.getInfoPanel();
		push(ip.m_bNextKey);
		assertEquals(10., anim.getTime(), 0.);
		assertEquals(2., radius(dyn), 1.e-12);
		push(ip.m_bNextKey);
		assertEquals(30., anim.getTime(), 0.);
		push(ip.m_bPreviousKey);
		assertEquals(10., anim.getTime(), 0.);
		push(ip.m_bLastKey);
		assertEquals(30., anim.getTime(), 0.);
		assertEquals(3., radius(dyn), 1.e-12);
		push(ip.m_bFirstKey);
		assertEquals(0., anim.getTime(), 0.);
		assertEquals(1., radius(dyn), 1.e-12);
		dialog.dispose();
	}
}
