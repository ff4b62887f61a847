package jv.geom;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * PgElementSet_MP is the material panel for the class PgElementSet.
 * It allows to both show and edit element and edge properties.
 */
public class PgElementSet_MP extends PgPointSet_MP {

// Attributes:

	/** Set of elements to be inspected. */
	protected PgElementSet m_elementSet;

	/** Checkbox to show edges. */
	protected Checkbox	m_cEdge;

	/** Checkbox to show boundaries. */
	protected Checkbox	m_cBoundary;

	/** Checkbox to show elements. */
	protected Checkbox	m_cFace;

	/** Checkbox to show element normals. */
	protected Checkbox	m_cFaceNormal;

	/** Checkbox to show texture. */
	protected Checkbox	m_cTexture;

	/** Checkbox to show transparency. */
	protected Checkbox	m_cTransparency;

	/** Panel to control the global sizes for edges. */
	protected PsPanel	m_pEdgeSize;
	
	/** Panel to control the global sizes for boundaries. */
	protected PsPanel	m_pBndSize;
	
	/** Panel to control the global transparency. */
	protected PsPanel	m_pTransparency;
	
	/** Panel to control the global element color. */
	protected PsPanel	m_pElementColor;
	
	/** Panel to control the global element back color. */
	protected PsPanel	m_pElementBackColor;

	/** Panel to control the global edge color. */
	protected PsPanel	m_pEdgeColor;

	/** Panel to control the global boundary color. */
	protected PsPanel	m_pBndColor;

//	Constructors (Methods and procedures to create and initialize selected
//  PsObjects):

	/** Default Constructor. */
	public PgElementSet_MP() {
		// Only the concrete class runs init() here, so a subclass constructor can finish its own
		// setup before init() builds the controls.
		super();
		// Subclasses call init() themselves.
		if (getClass() == PgElementSet_MP.class) {
			init();
		}
	}

//	Update/Communication (Methods to interact/communicate with other PsObjects/modules):

    /** Set parent to given PsUpdateIf object.
    	  * @param parent object to become parent */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PgElementSet, or the cast throws ClassCastException.
		// super.setParent has already added the point set inspectors, so the element set
		// inspectors follow them in the same panels.
		m_elementSet = (PgElementSet)parent;
		m_pEdgeSize = m_elementSet.m_globalEdgeSize.newInspector("_IP");
		// m_pGlobalSizes and m_pGlobalColor exist only after init(), so setParent must come after
		// init().
		m_pGlobalSizes.add(m_pEdgeSize);
		m_pBndSize = m_elementSet.m_globalBndSize.newInspector("_IP");
		m_pGlobalSizes.add(m_pBndSize);
		m_pTransparency = m_elementSet.m_transparency.newInspector("_IP");
		m_pGlobalSizes.add(m_pTransparency);

		m_pElementColor = m_elementSet.m_globalElementColor.newInspector("_IP");
		m_pGlobalColor.add(m_pElementColor);
		m_pElementBackColor = m_elementSet.m_globalElementBackColor.newInspector("_IP");
		m_pGlobalColor.add(m_pElementBackColor);
		m_pEdgeColor = m_elementSet.m_globalEdgeColor.newInspector("_IP");
		m_pGlobalColor.add(m_pEdgeColor);
		m_pBndColor = m_elementSet.m_globalBndColor.newInspector("_IP");
		m_pGlobalColor.add(m_pBndColor);
	}

	/** Handle item state change events. */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		// Each branch copies one checkbox state into the element set. Any other source goes to the
		// superclass, which sends its own update, so this one returns early.
		if (source == m_cFace) {
			m_elementSet.m_bShowElements = m_cFace.getState();
		} else if (source == m_cFaceNormal) {
			m_elementSet.m_bShowElementNormals = m_cFaceNormal.getState();
		} else if (source == m_cEdge) {
			m_elementSet.m_bShowEdges = m_cEdge.getState();
		} else if (source == m_cBoundary) {
			m_elementSet.m_bShowBoundaries = m_cBoundary.getState();
		} else if (source == m_cTexture) {
			// One checkbox drives both texture kinds, and a flag is set only when that texture
			// array exists.
			if (m_elementSet.m_vertexTexture != null) {
				m_elementSet.m_bShowVertexTexture = m_cTexture.getState();
			}
			if (m_elementSet.m_elementTexture != null) {
				m_elementSet.m_bShowElementTexture = m_cTexture.getState();
			}
		} else if (source == m_cTransparency) {
			m_elementSet.m_bShowTransparency = m_cTransparency.getState();
		} else {
			super.itemStateChanged(event);
			return;
		}
		// Notifies the element set so that it redraws and calls update() back on this panel.
		m_elementSet.update(this);
	}

    /** Handle update event.
      * @param  event	source of update event */
	public boolean update(Object event) {

		// handle only update of elementSet.
		if (m_elementSet == null) {
			PsDebug.warning("missing elementSet");
			return true;
		}
		if (event == m_elementSet) {
			// Element colour controls are enabled only while per-element colours are not shown.
			// Back colour is enabled only while it is shown.
			PsPanel.assureEnable(m_cFaceNormal, m_elementSet.hasElementNormals());
			PsPanel.assureEnable(m_pElementColor, !m_elementSet.isShowingElementColors());
			PsPanel.assureEnable(m_pElementBackColor, m_elementSet.isShowingElementBackColor());
			PsPanel.assureEnable(m_cTexture, m_elementSet.hasVertexTextures() || m_elementSet.hasElementTextures());
			PsPanel.assureState(m_cFace, m_elementSet.isShowingElements());
			PsPanel.assureState(m_cFaceNormal, m_elementSet.isShowingElementNormals());
			PsPanel.assureState(m_cEdge, m_elementSet.isShowingEdges());
			PsPanel.assureState(m_cBoundary, m_elementSet.isShowingBoundaries());
			// The texture box shows as checked if either the vertex texture flag or the element
			// texture flag is set.
			PsPanel.assureState(m_cTexture, m_elementSet.m_bShowVertexTexture || m_elementSet.m_bShowElementTexture);
			PsPanel.assureState(m_cTransparency, m_elementSet.m_bShowTransparency);
			// The superclass then refreshes the title and the vertex controls for the same event.
			return super.update(event);
		} else {
			return super.update(event);
		}
	}

//	Dialogue (Methods to construct and handle a Dialogue Panel of a PsObject):

	/** Initialize the material panel.
	  * This should be called before starting the panel. */
	public void init() {
		super.init();
		// Second control switches and texture:
		m_pSwitches.setLayout(new GridLayout(5,2));
		m_cFace = new Checkbox(PsConfig.getMessage(false,   24000, "cFace"));
		m_cFace.addItemListener(this);
		m_pSwitches.add(m_cFace);
		m_cFaceNormal = new Checkbox(PsConfig.getMessage(false,   24000, "cFaceNormal"));
		m_cFaceNormal.addItemListener(this);
		// The normal and texture boxes start disabled. update() enables them once the geometry has
		// normals or textures.
		m_cFaceNormal.setEnabled(false);
		m_pSwitches.add(m_cFaceNormal);
		m_cEdge = new Checkbox(PsConfig.getMessage(false,   24000, "cEdge"));
		m_cEdge.addItemListener(this);
		m_pSwitches.add(m_cEdge);
		m_cBoundary = new Checkbox(PsConfig.getMessage(false,   24000, "cBoundary"));
		m_cBoundary.addItemListener(this);
		m_pSwitches.add(m_cBoundary);
		m_cTexture = new Checkbox(PsConfig.getMessage(false,   24000, "cTexture"));		
		m_cTexture.addItemListener(this);
		m_cTexture.setEnabled(false);
		m_pSwitches.add(m_cTexture);
		m_cTransparency = new Checkbox(PsConfig.getMessage(false,   24000, "cTransparency"));		
		m_cTransparency.addItemListener(this);
		m_pSwitches.add(m_cTransparency);
	}
}
