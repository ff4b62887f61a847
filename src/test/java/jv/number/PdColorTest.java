package jv.number;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

/**
 * Colour rules used by the viewer: the Background parameter and depth cueing.
 */
public class PdColorTest {
	@Test
	public void parseColor() {
		assertEquals(new Color(255, 255, 255), PdColor.parseColor("255 255 255"));
		// Blanks and commas both separate, and surrounding blanks are ignored.
		assertEquals(new Color(10, 20, 30), PdColor.parseColor(" 10, 20,30 "));
		assertEquals(new Color(255, 0, 128), PdColor.parseColor("#FF0080"));
		// Not a colour: black, so the display still has a background.
		assertEquals(Color.black, PdColor.parseColor("white"));
		// A component outside 0..255, or a count other than three, is not a colour.
		assertEquals(Color.black, PdColor.parseColor("300 0 0"));
		assertEquals(Color.black, PdColor.parseColor("1 2"));
	}

	@Test
	public void dimmedColor() {
		Color c = new Color(100, 200, 50);
		// Factor 0.5 halves 100,200,50 to 50,100,25. With 1.3, 200 gives 260, bounded to 255. With
		// 0.25 plus grey 150: 100*0.25+150 = 175 and 50*0.25+150 = 162.5, rounded to 163.
		assertEquals(new Color(50, 100, 25), PdColor.getDimmedColor(c, 0.5));
		// Shading factors above 1 are bounded by 255.
		assertEquals(new Color(130, 255, 65), PdColor.getDimmedColor(c, 1.3));
		// Depth cue towards grey 200: c*f + 200*(1-f).
		assertEquals(new Color(175, 200, 163), PdColor.getDimmedColor(c, 0.25, 200*0.75));
	}
}
