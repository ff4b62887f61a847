/*
 * Builds and runs an AWT panel that edits one PvCamera and the PvDisplay it belongs to. setParent
 * binds the camera and display and embeds the camera's own roll and clip value panels.
 * update(Object) works in two directions: when the event is the camera it copies camera state into
 * the widgets, and when the event is this panel or one of its sub-editors it writes widget values
 * into the camera and calls camera.update(null). The item and action listeners pass user choices
 * on to the display or the camera and then ask for an update. All handlers return early until
 * setParent has set m_camera. m_spaceMode tracks the display's ambient-space index between calls.
 */
package jv.viewer;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PdVector_IP;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * User interface for camera.
 */
public class PvCamera_IP extends PsPanel
	implements ActionListener, ItemListener
{
	// Variables
    /** Associated camera */
    protected PvCamera			m_camera;
    /** Associated display */
	protected PvDisplay			m_disp;
	/** Group of projection check boxes. */
	protected CheckboxGroup		m_gProjection;
	/** Check box for perspective projection. */
	protected Checkbox			m_rPerspective;
	/** Top */
	protected Checkbox			m_rTop;
	/** Select Front. */
	protected Checkbox			m_rFront;
	/** Select Right. */
	protected Checkbox			m_rRight;
	/** Set camera position of interest, view direction and distance. */
	protected PsPanel			m_pOrient;
    /** Panel showing camera direction relative to model. */
    protected Panel				m_pOrient2;
	/** Check box for editing camera direction. */
	protected Checkbox			m_cOrient;
	/** Camera local space. */
	protected Checkbox			m_cLocal;
	/** Choose transformation mode: Camera or Model transformation. */
	protected CheckboxGroup		m_gTransform;
	/** Choose camera transformation. */
	protected Checkbox			m_rCameraTransform;
	/** Choose model transformation. */
	protected Checkbox			m_rModelTransform;
	/** Choose ambient transformation. */
	protected Checkbox			m_rAmbientTransform;
	
	/** Ambient space mode. */
	protected int				m_spaceMode				= 3;
	
	/** Select ambient space. */
	protected Choice			m_cAmbient;
	/** Title for ambient selection. */
	protected Label				m_lAmbient;
	/** Select ambient space projection. */
	protected Choice			m_cProj;
	/** Title for ambient projection selection. */
	protected Label				m_lProj;
	/** View direction. */
	protected PdVector			m_viewDir;
	/** Edit view direction. */
    protected PdVector_IP		m_pViewDir;
	/** Interest position. */
	protected PdVector			m_interest;
    /** Edit interest position. */
	protected PdVector_IP		m_pInterest;
	/** Eye distance. */
    protected PuDouble			m_dist;
    /** Panel for eye distance. */
    protected PsPanel			m_pDist;
    /** Clip distance. */
    protected Panel				m_pClip;
	/** Enable/disable clipping. */
	protected Checkbox			m_cClip;
	/** Center view. */
	protected Button			m_bCenter;
	/** Fit view. */
	protected Button			m_bFit;
	/** Reset camera position. */
	protected Button			m_bReset;
	/** Reset all camera settings. */
	protected Button			m_bResetAll;

	/** Set right subspace. */
	private void setAmbientSpace(int spaceMode) {

		// Rebuilds the ambient list only when the mode index changes, and clears the projection
		// list along with it. The selected entry depends on the mode column: modes 0,1,3,6,9
		// select entry 0, modes 2,4,7,10 select entry 1, and modes 5,8,11 select entry 2. This is
		// the inverse of the mapping in itemStateChanged, so mode 7 selects entry 1, and entry 1
		// in dimension 4 gives back mode 7.
		if(spaceMode != m_spaceMode) {
			m_cAmbient.removeAll();
			m_cProj.removeAll();
			for(int i = 0;i<PgGeometryIf.AMBIENT_SPACES[spaceMode].length;i++) {
				m_cAmbient.add(PgGeometryIf.AMBIENT_SPACES[spaceMode][i]);
			}
			switch(spaceMode) {
			case 0:
			case 1:
			case 3:
			case 6:
			case 9:
				m_cAmbient.select(0);
				break;
			case 2:
			case 4:
			case 7:
			case 10:
				m_cAmbient.select(1);
				break;
			case 5:
			case 8:
			case 11:
				m_cAmbient.select(2);
				break;
			}
			m_spaceMode = spaceMode;
		}
		// The projection list is empty after init and after a mode change cleared it, so it is
		// filled here from the current mode's table only in those cases.
		if(m_cProj.getItemCount() == 0) {
			for(int i = 0;i<PgGeometryIf.AMBIENT_PROJECTIONS[spaceMode].length;i++) {
				m_cProj.add(PgGeometryIf.AMBIENT_PROJECTIONS[spaceMode][i]);
			}
		}
		// Returning early when the display's projection is already selected avoids calling select
		// again. If p is past the end of the list, the else branch keeps the old selection.
		int p = m_disp.getAmbientProjection();
		if(m_cProj.getSelectedIndex() == p)
			return;
		// Select p only when the list holds entry p; otherwise log a warning and keep the current
		// selection.
		if(m_cProj.getItemCount() > p) {
			m_cProj.select(p);
		} else {
			PsDebug.warning("ambient projection not updated");
		}
	}

    /**
     * Constructor.
	 */
	public PvCamera_IP() {

		// Only an exact PvCamera_IP instance runs init here; an instance of a subclass skips it at
		// this point.
		if(getClass() == PvCamera_IP.class)
			init();
	}

	/**
	 * initialize camera parameter.
	 */
	public void init() {
		// Every widget that update, setParent or setAmbientSpace touches is created here, so init
		// must run before any of them.
		super.init();
		setBorderType(3);
		addTitle("");
		// Add projection selection.
		Panel pType = new Panel();
		pType.setLayout(new GridLayout(2,2));
		add(pType);
		m_gProjection = new CheckboxGroup();
		// The four boxes share m_gProjection, so only one of them can be on. itemStateChanged maps
		// each box to one camera projection constant.
		m_rPerspective = new Checkbox(PsConfig.getMessage(false, 24000, "rPerspective"), m_gProjection, true);
		m_rPerspective.addItemListener(this);
		pType.add(m_rPerspective);
		m_rTop = new Checkbox(PsConfig.getMessage(false, 24000, "rTop"), m_gProjection, false);
		m_rTop.addItemListener(this);
		pType.add(m_rTop);
		m_rFront = new Checkbox(PsConfig.getMessage(false, 24000, "rFront"), m_gProjection, false);
		m_rFront.addItemListener(this);
		pType.add(m_rFront);
		m_rRight = new Checkbox(PsConfig.getMessage(false, 24000, "rRight"), m_gProjection, false);
		m_rRight.addItemListener(this);
		pType.add(m_rRight);
		
		addLine(1);
		
		m_pOrient = new PsPanel();
		m_pOrient.addTitle(PsConfig.getMessage(false, 24000, "pPosition"));
		add(m_pOrient);
		m_cOrient = new Checkbox(PsConfig.getMessage(false, 24000, "pPosition"));
		m_cOrient.setState(true);
		
		m_pViewDir = new PdVector_IP();
		m_pViewDir.setTitle(PsConfig.getMessage(false, 24000, "pViewDir"));
		m_pViewDir.setParent(this);
		// The same 3-vector objects are given to the editors and reused, and update copies camera
		// values into them before refreshing the editors.
		m_viewDir= new PdVector(3);
		m_pViewDir.setVector(m_viewDir);
		m_pOrient.add(m_pViewDir);
		
		m_pInterest = new PdVector_IP();
		m_pInterest.setTitle(PsConfig.getMessage(false, 24000, "pInterest"));
		m_pInterest.setParent(this);
		m_interest = new PdVector(3);
		m_pInterest.setVector(m_interest);
		m_pOrient.add(m_pInterest);

		m_dist = new PuDouble(PsConfig.getMessage(false, 24000, "dist"), this);
		// Sets the allowed range and steps of the eye distance and starts it at 10. The camera's
		// real distance replaces this on the first update from the camera.
		m_dist.setBounds(0.001, 100., 1., 10.);
		m_dist.setValue(10.);		
		m_pDist = m_dist.getInfoPanel();
		m_pOrient.add(m_pDist);

        // Stays empty until setParent inserts the camera's roll panel.
        m_pOrient2 = new PsPanel();
        m_pOrient2.setLayout(new GridLayout(1,1));
        add(m_pOrient2);

		addLine(1);
		
		PsPanel	pTransform = new PsPanel();
		add(pTransform);

		PsPanel pLocal = new PsPanel();
		pLocal.setLayout(new GridLayout(1,2));
		pLocal.addTitle(PsConfig.getMessage(false, 24000, "rTransform"));
		// Starts checked, and update re-syncs it with the display's local-transform flag.
		m_cLocal = new Checkbox(PsConfig.getMessage(false, 24000, "rCameraLocal"), true);
		m_cLocal.addItemListener(this);
		pLocal.add(m_cLocal);
		pTransform.add(pLocal);
		
		PsPanel pMode = new PsPanel();
		pMode.setLayout(new GridLayout(1,3));
		pTransform.add(pMode);
		
		m_gTransform = new CheckboxGroup();
		m_rCameraTransform = new Checkbox(PsConfig.getMessage(false, 24000, "rCameraTransform"), m_gTransform, true);
		m_rCameraTransform.addItemListener(this);
		pMode.add(m_rCameraTransform);
		m_rModelTransform = new Checkbox(PsConfig.getMessage(false, 24000, "rModelTransform"), m_gTransform, false);
		m_rModelTransform.addItemListener(this);
		pMode.add(m_rModelTransform);
		m_rAmbientTransform = new Checkbox(PsConfig.getMessage(false, 24000, "rAmbientTransform"), m_gTransform, false);
		m_rAmbientTransform.addItemListener(this);
		pMode.add(m_rAmbientTransform);
		
		Panel pAmbient = new PsPanel();
		pAmbient.setLayout(new GridLayout(2,2));
		add(pAmbient);
		m_lAmbient = new Label(PsConfig.getMessage(false, 24000, "cAmbient"));
		pAmbient.add(m_lAmbient);
		m_cAmbient = new Choice();
		m_cAmbient.addItemListener(this);
		// The ambient list starts with the entries for the default mode 3 while the projection
		// list stays empty. If the display also reports mode 3, setAmbientSpace keeps this list
		// and only fills the projections.
		for(int i=0;i<PgGeometryIf.AMBIENT_SPACES[m_spaceMode].length;i++)
			m_cAmbient.add(PgGeometryIf.AMBIENT_SPACES[m_spaceMode][i]);
		pAmbient.add(m_cAmbient);
		m_lProj = new Label(PsConfig.getMessage(false, 24000, "cProj"));
		pAmbient.add(m_lProj);
		m_cProj = new Choice();
		m_cProj.addItemListener(this);
		pAmbient.add(m_cProj);
		
		addLine(1);
	
		// Add clipping plane options.
		m_cClip = new Checkbox(PsConfig.getMessage(false, 24000, "cClip"));
		m_cClip.addItemListener(this);
		m_cClip.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		m_cClip.setState(false);
		add(m_cClip);
		// Stays empty until setParent adds the camera's near and far clip panels.
		m_pClip = new PsPanel();
		m_pClip.setLayout(new GridLayout(2,1));
		add(m_pClip);
		
		// Add center/reset buttons.
		Panel	pButtons = new Panel();
		pButtons.setLayout(new FlowLayout(FlowLayout.CENTER));
		add(pButtons);

		m_bCenter = new Button(PsConfig.getMessage(false, 24000, "bCenter"));
		m_bCenter.addActionListener(this);
		pButtons.add(m_bCenter);
		m_bFit = new Button(PsConfig.getMessage(false, 24000, "bFit"));
		m_bFit.addActionListener(this);
		pButtons.add(m_bFit);
		m_bReset = new Button(PsConfig.getMessage(false, 24000, "bReset"));
		m_bReset.addActionListener(this);
		pButtons.add(m_bReset);
		m_bResetAll = new Button(PsConfig.getMessage(false, 24000, "bResetAll"));
		m_bResetAll.addActionListener(this);
		pButtons.add(m_bResetAll);
	}

    // Implementation of interface PsUpdateIf
	/**
	 * Check GUI entries for change and update GUI variables and state.
	 */
	public boolean update(Object event) {

		// Every branch below dereferences m_camera, so nothing can be handled before setParent.
		if(m_camera == null) {
			PsDebug.warning("missing camera");
			return false;
		}
		// Pull direction: refresh m_disp from the camera, then copy view direction, interest
		// point, distance, clip and local-transform state into the widgets.
		if(event == m_camera) {

			m_disp = m_camera.m_display;

			// Update camera geometry.
			m_viewDir.copy(m_camera.getViewDir());
			m_pViewDir.update(m_viewDir);
			m_interest.copy(m_camera.getInterest());
			m_pInterest.update(m_interest);
			m_dist.setValue(m_camera.getDist());
			
			// The clip sliders are enabled or disabled only when the checkbox differs from the
			// camera flag.
			if(m_cClip.getState() != m_camera.m_bEnableClip) {
				m_cClip.setState(m_camera.m_bEnableClip);
				m_camera.m_nearClip.setEnabled(m_camera.m_bEnableClip);
				m_camera.m_farClip.setEnabled(m_camera.m_bEnableClip);
			}
			if(m_cLocal.getState() != m_disp.isEnabledLocalTransform()) {
				m_cLocal.setState(m_disp.isEnabledLocalTransform());
			}

			// The transformation mode is applied first, which sets which ambient widgets are
			// enabled, and then the ambient lists are rebuilt and selected.
			setTransformationMode(m_disp.getTransformationMode());
			setAmbientSpace(m_disp.getAmbientSpace());
			
		} else if(event == this) {

			// Local position update.
			m_camera.setViewDir(m_pViewDir.getVector());
			m_camera.setInterest(m_pInterest.getVector());
			m_camera.setDist(m_dist.getValue());
			// Push direction for a whole-panel event: all three values are written before one
			// camera update, whose result is returned.
			return m_camera.update(null);

		} else if(event == m_pViewDir) {

			// Update view direction.
			m_camera.setViewDir(m_pViewDir.getVector());
			return m_camera.update(null);

		} else if(event == m_pInterest) {

			m_camera.setInterest(m_pInterest.getVector());
			return m_camera.update(null);

		} else if(event == m_dist) {

			m_camera.setDist(m_dist.getValue());
			return m_camera.update(null);

		} else
			return super.update(event);

		// Reached only by the camera branch; the push branches return the camera's update result
		// instead.
		return true;	// Update event caught.
	}

	/**
	 * Change panel on parent update.
	 */
	public void setParent(PsUpdateIf parent) {

		if(parent == null) {
			PsDebug.warning("missing camera");
			return;
		}
		// The parent must be a PvCamera; the cast below runs after super.setParent, so a different
		// type fails only after the parent is set.
		super.setParent(parent);

		// Update display component.
		m_camera =(PvCamera)parent;
		m_disp = m_camera.m_display;
		
		// Update panel showing orientation relative to model.
		m_pOrient2.removeAll();
		// The container is cleared first, so calling setParent again replaces the roll panel
		// instead of adding a second one; validate lays out the new child.
		m_pOrient2.add(m_camera.m_roll.getInfoPanel());
		m_pOrient2.validate();
		// The edit state follows m_cOrient, which init sets to checked.
		m_pViewDir.setEnabled(m_cOrient.getState());
		m_pInterest.setEnabled(m_cOrient.getState());
		m_dist.setEnabled(m_cOrient.getState());
		m_camera.m_roll.setEnabled(m_cOrient.getState());
		
		m_pClip.removeAll();
		// The near and far clip panels are swapped in the same way, and their enabled state
		// follows the camera's clip flag.
		m_pClip.add(m_camera.m_nearClip.getInfoPanel());
		m_pClip.add(m_camera.m_farClip.getInfoPanel());
		m_pClip.validate();
		m_cClip.setState(m_camera.m_bEnableClip);
		m_camera.m_nearClip.setEnabled(m_camera.m_bEnableClip);
		m_camera.m_farClip.setEnabled(m_camera.m_bEnableClip);

		setTransformationMode(m_disp.getTransformationMode());

		// Each known projection mode selects its radio box. An unknown mode logs a warning and
		// falls back to the perspective box.
		switch(m_camera.getProjectionMode()) {
		case PvDisplayIf.CAMERA_PERSPECTIVE:
			m_gProjection.setSelectedCheckbox(m_rPerspective);
			break;
		case PvDisplayIf.CAMERA_ORTHO_XY:
			m_gProjection.setSelectedCheckbox(m_rTop);
			break;
		case PvDisplayIf.CAMERA_ORTHO_XZ:
			m_gProjection.setSelectedCheckbox(m_rFront);
			break;
		case PvDisplayIf.CAMERA_ORTHO_YZ:
			m_gProjection.setSelectedCheckbox(m_rRight);
			break;
		default:
			PsDebug.warning("unknown projection mode = "+m_camera.getProjectionMode());
			m_gProjection.setSelectedCheckbox(m_rPerspective);
		}		
		// The title combines the localized word for camera with the display's name.
		setTitle(PsConfig.getMessage(false, 24000, "Camera")+": "+m_disp.getName());
	}

	// Implementation of interface ActionListener
	/**
	 * Define action on performed event.
	 */
	public void actionPerformed(ActionEvent a) {

		// Button presses are ignored until setParent has bound a camera.
		if(m_camera == null)
			return;
		Object source = a.getSource();
		if(source == m_bCenter) {
			// Center all geometries in current display.
			m_disp.center();
			// After centering, the camera is updated with itself as the event, unlike the
			// update(null) calls that follow field edits.
			m_camera.update(m_camera);
		} else if(source == m_bFit) {
			// Fit all geometries into current display.
			m_disp.fit();
			m_camera.update(m_camera);
		} else if(source == m_bReset) {
			// Reset depends on the mode. TRANSFORM_CAMERA reinitialises the camera, TRANSFORM_MODEL
			// resets MATRIX_MODEL, and TRANSFORM_AMBIENT resets MATRIX_AMBIENT. Each of those also
			// resets the matching partner matrix, but only when the first matrix exists.
			int	mode = m_disp.getTransformationMode();
			if(mode == PvDisplayIf.TRANSFORM_CAMERA) {
				m_camera.init();
			} else if(mode == PvDisplayIf.TRANSFORM_MODEL) {
				PdMatrix mat = m_disp.getTransMatrix(PvDisplayIf.MATRIX_MODEL);
				if(mat != null) {
					mat.setIdentity();
					m_disp.getTransMatrix(PvDisplayIf.MATRIX_INV_MODEL).setIdentity();
				}
			} else if(mode == PvDisplayIf.TRANSFORM_AMBIENT) {
				PdMatrix mat = m_disp.getTransMatrix(PvDisplayIf.MATRIX_AMBIENT);
				if(mat != null) {
					mat.setIdentity();
					m_disp.getTransMatrix(PvDisplayIf.MATRIX_INV_AMBIENT).setIdentity();
				}
			}
			// Runs for every mode, including a mode that matches none of the three branches.
			m_camera.update(m_camera);
		} else if(source == m_bResetAll) {
			// Reset transformation matrices of all geometries and reset camera
			// to initial state.
			m_disp.resetTransformModel();
			m_camera.init();
			m_disp.fit();
			m_camera.update(m_camera);
		}
	}

	/** Select the check box of the given transformation mode and enable the matching controls. */
	private void setTransformationMode(int mode) {
		// An unknown mode logs a warning and falls through to the camera case, so the camera box
		// gets selected. The enable flags below still test the raw mode, so the local box stays
		// enabled and the ambient widgets are disabled.
		Checkbox selected = m_gTransform.getSelectedCheckbox();
		Checkbox box;
		switch(mode) {
		default:
			PsDebug.warning("unknown transformation mode = "+mode);
		case PvDisplayIf.TRANSFORM_CAMERA:
			box = m_rCameraTransform;
			break;
		case PvDisplayIf.TRANSFORM_MODEL:
			box = m_rModelTransform;
			break;
		case PvDisplayIf.TRANSFORM_AMBIENT:
			box = m_rAmbientTransform;
			break;
		}
		// The group is changed only when a different box is selected.
		if(selected != box)
			m_gTransform.setSelectedCheckbox(box);
		// Local transform applies to every mode except ambient, and the ambient space and
		// projection widgets apply only to ambient.
		m_cLocal.setEnabled(mode != PvDisplayIf.TRANSFORM_AMBIENT);
		m_cAmbient.setEnabled(mode == PvDisplayIf.TRANSFORM_AMBIENT);
		m_lAmbient.setEnabled(mode == PvDisplayIf.TRANSFORM_AMBIENT);
		m_cProj.setEnabled(mode == PvDisplayIf.TRANSFORM_AMBIENT);
		m_lProj.setEnabled(mode == PvDisplayIf.TRANSFORM_AMBIENT);
	}
	
	// Implementation of interface ItemListener
	/**
	 * Define action on item event.
	 */
	public void itemStateChanged(ItemEvent ie) {

		// Item events are ignored until setParent has bound a camera and display.
		if(m_camera == null)
			return;

		Object source = ie.getSource();

		// The display's default-camera value is saved here and written back after the branch below
		// runs, so the calls in that branch do not leave it changed.
		int	cameraDefault = m_disp.m_cameraDefault;
		if(source == m_rPerspective) {
			m_disp.selectCamera(PvDisplayIf.CAMERA_PERSPECTIVE);
			m_camera.update(null);
		} else if(source == m_rTop) {
			m_disp.selectCamera(PvDisplayIf.CAMERA_ORTHO_XY);
			m_camera.update(null);
		} else if(source == m_rFront) {
			m_disp.selectCamera(PvDisplayIf.CAMERA_ORTHO_XZ);
			m_camera.update(null);
		} else if(source == m_rRight) {
			m_disp.selectCamera(PvDisplayIf.CAMERA_ORTHO_YZ);
			m_camera.update(null);

		} else if(source == m_cOrient) {

			m_pViewDir.setEnabled(m_cOrient.getState());
			m_pInterest.setEnabled(m_cOrient.getState());
			m_dist.setEnabled(m_cOrient.getState());
			m_camera.m_roll.setEnabled(m_cOrient.getState());

		} else if(source == m_cLocal) {

			// Change state of camera local space.
			m_disp.setEnabledLocalTransform(m_cLocal.getState());
			m_camera.update(m_camera);
		} else if(source == m_rCameraTransform) {
			
			m_disp.setTransformationMode(PvDisplayIf.TRANSFORM_CAMERA);
			m_camera.update(m_camera);

		} else if(source == m_rModelTransform) {
			
			m_disp.setTransformationMode(PvDisplayIf.TRANSFORM_MODEL);
			m_camera.update(m_camera);

		} else if(source == m_rAmbientTransform) {
			
			m_disp.setTransformationMode(PvDisplayIf.TRANSFORM_AMBIENT);
			m_camera.update(m_camera);

		} else if(source == m_cAmbient) {

			// Change selected ambient space dimension.
			int a = m_cAmbient.getSelectedIndex();
			// Combines the chosen column with the display's ambient dimension into a mode index.
			// For example, column 1 with d = 4 gives mode 7, and column 2 with d = 3 gives mode 5.
			int d = m_disp.getAmbientDim();
			switch(a) {
			case 0:
				// Returns early when the mode is already in the chosen column. When d matches no
				// case, m_spaceMode keeps its old value.
				if(m_spaceMode==0 || m_spaceMode==1 || m_spaceMode==3
					|| m_spaceMode==6 || m_spaceMode==9)
					return;
				if(d == 2) m_spaceMode = 1;
				else if(d == 3) m_spaceMode = 3;
				else if(d == 4) m_spaceMode = 6;
				else if(d == 5)	m_spaceMode = 9;
				break;
			case 1:
				if(m_spaceMode==2 || m_spaceMode==4 || m_spaceMode==7
					|| m_spaceMode==10 )
					return;
				if(d == 2) m_spaceMode = 2;
				else if(d == 3) m_spaceMode = 4;
				else if(d == 4) m_spaceMode = 7;
				else if(d == 5)	m_spaceMode = 10;
				break;
			case 2:
				if(m_spaceMode==5 || m_spaceMode==8 || m_spaceMode==11)
					return;
				if(d == 3)	m_spaceMode = 5;
				else if(d == 4) m_spaceMode = 8;
				else if(d == 5) m_spaceMode = 11;
				break;
			}
			// The ambient list itself is not rebuilt because only the column changed. The
			// projection list is rebuilt for the new mode.
			m_disp.setAmbientSpace(m_spaceMode);
			m_cProj.removeAll();
			for(int i = 0;i<PgGeometryIf.AMBIENT_PROJECTIONS[m_spaceMode].length;i++) {
				m_cProj.add(PgGeometryIf.AMBIENT_PROJECTIONS[m_spaceMode][i]);
			}
			// Resets to projection 0 when the old index has no entry in the new list. For example,
			// an old index of 3 with a two-entry list becomes 0.
			if(m_disp.getAmbientProjection() >= m_cProj.getItemCount())
				m_disp.setAmbientProjection(0);
			m_cProj.select(m_disp.getAmbientProjection());
			m_disp.update(m_disp);

		} else if(source == m_cProj) {

			// Change selected ambient projection.
			int p = m_cProj.getSelectedIndex();
			// The chosen list index is passed straight to the display as the projection number.
			m_disp.setAmbientProjection(p);
			m_disp.update(m_disp);

		} else if(source == m_cClip) {

			// Change state of clipping.
			m_disp.setEnabledClip(m_cClip.getState());
			// The slider enable state is read from the camera flag after the display has changed
			// it.
			m_camera.m_nearClip.setEnabled(m_camera.m_bEnableClip);
			m_camera.m_farClip.setEnabled( m_camera.m_bEnableClip);
			// When clipping is on and bounds exist, the clip ranges are taken from the depth (z)
			// of the two bounding corners.
			PdVector[] bb = m_camera.getBounds();
			double min, max;
			if(m_cClip.getState() && bb != null) {
				// Orders the two z values so that min is not greater than max, whatever order the
				// corners come in.
				if(bb[1].m_data[2] < bb[0].m_data[2]) {
					min = bb[1].m_data[2];
					max = bb[0].m_data[2];
				} else {
					min = bb[0].m_data[2];
					max = bb[1].m_data[2];
				}
				// Extend clip range by half the depth extent on both sides.
				m_camera.m_nearClip.setBounds(min-(-min+max)/2.,
					max+(-min+max)/2., 0.02, 1.);
				m_camera.m_farClip.setBounds(min-(-min+max)/2.,
					max+(-min+max)/2., 0.02, 1.);

				// Near starts at the larger z and far at the smaller one. For example, z from -2
				// to 4 gives a depth of 6, slider bounds from -5 to 7, near 4 and far -2.
				m_camera.m_nearClip.setValue(max);
				m_camera.m_farClip.setValue( min);
			}
			// Runs whether or not clipping was turned on, so turning it off also refreshes the
			// camera.
			m_camera.update(null);
		}
		m_disp.m_cameraDefault = cameraDefault;
	}
}
