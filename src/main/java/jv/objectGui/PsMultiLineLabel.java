package jv.objectGui;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;

import jv.number.PuString;

/**
 * A canvas that supports multiple lines of text.
 * The text is broken as needed. Supports left, right and center alignment.
 */
public class PsMultiLineLabel extends Canvas {
    protected String m_label = "";
    /**
     * Alignment values follow Label: LEFT 0, CENTER 1, RIGHT 2. Any other value draws
     * left-aligned.
     */
    protected int m_align    = Label.LEFT;
    /**
     * These are the wrapped lines, cached until the width changes or the text changes.
     */
    private String m_lines[]   = null; // presplit
    /**
     * A one-pixel margin on each side, so the text wraps at width minus 2.
     */
    private static final int insets = 1;
    private int m_previousWidth = -1;

/**
 * Initializes a new label.
 */
    public PsMultiLineLabel(String str) {
	    super();
	    // A null text is stored as "" so that splitting and painting never see null.
	    if(str == null) {
		    m_label = "";
	    }
	    else {
			m_label = str;
		}
    }

/**
 * Constructor Label.
 * @param str java.lang.String
 * @param align alignment
 */
    public PsMultiLineLabel(String str, int align) {
        this(str);
        setAlignment(align);
    }

/**
 * Creates an empty multiline label.
 */
    public PsMultiLineLabel() {
        this("");
    }

/**
 * Paints the canvas.
 * @param g java.awt.Graphics
 */
    public void paint(Graphics g) { // Canvas method
        FontMetrics fm = getFontMetrics(getFont());

        // did we resize?
        if (getSize().width != m_previousWidth  ||  m_lines==null) {
            // save last dimension
            m_previousWidth = getSize().width;

            // split newlines
            m_lines = PuString.splitString(m_label, m_previousWidth-2*insets, fm);

            // inform the fact that we need relayout
    		Component component = this;

            // Wrapping can change the number of lines and so the preferred height. Components up
            // to the enclosing window are invalidated, and the window is then validated so the new
            // height takes effect.
            while (component.getParent() != null
                    && !(component instanceof Dialog) && !(component instanceof Frame)) {
                component.invalidate();
    			component = component.getParent();
            }
            component.validate(); // will deep layout
        }

        // we have the lines to draw, get baseline
        int y = fm.getAscent()+ insets;

		// Lines are stacked one font height apart, starting with the baseline of the first line at
		// ascent plus inset.
		for (int i=0 ; i<m_lines.length; i++) {
		    switch (m_align) {
		    case Label.CENTER:
			    // Centering uses the width inside the insets. For example, width 102 and text 40
			    // gives x = (100-40)/2+1 = 31.
			    g.drawString(m_lines[i], ((m_previousWidth-2*insets) - fm.stringWidth(m_lines[i]))/2+insets, y);
			    break;
		    case Label.RIGHT:
			    g.drawString(m_lines[i], (m_previousWidth-insets) - fm.stringWidth(m_lines[i]), y);
			    break;
		    default:
			    g.drawString(m_lines[i], insets, y);
			    break;
		    }
		    y += fm.getHeight();
		}
    }

    protected void update() {
        // Repainting requests a paint, which re-splits the text if the cache is cleared.
        repaint();  // goes thru update()
    }

/**
 * Get preferred dimensions
 */
    public Dimension getPreferredSize() {
        return preferredSize();
    }

/**
 * Get preferred dimensions
 */
    public Dimension preferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		if (m_lines!=null)
		    return new Dimension(0,fm.getHeight() * m_lines.length + fm.getDescent());
        // Before any paint, room is reserved for a single line.
        return new Dimension(0,fm.getHeight() + fm.getDescent());
    }

/**
 * Sets the alignment of this label.
 * A value of 0 indicates left alignment.
 * A value of 1 indicates center alignment.
 * A value of 2 indicates right alignment.
 * @param align alignment
 */
    public void setAlignment(int align) {
	    m_align = align;
        update();  // in case of non-dyn layouts, repaint
    }

/**
 * Gets the alignment of this label.
 * A value of 0 indicates left alignment.
 * A value of 1 indicates center alignment.
 * A value of 2 indicates right alignment.
 * @return alignment
 */
    public int getAlignment() {
	    return m_align;
    }

/**
 * Sets the text of this Label.
 * @param str java.lang.String
 */
    public void setText(String str) {
	    // A null passed here is not replaced by "", unlike in the constructor.
	    m_label = str;
	    m_lines = null; // force re-split on next paint
        update();  // in case of non-dyn layouts, repaint
    }

/**
 * Gets the current text in the label.
 * @return java.lang.String
 */
    public String getText() {
	    return m_label;
    }
}
