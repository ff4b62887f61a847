package jv.number;

import java.awt.FontMetrics;
import java.util.Arrays;
import java.util.Vector;

/**
 * Static utilities on strings.
 */
public final class PuString {

	/**
	 * Split a string at each occurrence of a separator, e.g. "640x512" at 'x' gives
	 * {"640", "512"}. Empty parts between adjacent separators are kept.
	 * @return null if str is null.
	 */
	public static String[] splitString(String str, char sep) {
		if (str == null)
			return null;
		Vector<String> parts = new Vector<String>();
		int start = 0, end;
		// For example, "a,,b" at ',' gives {"a", "", "b"}, a trailing separator gives a trailing
		// "", and "" gives {""}.
		while ((end = str.indexOf(sep, start)) != -1) {
			parts.addElement(str.substring(start, end));
			start = end+1;
		}
		parts.addElement(str.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Split a text into lines at each '\n' and wrap each line at blanks such that no line is
	 * wider than width pixels in the given font. A word wider than width gets a line of its own.
	 * A null text has no lines.
	 */
	public static String[] splitString(String str, int width, FontMetrics fm) {
		if (str == null)
			return new String[0];
		String[] paragraphs = splitString(str, '\n');
		Vector<String> lines = new Vector<String>();
		for (int i = 0; i < paragraphs.length; i++) {
			String line = null;
			String[] words = splitString(paragraphs[i], ' ');
			for (int j = 0; j < words.length; j++) {
				// The first word always starts the line, even if it is wider than width.
				if (line == null)
					line = words[j];
				else if (fm.stringWidth(line+" "+words[j]) <= width)
					line += " "+words[j];
				else {
					lines.addElement(line);
					line = words[j];
				}
			}
			// Every paragraph yields at least one line, so "\n\n" contributes empty lines.
			lines.addElement(line);
		}
		return lines.toArray(new String[lines.size()]);
	}

	/**
	 * Sort an array of strings ascending in place.
	 */
	public static void sort(String[] str) {
		// The ordering is String's natural one, which is case-sensitive and puts uppercase before
		// lowercase. A null array or a null element throws NullPointerException.
		Arrays.sort(str);
	}
}
