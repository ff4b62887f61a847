package jv.object;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Layout which stacks the visible components vertically, each at its preferred
 * height and at the full width of the container.
 */
public class PsStackLayout implements LayoutManager, Serializable {
	/** Vertical gap between two components. */
	protected int m_gap;

	/**
	 * Constructor.
	 * @param gap vertical gap between two components.
	 */
	public PsStackLayout(int gap) {
		m_gap = gap;
	}
	public void addLayoutComponent(String name, Component comp) {
	}
	public void removeLayoutComponent(Component comp) {
	}
	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}
	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}
	/** Size of the stacked components plus gaps and insets. */
	private Dimension layoutSize(Container parent, boolean bPreferred) {
		Insets in = parent.getInsets();
		int width = 0, height = 0, num = 0;
		// Invisible components take neither space nor a gap.
		for (int i=0; i<parent.getComponentCount(); i++) {
			Component comp = parent.getComponent(i);
			if (!comp.isVisible())
				continue;
			Dimension d = bPreferred ? comp.getPreferredSize() : comp.getMinimumSize();
			width = Math.max(width, d.width);
			height += d.height;
			num++;
		}
		// Gaps lie only between components, e.g. 3 components with gap 2 add 4 pixels.
		if (num > 1)
			height += (num-1)*m_gap;
		return new Dimension(width+in.left+in.right, height+in.top+in.bottom);
	}
	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		// The width is negative if the container is narrower than its insets.
		int width = parent.getSize().width-in.left-in.right;
		int y = in.top;
		for (int i=0; i<parent.getComponentCount(); i++) {
			Component comp = parent.getComponent(i);
			if (!comp.isVisible())
				continue;
			// Components always get their preferred height. If the container is too low they
			// extend past its bottom edge.
			int h = comp.getPreferredSize().height;
			comp.setBounds(in.left, y, width, h);
			y += h+m_gap;
		}
	}
}
