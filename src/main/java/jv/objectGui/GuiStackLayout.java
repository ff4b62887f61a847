package jv.objectGui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Layout which places components side by side in the order they are added. Each component
 * is added with a constraint string of case insensitive keywords separated by blanks,
 * e.g. "Left Fill", "Right Fill*2", "FILL WIDE*5" or "WIDE*2":
 * <ul>
 * <li>WIDE: the component shares the free width,</li>
 * <li>FILL: as WIDE, and the component also fills the height,</li>
 * <li>LEFT, RIGHT: name the side of the component, which is given by the order of adding,</li>
 * <li>*n after a keyword: weight n of the share of free width, default 1.</li>
 * </ul>
 * A component without WIDE or FILL keeps its preferred size.
 */
public class GuiStackLayout implements LayoutManager, Serializable {
	/** Gap between two components. */
	protected int		m_gap;
	/** Constraint of each component. */
	protected Hashtable	m_constraint = new Hashtable();

	/** Constraint of one component. */
	private static class Constraint implements Serializable {
		boolean m_bWide;
		boolean m_bFill;
		int m_weight = 1;
	}

	/**
	 * Constructor with a gap of 2 pixels.
	 * @param orientation 0 places components side by side, the only orientation used.
	 */
	public GuiStackLayout(int orientation) {
		// The orientation is not stored.
		this(orientation, 2);
	}
	/**
	 * Constructor.
	 * @param orientation 0 places components side by side, the only orientation used.
	 * @param gap gap between two components.
	 */
	public GuiStackLayout(int orientation, int gap) {
		m_gap = gap;
	}
	public void addLayoutComponent(String name, Component comp) {
		Constraint c = new Constraint();
		// Container.add without a constraint string does not call this method. Such components get
		// the default constraint from getConstraint.
		StringTokenizer st = new StringTokenizer(name.toUpperCase(), " ");
		while (st.hasMoreTokens()) {
			String key = st.nextToken();
			int ind = key.indexOf('*');
			if (ind != -1) {
				// A token that is not a number after '*' throws NumberFormatException. If several
				// keywords carry a weight, the last one wins.
				c.m_weight = Integer.parseInt(key.substring(ind+1));
				key = key.substring(0, ind);
			}
			// LEFT, RIGHT and unknown keywords are ignored. The position follows only from the
			// order of adding.
			if (key.equals("WIDE"))
				c.m_bWide = true;
			else if (key.equals("FILL"))
				c.m_bFill = true;
		}
		m_constraint.put(comp, c);
	}
	public void removeLayoutComponent(Component comp) {
		m_constraint.remove(comp);
	}
	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}
	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}
	/** Sum of the widths and maximum height, plus gaps and insets. */
	private Dimension layoutSize(Container parent, boolean bPreferred) {
		int width = 0, height = 0, num = 0;
		for (int i=0; i<parent.getComponentCount(); i++) {
			Component comp = parent.getComponent(i);
			if (!comp.isVisible())
				continue;
			Dimension d = bPreferred ? comp.getPreferredSize() : comp.getMinimumSize();
			width += d.width;
			height = Math.max(height, d.height);
			num++;
		}
		if (num > 1)
			width += (num-1)*m_gap;
		Insets in = parent.getInsets();
		return new Dimension(width+in.left+in.right, height+in.top+in.bottom);
	}
	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		Dimension size = parent.getSize();
		int height = size.height-in.top-in.bottom;

		// Free width is what remains after the gaps and the components of fixed size.
		int num = parent.getComponentCount();
		int free = size.width-in.left-in.right, sumWeight = 0, numVisible = 0;
		for (int i=0; i<num; i++) {
			Component comp = parent.getComponent(i);
			if (!comp.isVisible())
				continue;
			numVisible++;
			Constraint c = getConstraint(comp);
			if (c.m_bWide || c.m_bFill)
				sumWeight += c.m_weight;
			else
				free -= comp.getPreferredSize().width;
		}
		if (numVisible > 1)
			free -= (numVisible-1)*m_gap;
		// If fixed components already overflow the width, wide components get width 0 instead of a
		// negative one.
		free = Math.max(free, 0);

		int x = in.left, usedWeight = 0;
		for (int i=0; i<num; i++) {
			Component comp = parent.getComponent(i);
			if (!comp.isVisible())
				continue;
			Constraint c = getConstraint(comp);
			Dimension d = comp.getPreferredSize();
			int w, h;
			if (c.m_bWide || c.m_bFill) {
				// Rounding errors are avoided by computing the end position from accumulated weights.
				w = free*(usedWeight+c.m_weight)/sumWeight - free*usedWeight/sumWeight;
				usedWeight += c.m_weight;
			} else
				w = d.width;
			// Components are centered vertically, e.g. a height of 30 and a component of 20 gives
			// an offset of 5.
			h = c.m_bFill ? height : Math.min(height, d.height);
			comp.setBounds(x, in.top+(height-h)/2, w, h);
			x += w+m_gap;
		}
	}
	/** Get the constraint of a component, a default one if it was added without. */
	private Constraint getConstraint(Component comp) {
		Constraint c = (Constraint)m_constraint.get(comp);
		// The default constraint is not stored, so a new one is made on each call.
		return c == null ? new Constraint() : c;
	}
}
