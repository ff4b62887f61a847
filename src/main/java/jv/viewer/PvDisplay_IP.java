package jv.viewer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.loader.PgFileDialog;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.GuiStackLayout;
import jv.objectGui.PsImage;
import jv.project.PgGeometryIf;

/**
 * This class provides an info panel for a viewer's display.
 */
public final class PvDisplay_IP extends PsPanel 
							 implements ActionListener, ItemListener {
		
	/**
	 * Connected display object the info panel is connected to. 
	 */
	protected PvDisplay m_display;
	
	/** Panel with background and foreground color. */
	protected Panel  m_pColor;

	/** viewer size */
	protected Panel  m_pSize;

	/**  Checkbox to enable animations */
	protected Checkbox m_cAnimation;
	
	/**  Checkbox to indicate whether or not axes are shown. */
	protected Checkbox m_cAxes;
	
	/**  Checkbox to indicate whether or not a background image is shown. */
	protected Checkbox m_cBackImage;

	/**  Checkbox to indicate whether or not a geom's bbox is shown. */
	protected Checkbox m_cBndbox;

	/**  Checkbox to activate clearing of screen */
	protected Checkbox m_cClearScreen;

	/**  Checkbox if depth cueing is used. */
	protected Checkbox m_cDepthcue;

	/**  Checkbox if edge aura is used. */
	protected Checkbox m_cEdgeAura;

	/**  Checkbox if edges shall be displayed once only. */
	protected Checkbox m_cEdgesOnce;

	/**  Checkbox to indicate whether or not frame is shown. */
	protected Checkbox m_cFrame;

	/**  Checkbox to indicate whether or not grid should be drawn. */
	protected Checkbox m_cGrid;

	/**  Checkbox to enable / disable usage of painter's ordering.  */
	protected Checkbox m_cPainters;
	
	/**  Checkbox to enable / disable usage of z buffer.  */
	protected Checkbox m_cZBuffer;
	
	/**  Checkbox to enable / disable usage of antialias function.  */
	protected Checkbox m_cAntiAlias;
	 
	/**  Checkbox to enable / disable framerate output. */
	protected Checkbox m_cFps;

	/** Label showing FPS */
	protected Label m_lFps;

	/** Panel with fps settings. */
	protected PsPanel m_pFps;

	/** Checkbox group for selection mode */
	protected CheckboxGroup m_gSelectionMode;

	/** Checkbox to enable / disable single selection mode for geometries. */
	protected Checkbox m_cSingle;

	/** Checkbox to enable / disable multiple selection mode for geometries. */
	protected Checkbox m_cMultiple;

	/**  List representing all geometries in display. */
	protected List m_listVisible;

	/**  List representing geometries selected for focus. */
	protected List m_listSelect;

	/** Flag to indicate that a clicked geometry should be deleted. */
	protected boolean m_deleteMode = false;

	/** Storage for normal background color. */
	private Color m_deleteColor;

	/** Flag to indicate that a clicked geometry should be duplicated. */
	protected boolean m_duplicateMode = false;

	/** Storage for normal background color. */
	private Color m_duplicateColor;

	/**  Text field to insert background image file name. */
	protected TextField m_tImage;

	/** Name of image file to be displayed as background. */
	protected String m_fileName;

	/**  Directory containing image files. */
	protected String m_dirName;

	/**  Button to load a background image from file. */
	protected Button m_bBrowse;

	/**  Choice how the background image is fit into the display. */
	protected Choice m_cImageFit;

	/**  Button to scale display such that center taken as origin. */
	protected Button m_bCenter;

	/**  Button to scale to fit display. */
	protected Button m_bFit;

	/**  Button merging all visible geometries. */
	protected Button m_bMerge;

	/**  Button to duplicate an object. */
	protected Button m_bDuplicate;

	/**  Button to delete an object from the display. */
	protected Button m_bDelete;

	/**  Button to reset the display. */
	protected Button m_bReset;

	/**
	 * Duplicate the given geometry. 
	 */
	private void duplicateGeom(PgGeometryIf geom) {
		// Special geometries such as the grid, bounding box and frame are kept in m_specialGeom
		// and cannot be cloned. The method returns early here, so duplicate mode stays armed until
		// a normal geometry is clicked or the button is pressed again.
		if (m_display.m_specialGeom.contains(geom)) {
		  PsDebug.warning("not allowed to duplicate special geometry");
		  return;
		}
		PgGeometryIf duplicate = (PgGeometryIf)geom.clone();
		// The name is built as the localized "Clone" prefix, then the global object count, then a
		// hyphen and the source name, for example "Clone42-torus". The count keeps repeated
		// duplicates of the same geometry from getting the same name, which matters because
		// update() matches list rows by name.
		duplicate.setName(PsConfig.getMessage(true, 15000, "Clone")
						  + PsObject.getNumObjects() 
						  + "-" 
						  + geom.getName());
		m_display.addGeometry(duplicate);
		m_display.selectGeometry(duplicate);
		m_display.update(m_display);
		// Disable duplicate mode.
		m_duplicateMode = false; 
		// Restores the background colour that was saved when duplicate mode was armed. This
		// assumes the button was pressed before this call, because m_duplicateColor is only filled
		// at that point.
		m_bDuplicate.setBackground(m_duplicateColor);
		m_bDuplicate.setLabel(PsConfig.getMessage(false, 24000, "bDuplicate"));
	}

	/**
	 * Delete the given geometry.
	 */
	private void deleteGeom(PgGeometryIf geom) {
		if (geom == null)
			return;
		// Special geometries are compared by identity against their m_specialGeom entries. They
		// are hidden through their show flag rather than removed, so the display can show them
		// again later. Only ordinary geometries are removed and trigger a display update here.
		if (m_display.m_specialGeom.get("xy-grid") == geom)
			m_display.showGrid(false);
		else
		if (m_display.m_specialGeom.get("bndbox") == geom)
			m_display.showBndBox(false);
		else
		if (m_display.m_specialGeom.get("frame") == geom)
			m_display.showFrame(false);
		else
		if (m_display.m_specialGeom.contains(geom))
			m_display.showAxes(false);
		else {
			m_display.removeGeometry(geom);
			m_display.update(m_display);
		}
		// Disable delete mode.
		m_deleteMode = false; 
		// Restores the colour saved in actionPerformed when delete mode was armed, and resets the
		// label.
		m_bDelete.setBackground(m_deleteColor);
		m_bDelete.setLabel(PsConfig.getMessage(false, 24000, "bDelete"));
	}

	/**
	 * The constructor initializes the whole panel.
	 */
 	public PvDisplay_IP() {
		// Runs init() only when the runtime class is exactly PvDisplay_IP, so a subclass
		// constructor is expected to call init() itself. This avoids building the widgets twice,
		// or building them before the subclass fields exist.
		if (getClass() == PvDisplay_IP.class)
			init();
	}

	/**
	 * Handle check box state changes.
	 * @param e event to be handled
	 */
	public void itemStateChanged(ItemEvent e) {
		if (m_display == null)
			return;
		Object source = e.getSource();
		int sceneDefaults = m_display.m_sceneDefaults;
		if (source == m_cAnimation) {
			m_display.setEnabledAnimation(m_cAnimation.getState());
		} else
		if (source == m_cAxes) {
			m_display.showAxes(m_cAxes.getState());
			m_display.update(m_display.m_currentCamera);
		} else
		if (source == m_cBackImage) {
			boolean isShow = m_cBackImage.getState();
			m_display.showBackImage(isShow);
			if (isShow) {
				String str = "";
				// The text field receives the file name only if the image really loads; otherwise
				// it is cleared. loadImage also installs the image as the display background as a
				// side effect.
				if (loadImage(m_display.getBackgroundImageFile()) != null)
					str = m_display.getBackgroundImageFile();
				m_tImage.setText(str);
			} 
			m_cImageFit.setEnabled(isShow);
			if (m_bBrowse != null)
				m_bBrowse.setEnabled(isShow);
			m_tImage.setEnabled(isShow);
			m_display.update(m_display.m_currentCamera);
		} else
		if (source == m_cBndbox) {
			m_display.showBndBox(m_cBndbox.getState());
			m_display.update(m_display.m_currentCamera);
		} else
		if (source == m_cClearScreen) {
			m_display.setEnabledClearScreen(m_cClearScreen.getState());
			m_display.update(m_display.m_currentCamera);
		} else
		if (source == m_cDepthcue) {
			m_display.showDepthcue(m_cDepthcue.getState());
			m_display.update(m_display.m_currentCamera);
		} else
		if (source == m_cEdgeAura) {
			m_display.showEdgeAura(m_cEdgeAura.getState());
			m_display.update(m_display.m_currentCamera);
		} else
		if (source == m_cEdgesOnce) {
			m_display.showEdgesOnce(m_cEdgesOnce.getState());
			m_display.update(m_display.m_currentCamera);
		} else
		if (source == m_cFrame) {
			m_display.showFrame(m_cFrame.getState());
			m_display.update(m_display.m_currentCamera);
		} else
		if (source == m_cGrid) {
			m_display.showGrid(m_cGrid.getState());
			m_display.update(m_display.m_currentCamera);
		} else
		if (source == m_cPainters) {
			m_display.setEnabledPainters(m_cPainters.getState());
			m_display.update(m_display.m_currentCamera);
		} else
		if (source == m_cZBuffer) {
			m_display.setEnabledZBuffer(m_cZBuffer.getState());
			// Edge aura can only be toggled while the z-buffer is off, so its checkbox follows the
			// display's actual z-buffer state after the change.
			m_cEdgeAura.setEnabled(!m_display.isEnabledZBuffer());
			m_display.update(m_display.m_currentCamera);
		} else
		if (source == m_cAntiAlias) {
			m_display.setEnabledAntiAlias(m_cAntiAlias.getState());
			m_display.update(m_display.m_currentCamera);
		} else
		if (source == m_cFps) {
			// The fps flag and the sleep control change together. Turning the flag on starts the
			// display's loop and turning it off stops it.
			m_display.m_bFpsEnabled = m_cFps.getState();
			m_display.m_sleep.setEnabled(m_cFps.getState());
			m_lFps.setText(PsConfig.getMessage(false, 24000, "lFps"));
			if (m_display.m_bFpsEnabled)
				m_display.start();
			else
				m_display.stop();
		} else 
		if (source == m_cSingle) {
			// PAINT_SINGLE means single selection mode here, and it pairs with m_cSingle. If the
			// tag is already set, the event only repeats the current mode, so it returns before
			// reselecting or updating.
			if (m_display.hasPaintTag(PvDisplay.PAINT_SINGLE))
				return;
			m_display.setPaintTag(PvDisplay.PAINT_SINGLE, true);
			// Reselect currently selected geometry.
			if (m_display.m_currentGeom != null)
				m_display.selectGeometry(m_display.m_currentGeom.getGeometry());
			m_display.update(m_display);
		} else 
		if (source == m_cMultiple) {
			// The mirror case of the single-mode check: if PAINT_SINGLE is already clear, the display
			// is already in multiple mode and nothing is done. Unlike the single branch, this one
			// does not call m_display.update.
			if (!m_display.hasPaintTag(PvDisplay.PAINT_SINGLE))
				return;
			m_display.setPaintTag(PvDisplay.PAINT_SINGLE, false);
			// Reselect currently selected geometry.
			if (m_display.m_currentGeom != null)
				m_display.selectGeometry(m_display.m_currentGeom.getGeometry());
		} else 
		if (source == m_cImageFit) {
			m_display.setImageFitMode(m_cImageFit.getSelectedIndex());
			m_display.update(m_display.m_currentCamera);
		} else
		if (source == m_listVisible) {
			// Get item index of current selection.
			int index = ((Integer)e.getItem()).intValue();
			// The item of a List ItemEvent is the row index as an Integer. This check drops
			// indices outside the list, for example when the list is being rebuilt. The index is
			// then used directly on getAllGeometryContainers(), so list rows must stay in the same
			// order as the containers; update() enforces that order.
			if (0 > index || index >= m_listVisible.getItemCount())
				return;
			PvGeometry[] geomList = m_display.getAllGeometryContainers();
			// Delete and duplicate mode take priority over selection. While either is armed, a
			// click on a row acts on that geometry instead of toggling its visibility or focus.
			// Delete is checked first, so if both flags were set only the delete would run.
			if (m_deleteMode) {
				deleteGeom(geomList[index].getGeometry());
			} else
			if (m_duplicateMode) {
				duplicateGeom(geomList[index].getGeometry());
			} else {
				switch(e.getStateChange()) {
					// Selected.
					case ItemEvent.SELECTED :
						// In single mode, selecting a row in the visible list moves the focus to
						// that geometry instead of just making it visible. The break skips the
						// visibility code below.
						if (m_display.hasPaintTag(PvDisplay.PAINT_SINGLE)) {
							m_display.selectGeometry(geomList[index].getGeometry());
							m_display.update(m_display);
							break;
						}
						// simply show selected 
						geomList[index].getGeometry().setVisible(true);
						geomList[index].setVisible(true);
						m_display.update(this);
						break;

					// Deselected.
					case ItemEvent.DESELECTED :
						geomList[index].getGeometry().setVisible(false);
						geomList[index].setVisible(false);
						m_display.update(this);
						break;
				}
			}
		} else
		if (source == m_listSelect) {
			// Get item index of current selection.
			int index = ((Integer)e.getItem()).intValue();
			if (0 > index || index >= m_listSelect.getItemCount())
				return;
			PvGeometry[] geomList = m_display.getAllGeometryContainers();
			if (m_deleteMode) {
				deleteGeom(geomList[index].getGeometry());
			} else
			if (m_duplicateMode) {
				duplicateGeom(geomList[index].getGeometry());
			} else {
				switch(e.getStateChange()) {
					// Selected.
					case ItemEvent.SELECTED :
						m_display.selectGeometry(geomList[index].getGeometry());
						m_display.update(this);
						break;
				}
			}
		}
		// Restores m_sceneDefaults to its value from before the event. Any display call made above
		// that changes it is undone, so a checkbox change never leaves the scene-defaults state
		// altered.
		m_display.m_sceneDefaults = sceneDefaults;
	}
	
	/**
	 * Set display. Get display settings.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_display = (PvDisplay)parent;
		setTitle(m_display.getName());
		// The colour, size and sleep sub-panels come from the display, so they can only be
		// attached here, once the parent is known. init() must have run first, because m_pColor,
		// m_pSize and m_pFps are created there.
		m_pColor.add(m_display.m_backgroundColor.getInfoPanel());
		m_pColor.add(m_display.m_foregroundColor.getInfoPanel());
		m_pSize.add(m_display.m_width.getInfoPanel());
		m_pSize.add(m_display.m_height.getInfoPanel());
		if (m_pFps != null)
			m_pFps.add(m_display.m_sleep.getInfoPanel());
		validate();
	}

	/**
	 * Load an image from disk and prepare for display as background image.
	 * @param filename name of image file to be loaded.
	 */
	private Image loadImage(String filename) {
		Image image = PsImage.getImage(filename);
		boolean noerror = PsImage.loadImage(this, image);
		// If the plain name does not load and this is running as an application, the name is
		// retried relative to the code base, for example "images/x.gif" becomes the code base
		// followed by "images/x.gif". A warning is logged and null returned only if both attempts
		// fail.
		if (!noerror && PsConfig.isApplication()) { 
			image = PsImage.getImage(PsConfig.getCodeBase()+ filename);
			noerror = PsImage.loadImage(this, image);
		}
		if (!noerror) {
			PsDebug.warning("failed loading image = "+filename);
			return null;
		}
		// On success the decoded image is handed straight to the display. Callers treat a non-null
		// result as meaning the background is already set.
		m_display.setBackgroundImage(image);
		return image;
	}

	/**
	 * Update panel values when properties have been changed from elsewhere.
	 * @param source object which changed
	 */
	public boolean update(Object source) {
		if (m_display == null) {
			PsDebug.warning("missing display");
			return false;
		}
		if (source == m_display) {
			String dispName = m_display.getName();
			// The title is only replaced when both names are non-null and differ, so a null
			// display name never clears the title.
			if (dispName != null && getTitle() != null && !dispName.equals(getTitle()))
				setTitle(dispName);
			// Every widget is written only when it differs from the display. This keeps redundant
			// state changes to a minimum during a sync.
			if (m_cBackImage.getState() != m_display.isShowingBackImage()) {
				boolean backImageVisible = m_display.isShowingBackImage();
				m_cBackImage.setState(backImageVisible);
				if (backImageVisible) {
					m_tImage.setText(m_display.getBackgroundImageFile());
				} 
				m_cImageFit.setEnabled(backImageVisible);
				if (m_bBrowse != null)
					m_bBrowse.setEnabled(backImageVisible);
				m_tImage.setEnabled(backImageVisible);
			}
			if (m_cImageFit.getSelectedIndex() != m_display.getImageFitMode())
				m_cImageFit.select(m_display.getImageFitMode());
			if (m_cAnimation.getState() != m_display.isEnabledAnimation())
				m_cAnimation.setState(m_display.isEnabledAnimation());
			if (m_cAxes.getState() != m_display.isShowingAxes())
				m_cAxes.setState(m_display.isShowingAxes());
			if (m_cBndbox.getState() != m_display.isShowingBndBox())
				m_cBndbox.setState(m_display.isShowingBndBox());
			if (m_cClearScreen.getState() != m_display.isEnabledClearScreen())
				m_cClearScreen.setState(m_display.isEnabledClearScreen());
			if (m_cDepthcue.getState() != m_display.isShowingDepthcue())
				m_cDepthcue.setState(m_display.isShowingDepthcue());
			if (m_cEdgeAura.getState() != m_display.isShowingEdgeAura())
				m_cEdgeAura.setState(m_display.isShowingEdgeAura());
			if (m_cEdgesOnce.getState() != m_display.isShowingEdgesOnce())
				m_cEdgesOnce.setState(m_display.isShowingEdgesOnce());
			if (m_cFrame.getState() != m_display.isShowingFrame())
				m_cFrame.setState(m_display.isShowingFrame());
			if (m_cGrid.getState() != m_display.isShowingGrid())
				m_cGrid.setState(m_display.isShowingGrid());
			if (m_cPainters.getState() != m_display.isEnabledPainters())
				m_cPainters.setState(m_display.isEnabledPainters());
			if (m_cZBuffer.getState() != m_display.isEnabledZBuffer()) {
				m_cZBuffer.setState(m_display.isEnabledZBuffer());
				m_cEdgeAura.setEnabled(!m_display.isEnabledZBuffer());
			}
			if (m_cAntiAlias.getState() != m_display.isEnabledAntiAlias())
				m_cAntiAlias.setState(m_display.isEnabledAntiAlias());
			if (m_pFps != null) {
				if (m_cFps.getState() != m_display.m_bFpsEnabled)
					m_cFps.setState(m_display.m_bFpsEnabled);
			} 
		// Update geometry registered in views.
			PvGeometry[] geomList = m_display.getAllGeometryContainers();
			PgGeometryIf focusGeom = m_display.getSelectedGeometry();
			boolean isSingle = m_display.hasPaintTag(PvDisplay.PAINT_SINGLE);
			// Update selection mode.
			if (isSingle && m_gSelectionMode.getSelectedCheckbox() != m_cSingle) {
				m_gSelectionMode.setSelectedCheckbox(m_cSingle);
			} 
			else
			if (!isSingle && m_gSelectionMode.getSelectedCheckbox() == m_cSingle) {
				m_gSelectionMode.setSelectedCheckbox(m_cMultiple);
			}

			// Check whether all geometries have correct names.
			boolean geoInFrame = true;
			int j = 0;
			int itemCount = m_listVisible.getItemCount();
			int numGeom = 0;
			if (geomList != null)
				numGeom = geomList.length; 
			// The list is left alone only if it has exactly one row per container and each row's
			// text equals that geometry's name, in order. Any difference in count, order or name
			// causes a full rebuild of both lists.
			if (itemCount != numGeom) {
				geoInFrame = false;
			} else {
				while (j < numGeom) {
					String lab = m_listVisible.getItem(j);
					if (lab == null || !lab.equals(geomList[j].getGeometry().getName())) {
						geoInFrame = false;
						break;
					}
					j++;
				}
			}
			// Reset geometries if not the correct ones.
			if (!geoInFrame) {
				// Remove old geometry list.
				if (itemCount > 0) {
					// Both lists are cleared and refilled together so that a row index means the
					// same container in each list, which itemStateChanged relies on.
					m_listVisible.removeAll();
					m_listSelect.removeAll();
				}
				for (j = 0; j<numGeom; j++) {
					m_listVisible.add(geomList[j].getGeometry().getName());
					m_listSelect.add(geomList[j].getGeometry().getName());
				}
			}
			// Update selected and deselected items.
			for (j = 0; j<numGeom; j++) {
				// Row selection in the multi-select visible list reflects container visibility.
				// Rows in the select list are only ever selected here, never deselected, and the
				// single-selection list then drops the previous row itself.
				if (geomList[j].isVisible() != m_listVisible.isIndexSelected(j)) 
					if (geomList[j].isVisible()) 
						m_listVisible.select(j);
					else 
						m_listVisible.deselect(j);	
				if (geomList[j].getGeometry() == focusGeom)
					m_listSelect.select(j);	
			}
			return true; // Update done.
		} 
		// Sources other than the display are handed to PsPanel.
		return super.update(source);
	}

	/**
	 * Handle button clicks and text field changes.
	 * @param e event to be handled
	 */
	public void actionPerformed(ActionEvent e){
		if (m_display == null)
			return;
		Object obj = e.getSource();
		if (obj == m_tImage) {
			m_fileName = m_tImage.getText();
			m_fileName = m_fileName.trim();
			// If the typed name fails to load, the display keeps its previous background file
			// name.
			if (loadImage(m_fileName) == null)
				return;
			m_display.setBackgroundImage(m_fileName);
			m_display.update(m_display.m_currentCamera);
		} else
		if (obj == m_bBrowse) { 
			// Outside an application, for example in an applet, no file dialog is shown and the
			// text field's content is used instead.
			if (!PsConfig.isApplication()) {
				// Get image name from text field.
				m_fileName = m_tImage.getText();
				m_fileName = m_fileName.trim();
			} else {
			   	// Let user choose image file.
				PgFileDialog dlg = new PgFileDialog( PsConfig.getFrame(), 
									PsConfig.getMessage(false, 24000, "OpenImage"), 
									FileDialog.LOAD);
		        // The image directory defaults to the "images" folder under the code base the
		        // first time. After that it remembers the last directory the user picked, and
		        // getDirectory() is assumed to end with a separator, since the file name is
		        // appended directly.
		        if (m_dirName == null)
		        	m_dirName = PsConfig.getCodeBase()+"images";
				dlg.setDirectory(m_dirName);
			    dlg.setVisible(true);
				String name = dlg.getFile();
				// A null file name means the dialog was cancelled, so nothing changes.
				if (name == null)
					return;	
				m_dirName = dlg.getDirectory();
				m_fileName = m_dirName + name;
				m_fileName = m_fileName.trim();
				m_tImage.setText(m_fileName);
			}
			if (loadImage(m_fileName) == null)
				return;
			m_display.setBackgroundImage(m_fileName);
			m_display.update(m_display.m_currentCamera);
		} else 
		if (obj == m_bCenter) {
			// center around mid point of bounding cube
			m_display.center();
			m_display.update(m_display.m_currentCamera);
		} else 
		if (obj == m_bFit) {
			// center and fit such a way that bounding cube entirely shown 
			m_display.fit();
			m_display.update(m_display.m_currentCamera);
		} else 
		if (obj == m_bMerge) {
		// Merge all visible geometries.
			PgGeometryIf[] geomList = m_display.getGeometries();
			// Find first visible geometry.
			PgGeometryIf theOne = null;
			// The first visible geometry, in getGeometries() order, absorbs all the others. Each
			// merged geometry is removed from the display, and if nothing is visible only a
			// warning is logged.
			for (int i = 0; i<geomList.length; i++) {
				if (geomList[i].isVisible()) {
					theOne = geomList[i];
					break;
				}
			}	
			if (theOne == null) {
				PsDebug.warning("missing visible geometry.");
				return;
			}	
			for (int i = 0; i<geomList.length; i++) {
				if (geomList[i].isVisible()) {
					if (geomList[i] != theOne) {
						theOne.merge(geomList[i]);
						m_display.removeGeometry(geomList[i]);
					}
				}
			}	
			// The survivor is updated after all merges and then gets the focus.
			theOne.update(theOne);
			m_display.selectGeometry(theOne);
			m_display.update(m_display);
		} else 
		if (obj == m_bDuplicate) {
			if (m_duplicateMode) {
				// Disable duplicate mode.
				m_duplicateMode = false; 
				m_bDuplicate.setBackground(m_duplicateColor);
				m_bDuplicate.setLabel(PsConfig.getMessage(false, 24000, "bDuplicate"));
				return;
			}
			// Enable duplicate mode.
			m_duplicateMode = true;
			// The current background is saved before it is turned red, so it can be restored when
			// the mode ends by a click on a row or by pressing the button again.
			m_duplicateColor = m_bDuplicate.getBackground();
			m_bDuplicate.setBackground(Color.red);
			m_bDuplicate.setLabel(PsConfig.getMessage(false, 24000, "ClickGeom"));
		} else
		if (obj == m_bDelete) {
			if (m_deleteMode) {
				// Disable delete mode.
				m_deleteMode = false; 
				m_bDelete.setBackground(m_deleteColor);
				m_bDelete.setLabel(PsConfig.getMessage(false, 24000, "bDelete"));
				return;
			}
			// Enable delete mode.
			m_deleteMode = true;
			// Saves the normal background before the button is marked red, so deleteGeom or a
			// second press can restore it.
			m_deleteColor = m_bDelete.getBackground();
			m_bDelete.setBackground(Color.red);
			m_bDelete.setLabel(PsConfig.getMessage(false, 24000, "ClickGeom"));
		} else
		if (obj == m_bReset) {
			// After the display resets to its defaults, the panel is synced from the display
			// before redrawing, so the widgets reflect the reset values.
			m_display.init();
			update(m_display);
			m_display.update(m_display.m_currentCamera);
		}
	}

	/**
	 * Initializes the whole panel.
	 */
	public void init() {
		super.init();
		setBorderType(3);
		addTitle("");
		m_pColor = new Panel();
		m_pColor.setLayout(new GridLayout(2,1));
		add(m_pColor);
		m_pSize = new Panel();
		m_pSize.setLayout(new GridLayout(2,1));
		add(m_pSize);

		addLine(1);

	// Background image
		// insert image box
		PsPanel pImage = new PsPanel();
		// The three-by-two grid holds, in order: the show checkbox, the fit label, the fit choice,
		// the file row, and the text field.
		pImage.setLayout(new GridLayout(3,2));
		pImage.addTitle(PsConfig.getMessage(false, 24000, "BackImage"));

		m_cBackImage = new Checkbox(PsConfig.getMessage(false, 24000, "Show"));
		m_cBackImage.addItemListener(this);
		pImage.add(m_cBackImage);

		pImage.add(new Label(PsConfig.getMessage(false, 24000, "Display")));
		m_cImageFit = new Choice();
		m_cImageFit.addItemListener(this);
		// The choice entries must stay in this order, because the selected index is passed
		// straight to setImageFitMode and compared with getImageFitMode.
		m_cImageFit.addItem(PsConfig.getMessage(false, 24000, "cCenter"));
		m_cImageFit.addItem(PsConfig.getMessage(false, 24000, "cTesselate"));
		m_cImageFit.addItem(PsConfig.getMessage(false, 24000, "cResize"));
		// The fit choice, browse button and text field start disabled and are only enabled while
		// the background image is shown.
		m_cImageFit.setEnabled(false);
		pImage.add(m_cImageFit);

		Panel pFile = new Panel();
		pFile.setLayout(new GuiStackLayout(0, 0));
		pFile.add("WIDE*2",new Label(PsConfig.getMessage(false, 24000, "ImageFile")));
		m_bBrowse = new Button(PsConfig.getMessage(false, 24000, "Load"));
		m_bBrowse.addActionListener(this);
		pFile.add("FILL*1",m_bBrowse);
		m_bBrowse.setEnabled(false);
		pImage.add(pFile);

		m_tImage = new TextField();
		m_tImage.addActionListener(this);
		m_tImage.setEnabled(false);
		pImage.add(m_tImage);

		add(pImage);

		addLine(1);

	// display options
		addSubTitle(PsConfig.getMessage(false, 24000, "displayTitle"));
		Panel p1 = new PsPanel();
		p1.setLayout(new GridLayout(6,2));

		add(p1);
		m_cAnimation = new Checkbox(PsConfig.getMessage(false, 24000, "cAnimation"));
		m_cAnimation.addItemListener(this);
		p1.add(m_cAnimation);
		m_cAxes = new Checkbox(PsConfig.getMessage(false, 24000, "cAxes"));
		m_cAxes.addItemListener(this);
		p1.add(m_cAxes);
		m_cBndbox = new Checkbox(PsConfig.getMessage(false, 24000, "cBndbox0"));
		m_cBndbox.addItemListener(this);
		p1.add(m_cBndbox);
		m_cDepthcue = new Checkbox(PsConfig.getMessage(false, 24000, "cDepthcue"));
		m_cDepthcue.addItemListener(this);
		p1.add(m_cDepthcue);
		m_cFrame = new Checkbox(PsConfig.getMessage(false, 24000, "cFrame"));
		m_cFrame.addItemListener(this);
		p1.add(m_cFrame);
		m_cGrid = new Checkbox(PsConfig.getMessage(false, 24000, "cGrid"));
		m_cGrid.addItemListener(this);
		p1.add(m_cGrid);
		m_cPainters = new Checkbox(PsConfig.getMessage(false, 24000, "cPainters"));
		m_cPainters.addItemListener(this);
		p1.add(m_cPainters);
		// Edges-once checkbox is created but not added to the panel.
		m_cEdgesOnce = new Checkbox(PsConfig.getMessage(false, 24000, "cEdgesOnce"));
		m_cEdgesOnce.addItemListener(this);
		m_cEdgeAura = new Checkbox(PsConfig.getMessage(false, 24000, "cEdgeAura"));
		m_cEdgeAura.addItemListener(this);
		p1.add(m_cEdgeAura);
		m_cClearScreen = new Checkbox(PsConfig.getMessage(false, 24000, "cClearScreen"));
		m_cClearScreen.addItemListener(this);
		p1.add(m_cClearScreen);
		// no options for edge aura when z-buffer is on implemented
		m_cZBuffer = new Checkbox(PsConfig.getMessage(false, 24000, "cZBuffer"));
		m_cZBuffer.addItemListener(this);
		p1.add(m_cZBuffer);
		m_cAntiAlias = new Checkbox(PsConfig.getMessage(true, 24000, "Enable Antialias")+" (beta)");
		m_cAntiAlias.addItemListener(this);
		p1.add(m_cAntiAlias);
		addLine(1);

		// Fps panel is built but not added to this panel.
		m_pFps = new PsPanel();
		m_pFps.setLayout(new GridLayout(2,1));

		Panel p4 = new Panel();
		p4.setLayout(new GridLayout(1,2));
		m_cFps = new Checkbox(PsConfig.getMessage("cFps"));
		m_cFps.addItemListener(this);
		m_cFps.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		m_cFps.setState(false);
		p4.add(m_cFps);
		m_lFps = new Label(PsConfig.getMessage("lFps"));
		p4.add(m_lFps);
		m_pFps.add(p4);

		PsPanel pGeom = new PsPanel();
		pGeom.setInsetSize(0);
		add(pGeom);
		PsPanel pSelect = new PsPanel();
		pSelect.setInsetSize(0);
		pSelect.setLayout(new GridLayout(1, 2));
		pSelect.addSubTitle(PsConfig.getMessage(false, 24000, "lGeometries"));
		Panel pType = new Panel();
		pType.setLayout(new GridLayout(1, 2));
		m_gSelectionMode = new CheckboxGroup();
		// Multiple mode is the initial choice, to match a display that does not have PAINT_SINGLE set.
		// update() corrects this if the two differ.
		m_cSingle = new Checkbox(PsConfig.getMessage(false, 24000, "cSingle"), m_gSelectionMode , false);
		m_cSingle.addItemListener(this);
		pType.add(m_cSingle);
		m_cMultiple = new Checkbox(PsConfig.getMessage(false, 24000, "cMultiple"), m_gSelectionMode, true);
		m_cMultiple.addItemListener(this);
		pType.add(m_cMultiple);
		pSelect.add(pType);
		pGeom.add(pSelect);

		Panel pList = new Panel();
		pList.setLayout(new GridLayout(1,2));
		Panel p2 = new Panel();
		p2.setLayout(new BorderLayout());
		p2.add("North", new Label(PsConfig.getMessage(false, 24000, "lSel")));
		// The select list allows one row only, while the visible list is multi-select so
		// that each row can toggle visibility independently.
		m_listSelect = new List(5, false);
		m_listSelect.addItemListener(this);
		p2.add("Center", m_listSelect);
		pList.add(p2);
		Panel p3 = new Panel();
		p3.setLayout(new BorderLayout());
		p3.add("North", new Label(PsConfig.getMessage(false, 24000, "lVis")));
		m_listVisible = new List(5, true);
		m_listVisible.addItemListener(this);
		p3.add("Center", m_listVisible);
		pList.add(p3);
		pGeom.add(pList);

		Panel pGeomButt = new Panel();
		pGeomButt.setLayout(new FlowLayout());
		add(pGeomButt);
		m_bMerge = new Button(PsConfig.getMessage(false, 24000, "bMerge"));
		m_bMerge.addActionListener(this);
		pGeomButt.add(m_bMerge);

		m_bDuplicate = new Button(PsConfig.getMessage(false, 24000, "bDuplicate"));
		m_bDuplicate.addActionListener(this);
		pGeomButt.add(m_bDuplicate);

		m_bDelete = new Button(PsConfig.getMessage(false, 24000, "bDelete"));
		m_bDelete.addActionListener(this);
		pGeomButt.add(m_bDelete);

		Panel p5 = new Panel();
		p5.setLayout(new FlowLayout());
		add(p5);
		m_bCenter = new Button(PsConfig.getMessage(false, 24000, "bCenter"));
		m_bCenter.addActionListener(this);
		p5.add(m_bCenter);
		m_bFit = new Button(PsConfig.getMessage(false, 24000, "bFit"));
		m_bFit.addActionListener(this);
		p5.add(m_bFit);
		m_bReset = new Button(PsConfig.getMessage(false, 24000, "bReset"));
		m_bReset.addActionListener(this);
		p5.add(m_bReset);
 	}

}
