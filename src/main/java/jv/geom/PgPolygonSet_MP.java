package jv.geom;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Panel for geometry PgPolygonSet.
 * This panel provides color editor for appearance.
 */
public class PgPolygonSet_MP extends PgPointSet_MP {

	/** Polygon set attached to panel.
	 */
	protected PgPolygonSet	 m_polygonSet;

	/** Checkboxes to show edge normals and edges.
	 */
	protected Checkbox	  	m_cEdgeNormal, m_cEdge;
	/** Inspector panel of the global polygon color.
	 */
	protected PsPanel  		m_pPolygonColor;

public PgPolygonSet_MP() { 
	// init runs here only for this exact class, so subclasses call it themselves after their own
	// setup.
	if (getClass() == PgPolygonSet_MP.class) init();
}
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);

	// The parent must be a PgPolygonSet; the base class is set up first so the size and color
	// panels exist for the inspectors added below.
	m_polygonSet	= (PgPolygonSet)parent;

	// Connect edge thickness to geometry attribute.
	m_pGlobalSizes.add(m_polygonSet.m_globalPolygonSize.newInspector("_IP"));

	// Connect polygon color to geometry shading attribute color.
	m_pPolygonColor = m_polygonSet.m_globalPolygonColor.newInspector("_IP");
	m_pGlobalColor.add(m_pPolygonColor);
}
public void itemStateChanged(ItemEvent event) {
	Object obj = event.getSource();

	if (obj==m_cEdgeNormal)
		m_polygonSet.showPolygonNormals(m_cEdgeNormal.getState());
	else if (obj == m_cEdge)
		m_polygonSet.showPolygons(m_cEdge.getState());
	else {
		super.itemStateChanged(event);
		return;
	}
	// The polygon set is updated only for this panel's own checkboxes; other events are fully
	// handled by the base class.
	m_polygonSet.update(this);
}
public boolean update(Object event) {
	if (m_polygonSet == null) {
		PsDebug.warning("missing polygonSet");
		// Without a polygon set the update is reported handled and the base class is not
		// consulted.
		return true;
	} else if (event == m_polygonSet) {
		// The polygon color inspector is disabled while per-polygon colors are shown, since the
		// global color then has no effect.
		PsPanel.assureEnable(m_pPolygonColor, !m_polygonSet.isShowingPolygonColors());
		PsPanel.assureEnable(m_cEdgeNormal,  m_polygonSet.hasPolygonNormals());
		PsPanel.assureState(m_cEdgeNormal, m_polygonSet.isShowingPolygonNormals());
		PsPanel.assureState(m_cEdge, m_polygonSet.isShowingPolygons());
	}
	return super.update(event);
}
public void init() {
	super.init();

	// Initalize basig layout.
	addLine(1);
	// Five rows of two make room for the base switches plus the two checkboxes added here.
	m_pSwitches.setLayout(new GridLayout(5, 2));

	// Set EdgeNormal checkbox.
	m_cEdgeNormal = new Checkbox(PsConfig.getMessage("EdgeNormal"));
	m_cEdgeNormal.addItemListener(this);
	// Starts disabled; update enables it based on the polygon normals state.
	m_cEdgeNormal.setEnabled(false);
	m_pSwitches.add(m_cEdgeNormal);

	// Set Polygon checkbox.
	m_cEdge = new Checkbox(PsConfig.getMessage("Edge"));
	m_cEdge.addItemListener(this);
	m_pSwitches.add(m_cEdge);
}
}
