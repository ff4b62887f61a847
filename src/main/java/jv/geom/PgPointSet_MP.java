package jv.geom;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * PgPointSet_MP is the material panel for the class PgPointSet.
 * It allows to show vertex properties.
 */
public class PgPointSet_MP extends PsPanel implements ItemListener {

// Attributes:

	/** Set of points to be inspected. */
	protected PgPointSet m_pointSet;

	/** Panel holding the display switches.     
	  * Needs definition before initialization (used in init()). */
	protected Panel		m_pSwitches;

	/** Panel for global colors.     
	  * Needs definition before initialization (used in init()). */
	protected Panel		m_pGlobalColor;

	/** Panel to control the global sizes.     
	  * Needs definition before initialization (used in init()). */
	protected PsPanel	m_pGlobalSizes;

	/** Checkbox for labels.     
	  * Needs definition before initialization (used in init()). */
	protected Checkbox m_cLabels;

	/** Checkbox to show vertices.     
	  * Needs definition before initialization (used in init()). */
	protected Checkbox m_cVertex;

	/** Checkbox to show vertex normals.     
	  * Needs definition before initialization (used in init()). */
	protected Checkbox m_cVertexNormal;

	/** Checkbox to show vector fields defined at vertices. */
	protected Checkbox m_cVectorField;

	/** Checkbox to show bounding box.     
	  * Needs definition before initialization (used in init()). */
	protected Checkbox m_cBndBox;

	/** Radio button for RGB color model.     
	  * Needs definition before initialization (used in init()). */
	protected Checkbox m_cRGB;

	/** Radio button for HSB color model.     
	  * Needs definition before initialization (used in init()). */
	protected Checkbox m_cHSB;
		
	/** Panel to control the global vertex color. */
	protected PsPanel	m_pVertexColor;
		

//	Constructors (Methods and procedures to create and initialize selected
//  PsObjects):

    /** Default Constructor. */
	public PgPointSet_MP() {
		// Only the concrete class runs init() here. Subclasses call it after their own
		// construction, because init() is overridden.
		super();
		// Subclasses call init() themselves.
		if (getClass() == PgPointSet_MP.class) {
			init();
		}
	}
	
//	Update/Communication (Methods to interact/communicate with other PsObjects/modules):

	/** Handle item state change events.
	  * @param event	event to be handled */
	public void itemStateChanged(ItemEvent event) {

		Object source = event.getSource();
		if (source == m_cVertex) {
			// Each recognised checkbox sets one display flag. Unknown sources, including the RGB
			// and HSB radios, return early with no update.
			m_pointSet.showVertices(m_cVertex.getState());
		} else if (source == m_cVertexNormal) {
			m_pointSet.showVertexNormals(m_cVertexNormal.getState());
		} else if (source == m_cBndBox) {
			m_pointSet.showBndBox(m_cBndBox.getState());
		} else if (source == m_cLabels) {
			m_pointSet.showIndices(m_cLabels.getState());
		} else if (source == m_cVectorField) {
			m_pointSet.showVectorField(m_cVectorField.getState());
		} else {
			return;
		}
		// The point set redraws and calls update() back on this panel so that the controls stay
		// consistent.
		m_pointSet.update(this);
	}
	
    /** Set parent to given PsUpdateIf object.
	  * @param parent	object to become parent */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// m_pGlobalSizes and m_pGlobalColor are created in init(), so init() must run before
		// setParent. The cast requires a PgPointSet.
		m_pointSet = (PgPointSet)parent;
		m_pGlobalSizes.add(m_pointSet.m_globalVertexSize.newInspector("_IP"));
		m_pGlobalSizes.add(m_pointSet.m_globalVertexNormalLength.newInspector("_IP"));
		m_pGlobalSizes.add(m_pointSet.m_globalVertexNormalSize.newInspector("_IP"));
		m_pGlobalSizes.add(m_pointSet.m_globalVectorLength.newInspector("_IP"));
		m_pGlobalSizes.add(m_pointSet.m_globalVectorSize.newInspector("_IP"));
		// The vertex colour inspector is kept so that update() can disable it while per-vertex
		// colours are shown.
		m_pVertexColor = m_pointSet.m_globalVertexColor.newInspector("_IP");
		m_pGlobalColor.add(m_pVertexColor);
		m_pGlobalColor.add(m_pointSet.m_globalVertexNormalColor.newInspector("_IP"));
		m_pGlobalColor.add(m_pointSet.m_globalVectorColor.newInspector("_IP"));
	}

    /** Handle update event.
	  * @param  event	source of update event */
	public boolean update(Object event) {

		// Handle only update of pointSet.
		if (m_pointSet == null) {
			PsDebug.warning("missing pointSet");
			return true;
		}
		if (event == m_pointSet) {
			// Morph panel title.
			setTitle(PsConfig.getMessage("MaterialOf")+m_pointSet.getName());	
			PsPanel.assureEnable(m_cVectorField, m_pointSet.getVectorField()!=null);
			PsPanel.assureEnable(m_cVertexNormal, m_pointSet.hasVertexNormals());
			PsPanel.assureEnable(m_pVertexColor, !m_pointSet.isShowingVertexColors());
			PsPanel.assureState(m_cVertex, m_pointSet.isShowingVertices());
			PsPanel.assureState(m_cVertexNormal, m_pointSet.isShowingVertexNormals());
			PsPanel.assureState(m_cVectorField, m_pointSet.isShowingVectorField());
			PsPanel.assureState(m_cLabels, m_pointSet.isShowingIndices());
			// Returns true without calling the superclass, so subclasses that delegate here end
			// the chain at this point.
			return true;
		} else {
			return super.update(event);
		}
	}

//	Dialogue/Events (Methods to construct and handle a Dialogue Panel 
//	of a PsObject):

	/** Initialize the material panel. */
	public void init() {

		super.init();
        this.setBorderType(3);		
	
		// The panel has the title: Material of <entity name>.
		addTitle("");	

		// First control display:
		Container pControl = new Panel();
		pControl.setLayout(new BorderLayout());
		add(pControl);
			Container pTitle = new Panel();
			pTitle.setLayout(new BorderLayout());
				Component lControl = new Label(PsConfig.getMessage("Show")+"      ", Label.LEFT);
				lControl.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
				pTitle.add("North", lControl);
			pControl.add("West", pTitle);
			m_pSwitches = new Panel();
			// Three rows by two columns for the vertex switches. Subclasses widen this grid for
			// their extra switches.
			m_pSwitches.setLayout(new GridLayout(3,2));
			// The bounding box checkbox is created disabled and never added to m_pSwitches, so it
			// is not shown.
			m_cBndBox = new Checkbox(PsConfig.getMessage("cBndBox"));		
			m_cBndBox.addItemListener(this);
			m_cBndBox.setEnabled(false);
			m_cLabels = new Checkbox(PsConfig.getMessage("cLabels"));		
			m_cLabels.addItemListener(this);
			m_pSwitches.add(m_cLabels);
			m_cVectorField = new Checkbox(PsConfig.getMessage("VectorField"));		
			m_cVectorField.addItemListener(this);
			m_cVectorField.setEnabled(false);
			m_pSwitches.add(m_cVectorField);
			m_cVertex = new Checkbox(PsConfig.getMessage("cVertex"));		
			m_cVertex.addItemListener(this);
			m_pSwitches.add(m_cVertex);
			m_cVertexNormal = new Checkbox(PsConfig.getMessage("cVertexNormal"));		
			m_cVertexNormal.addItemListener(this);
			m_pSwitches.add(m_cVertexNormal);
		pControl.add("Center", m_pSwitches);

		// Separator.
		addLine(1);

		// Second set colors:
		m_pGlobalColor = new PsPanel();
		add(m_pGlobalColor);
		PsPanel pGlobalColorModel = new PsPanel();
		pGlobalColorModel.setLayout(new GridLayout(1, 2));
		pGlobalColorModel.addSubTitle(PsConfig.getMessage("GlobalColor"));
		Panel pColorModel = new Panel();
		pColorModel.setLayout(new GridLayout(1,2));	
		CheckboxGroup gColorModel = new CheckboxGroup();
		m_cRGB = new Checkbox("RGB", gColorModel, true);
		m_cRGB.addItemListener(this);
		pColorModel.add(m_cRGB);
		m_cHSB = new Checkbox("HSB", gColorModel, false);
		m_cHSB.addItemListener(this);
		// Only RGB is usable. HSB is disabled, and neither radio is handled in itemStateChanged.
		m_cHSB.setEnabled(false);
		pColorModel.add(m_cHSB);
		pGlobalColorModel.add(pColorModel);		
		m_pGlobalColor.add(pGlobalColorModel);

		// Separator.
		addLine(1);

		// Third set global sizes:
		m_pGlobalSizes = new PsPanel();
		 m_pGlobalSizes.addSubTitle(PsConfig.getMessage("pGlobalSizes"));
		add(m_pGlobalSizes);
	}
}
