package jv.project;

import java.awt.Dimension;
import java.awt.TextArea;
import java.awt.TextComponent;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel of a project.
 * 
 */
public class PjProject_IP extends PsPanel {
	
	/** Project. */
	protected PjProject m_project;
		
	/**
	 * Constructor for info panel.
	 */
	public PjProject_IP()	{
		// Only an exact PjProject_IP runs init here; a subclass is left to call init itself once
		// its own fields are ready.
		if (getClass() == PjProject_IP.class) {
			init();
		}
	}
		
	/**
	 * Set project as parent.
	 *@param parent project using this panel
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_project = (PjProject) parent;
		// A subclass sets its own title, so the generic project title is applied only to an exact
		// PjProject_IP.
		if (getClass() == PjProject_IP.class) {
			// set title
			setTitle(PsConfig.getMessage(false, 24000, "ProjectPanelOf")+" "+ m_project.getName());
		}
	}
		
	/**
	 * Update the panel
	 *@param source source requesting update
	 */	
	public boolean update(Object source) {
		// Without a parent the source is adopted as the project, so the cast fails if the first
		// source is not a PjProject.
		if (m_project == null) {
			PsDebug.warning("missing project, setParent not called");
			m_project = (PjProject) source;
			return false;
		}
		// An update coming from the project itself is not passed up, which avoids bouncing the
		// event back to its sender.
		if (m_project == source)
			return false;
		return super.update(source);
	}
		
	/**
	 * The preferred size of this component.
	 *@return Dimension
	 */	
	public Dimension getPreferredSize() {
		// return preferable dimension
		Dimension dim = super.getPreferredSize();
		// Only the width is fixed at 300; the height stays as the superclass computed it.
		dim.width =300;
		return dim;
	}
		
	/**
	 * The default initialization of the panel.
	 */
	public void init() {
		super.init();
		setBorderType(3);
		// The default title and read-only help text are added only when no subclass supplies its
		// own content.
		if (getClass() == PjProject_IP.class) {
			// set title
			addTitle(PsConfig.getMessage(false, 24000, "DefaultProjectPanel"));
			// text area
			TextComponent textArea = new TextArea(9, 20);
			textArea.setEditable(false);
			String panelText = PsConfig.getMessage(false, 24000, "DefaultProjectPanelText");
			// The help text ends with the menu path to create a new project, built from localized
			// menu labels joined by "->".
			panelText += PsConfig.getMessage(false, 21000, "mFile")+"->"+PsConfig
					.getMessage(false, 21000, "mFile_New")+"->"+PsConfig.getMessage(false, 21000, "mFile_New_Project");
			textArea.setText(panelText);
			add(textArea);
		}
	}
}
