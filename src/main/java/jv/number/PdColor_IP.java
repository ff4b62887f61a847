package jv.number;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Inspector panel of a PdColor: name, a sample of the colour and one
 * slider for each of red, green and blue.
 */
public class PdColor_IP extends PsPanel implements AdjustmentListener {

	/** Colour inspected with this panel. */
	protected PdColor		m_color;
	protected Label			m_lName;
	/** Sample area filled with the colour. */
	protected Canvas		m_cSample;
	/** Sliders for red, green and blue. */
	protected Scrollbar[]	m_sChannel;

	/** Constructor. */
	public PdColor_IP() {
		super();
		// Only an exact PdColor_IP runs init() here, so a subclass's init() does not run before
		// its fields are set.
		if (getClass() == PdColor_IP.class)
			init();
	}

	/** Build name, sample and sliders. */
	public void init() {
		super.init();
		setInsetSize(0);
		Panel pName = new Panel(new GridLayout(1, 2));
		m_lName = new Label();
		pName.add(m_lName);
		m_cSample = new Canvas();
		pName.add(m_cSample);
		add(pName);
		Panel pChannels = new Panel(new BorderLayout());
		Panel pLabels = new Panel(new GridLayout(3, 1));
		Panel pSliders = new Panel(new GridLayout(3, 1));
		String[] key = {"Red", "Green", "Blue"};
		m_sChannel = new Scrollbar[3];
		for (int i=0; i<3; i++) {
			pLabels.add(new Label(PsConfig.getMessage(key[i])));
			// The value is 0, the visible amount 1 and the range 0..256. With a visible amount of
			// 1, the largest reachable value is 256-1 = 255, the top of a colour channel.
			m_sChannel[i] = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 256);
			m_sChannel[i].setBlockIncrement(16);
			m_sChannel[i].addAdjustmentListener(this);
			pSliders.add(m_sChannel[i]);
		}
		pChannels.add(pLabels, BorderLayout.WEST);
		pChannels.add(pSliders, BorderLayout.CENTER);
		add(pChannels);
	}

	/** Set the colour to be inspected. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PdColor, or the cast throws ClassCastException.
		m_color = (PdColor)parent;
	}

	/** Refresh name, sample and sliders from the colour. */
	public boolean update(Object event) {
		// Events about anything other than the inspected colour go to the PsPanel handling.
		if (m_color == null || event != m_color)
			return super.update(event);
		Color color = m_color.getColor();
		m_lName.setText(m_color.getName());
		m_cSample.setBackground(color);
		m_cSample.repaint();
		// Setting the slider value from code does not fire an AdjustmentEvent, so refreshing does
		// not feed back into adjustmentValueChanged.
		m_sChannel[0].setValue(color.getRed());
		m_sChannel[1].setValue(color.getGreen());
		m_sChannel[2].setValue(color.getBlue());
		return true;
	}

	/** Enable or disable the panel together with its sliders. */
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		for (int i=0; i<3; i++)
			m_sChannel[i].setEnabled(flag);
	}

	/** Slider move: set the colour and report the change to the parent of the colour. */
	public void adjustmentValueChanged(AdjustmentEvent event) {
		// The colour is stored first, so a receiver of the report reads the new colour.
		m_color.setColor(new Color(m_sChannel[0].getValue(), m_sChannel[1].getValue(),
											m_sChannel[2].getValue()));
		m_color.update(this);
	}
}
