package com.wolfram.jlink;

/**
 * Stand-in for the link class of the Mathematica link library, which only a Mathematica
 * installation provides. It answers that no kernel link exists, so the viewer behaves
 * as a program started outside Mathematica, e.g. File > Exit ends the program.
 */
public class StdLink {
	/**
	 * Get the link to the Mathematica kernel which started this program.
	 * @return always null, no kernel link exists.
	 */
	public static Object getLink() {
		// Null even under Mathematica.
		return null;
	}
}
