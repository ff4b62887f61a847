package jv.objectGui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * PsMultiLineLabel wraps its text to its width when painted, and its preferred height follows.
 */
public class PsMultiLineLabelTest {
	/**
	 * Painting wraps the text and sets the preferred height, so the label is painted before
	 * measuring.
	 */
	private static int paintedLines(PsMultiLineLabel label, int width) {
		label.setSize(width, 300);
		Graphics g = new BufferedImage(2000, 300, BufferedImage.TYPE_INT_RGB).getGraphics();
		label.paint(g);
		g.dispose();
		FontMetrics fm = label.getFontMetrics(label.getFont());
		// Lines are counted as preferred height less one descent, divided by the line height.
		return (label.getPreferredSize().height-fm.getDescent())/fm.getHeight();
	}

	@Test
	public void wrapping() {
		String text = "The viewer shows geometries in a display with many panels and menus";
		PsMultiLineLabel label = new PsMultiLineLabel(text, 1);
		label.setFont(new Font("Dialog", Font.PLAIN, 12));
		FontMetrics fm = label.getFontMetrics(label.getFont());
		// Twice the text width fits the whole text on one line.
		assertEquals(1, paintedLines(label, 2*fm.stringWidth(text)));
		// Narrow: at least as many lines as the text needs at this width, at most one per word.
		int lines = paintedLines(label, 150);
		// The inner width is 150 less 2 for the border. The rounded up quotient is the least
		// number of lines.
		int inner = 150-2;
		assertTrue(lines >= (fm.stringWidth(text)+inner-1)/inner);
		assertTrue(lines > 1 && lines <= 11);
		// A resize re-wraps, and a newline always breaks.
		assertEquals(1, paintedLines(label, 2*fm.stringWidth(text)));
		label.setText("first line\nsecond");
		assertEquals(2, paintedLines(label, 2*fm.stringWidth(text)));
	}
}
