package jv.geom;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PdArray_IP;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;

/**
 * PgElementSet_TP is the texture panel for the class PgElementSet.
 * It shows the texture coordinates and the texture.
 */
public class PgElementSet_TP extends PsPanel implements ItemListener {

// Attributes:

	/** Set of geometry to be inspected. */
	protected PgElementSet			m_elementSet;

	/** Group of checkboxes for vertex or element texture. */
	protected CheckboxGroup			m_gTypeMode;
	
	/** Checkboxes for element texture. */
	protected Checkbox				m_cElementTex;

	/** Checkboxes for vertex texture.  */
	protected Checkbox				m_cVertexTex;

	/** Parent panel for texture table showing texture coordinates. */
	protected Panel 				m_pNumTextures;

	/** Table showing texture coordinates. */
	protected PdArray_IP			m_texturePanel;

	/** Maximal number of visible vectors in texture table. */
	protected int 					m_maxVisibleVectors=5;

	/** Maximal number of visible components in texture table. */
	protected int 					m_maxVisibleDim =5;

	/** Default column header of texture table. */
	protected static String[]		m_header = {
										"0",  "1",  "2",  "3",  "4"
									};

	/** Panel showing texture. This may be empty. */
	protected PsPanel				m_pTexture;
	
	/** Label to show that no texture available. */
	protected PsMultiLineLabel 		m_lNotice;


//	Constructors (Methods and procedures to create and initialize selected
//  PsObjects):

	/** Default Constructor. */
	public PgElementSet_TP() {
		// Only the concrete class runs init() here, so a subclass constructor can finish its own
		// setup first.
		super();
		// Subclasses call init() themselves.
		if (getClass() == PgElementSet_TP.class) {
			init();
		}
	}

//	Update/Communication (Methods to interact/communicate with other PsObjects/modules):
	
	/** Handle item state change events.
		  * @param event ItemEvent to be handled */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		if (source == m_cVertexTex) {
			// Switching texture type goes through the element set's show methods, then an update
			// is broadcast.
			m_elementSet.showVertexTexture(m_cVertexTex.getState());
		} else if (source == m_cElementTex) {
			m_elementSet.showElementTexture(m_cElementTex.getState());
		} else {
			return;
		}
		m_elementSet.update(this);
	}

    /** Set parent to given PsUpdateIf object.
    	  * @param parent object to become parent */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PgElementSet, or the cast throws ClassCastException.
		m_elementSet = (PgElementSet)parent;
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
		 	// Morph panel title.
			setTitle(PsConfig.getMessage(false,  24000, "TextureOf")+" "+m_elementSet.getName());	
			// An element texture takes priority. When present, the element radio is selected and
			// the vertex one disabled, otherwise the reverse.
			Checkbox active=m_cVertexTex,disabled=m_cElementTex;
			if (m_elementSet.m_elementTexture != null) {
				active   = m_cElementTex;
				disabled = m_cVertexTex;
			}
			// Enabled states are changed only when the selection actually changes.
			if (m_gTypeMode.getSelectedCheckbox() != active)  {
				m_gTypeMode.setSelectedCheckbox(active);
				active.setEnabled(true);
				disabled.setEnabled(false);
			}
			if (m_elementSet.hasElementTextures()) {
				// Like the radio, the table shows an element texture first: a row for each element,
				// with the texture coordinates of its vertices side by side.
				m_texturePanel.setVector(m_elementSet.m_elementTexture, m_header, m_elementSet.getNumElements(), m_elementSet.getDimOfTextures());
			} else if (m_elementSet.hasVertexTextures()) {
				m_texturePanel.setVector(m_elementSet.getVertexTextures(), m_header, m_elementSet.getNumVertices(), m_elementSet.getDimOfTextures());
			}

			// Morph texture panel.
			PsObject texture = m_elementSet.getTexture();
			if (texture!=null) {
				PsPanel panel=texture.getInfoPanel();
				// The texture's info panel replaces whatever is shown, including the notice label.
				// It is added only once, and validate() lays it out again.
				if (m_pTexture.getComponentCount()>0 && m_pTexture.getComponent(0) != panel) {
					m_pTexture.removeAll();
				}
				if (m_pTexture.getComponentCount()==0) {
					m_pTexture.add(panel);
					validate();
				}
				panel.update(texture);
			} else if (m_pTexture.getComponentCount()>0 && m_pTexture.getComponent(0) != m_lNotice) {
				m_pTexture.removeAll();
				m_pTexture.add(m_lNotice);
				validate();
			}
			return super.update(event);
		} else if (event == m_texturePanel) {
			// Explicitely restart update to make texture switches visible.
			m_elementSet.update(this);
			return true;
		} else {
			return super.update(event);
		}
	}

//	Dialogue (Methods to construct and handle a Dialogue Panel of a PsObject):

	/** Initialize the texture panel.
	  * This should be called before starting the panel. */
	public void init() {
		super.init();
        this.setBorderType(3);

		// The panel has the title: Texture of <entity name>.
		addTitle("");	

		// Texture parameters.
		PsPanel pPara = new PsPanel();
		add(pPara);
		pPara.setLayout(new GridLayout(1,2));
		pPara.addSubTitle(PsConfig.getMessage(false,  24000, "textureCoords"));	
		Panel pMode = new Panel();
		pMode.setLayout(new GridLayout(1,2));	
		m_gTypeMode = new CheckboxGroup();
		m_cVertexTex = new Checkbox(PsConfig.getMessage(false,  24000, "Vertex"), m_gTypeMode, true);
		m_cVertexTex.addItemListener(this);
		pMode.add(m_cVertexTex);
		m_cElementTex = new Checkbox(PsConfig.getMessage(false,  24000, "Element"), m_gTypeMode, false);
		m_cElementTex.addItemListener(this);
		pMode.add(m_cElementTex);
		m_gTypeMode.setSelectedCheckbox(m_cVertexTex);
		m_cElementTex.setEnabled(false);
		pPara.add(pMode);

		// Texture coordinate table.
		m_texturePanel = new PdArray_IP(m_maxVisibleVectors, m_maxVisibleDim);
		// -1 leaves the vector count open. The component count starts at 2 until setVector
		// supplies the real dimension.
		m_texturePanel.setNumOfEntries(-1, 2);
		m_texturePanel.setParent(this);
		add(m_texturePanel);

		// Texture.
		m_pTexture = new PsPanel();
		// A placeholder shown until a texture exists and its info panel replaces it.
		m_lNotice = new PsMultiLineLabel(PsConfig.getMessage(true, 24000, "No texture created yet. Use menu METHOD -> TEXTURE."));
		m_pTexture.add(m_lNotice);
		add(m_pTexture);
	}
}
