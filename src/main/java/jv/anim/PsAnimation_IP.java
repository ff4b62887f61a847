package jv.anim;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Inspector panel for a inspecting a animation of dynamic objects.
 * The animation is started/stopped by an animation panel with start/stop button
 * and a time slider. Check boxes select the repeat type of the animation.
 */
public class PsAnimation_IP extends PsPanel implements ActionListener, ItemListener {

	protected PsAnimation  m_anim;							// The animation inspected with this panel.

	// Time control panel in main panel.
	protected Checkbox m_cOneWay;						// Toggles one way animation.
	protected Checkbox m_cLoop;							// Toggles looping animation.
	protected Checkbox m_cBackForth;					// Toggles back and forth animation.
	protected Button   m_bRewind;
	protected Button   m_bStart;
	protected Button   m_bStop;
	protected Button   m_bForward;
	// Key frame handling.
	protected Button   m_bFirstKey;
	protected Button   m_bPreviousKey;
	protected Button   m_bNextKey;
	protected Button   m_bLastKey;
	// Panels
	protected Panel    m_labelPanel;
	protected Panel    m_pKeyButtonPanel;

	/**
	 * Constructor of the animation panel.
	 */
	public PsAnimation_IP() {
		// init() runs here only for an exact PsAnimation_IP; subclasses call it themselves once
		// ready.
		if (getClass() == PsAnimation_IP.class)
			init();
	}
	/**
	 * Method reacting on check boxes.
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();

		if (source == m_cOneWay)
			m_anim.setRepeat(PsAnimation.ONE_WAY);
		else if (source == m_cLoop)
			m_anim.setRepeat(PsAnimation.LOOP);
		else if (source == m_cBackForth)
			m_anim.setRepeat(PsAnimation.BACK_FORTH);
	}
	/**
	 * Set the animation to be inspected with this panel.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// Reattaching the same animation keeps the existing slider inspector instead of rebuilding
		// it.
		if (parent != null && parent == m_anim)
			return;

		// Any parent that is not a PsAnimation fails this cast with ClassCastException.
		m_anim = (PsAnimation)parent;
		if (m_anim == null) {
			setTitle(PsConfig.getMessage(false, 28000, "NoAnimationAttached"));
			setVisible(false);
			return;
		}

		enableKeys(m_anim.m_enableKeys);			// Check for animation of changing views used to define keyframes.
		setTitle(m_anim.getName());							// Set title as name of animation.
		// The previous animation's slider is removed before adding the new one, so the label panel
		// holds one inspector.
		m_labelPanel.removeAll();							// Make panels with label and slider to handle time step.
		m_labelPanel.add(m_anim.m_currentTime.newInspector("_IP"));
	}
	/**
	 * Update the panel from the state of the animation.
	 */
	public boolean update(Object event) {
		if (m_anim == null) {
			PsDebug.warning("missing animation");
			return false;
		}

		if (event == m_anim) {
			setTitle(m_anim.getName());						// Set title as name of animation.
			// Checkboxes share one group, so selecting one deselects the others; an unknown repeat
			// value leaves the selection as it was.
			if (m_anim.m_repeat== PsAnimation.ONE_WAY)
				m_cOneWay.setState(true);
			else if (m_anim.m_repeat == PsAnimation.LOOP)
				m_cLoop.setState(true);
			else if (m_anim.m_repeat == PsAnimation.BACK_FORTH)
				m_cBackForth.setState(true);
			enableKeys(m_anim.m_enableKeys);
		}
		return super.update(event);
	}
	/**
	 * Method reacting on the control and keyframe buttons.
	 */
	public void actionPerformed (ActionEvent event) {
		Object source = event.getSource();

		if (source == m_bRewind)
			m_anim.start(PsAnimation.FAST_REWIND);
		else if (source == m_bStart)
			m_anim.start(PsAnimation.FORWARD);
		else if (source == m_bStop)
			m_anim.stop();
		else if (source == m_bForward)
			m_anim.start(PsAnimation.FAST_FORWARD);
		else if (m_anim.m_enableKeys && m_anim.m_dynamicList != null && !m_anim.m_dynamicList.isEmpty()) {
			Object dynamic = m_anim.m_dynamicList.elementAt(0);
			if (dynamic instanceof PsKeyframeIf) {
				PsKeyframeIf keyframe = (PsKeyframeIf)dynamic;
				if (source == m_bFirstKey)
					m_anim.setTime(keyframe.getTimeOfFirstKey());
				else if (source == m_bPreviousKey)
					m_anim.setTime(keyframe.getTimeOfPreviousKey());
				else if (source == m_bNextKey)
					m_anim.setTime(keyframe.getTimeOfNextKey());
				else if (source == m_bLastKey)
					m_anim.setTime(keyframe.getTimeOfLastKey());
			}
		}
	}
	//////////////////////////////////////////////////////////////////////////////////
	// private methods
	protected void enableKeys(boolean flag) {
		if (flag) {
			// Buttons are created once; repeated enabling is a no-op.
			if (m_bFirstKey == null) {
				m_bFirstKey = new Button(PsConfig.getMessage(false, 24000, "bFirstKey"));
				m_bFirstKey.addActionListener(this);
				m_pKeyButtonPanel.add(m_bFirstKey);

				m_bPreviousKey = new Button(PsConfig.getMessage(false, 24000, "bPreviousKey"));
				m_bPreviousKey.addActionListener(this);
				m_pKeyButtonPanel.add(m_bPreviousKey);

				m_bNextKey = new Button(PsConfig.getMessage(false, 24000, "bNextKey"));
				m_bNextKey.addActionListener(this);
				m_pKeyButtonPanel.add(m_bNextKey);

				m_bLastKey = new Button(PsConfig.getMessage(false, 24000, "bLastKey"));
				m_bLastKey.addActionListener(this);
				m_pKeyButtonPanel.add(m_bLastKey);
			}
		}else if (m_bFirstKey != null) {
			// Disabling drops all four key buttons, so a later enable creates fresh ones.
			m_pKeyButtonPanel.removeAll();
			m_bFirstKey	 = null;
			m_bPreviousKey	= null;
			m_bNextKey	= null;
			m_bLastKey	= null;
		}
	}
	/**
	 * Init all objects
	 */
	public void init() {
		super.init();
		// Five rows: title, time slider, control buttons, key buttons and repeat checkboxes.
		setLayout(new GridLayout(5, 1));				// rows, columns

		Container panel = new Panel();
		panel.setLayout(new GridLayout(1, 4));
		m_bRewind = new Button(PsConfig.getMessage(false, 24000, "bRewind"));
		m_bRewind.addActionListener(this);
		panel.add(m_bRewind);

		m_bStart = new Button(PsConfig.getMessage(false, 24000, "bStart"));
		m_bStart.addActionListener(this);
		panel.add(m_bStart);

		m_bStop  = new Button(PsConfig.getMessage(false, 24000, "bStop"));
		m_bStop.addActionListener(this);
		panel.add(m_bStop);

		m_bForward = new Button(PsConfig.getMessage(false, 24000, "bForward"));
		m_bForward.addActionListener(this);
		panel.add(m_bForward);

		m_pKeyButtonPanel = new Panel();
		m_pKeyButtonPanel.setLayout(new GridLayout(1, 4));

		m_labelPanel = new Panel();						// Holds the time slider.
		m_labelPanel.setLayout(new GridLayout(1, 1));

		Container repeatPanel	= new Panel();			// Repeat type selection panel.

		repeatPanel.setLayout(new GridLayout(1, 3));
		// Added here and again below; AWT moves a component re-added to the same container, so it
		// ends up in the last row.
		add(repeatPanel);

		CheckboxGroup g = new CheckboxGroup();

		m_cOneWay = new Checkbox(PsConfig.getMessage(false, 24000, "cOneWay"), g, false);
		m_cOneWay.addItemListener(this);
		repeatPanel.add(m_cOneWay);
		m_cLoop = new Checkbox(PsConfig.getMessage(false, 24000, "cLoop"), g, false);
		m_cLoop.addItemListener(this);
		repeatPanel.add(m_cLoop);
		// BACK_FORTH is preselected to match the animation's default repeat type.
		m_cBackForth = new Checkbox(PsConfig.getMessage(false, 24000, "cBackForth"), g, true);
		m_cBackForth.addItemListener(this);
		repeatPanel.add(m_cBackForth);

		addTitle(PsConfig.getMessage(false, 28000, "NoAnimationAttached"));
		add(m_labelPanel);
		add(panel);
		add(m_pKeyButtonPanel);
		add(repeatPanel);
	}
}
