package jv.loader;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsUpdateIf;

/**
 * Dialog for small impors project for demo geometries supplied with
 * JavaView.
 */
public final class PjImportModel_Dialog extends PsDialog {

	/** 
	 * Parent object needed for selection of geometry, color
	 * and data arrays.
	 */
	protected PjImportModel m_pjImport;

	/** 
	 * Simple information panel for Sequence entry in the toolbox.
	 */
	protected PjImportModel_IP m_infoPanel;	

	/**
	 * Initialize the setup panel for geometry entries.
	 * @param frame parent frame for children dialogs; but not set
	 */
	public PjImportModel_Dialog(Frame frame) {
		super(frame, PsConfig.getMessage(false,24000,"ImportModelsOfJavaView"), false);
		this.setLayout(new BorderLayout());

		m_infoPanel = new PjImportModel_IP();
		m_infoPanel.removeTitle();
		m_infoPanel.setBorderType(0);
		add(BorderLayout.CENTER, m_infoPanel);

		// Add a couple of buttons at bottom.
		add(BorderLayout.SOUTH, getBottomButtons(PsDialog.BUTTON_OK|PsDialog.BUTTON_CANCEL));
	}
	
	
	/** 
	 * Set parent for this panel.
	 * @param parent parent of graphics panel.
	 */
	public void setParent(PsUpdateIf parent) {
		m_infoPanel.setParent(parent);
		// The cast fails unless the parent is a PjImportModel.
		m_pjImport = (PjImportModel)parent;
	}
	
	/**
	 * Update this dialog: update child panels.
	 * @param source source object which triggered the update.
	 */
	public boolean update(Object source) {
		if(m_pjImport == null) {
			PsDebug.warning("missing parent, setParent not called");
			return false;
		} 
		if(source == m_pjImport) {
			// Update info panel
			if(m_infoPanel != null)
				m_infoPanel.update(source);
			return true;
		} else
			return super.update(source);
	}
	
	/**
	 * Action for buttons and text fields.
	 * @param evt event the happened
	 * @see PsDialog#actionPerformed
	 */
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if(source == m_bCancel) {
			// Cancel pressed: allow to clean up data
			m_pjImport.setConfirm(PjImportModel.CONFIRM_CANCEL);
			m_pjImport.fireAction(ActionEvent.ACTION_PERFORMED, "CANCEL");
			m_pjImport.update(m_pjImport);
			dispose();
		} else if(source == m_bOk) {
			// With no selected entry the dialog stays open.
			if(!"".equals(m_infoPanel.m_tSelectedEntry.getText())) {
				String modelPath = m_pjImport.getBaseDir()+
				              m_pjImport.getCategory()+
				              m_infoPanel.m_tSelectedEntry.getText();
				// Setting OK before load makes the parent select the old first geometry, and load
				// then selects the new one.
				m_pjImport.setConfirm(PjImportModel.CONFIRM_OK);
				m_pjImport.load(modelPath); 
				m_pjImport.fireAction(ActionEvent.ACTION_PERFORMED, "OK");
				dispose();
			} else
				PsDebug.warning("missing selection");
		} else
			super.actionPerformed(evt);
	}
}
