package jv.number;

import java.awt.Color;
import java.util.StringTokenizer;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * A named colour, inspected by a panel with red, green and blue sliders.
 * User changes in the panel set the colour and are reported to the parent
 * with parent.update(this).
 */
public class PdColor extends PsObject {

	/** Current colour. */
	protected Color		m_color;

	/**
	 * Constructor of a named colour with parent which receives update(this)
	 * whenever the colour is changed in an inspector panel.
	 */
	public PdColor(String name, PsUpdateIf parent) {
		super();
		setName(name);
		setParent(parent);
		// Only an exact PdColor runs init() here, so a subclass's overriding init() does not run
		// before the subclass's own fields are set.
		if (getClass() == PdColor.class)
			init();
	}

	/** Reset the colour to black. */
	public void init() {
		super.init();
		m_color = Color.black;
		updatePanels(this);
	}

	/** Get colour. */
	public Color getColor() {
		return m_color;
	}

	/**
	 * Set colour and refresh the inspectors. The parent is not notified,
	 * since the caller itself made the change.
	 */
	public void setColor(Color color) {
		m_color = color;
		updatePanels(this);
	}

	/** Set colour to the weighted sum w1*c1 + w2*c2, channel by channel. */
	public void blend(double w1, PdColor c1, double w2, PdColor c2) {
		Color a = c1.m_color;
		Color b = c2.m_color;
		// Each channel is rounded and clamped. For example, weights 0.5 and 0.5 on reds 255 and
		// 100 give 177.5, which becomes 178. Weights summing above one saturate at 255.
		setColor(new Color(channel(w1*a.getRed()+w2*b.getRed()),
								 channel(w1*a.getGreen()+w2*b.getGreen()),
								 channel(w1*a.getBlue()+w2*b.getBlue())));
	}

	/**
	 * Parse a colour given as three integers red, green, blue in 0..255,
	 * separated by blanks or commas, e.g. "255 255 255", or in hexadecimal
	 * form "#RRGGBB". A string which is no colour gives black and a warning.
	 */
	public static Color parseColor(String str) {
		try {
			// A null str throws NullPointerException here, which is not caught.
			str = str.trim();
			// A malformed hex string makes Color.decode throw NumberFormatException, an
			// IllegalArgumentException, so it ends in black and a warning.
			if (str.startsWith("#"))
				return Color.decode(str);
			StringTokenizer st = new StringTokenizer(str, " ,\t");
			// Other token counts fall through to black. A token that is not an integer, or a value
			// outside 0..255, throws an exception that is caught below.
			if (st.countTokens() == 3)
				return new Color(Integer.parseInt(st.nextToken()),
									  Integer.parseInt(st.nextToken()),
									  Integer.parseInt(st.nextToken()));
		} catch (IllegalArgumentException e) {
		}
		PsDebug.warning("not a color = "+str);
		return Color.black;
	}

	/** Colour with each channel multiplied by fac, bounded by 0..255. */
	public static Color getDimmedColor(Color color, double fac) {
		return getDimmedColor(color, fac, 0.);
	}

	/** Colour with each channel multiplied by fac plus add, bounded by 0..255. */
	public static Color getDimmedColor(Color color, double fac, double add) {
		return new Color(channel(fac*color.getRed()+add),
							  channel(fac*color.getGreen()+add),
							  channel(fac*color.getBlue()+add));
	}

	/** Round a channel value into 0..255. */
	private static int channel(double value) {
		// Rounding happens before clamping, so 255.4 gives 255 and -0.6 gives -1, which becomes 0.
		return Math.max(0, Math.min(255, (int)Math.round(value)));
	}
}
