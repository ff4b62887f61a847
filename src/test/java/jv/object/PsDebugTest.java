/*
 * Drives the debug console by calling its listener methods directly instead of clicking. It checks
 * that text written before the console was fetched still shows, that clearing Notify drops
 * messages while warnings stay, and that Clear empties the text.
 */
package jv.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import org.junit.Test;

/**
 * The console window as the user works it: earlier output, the Notify switch, Clear and Close.
 */
public class PsDebugTest {
	@Test
	public void console() {
		// Written before getConsole, so the first assertion shows the console keeps earlier
		// output.
		PsDebug.message("first message");
		PsConsole console = PsDebug.getConsole();
		console.setVisible(true);
		try {
			assertTrue(console.m_text.getText().contains("first message"));

			// Switching Notify off suppresses messages, warnings still show with their caller.
			console.m_cNotify.setState(false);
			// Checkbox.setState fires no ItemEvent, so the console's handler is called by hand to
			// pass the switch on to PsDebug.
			console.itemStateChanged(new ItemEvent(console.m_cNotify, ItemEvent.ITEM_STATE_CHANGED,
				console.m_cNotify, ItemEvent.DESELECTED));
			assertFalse(PsDebug.isNotify());
			PsDebug.message("second message");
			PsDebug.warning("third text");
			String text = console.m_text.getText();
			assertFalse(text.contains("second message"));
			assertTrue(text.contains("Warning: jv.object.PsDebugTest.console(): third text"));

			console.actionPerformed(new ActionEvent(console.m_bClear, ActionEvent.ACTION_PERFORMED, "Clear"));
			assertEquals("", console.m_text.getText());
			console.actionPerformed(new ActionEvent(console.m_bClose, ActionEvent.ACTION_PERFORMED, "Close"));
			assertEquals(PsDialog.BUTTON_CLOSE, console.getUserAction());
			assertFalse(console.isVisible());
		} finally {
			// Notify is a static switch, so it is restored here to keep later tests unaffected.
			PsDebug.m_bNotify = true;
			PsDebug.disposeConsole();
		}
		assertFalse(PsDebug.hasConsole());
	}
}
