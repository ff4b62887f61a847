package jv.number;

import static org.junit.Assert.*;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;

import org.junit.Test;

/**
 * Splitting of the Size/Position parameters and of label texts into lines.
 */
public class PuStringTest {

	/** "640x512" gives the two numbers; other forms give another count, which javaview rejects. */
	@Test
	public void splitSize() {
		assertArrayEquals(new String[] {"640", "512"}, PuString.splitString("640x512", 'x'));
		assertArrayEquals(new String[] {"640"}, PuString.splitString("640", 'x'));
		// A trailing separator yields an empty last part, so the count is three, not two.
		assertArrayEquals(new String[] {"1", "2", ""}, PuString.splitString("1x2x", 'x'));
		// The plain split gives null for null, while the wrapping split below gives an empty
		// array.
		assertNull(PuString.splitString(null, 'x'));
	}

	/** Word-wrap at blanks within the width, and at every newline. */
	@Test
	public void wrapLines() {
		Frame frame = new Frame();
		try {
			// The peer is created so the font metrics measure real text widths.
			frame.addNotify();
			FontMetrics fm = frame.getFontMetrics(new Font("Dialog", Font.PLAIN, 12));
			// The width holds exactly "alpha beta", so "gamma" starts a new line. Two newlines
			// leave an empty line.
			int width = fm.stringWidth("alpha beta");
			assertArrayEquals(new String[] {"alpha beta", "gamma", "", "delta"},
				PuString.splitString("alpha beta gamma\n\ndelta", width, fm));
			// A word wider than the width keeps a line of its own.
			assertArrayEquals(new String[] {"a", "alphabetagamma", "b"},
				PuString.splitString("a alphabetagamma b", width, fm));
			assertEquals(0, PuString.splitString(null, width, fm).length);
		} finally {
			frame.dispose();
		}
	}
}
