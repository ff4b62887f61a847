/*
 * Builds the frame around an applet from three arguments, one of them without "=". It checks the
 * resulting properties, that the applet is the first child, and that a closing event leaves the
 * frame no longer displayable.
 */
package jv.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.applet.Applet;
import java.awt.event.WindowEvent;

import org.junit.Test;

/**
 * The application frame: command line arguments become lower case system properties,
 * and closing the window disposes it without exiting.
 */
public class PsMainFrameTest {
	@Test
	public void argumentsAndClosing() {
		Applet applet = new Applet();
		PsMainFrame frame = new PsMainFrame(applet, new String[] {"Model=models/byu/Brezel_96.byu", "Size=640x512", "noValue"});
		try {
			assertEquals("models/byu/Brezel_96.byu", System.getProperty("model"));
			assertEquals("640x512", System.getProperty("size"));
			assertSame(applet, frame.getComponent(0));
			frame.pack();
			frame.setVisible(true);
			frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			assertFalse(frame.isDisplayable());
		} finally {
			// System properties are shared by the whole JVM, so they are removed for the tests
			// that follow.
			System.clearProperty("model");
			System.clearProperty("size");
			frame.dispose();
		}
	}
}
