package jv.object;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;

/**
 * Base class of all inspector panels. By default the components are stacked vertically.
 * A panel has an optional title, a border and an inset, and it takes part in the update
 * protocol: its father is the inspected object, and update(father) refreshes the panel.
 */
public class PsPanel extends Panel implements PsUpdateIf {
	/** Inspected object which receives update events. */
	protected PsUpdateIf	m_father;
	/** Title label or null. */
	protected Label			m_title;
	/** Language in which the panel was built. */
	protected String		m_language;
	/** Type of border: 0 none, 2 lowered, 3 etched. */
	protected int			m_borderType = 0;
	/** Space between border and components. */
	protected int			m_insetSize = 5;

	/**
	 * Constructor, calls init() only for an exact PsPanel.
	 */
	public PsPanel() {
		// A subclass gets no init() call from here, since its field initializers run after this
		// constructor and would undo init().
		if (getClass() == PsPanel.class)
			init();
	}
	/**
	 * Initialization: vertical stack layout and current language.
	 * Subclasses call super.init() first.
	 */
	public void init() {
		setLayout(new PsStackLayout(2));
		m_language = PsConfig.getLanguage();
	}
	/**
	 * Get the language in which the panel was built.
	 */
	public String getLanguage() {
		return m_language;
	}
	/**
	 * Get the object inspected with this panel.
	 */
	public PsUpdateIf getFather() {
		return m_father;
	}
	/**
	 * Set the object inspected with this panel.
	 */
	public void setParent(PsUpdateIf parent) {
		m_father = parent;
	}
	/**
	 * Update the panel. An event from the father only refreshes the panel and
	 * is not passed back; other events are passed to the father.
	 * @return true if the event was handled.
	 */
	public boolean update(Object event) {
		// A refresh from the father is not passed back, otherwise father and panel would update
		// each other endlessly.
		if (event == m_father)
			return true;
		if (m_father != null)
			return m_father.update(event);
		return false;
	}
	/**
	 * Add a title label at the top of the panel.
	 */
	public void addTitle(String title) {
		m_title = new Label(title);
		m_title.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		// Index 0 puts the title above components added earlier. setTitle reuses an existing title
		// label instead of adding another.
		add(m_title, 0);
	}
	/**
	 * Set the text of the title, adds a title if none exists.
	 */
	public void setTitle(String title) {
		if (m_title == null)
			addTitle(title);
		else
			m_title.setText(title);
	}
	/**
	 * Get the text of the title, or null if the panel has no title.
	 */
	public String getTitle() {
		if (m_title == null)
			return null;
		return m_title.getText();
	}
	/**
	 * Remove the title from the panel.
	 */
	public void removeTitle() {
		if (m_title == null)
			return;
		remove(m_title);
		m_title = null;
	}
	/**
	 * Add a sub title label with a smaller header font.
	 */
	public void addSubTitle(String title) {
		Label subTitle = new Label(title);
		subTitle.setFont(PsConfig.getFont(PsConfig.FONT_HEADER4));
		add(subTitle);
	}
	/**
	 * Add a horizontal separator line of given thickness.
	 */
	public void addLine(int thickness) {
		add(new PsLine(thickness));
	}
	/**
	 * Set type of border: 0 none, 2 lowered, 3 etched.
	 */
	public void setBorderType(int type) {
		m_borderType = type;
	}
	/**
	 * Set space between border and components.
	 */
	public void setInsetSize(int size) {
		m_insetSize = size;
	}
	/**
	 * Insets are the inset size plus the width of the border.
	 */
	public Insets getInsets() {
		// The 2 matches the border width, e.g. inset 5 with an etched border gives 7 pixels on
		// each side.
		int s = m_insetSize + (m_borderType == 0 ? 0 : 2);
		return new Insets(s, s, s, s);
	}
	/**
	 * Paint the border.
	 */
	public void paint(Graphics g) {
		Dimension d = getSize();
		drawBorder(g, m_borderType, new Rectangle(0, 0, d.width, d.height));
		super.paint(g);
	}
	/**
	 * Draw a border along the inner edge of a rectangle.
	 * @param type 0 none, 2 lowered, 3 etched.
	 */
	public static void drawBorder(Graphics g, int type, Rectangle r) {
		// Lines include their end pixel, so the last column of a 100 pixel wide rectangle is x+99.
		int w = r.width-1;
		int h = r.height-1;
		switch (type) {
		case 2:
			g.setColor(Color.gray);
			g.drawLine(r.x, r.y, r.x+w, r.y);
			g.drawLine(r.x, r.y, r.x, r.y+h);
			g.setColor(Color.white);
			g.drawLine(r.x+w, r.y, r.x+w, r.y+h);
			g.drawLine(r.x, r.y+h, r.x+w, r.y+h);
			break;
		case 3:
			g.setColor(Color.gray);
			g.drawRect(r.x, r.y, w-1, h-1);
			g.setColor(Color.white);
			g.drawRect(r.x+1, r.y+1, w-1, h-1);
			break;
		}
	}
	/**
	 * Enable or disable a component only if its state differs.
	 */
	public static void assureEnable(Component comp, boolean flag) {
		// The setter is called only on a real change.
		if (comp.isEnabled() != flag)
			comp.setEnabled(flag);
	}
	/**
	 * Set the state of a checkbox only if it differs.
	 */
	public static void assureState(Checkbox box, boolean flag) {
		if (box.getState() != flag)
			box.setState(flag);
	}

	/**
	 * Horizontal separator line.
	 */
	private static class PsLine extends Component {
		private int m_thickness;
		PsLine(int thickness) {
			m_thickness = thickness;
		}
		public Dimension getPreferredSize() {
			// The line has 2 pixels of space above and below. The width of 10 is only a
			// preference, since PsStackLayout stretches components to full width.
			return new Dimension(10, m_thickness+4);
		}
		public void paint(Graphics g) {
			g.setColor(Color.gray);
			g.fillRect(0, 2, getSize().width, m_thickness);
		}
	}
}
