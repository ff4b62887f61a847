package jv.geom;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
* Class PgPolygon_MP manages interactivily the properties of a polygon.
* <BR>
*/
public class PgPolygon_MP  extends PgPointSet_MP{  
	
	protected PgPolygon			m_polygon;
	protected Checkbox			m_cPolygon;
	protected PsPanel	m_pPolygonColor;
	
	/**
	* Constructor of PgPolygon_MP,
	*/
	public PgPolygon_MP() {
		// init only runs when this exact class is being built, so a subclass can run its own init
		// after its constructor instead of running it twice.
		if(getClass() == PgPolygon_MP.class)
			init();
	}	
	/**
	* Set the polygon to be controlled.
	* <BR>
	* @param parent polygon to be controlled.
	*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PgPolygon, or the cast throws ClassCastException. The panels below
		// need the m_pGlobalSizes and m_pGlobalColor set up by super.init.
		m_polygon= (PgPolygon)parent;
		
		// Create and add panel for global polygon size, color and polygon colors.
		m_pGlobalSizes.add(m_polygon.m_globalPolygonSize.newInspector("_IP"));
		m_pPolygonColor= m_polygon.m_globalPolygonColor.newInspector("_IP");
		m_pGlobalColor.add(m_pPolygonColor);
	}
	
	/**
	 * Display state of radio buttons and menu buttons has changed.
	 * @param e info on state change.
	 */
	public void itemStateChanged(ItemEvent	e) {
		if ( e.getSource()==m_cPolygon) {
			// The checkbox controls edge display, and update(this) tells the polygon about the
			// change with this panel as the source.
			m_polygon.showEdges(m_cPolygon.getState());
			m_polygon.update(this);
		} else super.itemStateChanged(e);
	}

	/**
	* This method is invoked when a method of the polygon object was called.
	*/
	public boolean update(Object event) {
		// Returns true without going on to super.update when no polygon has been set.
		if(m_polygon == null) { 
			PsDebug.warning("missing polygon");
			return true;
		}
		
		// Update state for polygon buttons.
		if(event == m_polygon) {
			// The global color inspector is disabled while per-polygon colors are shown.
			PsPanel.assureEnable(m_pPolygonColor,!m_polygon.isShowingPolygonColors());
			PsPanel.assureState(m_cPolygon,m_polygon.isShowingEdges());
		}
		return super.update(event);
	}
	/**
	* Initialize the GUI of the UI.
	* <BR>
	*/
	public void init() {
		super.init();

		// Arrange panel with graphic switches.
		m_pSwitches.setLayout(new GridLayout(3, 2));
		
		// Create polygons switch.
		m_cPolygon		= new Checkbox(PsConfig.getMessage("cPolygon"));
		m_cPolygon.addItemListener(this);
		m_pSwitches.add(m_cPolygon);
	}
}
