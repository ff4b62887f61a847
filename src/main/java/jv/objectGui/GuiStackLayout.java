package jv.objectGui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Layout which places components side by side (orientation 0) or on top of each other
 * (orientation 1) in the order they are added. Each component is added with a constraint
 * string of case insensitive keywords separated by blanks, e.g. "Left Fill", "Right Fill*2",
 * "FILL WIDE*5" or "WIDE*2":
 * <ul>
 * <li>WIDE: the component shares the free space along the stacking direction,</li>
 * <li>FILL: as WIDE, and the component also fills the space across the stacking direction,</li>
 * <li>LEFT, RIGHT: name the side of the component, which is given by the order of adding,</li>
 * <li>*n after a keyword: weight n of the share of free space, default 1.</li>
 * </ul>
 * A component without WIDE or FILL keeps its preferred size.
 */
public class GuiStackLayout implements LayoutManager2, Serializable {
	/** 0 places components side by side, 1 on top of each other. */
	protected int		m_orientation;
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
	 * @param orientation 0 places components side by side, 1 on top of each other.
	 */
	public GuiStackLayout(int orientation) {
		this(orientation, 2);
	}
	/**
	 * Constructor.
	 * @param orientation 0 places components side by side, 1 on top of each other.
	 * @param gap gap between two components.
	 */
	public GuiStackLayout(int orientation, int gap) {
		m_orientation = orientation;
		m_gap = gap;
	}
	public void addLayoutComponent(String name, Component comp) {
		Constraint c = new Constraint();
		if (name != null) {
			StringTokenizer st = new StringTokenizer(name.toUpperCase(), " ");
			while (st.hasMoreTokens()) {
				String key = st.nextToken();
				int ind = key.indexOf('*');
				if (ind != -1) {
					c.m_weight = Integer.parseInt(key.substring(ind+1));
					key = key.substring(0, ind);
				}
				if (key.equals("WIDE"))
					c.m_bWide = true;
				else if (key.equals("FILL"))
					c.m_bFill = true;
			}
		}
		m_constraint.put(comp, c);
	}
	public void addLayoutComponent(Component comp, Object constraints) {
		addLayoutComponent((String)constraints, comp);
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
	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}
	public void invalidateLayout(Container target) {
	}
	/** Sum of the sizes along, and maximum across the stacking direction, plus gaps and insets. */
	private Dimension layoutSize(Container parent, boolean bPreferred) {
		int along = 0, across = 0, num = 0;
		for (int i=0; i<parent.getComponentCount(); i++) {
			Component comp = parent.getComponent(i);
			if (!comp.isVisible())
				continue;
			Dimension d = bPreferred ? comp.getPreferredSize() : comp.getMinimumSize();
			along += m_orientation == 0 ? d.width : d.height;
			across = Math.max(across, m_orientation == 0 ? d.height : d.width);
			num++;
		}
		if (num > 1)
			along += (num-1)*m_gap;
		Insets in = parent.getInsets();
		if (m_orientation == 0)
			return new Dimension(along+in.left+in.right, across+in.top+in.bottom);
		return new Dimension(across+in.left+in.right, along+in.top+in.bottom);
	}
	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		Dimension size = parent.getSize();
		int width = size.width-in.left-in.right;
		int height = size.height-in.top-in.bottom;
		int totalAlong = m_orientation == 0 ? width : height;
		int totalAcross = m_orientation == 0 ? height : width;

		// Free space is what remains after the gaps and the components of fixed size.
		int num = parent.getComponentCount();
		int free = totalAlong, sumWeight = 0, numVisible = 0;
		for (int i=0; i<num; i++) {
			Component comp = parent.getComponent(i);
			if (!comp.isVisible())
				continue;
			numVisible++;
			Constraint c = getConstraint(comp);
			if (c.m_bWide || c.m_bFill)
				sumWeight += c.m_weight;
			else {
				Dimension d = comp.getPreferredSize();
				free -= m_orientation == 0 ? d.width : d.height;
			}
		}
		if (numVisible > 1)
			free -= (numVisible-1)*m_gap;
		free = Math.max(free, 0);

		int pos = 0, usedWeight = 0;
		for (int i=0; i<num; i++) {
			Component comp = parent.getComponent(i);
			if (!comp.isVisible())
				continue;
			Constraint c = getConstraint(comp);
			Dimension d = comp.getPreferredSize();
			int along, across;
			if (c.m_bWide || c.m_bFill) {
				// Rounding errors are avoided by computing the end position from accumulated weights.
				along = free*(usedWeight+c.m_weight)/sumWeight - free*usedWeight/sumWeight;
				usedWeight += c.m_weight;
			} else
				along = m_orientation == 0 ? d.width : d.height;
			if (c.m_bFill)
				across = totalAcross;
			else
				across = Math.min(totalAcross, m_orientation == 0 ? d.height : d.width);
			int offset = (totalAcross-across)/2;
			if (m_orientation == 0)
				comp.setBounds(in.left+pos, in.top+offset, along, across);
			else
				comp.setBounds(in.left+offset, in.top+pos, across, along);
			pos += along+m_gap;
		}
	}
	/** Get the constraint of a component, a default one if it was added without. */
	private Constraint getConstraint(Component comp) {
		Constraint c = (Constraint)m_constraint.get(comp);
		if (c == null)
			c = new Constraint();
		return c;
	}
}
