package jv.viewer;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jv.number.PdColor;
import jv.number.PuInteger;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsMainFrame;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.object.PsViewerIf;
import jv.objectGui.PsImage;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraEvent;
import jv.project.PvCameraIf;
import jv.project.PvCameraListenerIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.thirdParty.ruler.PjAxes;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

public final class PvDisplay extends Canvas implements PvDisplayIf, Runnable,
KeyListener, MouseListener, MouseMotionListener, ActionListener, Serializable
{
	/**
	  * Codes used internally to tell camera listeners under which mouse
	  * situation they are called.
	  */
	private static final int MOUSE_PICKED  	= 101;
	private static final int MOUSE_DRAGGED 	= 102;
	private static final int MOUSE_RELEASED 	= 103;

//============================================================================
	//  Key codes
	//============================================================================

	protected final static int KEY_0 = KeyEvent.VK_0;
	protected final static int KEY_1 = KeyEvent.VK_1;
	protected final static int KEY_2 = KeyEvent.VK_2;
	protected final static int KEY_3 = KeyEvent.VK_3;
	protected final static int KEY_4 = KeyEvent.VK_4;
	protected final static int KEY_5 = KeyEvent.VK_5;
	protected final static int KEY_6 = KeyEvent.VK_6;
	protected final static int KEY_7 = KeyEvent.VK_7;
	protected final static int KEY_8 = KeyEvent.VK_8;
	protected final static int KEY_9 = KeyEvent.VK_9;
	protected final static int KEY_A = KeyEvent.VK_A;
	protected final static int KEY_B = KeyEvent.VK_B;
	protected final static int KEY_C = KeyEvent.VK_C;
	protected final static int KEY_D = KeyEvent.VK_D;
	protected final static int KEY_E = KeyEvent.VK_E;
	protected final static int KEY_F = KeyEvent.VK_F;
	protected final static int KEY_G = KeyEvent.VK_G;
	protected final static int KEY_H = KeyEvent.VK_H;
	protected final static int KEY_I = KeyEvent.VK_I;
	protected final static int KEY_J = KeyEvent.VK_J;
	protected final static int KEY_K = KeyEvent.VK_K;
	protected final static int KEY_L = KeyEvent.VK_L;
	protected final static int KEY_M = KeyEvent.VK_M;
	protected final static int KEY_N = KeyEvent.VK_N;
	protected final static int KEY_O = KeyEvent.VK_O;
	protected final static int KEY_P = KeyEvent.VK_P;
	protected final static int KEY_Q = KeyEvent.VK_Q;
	protected final static int KEY_R = KeyEvent.VK_R;
	protected final static int KEY_S = KeyEvent.VK_S;
	protected final static int KEY_T = KeyEvent.VK_T;
	protected final static int KEY_U = KeyEvent.VK_U;
	protected final static int KEY_V = KeyEvent.VK_V;
	protected final static int KEY_W = KeyEvent.VK_W;
	protected final static int KEY_X = KeyEvent.VK_X;
	protected final static int KEY_Y = KeyEvent.VK_Y;
	protected final static int KEY_Z = KeyEvent.VK_Z;

//============================================================================
	//  Basic viewing modes
	//============================================================================

	public static final int M_MODE_ORBIT                   = 0;
	public static final int M_MODE_SCALE                   = 1;
	public static final int M_MODE_SCALE_RECT              = 2;
	public static final int M_MODE_TRANS                   = 3;
	public static final int M_MODE_TRANS_Z                 = 4;
	public static final int M_MODE_PICK                    = 5;
	public static final int M_MODE_INITIAL_PICK            = 6;
	public static final int M_MODE_HIGHLIGHT               = 7;
	public static final int M_MODE_DISPLAY_PICK            = 8;
	public static final int M_MODE_MARK                    = 9;
	public static final int M_MODE_MARK_ELEMENTS           = 10;
	public static final int M_MODE_UNMARK_ELEMENTS         = 11;
	public static final int M_MODE_UNMARK                  = 12;
	public static final int M_MODE_ADD          			= 13;
	public static final int M_MODE_DELETE       			= 14;
	public static final int M_MODE_DUPLICATE    			= 15;
	protected static final int M_MODE_ADD_ELEMENT 			= 16;

	//----------------------------------------------------------------------------
	//  Background image
	//----------------------------------------------------------------------------

	public String m_defBackgroundImage = "images/JavaViewLogo.gif";
	public String m_backgroundImage = m_defBackgroundImage;

	//----------------------------------------------------------------------------
	//  SceneFlags
	//----------------------------------------------------------------------------

	/** Tagbits for the scene-description. */
	protected static final int PAINT_ALL           = 1;
	protected static final int PAINT_ANTIALIAS     = 64;
	protected static final int PAINT_ANIMATION     = 262144;
	protected static final int PAINT_AXES          = 1024;
	protected static final int PAINT_BACKGROUND    = 2;
	protected static final int PAINT_BACKIMAGE     = 32;
	protected static final int PAINT_BNDBOX        = 128;
	protected static final int PAINT_BORDER        = 4;
	protected static final int PAINT_CENTER        = 16384;
	protected static final int PAINT_CLEAR_SCREEN  = 8192;
	protected static final int PAINT_COPYRIGHT     = 524288;
	protected static final int PAINT_CROSS         = 16;
	protected static final int PAINT_DEPTHCUE      = 4194304;
	protected static final int PAINT_EDGE_AURA     = 2097152;
	protected static final int PAINT_EDGES_ONCE    = 1048576;
	protected static final int PAINT_FRAME         = 512;
	protected static final int PAINT_GRID          = 32768;
	protected static final int PAINT_INFO          = 256;
	protected static final int PAINT_MAGNET        = 4096;
	protected static final int PAINT_PAINTERS      = 65536;
	protected static final int PAINT_SINGLE        = 2048;
	protected static final int PAINT_ZBUFFER       = 131072;
	protected static final int PAINT_ZOOM          = 8;

	/** Message Strings used for the status line in control of major modes. */
	protected static final String[] m_majorModeMessage = {
		PsConfig.getMessage(false, 31000, "MODE_ORBIT"),
		PsConfig.getMessage(false, 31000, "MODE_SCALE"),
		PsConfig.getMessage(false, 31000, "MODE_SCALE_RECT"),
		PsConfig.getMessage(false, 31000, "MODE_TRANS"),
		PsConfig.getMessage(false, 31000, "MODE_TRANS_Z"),
		PsConfig.getMessage(false, 31000, "MODE_PICK"),
		PsConfig.getMessage(false, 31000, "MODE_INITIAL_PICK"),
		PsConfig.getMessage(false, 31000, "MODE_HIGHLIGHT"),
		PsConfig.getMessage(false, 31000, "MODE_DISPLAY_PICK"),
		PsConfig.getMessage(false, 31000, "MODE_MARK"),
		PsConfig.getMessage(false, 31000, "MODE_MARK_ELEMENTS"),
		PsConfig.getMessage(false, 31000, "MODE_UNMARK_ELEMENTS"),
		PsConfig.getMessage(false, 31000, "MODE_UNMARK"),
		PsConfig.getMessage(false, 31000, "MODE_ADD"),
		PsConfig.getMessage(false, 31000, "MODE_DELETE"),
		PsConfig.getMessage(false, 31000, "MODE_DUPLICATE"),
		PsConfig.getMessage(false, 31000, "MODE_ADD_ELEMENT")
	};

	//----------------------------------------------------------------------------
	//  Minor modes
	//----------------------------------------------------------------------------

	/** Tagbit for miscellaneous display modes. */
	protected static final int M_MODE_RESET                = 0;
	protected static final int M_MODE_CENTER               = 1;
	protected static final int M_MODE_FOCUS                = 2;
	protected static final int M_MODE_START                = 3;
	protected static final int M_MODE_STOP                 = 4;

	/** Message Strings used for the status line in control of minor modes. */
	protected static final String[] m_minorModeMessage = {
		PsConfig.getMessage(false, 31000, "MODE_RESET"),
		PsConfig.getMessage(false, 31000, "MODE_CENTER"),
		PsConfig.getMessage(false, 31000, "MODE_FOCUS"),
		PsConfig.getMessage(false, 31000, "MODE_START"),
		PsConfig.getMessage(false, 31000, "MODE_STOP")
	};

	//----------------------------------------------------------------------------
	//  Control flags
	//----------------------------------------------------------------------------
	protected static final boolean M_SWITCH_GRID = true;
	protected static final boolean M_SWITCH_DCUE = false;
	protected static final boolean M_SWITCH_HIDD = false;

	//----------------------------------------------------------------------------
	//  Control flags
	//----------------------------------------------------------------------------
	protected boolean m_bMouseInside            = false; // Is mouse inside canvas.
	protected boolean m_bMouseDown              = false; // Is any mouse button down.

	/** Name of this display. */
	protected String m_name;

	/** Controls automatic update when receiving new data. */
	protected boolean m_bIsEnabledUpdate        = true;

	/** Applet view. */
	private transient Applet m_applet;

	/** Frame view. */
	protected transient Frame m_frame;

	/** Parent which has updated the geometric data. */
	protected transient PsUpdateIf m_parent;

	/** the viewer */
	protected transient PvViewerIf m_viewer;

	//----------------------------------------------------------------------------
	// Variable for PvCamera surrounding
	//----------------------------------------------------------------------------

	/** Table with initial camera hashed by their name. */
  	protected Hashtable m_camera;

	/** Current used camera. */
  	protected PvCamera m_currentCamera;

	/** Current panel of camera. */
  	protected transient PsPanel m_cameraPanel = null;

	/** Information about the nearest point. */
	protected transient PsPanel m_infoPanel = null;

	//----------------------------------------------------------------------------
	// Variable for geometry handling
	//----------------------------------------------------------------------------

	/** Scene holding all geometry containers. */
	protected PvScene m_scene;

	/** Currently selected geometry. */
	protected PvGeometry m_currentGeom;

	/** Former name of the frame. */
	private String m_currentFrameName;

	/** Geometry interface to current geometry. */
	protected PgGeometryIf m_geomIf;

	/** Recentering command flag, if centered no recentering is done. */
	protected boolean m_bCentered;

	/** Tag for framed objects. */
	protected static final String GEOM_AXES        = "axes frame";
	protected static final String GEOM_AXES_0      = "x-axis";
	protected static final String GEOM_AXES_1      = "y-axis";
	protected static final String GEOM_AXES_2      = "z-axis";
	protected static final String GEOM_BNDBOX      = "bndbox";
	protected static final String GEOM_FRAME       = "frame";
	protected static final String GEOM_XY_GRID     = "xy-grid";

	/** Table with tag - geometry for special framed objects. */
	protected Hashtable m_specialGeom;

	//----------------------------------------------------------------------------
	//  Major and minor mode
	//----------------------------------------------------------------------------

	/** Current mode of the display. */
	protected int m_mode = M_MODE_ORBIT;

	/** Current major mode of the display. */
	protected int m_modeMajor = M_MODE_ORBIT;

	/** Default mode of the display to be used for the display. */
	protected int m_defModeMajor = M_MODE_ORBIT;

	//----------------------------------------------------------------------------
	//  Local transformations
	//----------------------------------------------------------------------------

	/** Flag to indicate that one of the local transforms is active. */
	protected boolean m_bLocalTransform;

	/** Local model transformation. */
	protected PvModelCamera m_modelCamera;

	/** State of transformation (model, view, ambient ...). */
	protected int m_transformationMode;

	/** Ambient dimension. */
	protected int m_ambientDim;

	/** Ambient Space. */
	protected int m_ambientSpace = 3;
 
	/** Ambient projection. */
	protected int m_ambientProj = 0;

	//----------------------------------------------------------------------------
	//  Listener handling
	//----------------------------------------------------------------------------

	/** Event listener for callbacks after a camera operation. */
 	protected transient Vector m_cameraListener;

	/** Event listener for callbacks after a pick operation. */
 	protected transient Vector m_pickListener;

	/** Focussed listener for pick operations. */
	protected transient PvPickListenerIf m_pickFocus;

	/** Pick variables. */
	protected int m_pickedVertex;
	protected PiVector m_pick = new PiVector(3);
	protected PiVector m_markBox = new PiVector(4);
	protected PdVector worldPick = new PdVector(4);

	/** Mouse position in screen coordinates and in normalized coordinates. */
	protected Point m_mousePos = new Point();
    protected double[] m_mouseNormPos = new double[2];

	/** Mode for the fit of the background image to the Canvas:
	  * 0 -> centered in its own size, 1 -> repeated, 2 -> stretched to the canvas.
	  */
	protected int m_imageFitMode;

	/** Image for background. */
	protected transient Image m_backImage;

	/** Offscreen image buffer handling. */
	protected transient Image m_imageOff;

	//----------------------------------------------------------------------------
	//  Size of window
	//----------------------------------------------------------------------------

    /** Z-buffer with an extra last row holding the reset depth values. */
	private transient int[][] m_zBuffer;

	/** Current size of image. */
	protected int m_nHeight = -1;
	protected int m_nWidth = -1;

	/** Default maximal size of image. */
	protected static Dimension m_defSize = new Dimension(300, 300);

	/** Methods to get/set actual size and sanity checks. */
	protected PuInteger m_height;
	protected PuInteger m_width;

	/** Buffered image handling for offscreen image. */
	protected int m_heightOff = -1;
	protected int m_widthOff = -1;

	/** Buffered image handling for pick Image. */
	protected int m_heightPick;
	protected int m_widthPick;

	/** Flags for the scene-description. */
	protected int m_sceneFlags;
	protected int m_sceneDefaults;
	protected int m_cameraDefault;

	/** Zoom factor. */
	protected static float PS_ZOOM = 1000.0F;

	//----------------------------------------------------------------------------
	//  Colors
	//----------------------------------------------------------------------------

	/** Control variables for color of texts and background. */
	protected PdColor m_foregroundColor;
	protected PdColor m_backgroundColor;
	protected Color m_foregroundColorDefault;
	protected Color m_backgroundColorDefault;

	//----------------------------------------------------------------------------
	//  Display modes
	//----------------------------------------------------------------------------
	/** Flag for showing backface of polygons or not. */
	protected boolean m_bShowBackface;

	/** Flag for tags display mode. */
	protected boolean m_bEnableTag;

	/** Store current zBuffering state while pressing mouse button. */
	private boolean m_bSaveEnableZBuffer;

	/** Flag for using the new zBuffer. */
	protected boolean m_bEnableNewZBuffer;

	/** Flags for transparency, this cannot be saved in paint tags. */
	private boolean m_bShowTransparency = false;
	private boolean m_bShowZBufferBecauseTransp = false;

	/** Flag for short term zBuffer display. */
	protected boolean m_bEnableFastZBuffer;

	//----------------------------------------------------------------------------
	//  Animation
	//----------------------------------------------------------------------------

	/** Animation thread. */
	protected transient volatile Thread m_thread;

	/** Flag if a drawGeom is in progress. */
	protected boolean m_bDrawing = false;

	/** Axis constraint when dragging with shift key. */
	private static final int MOUSE_X_CONSTRAINT=1;
	private static final int MOUSE_Y_CONSTRAINT=2;
	private int m_mouseShiftConstraint;

	/** Marker for mouse dragging. */
	protected boolean m_bMouseShiftConstraint = false;
	private int xUp,yUp,xDown,yDown;
	private boolean bDrag=false;

	/** Control variables for animation display. */
	protected PuInteger m_sleep;
	protected boolean m_bFpsEnabled = false;
	private long m_period = 2;
	private int m_pCount;

	//----------------------------------------------------------------------------
	//  Popup menu
	//----------------------------------------------------------------------------

	/** Popup-Menu which might be displayed using the right mouse button. */
	protected transient PopupMenu m_popup;
	protected transient MenuItem[] m_menuItem;
	private int m_prevKey = -1;

	//----------------------------------------------------------------------------
	//  Copyright
	//----------------------------------------------------------------------------

	/** Variable for copyright information. */
    private String m_copyright;
    private int m_copyrightLength;
	private Font m_copyrightFont;
	private Font m_infoFont;

	//----------------------------------------------------------------------------
	//  Anti Aliasing
	//----------------------------------------------------------------------------

	/** Handle anti aliasing rendering. */
	private transient PiVector m_pixAA;
	private transient MemoryImageSource m_misAA;
	private transient Image m_image;

	/** Factor for large offscreen image for smoothed rendering. */
	protected int m_offFac = 1;

	/** Array with Pixel for anti aliasing. */
	protected transient int[] m_antiAliasPixels = null;

	//----------------------------------------------------------------------------
	//  Misc
	//----------------------------------------------------------------------------

	/** Drawing utilities. */
	private transient Graphics m_gOff;

	/** Set while the constructor runs init(). */
	private boolean m_bConstructing;

	//----------------------------------------------------------------------------
	//  Coordinate frame / axes
	//----------------------------------------------------------------------------

	/** Geometry of coordinate frame. */
	protected PgJvxSrc m_coordFrame;

	/** Geometry of axes. */
	protected PgAxes m_axes;

	/** Skips the first drag event after a mouse press. */
	private boolean m_bFirstAfterPick = true;

	//----------------------------------------------------------------------------
	//  Dragging variable
	//----------------------------------------------------------------------------

	/** Glowing vertices handling. */
	private boolean m_bSaveShowingVertices = false;
	private boolean m_bIsGlowingVertices = false;

	/** Glowing bounding box handling. */
	private boolean m_bSaveShowingBndbox = false;
	private boolean m_bIsGlowingBndbox = false;

	/** Variables for adding new element on the fly. */
	private PiVector m_newElement;

//==============================================================================
	//  Public methods
	//==============================================================================

	/**
	  * Checks whether background image shall be shown.
	  * @return boolean
	  */
	public boolean isShowingBackImage() {
		return hasPaintTag(PAINT_BACKIMAGE);
	}

	/**
	  * Sets whether background image shall be shown.
	  * @param flag boolean
	  */
	public void showBackImage(boolean flag) {
		setPaintTag(PAINT_BACKIMAGE, flag);
	}

	/**
	  * Returns the background image.
	  * @return Image
	  */
    public Image getBackgroundImage() {
        return m_backImage;
    }

	/**
	  * Returns whether clipping is enabled or not.
	  * @return boolean
	  */
    public boolean isEnabledClip() {
        return m_currentCamera.m_bEnableClip;
    }

	/**
	  * Returns whether clipping is enabled or not.
	  * @return boolean
	  */
	public boolean isClip() {
		return isEnabledClip();
	}

	/** Fit view to scene. */
	public void fit() {

		if (m_scene == null)
			return;
		if (m_heightOff <= 0)
			return;
		PdVector[] bounds = m_scene.getBounds();

		if (bounds == null)
			return;
		m_currentCamera.fit(PdVector.dist(bounds[0], bounds[1]));
		PdVector vector = new PdVector(3);

		vector.blend(0.5, bounds[0], 0.5, bounds[1]);
		m_currentCamera.setInterest(vector);
		m_currentCamera.updatePanels(m_currentCamera);
		if (getTransformationMode() != TRANSFORM_CAMERA)
			m_modelCamera.setCurrentView(
				m_currentCamera.m_view, m_currentCamera.m_viewInv);
		updateCameraListener(MOUSE_PICKED);
	}

	/**
	  * Returns whether depth cue is to be shown.
	  * @return boolean
	  */
	public boolean isShowingDepthcue() {
		if (m_currentCamera.getProjectionMode() == CAMERA_PERSPECTIVE)
			return hasPaintTag(PAINT_DEPTHCUE);
		else
			return false;
	}

	/**
	  * Sets whether depth cue is to be shown.
	  * @param flag boolean
	  */
	public void showDepthcue(boolean flag) {
		setPaintTag(PAINT_DEPTHCUE, flag);
	}

	/**
	  * Sets the image for background.
	  * @param image Image
	  */
	public void setBackgroundImage(Image image) {
		if (image == null) {
			m_backImage = null;
			this.showBackImage(false);
		}
		else {
			m_backImage = image;
			this.showBackImage(true);
		}
	}

	/**
	  * Sets the image for background from a given file.
	  * @param filename String
	  */
	public void setBackgroundImage(String filename) {
		Image image;
		if (!PsConfig.isApplication())
			image = PsConfig.getApplet().
				getImage(PsConfig.getApplet().getCodeBase(), filename);
		else
			image = Toolkit.getDefaultToolkit().getImage(filename);

		if (image == null) {
			if (!PsConfig.isApplication())
				filename = PsConfig.getApplet().getCodeBase()+ filename;
			PsDebug.warning("failed loading image = "+ filename);
			return;
		}
		setBackgroundImage(image);
		m_backgroundImage = filename;
    }

	/**
	  * Enables/disables model transformation for special objects (coordinate frame).
	  * @param enable boolean
	  */
	protected void setEnabledModelOfSpecials(boolean enable) {
		if (isShowingFrame())
			setEnabledModelOfSpecial((PgGeometryIf)m_specialGeom.get(GEOM_FRAME), enable);
	} 

	/**
	  * Invoked when mouse button is released.
	  * @param event MouseEvent
	  */
	public void mouseReleased(MouseEvent event) {
		m_bMouseDown = false;

		// Restores the z-buffer that mousePressed switched off in fast mode.
		if (m_bEnableFastZBuffer && isEnabledZBuffer()!=m_bSaveEnableZBuffer){
			setPaintTag(PAINT_ZBUFFER, m_bSaveEnableZBuffer);
			repaint();
		} else if (isEnabledAntiAlias())
			repaint();

		/* Pop-up menus are supposed to open on differing platforms on
		 * either (or both) mouse press and mouse release. */

		if (event.isPopupTrigger()) {
			showPopupMenu(event);
			return;
		}
		int x=event.getX();
		int y=event.getY();
		m_markBox.m_data[2] = x;
		m_markBox.m_data[3] = y;

		m_mousePos.x = x;
		m_mousePos.y = y;

		// A short movement does not count as drag.

		xUp=x;yUp=y;
		if ( (Math.abs(xUp-xDown)<=2) && (Math.abs(yUp-yDown)<=2) ) bDrag = false;

		if (m_mode == M_MODE_INITIAL_PICK) {
			bDrag = false;
			return;
		}
		if (m_mode == M_MODE_DISPLAY_PICK) {
			bDrag = false;
			return;
		}

		/* PICK mode: release the picked vertex. */

		if (m_mode == M_MODE_PICK) {
			if (m_currentGeom != null && !isEnabledTags()) {
				m_currentGeom.releaseVertex(m_pickedVertex);
				if (m_geomIf != null)
					m_geomIf.update(m_geomIf);
			}
			bDrag = false;
			return;
		}

		/* DELETE mode: remove the picked geometry from the display. */

		if (m_mode == M_MODE_DELETE) {
			PvPickEvent pickEvent;
			pickEvent = getPickEvent(x, y);
			if (pickEvent == null)
				return;
			PgGeometryIf geom = pickEvent.getGeometry();
			if (geom == null)
				return;
			removeGeometry(geom);
			update(this);
			return; 
		}
		/* MARK mode. */

		if (m_mode == M_MODE_MARK) {
			if (m_currentGeom != null) {

				// Simple pick.

				if (m_markBox.m_data[0] == m_markBox.m_data[2] &&
					m_markBox.m_data[1] == m_markBox.m_data[3])
					m_currentGeom.pickVertex(
						pick2Offscreen(x, y));

				// Tag Vertices.
						
				else m_currentGeom.tagVertices(
					markBox2Offscreen(m_markBox.m_data));
			}
			if (m_geomIf != null) {
				m_geomIf.update(m_geomIf);
			}
			bDrag = false;
			repaint();
			PvPickEvent event1;
			event1 = new PvPickEvent(3);
			event1.setGeometry(m_geomIf);
			event1.setMarkBox(m_markBox);
			event1.setMarkBoxWorld(markBox2World(m_markBox));

			if (m_pickFocus != null)
				m_pickFocus.markVertices(event1);

			else if (m_pickListener != null) {
				Enumeration myEnum = m_pickListener.elements();
				while (myEnum.hasMoreElements())
					((PvPickListenerIf)myEnum.nextElement()).
						markVertices(event1);
			}
			m_markBox.setConstant(0);
			return;
		}

		/* MARK_ELEMENTS mode. */

		if (m_mode == M_MODE_MARK_ELEMENTS) {
			if (m_currentGeom != null) {

				// Simple pick.

				if (m_markBox.m_data[0] == m_markBox.m_data[2] &&
					m_markBox.m_data[1] == m_markBox.m_data[3])
					m_currentGeom.pickVertex(
						pick2Offscreen(x, y));

				// Tag Elements.

				else m_currentGeom.tagElements(
					markBox2Offscreen(m_markBox.m_data));
			}
			if (m_geomIf != null)
				m_geomIf.update(m_geomIf);
			bDrag = false;
			repaint();
			PvPickEvent event1;
			event1 = new PvPickEvent(3);
			event1.setGeometry(m_geomIf);
			event1.setMarkBox(m_markBox);
			event1.setMarkBoxWorld(markBox2World(m_markBox));

			if (m_pickFocus != null)
				m_pickFocus.markVertices(event1);

			else if (m_pickListener != null) {
				Enumeration myEnum = m_pickListener.elements();
				while (myEnum.hasMoreElements())
					((PvPickListenerIf)myEnum.nextElement()).
						markVertices(event1);
			}
			m_markBox.setConstant(0);
			return;
		}

		/* UNMARK_ELEMENTS mode. */

		if (m_mode == M_MODE_UNMARK_ELEMENTS) {
			if (m_currentGeom != null) {

				// Untag elements.

				m_currentGeom.untagElements(
					markBox2Offscreen(m_markBox.m_data));
			}
			if (m_geomIf != null)
				m_geomIf.update(m_geomIf);
			bDrag = false;
			repaint();
			PvPickEvent event1;
			event1 = new PvPickEvent(3);
			event1.setGeometry(m_geomIf);
			event1.setMarkBox(m_markBox);
			event1.setMarkBoxWorld(markBox2World(m_markBox));

			if (m_pickFocus != null)
				m_pickFocus.unmarkVertices(event1);

			else if (m_pickListener != null) {
				Enumeration myEnum = m_pickListener.elements();
				while (myEnum.hasMoreElements())
					((PvPickListenerIf)myEnum.nextElement()).
						unmarkVertices(event1);
			}
			m_markBox.setConstant(0);
			return;
		}

		/* SCALE_RECTANGLE mode: rectangle drawing and center & scale changes. */

		if (m_mode == M_MODE_SCALE_RECT) {
			bDrag = false;

			PdVector[] vecs = markBox2World(m_markBox);
			PdVector center = PdVector.blendNew(0.5, vecs[0], 0.5, vecs[2]);
			m_currentCamera.setInterest(center);

			double radius = PdVector.dist(vecs[0],vecs[2]);
			if (radius < 0.0001) {
				repaint();
				return;
			}
			else
				m_currentCamera.fit(radius);
			if (getTransformationMode() != TRANSFORM_CAMERA)
				m_modelCamera.setCurrentView(
					m_currentCamera.m_view, m_currentCamera.m_viewInv);
			updateCameraListener(MOUSE_RELEASED);
			repaint();
			m_markBox.setConstant(0);
			return;
		}

		/* UNMARK mode. */

		if (m_mode == M_MODE_UNMARK) {
			if (m_currentGeom != null) {

				// Simple pick.

				if (m_markBox.m_data[0] == m_markBox.m_data[2] &&
					m_markBox.m_data[1] == m_markBox.m_data[3]) {
					int vInd = m_currentGeom.pickVertex(
						pick2Offscreen(x, y));
					if (vInd != -1)
						m_currentGeom.releaseVertex(vInd);
				}

				// Untag Vertices.

				else m_currentGeom.untagVertices(
					markBox2Offscreen(m_markBox.m_data));
			}
			if (m_geomIf != null)
				m_geomIf.update(m_geomIf);
			bDrag = false;
			repaint();
			PvPickEvent event1;
			event1 = new PvPickEvent(3);
			event1.setGeometry(m_geomIf);
			event1.setMarkBox(m_markBox);
			event1.setMarkBoxWorld(markBox2World(m_markBox));

			if (m_pickFocus != null)
				m_pickFocus.unmarkVertices(event1);

			else if (m_pickListener != null) {
				Enumeration myEnum = m_pickListener.elements();
				while (myEnum.hasMoreElements())
					((PvPickListenerIf)myEnum.nextElement()).
						unmarkVertices(event1);
			}
			m_markBox.setConstant(0);
			return;
		}
	}

	//----------------------------------------------------------------------------
	//  Zoom methods
	//----------------------------------------------------------------------------
	/**
	  * Drawing of rectangular frame to indicate the picking box.
	  * Input is in offSceen coordinates.
	  * @param g Graphics
	  * @param rect Rectangle
	  */
	private static void drawPickBox(Graphics g, Rectangle rect) {
		if (rect == null) {
			PsDebug.warning("missing mark box.");
			return;
		}

		int x2 = rect.x+rect.width;
		int y2 = rect.y+rect.height;

		g.drawLine(rect.x, rect.y, x2, rect.y);
		g.drawLine(x2, rect.y, x2, y2);
		g.drawLine(x2, y2, rect.x, y2);
		g.drawLine(rect.x, y2, rect.x, rect.y);
	}

	/**
	  * Sets size within the frame. If the Canvas is displayed within a
	  * frame, the size of the frame is changed accordingly.
	  * @param width int - width of image.
	  * @param height int - height of image.
 	  */
	public void setSizeWithinFrame(int width, int height) {
		if (height < 0 || width < 0){
			PsDebug.warning("value <= 0");
			return;
		}
		Frame frame = hasParentFrame();
		if (frame == null)
			return;
		Dimension dim = frame.getSize();
		Insets insets;
		int offset_width, offset_height;
		// Before the first layout the frame insets give the border size. Afterwards the difference
		// between frame and canvas is used.
		if (m_nWidth < 0 || m_nHeight < 0) {
			insets = frame.getInsets();
			offset_width = insets.left+insets.right;
			offset_height = insets.top+insets.bottom;
		}
		else {
			offset_width = dim.width - m_nWidth;
			offset_height = dim.height - m_nHeight;
		}
		frame.setSize( offset_width + width, offset_height + height);
		resizeImage();
		frame.validate();
	}

	/**
	  * Returns the background color.
	  * @return Color
	  */
	public Color getBackgroundColor() {
		return m_backgroundColor.getColor();
	}

	/**
	  * Sets the background color.
	  * @param col Color
	  */
	public void setBackgroundColor(Color col) {
		m_backgroundColorDefault = col;
		m_backgroundColor.setColor(col);
		super.setBackground(col);
	}

	/**
	  * Checks whether a flag for paint specification is set (true) or not (false).
	  * @param tag int
	  */
	public boolean hasPaintTag(int tag){
		if ( (m_sceneFlags & tag) == 0)
			return false;
		else
			return true;
	}

	/**
	  * Draws all temporary objects in offscreen buffer.
	  * @param g Graphics
	  */
	protected void paintGeom(Graphics g) {

		/* BUFFERED IMAGE PAINTING */

		m_pCount++;
		if (!hasPaintTag(PAINT_ALL))
			return;

		// FAST MOVING / ZOOM

		boolean inZoom = hasPaintTag(PAINT_ZOOM);
		int pScale = 1;
		if (inZoom)
			pScale = (int)PS_ZOOM;

		/* Clear screen with background color and image. */

		if (hasPaintTag(PAINT_CLEAR_SCREEN)) {

			// Draw background.

			if (hasPaintTag(PAINT_BACKGROUND) && !inZoom) {

				// Draw solid color.

				g.setColor(m_backgroundColor.getColor());
				g.fillRect(0, 0, m_widthOff, m_heightOff);
				g.setColor(m_foregroundColor.getColor());
			}
			if (isShowingBackImage() && m_backImage != null) {
				// Image sizes are scaled by m_offFac to match the enlarged offscreen image.
				int w = m_backImage.getWidth(this)*m_offFac;
				int h = m_backImage.getHeight(this)*m_offFac;
				switch (m_imageFitMode) {
					case IMAGE_CENTER: {
						g.drawImage(m_backImage, (m_widthOff - w)/2, 
							(m_heightOff - h)/2, w, h, null, this);
						break;
					}
					case IMAGE_TESSELATE: {
						// One extra tile covers the partial tile at the edge. Example: width 300
						// with a 128 pixel image needs 1 + 2 = 3 columns.
						int nx = 1 + m_widthOff / w;
						int ny = 1 + m_heightOff/ h;
						for (int j=0; j < ny; j++)
							for (int i=0; i < nx; i++) {
								g.drawImage(m_backImage, 
									i*w, j*h, w, h, null, this);
							}
						break;
					}
					case IMAGE_RESIZE: {
						g.drawImage(
							m_backImage, 0, 0, m_widthOff, m_heightOff, this);
						break;
					}
				}
			}
		}

		// Set cursor to wait symbol if neccessary.

		Cursor cursor = null;
		// Only the old z-buffer path shows a wait cursor. The cursor saved here is restored at the
		// end of the method.
		if (isEnabledZBuffer() && !isEnabledNewZBuffer()) {
			cursor = getCursor();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		// Draw geometry with or without zBuffer.

		int misState = PvGeometry.MIS_IMAGE_REDRAW;
		// The z-buffer is also used while fast mode has it switched off during a drag, provided it
		// was on before the press.
		// One answer serves the whole paint, the viewer thread may switch the z-buffer meanwhile.
		boolean bEnableZBuffer = isEnabledZBuffer();
		boolean bZBuffer = bEnableZBuffer || (m_bEnableFastZBuffer &&
			m_bSaveEnableZBuffer);
		if (bZBuffer) {
			resetZBuffer();
			misState = m_scene.assureMIS_new(
				m_widthOff, m_heightOff, this, m_bShowTransparency);
		}
		// Locks the scene so update(Object) cannot change geometries while they are painted.
		synchronized (m_scene) {
			if (m_scene != null && m_currentGeom != null) {
				m_scene.paint(g, this, bEnableZBuffer);
			}
		}
		if (bZBuffer){
			m_scene.drawMIS_new(g, misState, this);
		}

		// DRAW CURRENT SPECIAL OBJECTS (BNDBOX...)

		if (m_bIsGlowingBndbox)
			glowBndbox(false);
		if (isShowingCopyright()) {
			g.setFont(m_copyrightFont);
			g.setColor(Color.black);
			g.drawString(m_copyright, pScale *
				(m_widthOff - m_copyrightLength)/2,	pScale *
					(m_heightOff - 10*m_offFac));
		}
		if (hasPaintTag(PAINT_BORDER) && !inZoom)
			PsPanel.drawBorder(g, 2, new Rectangle(
				0,0,m_widthOff,m_heightOff));
		if (hasPaintTag(PAINT_INFO) && !inZoom)
			drawInfo(g, m_mousePos.x * m_offFac, m_mousePos.y * m_offFac);
		if (hasPaintTag(PAINT_CROSS) && !inZoom)
			drawCross(g, 2 * m_offFac, m_mousePos.x * m_offFac,
				m_mousePos.y * m_offFac);

		// Draw Mark Box.

		if (m_mode == M_MODE_MARK || m_mode == M_MODE_UNMARK ||
			m_mode == M_MODE_MARK_ELEMENTS ||
			m_mode == M_MODE_UNMARK_ELEMENTS ||
			m_mode == M_MODE_SCALE_RECT) {
			if (m_bMouseDown)
				drawPickBox(g, markBox2Offscreen(m_markBox.m_data));
		}

		// Reset cursor if necessary.

		if (isEnabledZBuffer() && !isEnabledNewZBuffer())
			setCursor(cursor);

		/* END BUFFERED IMAGE PAINTING */
	}

	/**
	  * Returns whether axes frame are to be shown.
	  * @return boolean
	  */
	public boolean isShowingAxes() {
		return hasPaintTag(PAINT_AXES);
	}

	/**
	  * Shows the axis frame of the scene.
	  * @param flag boolean
	  */
	public void showAxes(boolean flag) {
		if (flag == true) {
			if (!hasAxes())
				getAxes();

			// Register the axes geometries.

			PgGeometry[] axesParts = m_axes.getAxes();
			for (int i=0; i<axesParts.length; i++) {
				addGeometry(axesParts[i], 1);
				m_specialGeom.put(GEOM_AXES+"_"+String.valueOf(i), axesParts[i]);
			}

			// Register the axes object itself.

			addGeometry(m_axes, 1);
			m_specialGeom.put(GEOM_AXES, m_axes);
			updateCameraListener(MOUSE_PICKED);
		} else {

			//  Remove and unregister the axes geometries.

			if (m_specialGeom.containsKey(GEOM_AXES)) {
				PgGeometry[] axesParts = m_axes.getAxes();
				if (axesParts != null) {
					for (int i=0; i<axesParts.length; i++) {
						String axisKey = GEOM_AXES+"_"+String.valueOf(i);
						removeGeometry(axesParts[i]);
						m_specialGeom.remove(axisKey);
					}
				}
				removeGeometry(m_axes);
				m_specialGeom.remove(GEOM_AXES);
			}
		}
		setPaintTag(PAINT_AXES, flag);
		update(this);
	}

	/**
	  * Returns that axes frame.
	  * @return PgAxes
	  */
	public PgAxes getAxes() {
		if (m_axes == null) {
			if (!m_specialGeom.containsKey(GEOM_AXES)) {
				PjAxes axesControl = new PjAxes(3);
				m_axes = axesControl.getAxes();
				m_axes.showTitles(true);
				m_axes.setName(PsConfig.getMessage(false, 15000, "Axes"));
				axesControl.setScene(m_scene);
				addCameraListener(axesControl);
				axesControl.update(m_scene);
			}
		}
		return m_axes;
	}

    /**
	  * Sets the axes frame.
	  * @param axes PgAxes
	  */
    public void setAxes(PgAxes axes) {
		if (m_axes != null)
			showAxes(false);
        m_axes = axes;
    }

	/**
	  * Transforms screen coordinates depending on window size
      * to normalized coordinates.
      * @param array the array where the two normalized coordinates are
      * to be filled.
      * @param panelX the X coordinate window
      * @param panelY the Y coordinate within the window
      * @param panelWidth the width of the window
      * @param panelHeight the height of the window
	  */
	protected static void normalizedCoords(double[] array, int panelX,
		int panelY, int panelWidth, int panelHeight)
	{
		// Pixel centres are used (+0.5) and y is flipped so that it grows upwards.
		double val_x = panelX + 0.5;
		double val_y = panelHeight - 1.0 - panelY - 0.5;

		// The shorter side spans about -1..1. Example 300x200: panelRad = 200 and dx = 2/199.
		// Pixel x = 0 gives 0.5·dx - 299/200 ≈ -1.49, and the middle of the shorter side maps to
		// about 0.
		double panelRad = Math.min(panelWidth, panelHeight);
		// A degenerate panel of zero size yields (0,0) instead of dividing by zero.
		if (panelRad<1.e-10){
			array[1] = 0;
			array[0] = 0;
			return;
		}
		double dx = 2.0/(panelRad - 1.0);
		array[0] = dx*val_x - (panelWidth - 1.0)/panelRad;
		array[1] = dx*val_y - (panelHeight - 1.0)/panelRad;
	}

	/**
	  * Returns ambient space of the object, for locally displayed objects
	  * this is the dimension of the object.
	  * @return int
	  */
	public int getAmbientSpace() {
		if (m_currentGeom != null && m_ambientSpace != m_currentGeom.getAmbientSpace())
			setAmbientSpace(m_currentGeom.getAmbientSpace());
		return m_ambientSpace;
    }

	/**
	  * Sets ambient space of the object and the ambient dimension
	  * belonging to it.
	  * @param ambient space of the object.
	  */
	public void setAmbientSpace(int ambient) {

		if (m_currentGeom != null &&
			m_currentGeom.getAmbientSpace() != ambient) {

			// Set ambient space also in geometry if current geometry is
			// differnt from the one in the display.

			m_currentGeom.setAmbientSpace(ambient);

			// Set ambient space of geometry also in corresponding geomIf.

			if (m_geomIf != null)
				m_geomIf.setAmbientSpace(ambient);
		}
		// Ambient space codes map to a dimension: 0 → 1, 1–2 → 2, 6–8 → 4, 9–11 → 5, and every
		// other code → 3.
		switch (ambient) {
			case 0: {
				m_ambientDim = 1;
				break;
			}
			case 1:
			case 2: {
				m_ambientDim = 2;
				break;
			}
			case 6:
			case 7:
			case 8: {
				m_ambientDim = 4;
				break;
			}
			case 9:
			case 10:
			case 11: {
				m_ambientDim = 5;
				break;
			}
			default: {
				m_ambientDim = 3;
				break;
			}
		}
		m_ambientSpace = ambient;
	}

	/**
	  * Tells the canvas whether to update itself when receiving system
	  * Update messages. If
	  * false, the Canvas needs to be updated explicitely by the user
	  * via the method update(this).
	  * @param bIsEnabledUpdate boolean
	  */
	public void setEnabledUpdate(boolean bIsEnabledUpdate) {
		m_bIsEnabledUpdate = bIsEnabledUpdate;
	}

	/**
	  * Returns whether the local transformation (the mouse dragging transforms
	  * the currently selected geometry) is turned on (true) or off (false).
	  * @return boolean
	  */
	public boolean isEnabledLocalTransform() {
		return m_bLocalTransform;
	}
	//----------------------------------------------------------------------------

	/**
	  * Transform back to model coordinates when working with world coordinates.
	  * @param geom PvGeometry
	  * @param vWorld PdVector world coordinates.
      * @param dir PdVector - view direction
	  */
	private void getModelFromWorld(PvGeometry geom, PdVector vWorld, PdVector dir) {
		if (geom == null)
			return;
		getModelFromWorld(geom.getGeometry(), vWorld, dir);
	}

	/**
	  * Transform back to model coordinates when working with world coordinates.
	  * @param geom PgGeometryIf
	  * @param vWorld PdVector world coordinates.
      * @param dir PdVector - view direction
	  */
	private void getModelFromWorld(PgGeometryIf geom, PdVector vWorld, PdVector dir) {

		// Get back to model coordinates.

		if (geom == null)
			return;
		if (geom.hasModelMatrix()) {
			PdMatrix mInv = new PdMatrix(4);

			// The pick line is brought from world into the geometry's model frame. dir has w = 0,
			// so it is only rotated and scaled, not translated.
			mInv.invert34(geom.getModelMatrix());
			if (vWorld != null)
				vWorld.leftMultMatrix(mInv);
			if (dir != null)
				dir.leftMultMatrix(mInv);
		}

		// For planar geometries move the pick point along the view
		// direction into the plane z=0.

		if (geom.getDimOfVertices() == 2 && vWorld != null && dir != null) {
			double depth = 0.;
			// A direction nearly parallel to the plane leaves depth at 0, and the point is not
			// moved.
			if (Math.abs(dir.getEntry(2))>1.e-9)
				depth = -vWorld.getEntry(2) /
					dir.getEntry(2);
			else
				PsDebug.warning("horizontal pick direction");
			// depth = -z/dz slides the point along the view direction onto the plane z = 0.
			// Example: z = 5 and dz = -10 give depth 0.5, so the new z is 5 + 0.5·(-10) = 0.
			vWorld.blendBase(vWorld, depth, dir);
		}
	}

	/**
	  * Returns all geometrys added to the the display.
	  * @return PgGeometryIf[]
	  */
	public PgGeometryIf[] getGeometries() {
		PvGeometry[] geometries = getGeometryContainers();
		if ((geometries == null) || (geometries.length == 0))
			return null;
		PgGeometryIf[] realGeoms = new PgGeometryIf[geometries.length];
		if ((realGeoms == null) || (realGeoms.length == 0))
			return null;
		for (int i=0; i<geometries.length; i++) {
			realGeoms[i] = geometries[i].getGeometry();
		}
		return realGeoms;
	}

	/**
	  * Returns whether coordinate frame is to be shown or not
	  * @return boolean
	  */
	public boolean isShowingFrame() {
		return hasPaintTag(PAINT_FRAME);
	}

	/**
	  * Shows the coordinate frame of the scene.
	  * @param flag boolean
	  */
	public void showFrame(boolean flag) {
		if (flag == true) {
			if (!m_specialGeom.containsKey(GEOM_FRAME)) {
				m_coordFrame = new PgJvxSrc();
				m_coordFrame.setName(PsConfig.getMessage(false, 15000, "CoordinateFrame"));
				m_coordFrame.showVertices(true);
				m_coordFrame.showPolygons(true);
				m_coordFrame.showPolygonEndArrow(true);
				m_coordFrame.setDefaultLabelEnabled(false);
				m_coordFrame.showIndices(true);
				m_coordFrame.setGlobalPolygonSize(1.);
				m_coordFrame.setGlobalPolygonColor(Color.black);
				updateCoordFrame(m_ambientDim, m_ambientSpace, m_ambientProj);
				addGeometry(m_coordFrame, 1);
				m_specialGeom.put(GEOM_FRAME, m_coordFrame);
				(m_scene.getGeometry(m_coordFrame)).setPosition(100, 100);
			}
		} else {
			if (m_specialGeom.containsKey(GEOM_FRAME)) {
				removeGeometry((PgGeometryIf)m_specialGeom.get(GEOM_FRAME));
				m_specialGeom.remove(GEOM_FRAME);
			}
		}
		setPaintTag(PAINT_FRAME, flag);
		update(this);
	}

	/**
	  * Returns the frame of the Canvas.
	  * @return Frame
	  */
	public Frame getFrame() {
		return m_frame;
	}

	/**
	  * Sets the frame for the Canvas.
	  * @param frame Frame
	  */
	public void setFrame(Frame frame) {
		m_frame = frame;
	}

	/**
	  * Adds a listener for pick events. First the mouse pick event is
	  * sent to the active pick focus listener and if none exists
	  * to all listeners which you may add with this method.
	  * @param pickList PvPickListenerIf
	  */
	public void addPickListener(PvPickListenerIf pickList) {
		// Duplicate listeners are refused with a warning. The list is created lazily on the first
		// add.
		if (m_pickListener == null)
			m_pickListener = new Vector();
		else {
			if (hasPickListener(pickList) == true) {
				PsDebug.warning("listener = "+ pickList.getName()+
					" of listener already used.");
				return;
			}
		}
		m_pickListener.addElement(pickList);
	}

	/**
	  * Returns whether copyright information is shown or not.
	  * @return boolean
	  */
	public boolean isShowingCopyright() {
		return hasPaintTag(PAINT_COPYRIGHT);
	}

	/**
	  * Sets whether copyright information is to be shown.
	  * @param flag boolean
	  */
	public void showCopyright(boolean flag) {
		setPaintTag(PAINT_COPYRIGHT, flag);
	}
	
	/**
	  * Called to initialize the Canvas when it is first created.<BR>
	  * After this is called, update is called which computes scales etc.
	  * and the Canvas is ready to receive data.
	  */
	public void init() {

		// Initialize variables and flags.

		m_bLocalTransform = false;
		m_bMouseShiftConstraint = false;
		setEnabledUpdate(true);
		this.setTransformationMode(TRANSFORM_CAMERA);
		m_pickedVertex = -1;
		m_pick.set(0, 0, 0);
		m_sleep.setDefBounds(0, 100, 1, 5);
		m_sleep.setDefValue(40);
		m_sleep.setEnabled(false);
		m_sleep.init();

		// When necessary set cameras, other graphical attributes and update screen.

		if (!m_bConstructing) {

			// Rebuilds the display from m_sceneDefaults, so key R restores the defaults, not the
			// current flags.
			stop();
			setForegroundColor(m_foregroundColorDefault);
			setBackgroundColor(m_backgroundColorDefault);
			selectCamera(m_cameraDefault);

			// Set scene flags.

			setPaintTag(PAINT_ALL,        (m_sceneDefaults&PAINT_ALL) != 0);
			setPaintTag(PAINT_BACKGROUND, (m_sceneDefaults&PAINT_BACKGROUND) != 0);
			setPaintTag(PAINT_BORDER,     (m_sceneDefaults&PAINT_BORDER) != 0);
			setPaintTag(PAINT_CLEAR_SCREEN,
				(m_sceneDefaults&PAINT_CLEAR_SCREEN) != 0);
			setEnabledFastZBuffer(false);
			setEnabledZBuffer((m_sceneDefaults&PAINT_ZBUFFER) != 0);
			setEnabledNewZBuffer(true);
			setEnabledAnimation((m_sceneDefaults&PAINT_ANIMATION) != 0);

			// Set scene features.

			showBackImage((m_sceneDefaults&PAINT_BACKIMAGE) != 0);
			showBndBox((m_sceneDefaults&PAINT_BNDBOX) != 0);
			showCopyright((m_sceneDefaults&PAINT_COPYRIGHT) != 0);
			showDepthcue((m_sceneDefaults&PAINT_DEPTHCUE) != 0);
			showEdgeAura((m_sceneDefaults&PAINT_EDGE_AURA) != 0);
			showEdgesOnce((m_sceneDefaults&PAINT_EDGES_ONCE) != 0);
			showFrame((m_sceneDefaults&PAINT_FRAME) != 0);
			showAxes((m_sceneDefaults&PAINT_AXES) != 0);
			showGrid((m_sceneDefaults&PAINT_GRID) != 0);
			setEnabledAntiAlias((m_sceneDefaults&PAINT_ANTIALIAS) != 0);
			setEnabledPainters((m_sceneDefaults&PAINT_PAINTERS) != 0);
			setImageFitMode(IMAGE_TESSELATE);
			setCurrentMajorMode(m_defModeMajor);

			// Inform widgets.

			m_currentCamera.init();

			// fit world to screen and center

			fit();
			repaint();
		}
	}

	/**
	  * Removes the specified geometry from the listener.<BR>
	  * The display is not modified.
	  * @return boolean
	  */
	public boolean removeGeometry(PgGeometryIf geom) {
		if (geom == null)
			return true;

		if (containsGeometry(geom) == false) {
			if (geom != null)
                PsDebug.message("geometry="+geom.getName()+
                    " not registered in listener");
			return false;
		}

		// Unregister this display from geometry.

		geom.removeDisplay(this);

		// Unregister this geometry from display.

		PvGeometry geometry = m_scene.getGeometry(geom);
		// removeGeometry returns the container the scene would select next. If that is the current
		// one, the selection is kept.
		geometry = m_scene.removeGeometry(geometry);

		// Select the geometry returned by the scene unless it is the current one.

		if (m_currentGeom == geometry)
			;
		else if (geometry != null && geometry.getGeometry() != null) {
			selectGeometry(geometry.getGeometry());
		}
		else {
			selectGeometry(null);
		}
		return true;
	}

	/**
	  * Return the current selected geometry.
	  * @return PgGeometryIf
	  */
	public PgGeometryIf getSelectedGeometry() {
		if (m_currentGeom == null)
			return null;
		return m_currentGeom.getGeometry();
	}

	/** Returns camera panel. */
	public PsPanel getCameraPanel() {
		if (m_cameraPanel == null ||
			!m_cameraPanel.getLanguage().equals(PsConfig.getLanguage())) {
			if (m_currentCamera != null)
				m_cameraPanel = m_currentCamera.getInfoPanel();
		}
		return m_cameraPanel;
	}

	/** Animation. */
    public void run() {
        double time = 0., fps = 0.;

        if(m_bFpsEnabled){
            m_pCount = 0;
            time = new Date().getTime();
        }

        while (m_thread == Thread.currentThread()) {
            if (!m_bDrawing) {
                if (getTransformationMode() == TRANSFORM_CAMERA)
                    m_currentCamera.mouseAnimate();
                else
                    m_modelCamera.mouseAnimate();

                // PAINT_ALL is off while the listeners run, so paint and update return at once
                // during that time. The saved value is restored before repaint.
                boolean bPaintAll = hasPaintTag(PAINT_ALL);
                setPaintTag(PAINT_ALL, false);
                updateCameraListener(MOUSE_PICKED);
                setPaintTag(PAINT_ALL, bPaintAll);
                repaint();
            }
            // stop() signals the thread only by nulling m_thread, start() may have replaced it by a
            // new thread. The loop checks it here and at the loop head.
            if (m_thread != Thread.currentThread())
                return;
            try {
                Thread.sleep(m_sleep.getValue());
            } catch (InterruptedException e) {}

            if(m_bFpsEnabled){
                double now = new Date().getTime();
                if( now - time > m_period * 1000 ){
                    // Mean of previous and current frame rate.
                    fps = (fps + m_pCount/((now - time)/1000.)) / 2.;
                    if (m_infoPanel != null && m_infoPanel.isShowing())
                        ((PvDisplay_IP)m_infoPanel).m_lFps.setText(
                            String.valueOf((float)(int)(fps*100.)/100.));
                    time = now;
                    m_pCount = 0;
                }
            }
        }
    }

	/**
	  * Returns whether screen clearing is enabled.
	  * @return boolean
	  */
	public boolean isEnabledClearScreen() {
		return hasPaintTag(PAINT_CLEAR_SCREEN);
	}

	/**
	  * Returns light panel if available.
	  * @return PsPanel
	  */
	public PsPanel getLightPanel() {
		return null;
	}

	/**
	  * Resets current transform matrix.
	  */
	public void resetTransformModel() {
		PdMatrix initTrans = new PdMatrix(4);
		initTrans.setIdentity();
		if (m_modelCamera != null) {
			m_modelCamera.setCurrentView(
				m_currentCamera.m_view, m_currentCamera.m_viewInv);
			m_modelCamera.setModelMatrix(initTrans);
			m_modelCamera.getAmbientMatrix().setIdentity();
			m_modelCamera.getAmbientInvMatrix().setIdentity();
		}
		if (m_currentGeom != null) {
			if (m_currentGeom.hasModelMatrix())
				m_currentGeom.setModelMatrix(initTrans);
			if (m_currentGeom.hasAmbientMatrix()) {
				m_currentGeom.getAmbientMatrix().setIdentity();
				m_currentGeom.getAmbientInvMatrix().setIdentity();
			}
		}
		setEnabledLocalTransform(false);
	}

	/**
	  * Sets the flag for the tags display mode.
	  * @param bEnableTag boolean
	  */
	public void setEnabledTags(boolean bEnableTag) {
		m_bEnableTag = bEnableTag;
	}

	//============================================================================
	// Private methods
	//============================================================================

	private static void drawCross(Graphics g, int length, int x, int y) {
		g.drawLine(x-length, y, x+length, y);
		g.drawLine(x, y-length, x, y+length);
	}

	/** Stop the animation thread. */
	public void stop() {
		if (m_thread != null)
			m_thread = null;
		if (m_bFpsEnabled) {
			m_bFpsEnabled = false;
			if (m_infoPanel != null && m_infoPanel.isShowing()) {
				((PvDisplay_IP)m_infoPanel).m_cFps.setState(m_bFpsEnabled);
				((PvDisplay_IP)m_infoPanel).m_lFps.setText(
					PsConfig.getMessage(false, 24000, "lFps"));
				m_sleep.setEnabled(false);
			}
		}
	}

	/**
	  * Returns whether a new ZBuffer supporting transparency shall be used.
	  * @return boolean
	  */
	protected boolean isEnabledNewZBuffer() {
		return m_bEnableNewZBuffer;
	}

	/**
	  * Returns whether painters method is enabled/disabled.
	  * @return boolean
	  */
	public boolean isEnabledPainters() {
		return hasPaintTag(PAINT_PAINTERS);
	}

	/**
	  * Returns the father of the Canvas which the data is received
	  * from.
	  * @return PsUpdateIf
	  */
	public PsUpdateIf getFather() {
		return m_parent;
	}

	/**
	  * Returns the projection mode of the current camera.
	  * @return int
	  */
	protected int getCurrentCameraType() {
		if (m_currentCamera == null) {
			PsDebug.warning("current camera missing.");
			return 0;
		}
		return m_currentCamera.getProjectionMode();
	}

	/**
	  * Handles a MouseEnterEvent.
	  * @param e MouseEvent
	  */
	public void mouseEntered(MouseEvent e) {
		m_bMouseInside = true;

		// Give focus to me

		requestFocus();
	}

    /**
	  * Handles an action event.
	  * @param event ActionEvent
	  */
	public void actionPerformed(ActionEvent event) {
		Object evSource = event.getSource();
		if (isShowingMagnet())
			showMagnet(false);

		// Orbit

		if (evSource == m_menuItem[0]) {
			setCurrentMajorMode(M_MODE_ORBIT);
			return;

		// Scale

		} else if (evSource == m_menuItem[1]) {
			setCurrentMajorMode(M_MODE_SCALE);
			return;

		// Translate

		} else if (evSource == m_menuItem[2]) {
			setCurrentMajorMode(M_MODE_TRANS);
			return;

		// Pick Mode

		} else if (evSource == m_menuItem[3]) {
			setCurrentMajorMode(M_MODE_PICK);
			showMagnet(true);
			return;

		// Show display

		} else if (evSource == m_menuItem[4]) {
			if (m_viewer != null) {
			    m_viewer.newDisplay();
			    return;
			} else {
				// Create Display.

				PvDisplay newDisplay = new PvDisplay(m_applet, m_frame);
				PsMainFrame frame = new PsMainFrame(
					newDisplay, PsConfig.getProgram(), null);
				newDisplay.setFrame(frame);
				
				// Copy geometries and selected geometry.

				PgGeometryIf[] geoms = getGeometries();
				if (geoms != null) {
					for (int i=0; i<geoms.length; i++)
						newDisplay.addGeometry(geoms[i]);
					PgGeometryIf currGeom = getSelectedGeometry();
					if (currGeom != null && newDisplay.containsGeometry(currGeom))
						newDisplay.selectGeometry(currGeom);
				}

				// Copy options.

				newDisplay.m_sceneDefaults = m_sceneFlags;
				newDisplay.m_sceneFlags = m_sceneFlags;
				newDisplay.setBackgroundColor(m_backgroundColor.getColor());
				newDisplay.setForegroundColor(m_foregroundColor.getColor());
				newDisplay.setCurrentMajorMode(m_modeMajor);
				newDisplay.selectCamera(getCurrentCameraType());
				newDisplay.init();

				// Show Display.					

				frame.setBounds(new Rectangle(50, 50, 400, 300));
				frame.setVisible(true);
			}
		} else if (evSource == m_menuItem[5]) {
			if (m_viewer != null) {
			    m_viewer.showDialog(PsViewerIf.EXPORT_EPS);
			    return;
			}
		} else if (evSource == m_menuItem[6]) {
			if (m_viewer != null) {
			    m_viewer.showDialog(PsViewerIf.CONSOLE);
			    return;
			}

		// Controls

		} else if (evSource == m_menuItem[7]) {
			if (m_viewer != null) {
			    m_viewer.showDialog(PsViewerIf.CONTROL);
			    return;
			}
		} else if (evSource == m_menuItem[8]) {
			if (m_viewer != null) {
			    m_viewer.showDialog(PsViewerIf.HELP);
			    return;
			}

			// Show help.

			else {
				Applet ap = PsConfig.getApplet(); 

				if (!PsConfig.isApplication() && ap != null) {
					
					// Show help in a browser window.

					boolean doNext = true;
					
					try {
						URL url = new URL(
							PsConfig.getCodeBase()+"jars/help.html");
						url.openConnection();
						url.openStream().close();
						ap.getAppletContext().showDocument(url,
							PsConfig.getMessage(true, 24000, "Help on Viewer"));
						doNext = false;
					} catch (MalformedURLException e) {
						PsDebug.warning("MalformedURLException when accessing viewer help");
                    } catch (IOException e) {
						PsDebug.warning("IOException, could not open connection");
                    } catch (Exception e) {
						PsDebug.warning("file not found = "+"jars/help.html");
					}

					// Fall back to the help file in the code base.

					if (doNext == true) {
						try {
							URL url = new URL(
								PsConfig.getCodeBase()+"help.html");
							url.openConnection();
							url.openStream().close();
							ap.getAppletContext().showDocument(url,
								PsConfig.getMessage(true, 24000, "Help on Viewer"));
							return;
						} catch (MalformedURLException e) {
							PsDebug.warning("MalformedURLException when accessing viewer help");
                        } catch (IOException e) {
							PsDebug.warning("IOException, could not open connection");
                        } catch (Exception e) {
							PsDebug.warning("file not found = "+"help.html");
						}
					}
				}
			}

		// About

		} else if (evSource == m_menuItem[9]) {
			if (m_viewer != null) {
			    m_viewer.showDialog(PsViewerIf.ABOUT);
			    return;
			}

		// Close.

		} else if (evSource == m_menuItem[10]) {
			if (m_viewer != null && m_viewer.hasDisplay(this)) {
				m_viewer.removeDisplay(this);
				return;
            } else {
				Frame frame = hasParentFrame();
				if (frame != null) {
					frame.dispose();
					return;
				}
			}
		} else if (evSource == m_menuItem[11]) {
			if (m_viewer != null) {
			    m_viewer.destroy();
			    return;
			} else {
				System.exit(0);
				return;
			}
		}
	}

	/**
	  * Called when display is started.<BR>
	  * Start the animation.
	  */
	public void start() {
		if (m_thread == null) {
			m_thread = new Thread(this, PsConfig.getProgram()+": "+
				PsConfig.getMessage(true, 12000, "Auto-Rotation"));
			m_thread.setPriority(Thread.NORM_PRIORITY);
			m_thread.start();
		}
	}

	//============================================================================
	// Private Methods
	//============================================================================
	/**
	 * Get world coordinates of the four mark box corners and of the
	 * view direction (last entry).
	 *
	 * @return world coordinates
	 **/
	private PdVector[] markBox2World(PiVector markBox) {
		// Five homogeneous vectors: four box corners ordered min/min, max/min, max/max, min/max,
		// plus the view direction as the fifth.
		PdVector[] homoCoords = PdVector.realloc(null, 5, 4);

		homoCoords[0].set(Math.min(markBox.m_data[0], markBox.m_data[2])
			*m_offFac, Math.min(markBox.m_data[1], markBox.m_data[3])
			*m_offFac, 0., 1.);
		homoCoords[1].set(Math.max(markBox.m_data[0], markBox.m_data[2])
			*m_offFac, Math.min(markBox.m_data[1], markBox.m_data[3])
			*m_offFac, 0., 1.);
		homoCoords[2].set(Math.max(markBox.m_data[0], markBox.m_data[2])
			*m_offFac, Math.max(markBox.m_data[1], markBox.m_data[3])
			*m_offFac, 0., 1.);
		homoCoords[3].set(Math.min(markBox.m_data[0], markBox.m_data[2])
			*m_offFac, Math.max(markBox.m_data[1], markBox.m_data[3])
			*m_offFac, 0., 1.);

		// view direction

		homoCoords[4].set(0., 0., -1000., 0.);

		// to world coords

		for (int i=0; i<homoCoords.length; i++) {
			homoCoords[i].leftMultMatrix(m_currentCamera.m_transInv);
			// Only the first three coordinates are kept after the inverse transform.
			homoCoords[i].setSize(3);
		}
		return homoCoords;
	}

	/** Returns the name of this display. */
	public String getName() {
		return m_name;
	}

	/**
	  * Sets the name of this display.
	  * @param name String
	  */
	public void setName(String name) {
		m_name = name;
	}

	/**
	  * Gets the the drawn image.
	  * @return Image - the drawn image.
	  */
	public Image getImage() {
		return m_image;
	}

	private boolean resizeImage() {

		Dimension size = getSize();
		// A zero size, for example before layout, makes paint and update skip drawing.
		if (size.width == 0 || size.height == 0)
			return false;
		// Nothing is reallocated while the canvas size is unchanged and an offscreen image exists.
		if (m_imageOff != null && size.width == m_nWidth &&
			size.height == m_nHeight) {
			return true;
		}
		// The first real size seen becomes the shared default size for all displays.
		if (m_nHeight == -1)
			m_defSize = size;
		m_nHeight = size.height;
		m_nWidth  = size.width;
		m_height.setValue(size.height);
		m_width.setValue(size.width);

		// Enable width and height modification only within frame.

		boolean bInFrame = (hasParentFrame() != null);
		m_height.setEnabled(bInFrame);
		m_width.setEnabled(bInFrame);
		resizeImagePick();
		resizeImageOff();
		resizeImageAA();
		return true;
	}

	/**
	  * Enables/disables clipping.
	  * @param bEnableClip boolean
	  */
	public void setEnabledClip(boolean bEnableClip) {
		m_currentCamera.m_bEnableClip = bEnableClip;
	}

	/**
	  * Enables/disables clipping.
	  * @param bEnableClip boolean
	  */
	public void enableClip(boolean bEnableClip) {
		setEnabledClip(bEnableClip);
	}
	
	/**
	  * Returns value of near clip plane when clipping is enabled.
	  * @return double
	  */
	public double getNearClip() {
		return m_currentCamera.m_nearClip.getValue();
	}

	/**
	  * Sets the value of near clip plane when clipping is enabled.
	  * @param nearClip double
	  */
	public void setNearClip(double nearClip) {
		m_currentCamera.m_nearClip.setValue(nearClip);
	}

	private void resizeFonts() {
		Font font = PsConfig.getFont(PsConfig.FONT_TEXT);
		m_copyrightFont = new Font(font.getName(), font.getStyle(),
			font.getSize()*m_offFac);
		m_copyrightLength = getFontMetrics(m_copyrightFont).stringWidth(m_copyright);
		font = PsConfig.getFont(PsConfig.FONT_FIXED);
		m_infoFont = new Font(font.getName(), font.getStyle(),
			font.getSize()*m_offFac);
	}

	/** Release pickFocus */
	public void releasePickFocus() {
		m_pickFocus = null;
	}

	/**
	  * Checks whether display has camera of the given type.
	  * @param camera_type int
	  * @return boolean
	  */
	public boolean hasCamera(int camera_type) {
		// Out-of-range types are rejected before indexing CAMERA_NAME.
		if (camera_type < 0 || PvDisplayIf.CAMERA_NAME.length <= camera_type){
			PsDebug.warning("camera type out of range = "+camera_type);
			return false;
		}
		if (m_camera.get(PvDisplayIf.CAMERA_NAME[camera_type]) == null)
			return false;
		else
			return true;
	}
	
	/** removes camera of given type from hashtable. */
	public boolean removeCamera(int camera_type){
		if (camera_type < 0 || PvDisplayIf.CAMERA_NAME.length <= camera_type)
			return false;
		if (m_camera.remove(PvDisplayIf.CAMERA_NAME[camera_type]) == null)
			return false;
		else
			return true;
	}

	/** Returns the foreground color. */
	public Color getForegroundColor() {
		return m_foregroundColor.getColor();
	}

	/**
	  * Sets foreground color.
	  * @param col Color
	  */
	public void setForegroundColor(Color col) {
		m_foregroundColorDefault = col;
		m_foregroundColor.setColor(col);
		super.setForeground(col);
	}

	/**
	  * Sets a specific paint tag i.e. select to show
	  * a certain automatically computed geometry on the display or not.
	  * The default flags are changed as well.
	  * @param tag int
	  * @param flag boolean
	  */
	public void setPaintTag(int tag, boolean flag) {
		if (flag) {
			m_sceneDefaults |= tag;
			m_sceneFlags |= tag;
			// Zoom scales the camera transform by PS_ZOOM when the tag is set. Clearing divides it
			// back only if the zoom tag was on, so the two stay paired.
			if ((tag & PAINT_ZOOM) != 0) {
				if (m_currentCamera != null)
					m_currentCamera.m_trans.multScalar(PS_ZOOM);
				PvGeometry.PS_ZOOM = (int)PS_ZOOM;
			} else if (((tag & PAINT_ALL) == 0) &&
				((tag & PAINT_SINGLE) != 0)) {

				// Show only one single geometry.

				PvGeometry[] geometries = getGeometryContainers();
				if (geometries == null)
					return;
				for (int i = 0; i < geometries.length; i++) {
					if (geometries[i].isVisible()) {
						PgGeometryIf geom = geometries[i].getGeometry();
						if(geometries[i]!=m_currentGeom &&
							!m_specialGeom.contains(geom)) {
							geometries[i].setVisible(false);
							geom.setVisible(false);
						}
					}
				}
			}
		} else {
			if (hasPaintTag(PAINT_ZOOM) && ((tag & PAINT_ZOOM) != 0)) {
				if (m_currentCamera != null)
					m_currentCamera.m_trans.multScalar(1.0/PS_ZOOM);
				PvGeometry.PS_ZOOM = 1;
			}
			// Clearing a tag removes it from both the current flags and the defaults.
			m_sceneDefaults &= ~tag;
			m_sceneFlags &= ~tag;
		}
	}

	/**
	  * Sets the father of the Canvas.
	  * @param parent PsUpdateIf
	  */
	public void setParent(PsUpdateIf parent) {
		m_parent = parent;
	}

	//============================================================================
	//  Constructors
	//============================================================================
	/** Default constructor for PvDisplay. */
	public PvDisplay() {
		this(null, null);
	}

	/**
	  * Constructor for PvDisplay.
	  * @param viewer the viewer for which this display is valid.
	  */
	public PvDisplay(PvViewerIf viewer) {
		this(viewer.getApplet(), viewer.getFrame());
		m_viewer = viewer;

	}

	/**
	  * Constructor for PvDisplay.
	  * @param applet the applet for which this display is valid.
	  * @param frame the frame for which this display is valid.
	  */
	public PvDisplay(Applet applet, Frame frame) {

		m_frame             = frame;
		m_applet            = applet;

		// Build list of special geometry names (bndbox, frame, ...).

		m_specialGeom = new Hashtable(3);

		// Create cameras.

		m_camera = new Hashtable(4);
		PvCamera camera = new PvCamera(this, CAMERA_PERSPECTIVE);
		addCamera("Perspective", camera);

		// Construct PdColor for foreground and background.

		m_foregroundColor = new PdColor(PsConfig.getMessage(false, 24000,
			"foregroundColor"), this);
		m_backgroundColor = new PdColor(PsConfig.getMessage(false, 24000,
			"backgroundColor"), this);

		// Build the copyright string.

		m_copyright = PsConfig.getCopyright()+", "+PsConfig.getProgram()+
			" v."+PsConfig.getVersion();
		m_copyrightFont = PsConfig.getFont(PsConfig.FONT_TEXT);
		m_copyrightLength = getFontMetrics(m_copyrightFont).stringWidth(m_copyright);
		m_infoFont = PsConfig.getFont(PsConfig.FONT_FIXED);

		// Create and initialize scene.

		m_scene            = new PvScene();

		//  Create controls.

		m_sleep = new PuInteger(PsConfig.getMessage(false, 24000,
			"sleep"), this);
		m_height = new PuInteger(PsConfig.getMessage(false, 24000,
			"height"), this);
		m_height.setDefBounds(0, 1024, 1, 10);
		m_height.setDefValue(m_defSize.height);
		m_height.init();

		m_width = new PuInteger(PsConfig.getMessage(false, 24000,
			"width"), this);
		m_width.setDefBounds(0, 1280, 1, 10);
		m_width.setDefValue(m_defSize.width);
		m_width.init();

		// Set default ambient space.

		setAmbientSpace(m_ambientSpace);

        // Initialize event processing.

		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		addKeyListener(this);
		// Ctrl+Tab selects the next geometry instead of moving the focus.
		setFocusTraversalKeysEnabled(false);
		addMouseListener(this);
		addMouseMotionListener(this);

		// Set default colors and cameras.

		setForegroundColor(Color.black);
		Component comp = PsConfig.getApplet();
		if (!PsConfig.isApplication() && comp != null &&
			comp.getBackground() != null)
			setBackgroundColor(comp.getBackground());
		else
			setBackgroundColor(Color.lightGray);
		selectCamera(CAMERA_PERSPECTIVE);

		// Set default scene flags.

		m_sceneFlags    = 0;
		m_sceneDefaults = 0;
		setPaintTag(PAINT_ALL,        true);
		setPaintTag(PAINT_BACKGROUND, true);
		setPaintTag(PAINT_BORDER,     true);
		setPaintTag(PAINT_CLEAR_SCREEN, true);
		setEnabledFastZBuffer(false);
		setEnabledZBuffer(false);
		setEnabledNewZBuffer(true);
		setEnabledAnimation(false);
		showBackImage(false);
		showBndBox(false);
		showCopyright(false);
		showDepthcue(true);
		showEdgeAura(false);
		showEdgesOnce(true);
		showFrame(false);
		showAxes(false);
		showGrid(false);
		setEnabledAntiAlias(false);
		setEnabledPainters(true);
		setEnabledClip(false);

		// The flag makes init skip its reset block, which would otherwise repeat the camera,
		// colour and flag setup done above.
		m_bConstructing = true;
		init();
		m_bConstructing = false;
	}

	//============================================================================
	//  Public methods
	//============================================================================

	/**
	  * Paints the Canvas in response to a request by the windowing system.
	  * @param g The Graphics object to paint with.
	  */
	public void paint(Graphics g) {
		if (!hasPaintTag(PAINT_ALL))
			return;
		m_bDrawing = true;
		if (resizeImage() && m_image != null) {
			g.drawImage(m_image, 0, 0, null);
		}
		m_bDrawing = false;
	}

	/**
	  * Handles the pick event.
	  * The pick line is transformed into the model coordinates of each
	  * geometry and intersected with it.
	  * @param x int
	  * @param y int
	  * @return PvPickEvent
	  */
	public PvPickEvent getPickEvent(int x, int y) {

		// Get world coordinates of clicking position for current camera.

		PdVector[] ini = getWorldFromPickPos(x, y, 10000);
		// Clones are needed because vWorld and dir are transformed in place for each geometry,
		// while ini keeps the untouched world line to restart from.
		PdVector vWorld = (PdVector)ini[0].clone();
		PdVector dir    = (PdVector)ini[1].clone();

		// Do pick for current selected geometry.

		PvPickEvent newEvent, event = null;
		PdVector base = new PdVector(3);
		PdVector dir3 = new PdVector(3);
		if (m_geomIf != null && m_geomIf.isVisible()) {
			getModelFromWorld(m_geomIf, vWorld, dir);
			base.copyArray(vWorld);
			dir3.copyArray(dir);
			dir3.normalize();
			// The selected geometry is tried first. Any hit on it wins without looking at the
			// others.
			if ( (newEvent = m_geomIf.intersectionWithLine(base, dir3)) != null) {
				event = newEvent;
				event.setGeometry(m_geomIf);
			}
		}

		// When pick of selected geometry has failed, pick for other geometries.

		if (event == null) {
			PgGeometryIf[] geoms = getGeometries();
			if (geoms != null) {
				for (int i=0; i<geoms.length; i++) {
					if (geoms[i] != m_geomIf && geoms[i].isVisible()) {

						// Compute line in model coordinates of the geometry.

						vWorld.copyArray(ini[0]);
						dir.copyArray   (ini[1]);
						getModelFromWorld(geoms[i], vWorld, dir);
						base.copyArray(vWorld);
						dir3.copyArray(dir);
						dir3.normalize();
						if ( (newEvent = geoms[i].intersectionWithLine(base, dir3)) != null) {
							// Among the other geometries, the nearest hit, i.e. the smaller distance
							// along the pick line, replaces the one kept so far.
							if (event == null || newEvent.getDistance() < event.getDistance()) {
								event = newEvent;
								event.setGeometry(geoms[i]);
							}
						}
					}
				}
			}
		}

		// When no geometry was hit, use the position on the screen.

		if (event == null) {
			// No hit: the event carries the screen position at the far pick depth, reduced to 3D,
			// with distance 0.
			ini[0].setSize(3);
			ini[1].setSize(3);
			ini[1].normalize();
			event = new PvPickEvent(3);
			event.setVertex(ini[0]);
			event.setDistance(0.0);
			event.setViewBase(
				ini[0]);
			event.setViewDir(ini[1]);
		}

		event.setLocation(new Point(x, y));
		return event;
	}

	//============================================================================
	//  Local methods
	//============================================================================

	/**
	  * Sets the current major mode of the Canvas.
	  * @param mode int
	  */
	protected void setCurrentMajorMode(int mode) {
		m_modeMajor = mode;
		setMinorMode(m_modeMajor);
		if (m_currentCamera != null) m_currentCamera.setMode(m_modeMajor);
		if (getTransformationMode() != TRANSFORM_CAMERA) m_modelCamera.setMode(m_modeMajor);
		// m_modeMajor indexes the message array, so it must lie within its 17 entries.
		PsDebug.showStatus(m_majorModeMessage[m_modeMajor]);
	}

	/**
	  * Returns a container for all geometries regardless if they are registered
	  * or displayed.
	  * @return PvGeometry[]
	  */
	protected PvGeometry[] getAllGeometryContainers() {
		return m_scene.getGeometries();
	}

	/** Draws an info box about the position nearest to the mouse.
	  * @param g Graphics
	  * @param x int offscreen x position of the box
	  * @param y int offscreen y position of the box
	  */
	private void drawInfo(Graphics g, int x, int y) {

		String info="";

		// Get pick event.

		PvPickEvent pickEvent;
		PgGeometryIf geom = null;
		PdVector vertex = null;
		String coordInfo = info+
			PsConfig.getMessage(true, 28000, "Nearest Position")+" = ";

		// Get nearest point.

		pickEvent = getPickEvent(m_mousePos.x, m_mousePos.y);

		geom   = pickEvent.getGeometry();
		vertex = pickEvent.getVertex();

		if (vertex != null) {
			for (int i = 0; i < vertex.getSize(); i++)
				coordInfo += "\n  "+(float)vertex.getEntry(i);
		}
		else coordInfo += PsConfig.getMessage(true, 28000, "null");
		info = coordInfo +
			"\n"+ PsConfig.getMessage(true, 28000, "Distance")+" = "+
			pickEvent.getDistance();

		// Get some additional information.

		if (geom != null) {
			info += "\n"+PsConfig.getMessage(true, 28000, "Geometry")+" = "+
				geom.getName();
			if (pickEvent.getElementInd() != -1)
				info += "\n"+PsConfig.getMessage(true, 28000, "Element")+" = "+
					pickEvent.getElementInd();
			if (pickEvent.getVertexInd() != -1)
				info += "\n"+PsConfig.getMessage(true, 28000, "Close to Vertex")+
					" = "+pickEvent.getVertexInd();
		}
		// Draw content of info box.

		String[] lines = PuString.splitString(info, '\n');
		g.setFont(m_infoFont);
		FontMetrics fontMetrics = g.getFontMetrics();
		int fontHeight = fontMetrics.getHeight();
		// The minimum box width is that of 20 digits.
		int textWidth = 20 * fontMetrics.charWidth('0');
		for (int i=0;i<lines.length;i++) {
			textWidth = Math.max(textWidth, fontMetrics.stringWidth(lines[i]));
		}

		// Calculate rectangle area to draw.

		int offX = 7*m_offFac;
		int offY = 7*m_offFac;
		int pad  = 3*m_offFac;

		// The info box is pushed left or up so that it stays inside the offscreen image, with a 5
		// pixel margin.
		int left   = Math.min(x, m_widthOff-textWidth-2*pad-offX-5*m_offFac);
		int top    = Math.min(y, m_heightOff-lines.length*fontHeight-2*pad-offY-5*m_offFac);
		g.setColor(Color.white);
		g.fillRect(left+offX, top+offY, textWidth+2*pad, lines.length*fontHeight+2*pad);
		g.setColor(Color.black);
		for (int i=0;i<lines.length;i++) {
			g.drawString(lines[i], left+offX+pad, top+offY+pad+(i+1)*fontHeight);
		}
		if (vertex != null) {
			if (geom != null && geom.hasModelMatrix()) {
				PdMatrix mat = geom.getModelMatrix();
				// The picked vertex is in model coordinates. It is made homogeneous and moved to
				// world coordinates before it is projected for the marker.
				vertex.setSize(4);
				vertex.setEntry(3, 1.);
				vertex.leftMultMatrix(mat);
			}
			int[] offScreen = getOffscreenFromWorld(vertex);
			g.setColor(Color.red);
			g.drawOval(offScreen[0] - 5*m_offFac, offScreen[1] - 5*m_offFac,
				10*m_offFac, 10*m_offFac);

			drawCross(g, 5*m_offFac,
				offScreen[0],
				offScreen[1]);
		}
	}

	/** Returns whether antialias is enabled (true) or disabled (false). */
	public boolean isEnabledAntiAlias() {
		return hasPaintTag(PAINT_ANTIALIAS);
    }

	/** Returns true, if edges are drawn only once, else false. */
	public boolean isShowingEdgesOnce() {
		return hasPaintTag(PAINT_EDGES_ONCE);
	}

	/**
	  * Sets whether edges of polygons are drawn only once.
	  * @param flag boolean
	  */
	public void showEdgesOnce(boolean flag) {
		setPaintTag(PAINT_EDGES_ONCE, flag);
	}
	
	/**
	  * Sets whether to center the Canvas automatically the first time geometry
	  * data was added or not. Otherwise fit() must be called explicitly.
	  * @param flag boolean
	  */
	public synchronized void setAutoCenter(boolean flag) {
		m_bCentered = !flag;
	}

	/**
	  * Adds a camera listener for pick and idle events.
	  * @param camList PvCameraListenerIf
	  */
	public void addCameraListener(PvCameraListenerIf camList) {
		// Duplicate listeners are refused with a warning.
		if (m_cameraListener == null)
			m_cameraListener = new Vector();
		else {
			if (hasCameraListener(camList) == true) {
				PsDebug.warning("listener = "+ camList.getName()+
					" of listener already used.");
				return;
			}
		}
		m_cameraListener.addElement(camList);
	}

	/**
	  * Get the number of all available geometries.
	  * @return int
	  */
	public int getNumGeometries() {
		PgGeometryIf[] geoms = getGeometries();
		if (geoms == null)
			return(0);
		return geoms.length;
    }

	/**
	  * Returns an array with all geometries regardless if they are
      * registered or displayed.
	  * @return PgGeometryIf[]
	  */
	protected PgGeometryIf[] getAllGeometries() {
		PvGeometry[] geometries = getAllGeometryContainers();
		if (geometries == null)
			return null;
		PgGeometryIf[] realGeoms = new PgGeometryIf[geometries.length];
		for (int i=0; i<geometries.length; i++) {
			realGeoms[i] = geometries[i].getGeometry();
		}
		return realGeoms;
	}

	/**
	  * Sets whether the local transformation (the mouse dragging transforms
	  * the currently selected geometry) is turned on (true) or off (false).
	  * @param flag boolean
	  */
	public void setEnabledLocalTransform(boolean flag) {
		m_bLocalTransform = flag;
	}

	/**
	  * Returns the enclosing PsMainFrame, or null if there is none.
	  * @return Frame
	  */
	protected Frame hasParentFrame() {
		// Only a PsMainFrame counts as a parent frame. Any other Frame above the canvas, or none,
		// yields null.
		Component comp = getParent();
		while (comp != null) {
			if (comp instanceof PsMainFrame)
				return (Frame)comp;
			if (comp instanceof Frame)
				return null;
			comp = comp.getParent();
		}
		return (Frame)comp;
	}

	/** Inform camera listeners about mouse events.
	  * @param state int
	  */
	protected void updateCameraListener(int state){
		if (m_currentCamera == null)
			return;
		if (m_cameraListener != null) {
			PvCameraEvent event = new PvCameraEvent(this, 3);
			event.setCamera(m_currentCamera);
			event.setLocation(m_mousePos);
			// Listeners get the mouse position projected to the far pick depth, in 3D.
			PdVector[] ini = getWorldFromPickPos(m_mousePos.x, m_mousePos.y, 10000);
			ini[0].setSize(3);
			event.setVertex(ini[0]);
			Enumeration myEnum = m_cameraListener.elements();

			while (myEnum.hasMoreElements()) {
				// MOUSE_RELEASED ends notification without calling any listener.
				if (state == MOUSE_PICKED)
					((PvCameraListenerIf)myEnum.nextElement()).pickCamera(event);
				else if (state == MOUSE_DRAGGED)
					((PvCameraListenerIf)myEnum.nextElement()).dragCamera(event);
				else if (state == MOUSE_RELEASED)
					return;
				else {
					PsDebug.warning("unknown state = "+state);
					return;
				}
			}
		}
	}

	/** Returns true if we show bounding box, else false. */
	public boolean isShowingBndBox() {
		return hasPaintTag(PAINT_BNDBOX);
	}

	/**
	  * Sets a flag to indicate that the bounding box shall be drawn.
	  * @param flag boolean
	  */
	public void showBndBox(boolean flag) {
		if (flag == true) {
			if (!m_specialGeom.containsKey(GEOM_BNDBOX)) {
				PgJvxSrc geomIf = new PgJvxSrc();
				geomIf.setDimOfVertices(3);
				geomIf.setName(PsConfig.getMessage(false, 15000, "BoundingBox"));
				geomIf.showElements(false);
				geomIf.showEdges(true);
				geomIf.setGlobalEdgeSize(1.);
				geomIf.setGlobalEdgeColor(Color.blue);
				geomIf.setDimOfVertices( 3 );
				geomIf.setNumVertices( 8 );
				geomIf.setDimOfElements( 4 );
				geomIf.setNumElements( 6 );
				// The faces index the eight corners set in recomputeBndBox: 0–3 lie on the minimum
				// z, 4–7 on the maximum z.
				geomIf.getElement(0).set( 0, 3, 2, 1 );
				geomIf.getElement(1).set( 0, 1, 5, 4 );
				geomIf.getElement(2).set( 1, 2, 6, 5 );
				geomIf.getElement(3).set( 2, 3, 7, 6 );
				geomIf.getElement(4).set( 3, 0, 4, 7 );
				geomIf.getElement(5).set( 4, 5, 6, 7 );
				addGeometry(geomIf, 1);
				m_specialGeom.put(GEOM_BNDBOX, geomIf);
			}
			recomputeBndBox();
		} else {
			if (m_specialGeom.containsKey(GEOM_BNDBOX)) {
				removeGeometry((PgGeometryIf)m_specialGeom.get(GEOM_BNDBOX));
				m_specialGeom.remove(GEOM_BNDBOX);
			}
		}
		setPaintTag(PAINT_BNDBOX, flag);
		update(this);
	}

	/**
	  * Get info panel.
	  * @return PsPanel
	  */
	public PsPanel getInfoPanel() {
		if (m_infoPanel == null ||
			!m_infoPanel.getLanguage().equals(PsConfig.getLanguage())) {
			m_infoPanel = new PvDisplay_IP();
			m_infoPanel.setParent(this);
			m_infoPanel.update(this);
		}
		return m_infoPanel;
	}

	/**
	  * Checks whether current Canvas contains geom geometry.
	  * @param geom geometry to be checked.
	  * @return boolean
	  */
	public boolean containsGeometry(PgGeometryIf geom) {
		if (geom == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		return m_scene.containsGeometry(geom);
	}

	/**
	  * Invoked when a key has been pressed.
	  * @param e KeyEvent
	  */
	public void keyPressed(KeyEvent e) {

		// CTRL mode: switch selection of geometries.

		if (e.isControlDown()) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));


			switch (e.getKeyCode()) {

				// Select next geometry.

				case KeyEvent.VK_TAB: {

					PgGeometryIf selectedGeom = getSelectedGeometry();
					PvGeometry[] geometries = getGeometryContainers();

					if (geometries == null)
						return;

					// Get index of selected geometry.

					int id = -1;
					for (int i=0; i<geometries.length; i++) {
						if (selectedGeom == geometries[i].getGeometry()) {
							id = i;
							break;
						}
					}
					if (id != -1) {
						for (int l=0; l<geometries.length; l++) {
							// Cycles from the selected geometry. Example: 4 containers with the
							// selected one at index 2 tries 3, 0, 1, 2. Special geometries are
							// skipped.
							int i = (id+l+1) % geometries.length;
							PgGeometryIf geom = geometries[i].getGeometry();
							if (geom != selectedGeom &&
								!m_specialGeom.contains(geom)) {
								selectGeometry(geom);
								update(this);
								return;
							}
						}
					}

					// Otherwise select first geom.

					if (geometries.length > 0 && geometries[0] != null) {
						PgGeometryIf geom = geometries[0].getGeometry();
						if (geom != selectedGeom) {
							selectGeometry(geom);
							update(this);
							return;
						}
					}
					return;
				}
			}
			return;
		}
		int keyCode = e.getKeyCode();

		// Prevent double key press due to autorepeat.

		if (keyCode == m_prevKey)
			return;
		m_prevKey = keyCode;

		// Normal modus: react to keyboard.

		m_currentCamera.mousePressed(m_mousePos.x, m_mousePos.y);
		if (getTransformationMode() != TRANSFORM_CAMERA)
			m_modelCamera.mousePressed(m_mousePos.x, m_mousePos.y);
		int oldFlags = m_sceneDefaults;
		if (e.isShiftDown()) {
			switch (keyCode) {
				case KEY_A: {
					showEdgeAura(!isShowingEdgeAura());
					break;
				}
				case KEY_B: {
					showBndBox(!isShowingBndBox());
					break;
				}
				case KEY_C: {
					setPaintTag(PAINT_CROSS, !hasPaintTag(PAINT_CROSS));
					break;
				}
				case KEY_D: {
					showDepthcue(!isShowingDepthcue());
					break;
				}
				case KEY_E: {
					showEdgeAura(!isShowingEdgeAura());
					break;
				}
				case KEY_F: {
					showFrame(!isShowingFrame());
					break;
				}
				case KEY_G: {
					showGrid(!isShowingGrid());
					break;
				}
				case KEY_H: {
					if (hasPaintTag(PAINT_INFO)) {
						PsDebug.showStatus(m_majorModeMessage[getMajorMode()]);
						setPaintTag(PAINT_INFO, false);
					} else {
						PsDebug.showStatus(m_majorModeMessage[M_MODE_HIGHLIGHT]);
						setPaintTag(PAINT_INFO, true);
					}
					break;
				}
				case KEY_I: {
					showBackImage(!isShowingBackImage());
					break;
				}
				case KEY_L: {
					setPaintTag(PAINT_BORDER, !hasPaintTag(PAINT_BORDER));
					break;
				}
				case KEY_M: {
					showMagnet(!isShowingMagnet());
					break;
				}
				case KEY_P: {
					setEnabledPainters(!isEnabledPainters());
					break;
				}
				case KEY_R: {
					showCopyright(!isShowingCopyright());
					break;
				}
				case KEY_S: {
					setEnabledAntiAlias(!isEnabledAntiAlias());
					break;
				}

				// Display mode

				case KEY_T: {
					setEnabledTags(!isEnabledTags());
					PsDebug.showStatus(
						PsConfig.getMessage(true, 31000, "tag mode")+
						" = "+isEnabledTags());
					break;
				}
				case KEY_X: {
					showAxes(!isShowingAxes());
					break;
				}
				case KEY_Y: {
					setEnabledFastZBuffer(!isEnabledFastZBuffer());
					break;
				}
				case KEY_Z: {
					setEnabledZBuffer(!isEnabledZBuffer());
					break;
				}
				default: return;
			}
			update(this);
		} else {
			switch (keyCode) {

				// Mode switches

				case KEY_O: {
					setMinorMode(M_MODE_ORBIT);
					PsDebug.showStatus(m_majorModeMessage[m_mode]);
					break;
				}
				case KEY_C: {
					PsDebug.showStatus(m_minorModeMessage[M_MODE_CENTER]);
					center();
					repaint();
					break;
				}
				case KEY_F: {
					PsDebug.showStatus(m_minorModeMessage[M_MODE_FOCUS]);
					fit();
					repaint();
					break;
				}
				case KEY_H: {
					if (hasPaintTag(PAINT_INFO)) {
						PsDebug.showStatus(m_majorModeMessage[getMajorMode()]);
						setPaintTag(PAINT_INFO, false);
					} else {
						PsDebug.showStatus(m_majorModeMessage[M_MODE_HIGHLIGHT]);
						setPaintTag(PAINT_INFO, true);
					}
					break;
				}
				case KEY_I: {
					setMinorMode(M_MODE_INITIAL_PICK);
					PsDebug.showStatus(m_majorModeMessage[m_mode]);
					break;
				}
				case KEY_R: {
					init();
					PsDebug.showStatus(m_minorModeMessage[M_MODE_RESET]);
					break;
				}
				case KEY_S: {
					setMinorMode(M_MODE_SCALE);
					PsDebug.showStatus(m_majorModeMessage[m_mode]);
					break;
				}
				case KEY_T: {
					setMinorMode(M_MODE_TRANS);
					PsDebug.showStatus(m_majorModeMessage[m_mode]);
					break;
				}
				case KEY_W: {
					PsDebug.showStatus(m_minorModeMessage[M_MODE_START]);
					setEnabledAnimation(true);
					update(this);
					break;
				}
				case KEY_Q: {
					PsDebug.showStatus(m_minorModeMessage[M_MODE_STOP]);
					setEnabledAnimation(false);
					update(this);
					break;
				}
				case KEY_X: {
					setMinorMode(M_MODE_SCALE_RECT);
					PsDebug.showStatus(m_majorModeMessage[m_mode]);
					break;
				}
				case KEY_Y: {
					setEnabledNewZBuffer(!isEnabledNewZBuffer());
					PsDebug.showStatus(PsConfig.getMessage(true, 31000,
						"new z-buffered rendering")+" = "+
						isEnabledNewZBuffer());
					break;
				}
				case KEY_Z: {
					setMinorMode(M_MODE_TRANS_Z);
					PsDebug.showStatus(m_majorModeMessage[m_mode]);
					break;
				}

				// Add, delete, duplicate

				case KeyEvent.VK_BACK_SPACE:
				case KeyEvent.VK_DELETE: {
					setMinorMode(M_MODE_DELETE);
					PsDebug.showStatus(m_majorModeMessage[M_MODE_DELETE]);
					break;
				}
				case KEY_A: {
					setMinorMode(M_MODE_ADD);
					glowVertices(true);
					showMagnet(true);
					PsDebug.showStatus(m_majorModeMessage[m_mode]);
					break;
				}
				case KEY_D: {
					setMinorMode(M_MODE_DUPLICATE);
					PsDebug.showStatus(m_majorModeMessage[m_mode]);
					if (m_currentGeom == null) {
						PsDebug.warning("missing selected geometry");
						break;
					}
					PiVector tagVert = m_currentGeom.getTaggedVertices();
					if (tagVert == null || tagVert.getSize() == 0) {
						PsDebug.warning("missing selected vertices");
						break;
					}
					int nSelected = tagVert.getSize();
					PdVector[] selectedVert = new PdVector[nSelected];
					for (int i=0; i<nSelected; i++) {
						selectedVert[i] = m_currentGeom.getVertex(
							tagVert.getEntry(i));
					}

					// Untag all vertices.

					m_currentGeom.untagAllVertices();
					PdMatrix mat = null;
					boolean invert = true;
					// 1 vertex: point reflection. 2 vertices: rotation about the line through
					// them. 3 vertices: reflection in their plane. More vertices give no matrix
					// and nothing is copied.
					switch (nSelected) {
						case 1: {
							mat = PuReflect.pointReflect(selectedVert[0]);
							invert = true;
							break;
						}
						case 2: {
							PdVector vec = PdVector.subNew(
								selectedVert[1], selectedVert[0]);
							mat = PuReflect.rotateLine(
								selectedVert[0], vec);
							invert = false;
							break;
						}
						case 3: {
							mat = PuReflect.planeReflect(
								selectedVert[0], selectedVert[1],
								selectedVert[2]);
							invert = false;
							break;
						}
						default: {
							PsDebug.warning("too many selected vertices");
							break;
						}
					}
					if (mat != null) {
						// Only visible non-special geometries are mirrored. The copies are added
						// as new geometries.
						PvGeometry[] geoms = this.getGeometryContainers();
						if (geoms != null) {
							for (int i=0; i<geoms.length; i++) {
								if (geoms[i].isVisible()) {
									addGeometry(
										geoms[i].getGeometry().reflect(
											mat, invert, mat.det33() < 0));
								}
							}
							update(this);
						}
					}
					break;
				}
				case KEY_E: {
					if (m_currentGeom == null) {
						PsDebug.warning("missing selected geometry");
						break;
					}
					setMinorMode(M_MODE_ADD_ELEMENT);
					m_newElement = new PiVector();
					glowVertices(true);
					PsDebug.showStatus(m_majorModeMessage[m_mode]);
					break;
				}

				// Pick modes.

				case KEY_P: {
					setMinorMode(M_MODE_PICK);
					showMagnet(true);
					PsDebug.showStatus(m_majorModeMessage[m_mode]);
					break;
				}
				case KEY_M: {
					setMinorMode(M_MODE_MARK);
					PsDebug.showStatus(m_majorModeMessage[m_mode]);
					break;
				}
				case KEY_U: {
					setMinorMode(M_MODE_UNMARK);
					PsDebug.showStatus(m_majorModeMessage[m_mode]);
					break;
				}
				default: return;
			}
		}
		// setPaintTag also changes m_sceneDefaults. Restoring them makes keyboard toggles change
		// only the current flags, so init still resets to the old defaults.
		m_sceneDefaults = oldFlags;
		if (m_currentCamera != null) m_currentCamera.setMode(m_mode);
		if (getTransformationMode() != TRANSFORM_CAMERA) m_modelCamera.setMode(m_mode);
		bDrag=false;
		repaint();
		return;
	}

	/**
	  * Sets the current geometry, initialize the geometry and sets
	  * the title of the frame.
	  * @param geom PvGeometry
	  */
	private synchronized void setCurrentGeometry(PvGeometry geom) {
		if (geom == null) {
			m_currentGeom = null;
			m_geomIf = null;
		}
		else {

			// In single geometry mode hide the former geometry.

			if (hasPaintTag(PAINT_SINGLE) && m_currentGeom != null &&
				m_currentGeom != geom) {
				PgGeometryIf gif = m_currentGeom.getGeometry();
				if(!m_specialGeom.contains(gif)) {
					if (gif.isVisible())
						gif.setVisible(false);
					if (m_currentGeom.isVisible())
						m_currentGeom.setVisible(false);
				}
			}
			m_currentGeom = geom;
			if (!m_currentGeom.isVisible()) {
				m_currentGeom.setVisible(true);
			}
			m_geomIf = geom.getGeometry();
		}
		if (m_currentGeom != null && isShowingBndBox()) {
			recomputeBndBox();
		}
		if (geom == null)
			setFrameTitle(null);
		else
			setFrameTitle(m_geomIf.getName());
	}

	/**
	  * Request to get pickEvents exclusively until releasePickFocus
	  * is called by the listener.
	  * @param plist PvPickListenerIf
	  */
	public void requestPickFocus(PvPickListenerIf plist) {
		m_pickFocus = plist;
	}

	/** Produces an incremental auto rotation. */
	public boolean incrementAutoRotation() {
		m_currentCamera.mouseAnimateGeometry();
		updateCameraListener(MOUSE_PICKED);
		return true;
	}

	/**
	  * Turn animation on or off.
	  * @param flag boolean
	  */
	public void setEnabledAnimation(boolean flag) {
		setPaintTag(PAINT_ANIMATION, flag);
		if (flag)
			start();
		else
			stop();
	}

	/** Returns the current installed cameras. */
	public PvCameraIf[] getCameras() {
		PvCameraIf[] cameras = new PvCameraIf[m_camera.size()];
		int cID = 0;
		Enumeration myEnum = m_camera.elements();

		while (myEnum.hasMoreElements()) {
			cameras[cID++] = (PvCameraIf)myEnum.nextElement();
		}
		return cameras;
	}

	/** Returns ambient projection of the object. */
	public int getAmbientProjection() {
		if (m_currentGeom != null)
			m_ambientProj = m_currentGeom.getAmbientProjection();
		return m_ambientProj;
	}

	/** Sets ambient projection of the object. */
	public void setAmbientProjection(int ambientProj) {
		if (m_currentGeom != null) {

			// Set ambient projection also in current geometry.

			m_currentGeom.setAmbientProjection(ambientProj);

			// Set ambient projection also in corresponding geomIf.

			if (m_geomIf != null)
				m_geomIf.setAmbientProjection(ambientProj);
		}
		m_ambientProj = ambientProj;
	}

	private void scaleBackgroundImage(int width, int height) {
		if (m_backImage == null)
			return;
		int w, h;
		// Compares the canvas and image aspect ratios. Size -1 in getScaledInstance keeps the
		// image's aspect ratio.
		if ((0.5+width)/height <
			(0.5+m_backImage.getWidth(null))/m_backImage.getHeight(null)) {
			// scale to match height
			h = height;
			w = -1;
		} else {
			// scale to match width
			w = width;
			h = -1;
		}
		m_backImage = m_backImage.getScaledInstance(w, h, Image.SCALE_FAST);
	}

	/**
	  * Sets whether clearing screen is enabled or disabled.
	  * @param flag boolean
	  */
	public void setEnabledClearScreen(boolean flag) {
		setPaintTag(PAINT_CLEAR_SCREEN, flag);
		update(this);
	}

	/**
	  * Called when the mouse exits the Canvas.
	  * @param e MouseEvent
	  */
	public void mouseExited(MouseEvent e) {
		m_bMouseInside = false;
	}

	/**
	  * Translate box of mouse marker in box as Rectangle of Offscreen coordinates.
	  * @param markBox seen from mouse.
	  * @return Rectangle
	  */
	protected Rectangle markBox2Offscreen(int[] markBox) {
		Rectangle rect = new Rectangle();
		// Example: corners (10,20) and (4,8) with m_offFac = 2 give x = 8, y = 16, width 12,
		// height 24. The corners may be in any order.
		rect.x = Math.min(markBox[0], markBox[2])*m_offFac;
		rect.y = Math.min(markBox[1], markBox[3])*m_offFac;
		rect.width  = Math.abs(markBox[2] - markBox[0])*m_offFac;
		rect.height = Math.abs(markBox[3] - markBox[1])*m_offFac;
		return rect;
	}

	private Rectangle pick2Offscreen(int x, int y) {
		// A square of 6x6 screen pixels around the mouse, scaled by m_offFac. With anti aliasing
		// this is 12x12 offscreen pixels.
		int off = 3*m_offFac;
		x *= m_offFac;
		y *= m_offFac;
		return new Rectangle(x-off, y-off, 2*off, 2*off);
	}

	/** Returns true, if edge aura shall be shown, else false. */
	public boolean isShowingEdgeAura() {
		return hasPaintTag(PAINT_EDGE_AURA);
	}

	/**
	  * Sets whether an aura is drawn around edges.
	  * @param flag boolean
	  */
	public void showEdgeAura(boolean flag) {
		setPaintTag(PAINT_EDGE_AURA, flag);
	}

	/**
	  * Returns the size of this Canvas.
	  * @return Dimension
	  */
	public Dimension getSize() {
		return super.getSize();
	}

	/** Returns whether the ZBuffer is used for drawing.
	  * @return boolean
	  */
	public boolean isEnabledZBuffer() {
		return hasPaintTag(PAINT_ZBUFFER);
	}

	public boolean isEnabledFastZBuffer() {
		return m_bEnableFastZBuffer;
	}
	protected void setEnabledNewZBuffer(boolean bEnableNewZBuffer) {
		m_bEnableNewZBuffer = bEnableNewZBuffer;
	}

	/**
	  * Sets the default size of the canvas.
	  * @param defSize Dimension
	  */
	public static void setDefaultSize(Dimension defSize) {
		m_defSize.height = defSize.height;
		m_defSize.width  = defSize.width;
	}

	/**
	  * Sets whether Painters algorithm is enabled or disabled.
	  * @param flag boolean
	  */
	public void setEnabledPainters(boolean flag) {
		setPaintTag(PAINT_PAINTERS, flag);
	}

	/**
	  * Sets the minor mode and the cursor belonging to it.
	  * @param mode int
	  */
	private void setMinorMode(int mode) {
		m_mode = mode;
		switch (m_mode) {
			case M_MODE_ORBIT: {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				break;
			}
			case M_MODE_SCALE: {
				setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
				break;
			}
			case M_MODE_SCALE_RECT:
			case M_MODE_PICK:
			case M_MODE_INITIAL_PICK:
			case M_MODE_DISPLAY_PICK:
			case M_MODE_MARK:
			case M_MODE_UNMARK:
			case M_MODE_ADD:
			case M_MODE_DUPLICATE: {
				setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				break;
			}
			case M_MODE_TRANS: {
				setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				break;
			}
			case M_MODE_TRANS_Z: {
				setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
				break;
			}
			default: {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				break;
			}
		}
	}

	private PdVector[] getWorldFromPickPos(int x, int y, int zBuff){

		// Pick position at the given depth.

		PdVector vWorld = new PdVector(x * m_offFac, y * m_offFac, zBuff, 1.0);
       
		// Set viewing direction at eye

		PdVector vDir = new PdVector(0., 0., -1000., 0.); 

		// Transform to world coordinates.
       
		if (m_currentCamera != null) {
			vWorld.leftMultMatrix(m_currentCamera.m_transInv);
			vDir.leftMultMatrix(m_currentCamera.m_transInv);
		}
		PdVector[] ini = new PdVector[2];
		ini[0] = vWorld;
		ini[1] = vDir;
		return ini;
	}
	//----------------------------------------------------------------------------
	//  Key press and mouse events
	//----------------------------------------------------------------------------

	private void showPopupMenu(MouseEvent e) {
		// The previous menu is taken off the canvas, since the menu is built again each time.
		if (m_popup != null) {
			remove(m_popup);
			m_popup = null;
		}
		if (m_popup == null) {
			m_popup = new PopupMenu(PsConfig.getMessage(false, 21000, "pTitle"));
			m_menuItem = new MenuItem[20];
			m_menuItem[0]  = new MenuItem(PsConfig.getMessage(false, 21000, "pOrbit"));
			m_menuItem[1]  = new MenuItem(PsConfig.getMessage(false, 21000, "pScale"));
			m_menuItem[2]  = new MenuItem(PsConfig.getMessage(false, 21000, "pTranslate"));
			m_menuItem[3]  = new MenuItem(PsConfig.getMessage(true, 21000, "Pick Vertex"));
			m_menuItem[4]  = new MenuItem(PsConfig.getMessage(false, 21000, "pDisplay"));
			m_menuItem[5]  = new MenuItem(PsConfig.getMessage(false, 21000, "pEPS"));
			m_menuItem[6]  = new MenuItem(PsConfig.getMessage(false, 21000, "pConsole"));
			m_menuItem[7]  = new MenuItem(PsConfig.getMessage(false, 21000, "pControl"));
			m_menuItem[8]  = new MenuItem(PsConfig.getMessage(false, 21000, "pHelp"));
			m_menuItem[9]  = new MenuItem(PsConfig.getMessage(false, 21000, "pAbout"));
			m_menuItem[10] = new MenuItem(PsConfig.getMessage(false, 21000, "pClose"));
			m_menuItem[11] = new MenuItem(PsConfig.getMessage(false, 21000, "pExit"));
			for (int i=0; i<m_menuItem.length; i++)
				if (m_menuItem[i] != null)
					m_menuItem[i].addActionListener(this);
			m_popup.add(m_menuItem[0]);
			m_popup.add(m_menuItem[1]);
			m_popup.add(m_menuItem[2]);
			m_popup.add(m_menuItem[3]);
			m_popup.addSeparator();
			m_popup.add(m_menuItem[4]);
			if (m_viewer != null) {
				m_popup.add(m_menuItem[7]);
			}
			m_popup.addSeparator();
			m_popup.add(m_menuItem[8]);
			// Close is offered only for extra displays in a main frame, never for the viewer's
			// main display.
			if (hasParentFrame() != null && m_viewer != null && this != ((PvViewer)m_viewer).m_mainDisplay) {
				m_popup.add(m_menuItem[10]);
			}
			if (PsConfig.isApplication())
				m_popup.add(m_menuItem[11]);
			add(m_popup);
		}

		// Show pop-up menu.

		m_popup.show(this, e.getX(), e.getY());
		// The menu is built again on every popup, which picks up viewer and language changes. Its
		// items keep this display as their listener.

	}
	/** Returns whether painting grid is in. */
	public boolean isShowingGrid() {
		return hasPaintTag(PAINT_GRID);
	}

	/**
	  * Sets a flag to indicate that the grid shall be drawn.
	  * @param flag boolean
	  */
	public void showGrid(boolean flag) {
		if (flag == true) {
			if (!m_specialGeom.containsKey(GEOM_XY_GRID)) {
				PvGrid grid = new PvGrid(3);
				grid.setName(PsConfig.getMessage(false, 15000, "xy-grid"));
				addGeometry(grid, -1);
				m_specialGeom.put(GEOM_XY_GRID, grid);
			}
		} else {
			if (m_specialGeom.containsKey(GEOM_XY_GRID)) {
				removeGeometry((PgGeometryIf)m_specialGeom.get(GEOM_XY_GRID));
				m_specialGeom.remove(GEOM_XY_GRID);
			}
		}
		setPaintTag(PAINT_GRID, flag);
		update(this);
	}

	/**
	  * Invoked when a key has been typed.
	  * @param e KeyEvent
	  */
	public void keyTyped(KeyEvent e) {
		// do nothing
	}

	/**
	  * Called when mouse moved inside the Canvas.
	  * @param e MouseEvent
	  */
	public void mouseMoved(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		if (updatePosition(x,y) == false)
			return;
		m_mousePos.x = x;
		m_mousePos.y = y;
		if (bDrag == true){
			if ((Math.abs(xUp-x)>0 || Math.abs(yUp-y)>0))
				if (isEnabledAnimation()) {
					start();
				}
			bDrag = false;
		}
		if (hasPaintTag(PAINT_INFO))
			repaint();

		/* Pick closest vertex & magnet. */

		if (m_currentGeom != null && hasPaintTag(PAINT_MAGNET)) {
			boolean bUpdate = false;
			if (m_pickedVertex != -1) {
				m_currentGeom.releaseVertex(m_pickedVertex);
				bUpdate = true;
			}
			m_pickedVertex = m_currentGeom.pickVertex(pick2Offscreen(x, y));
			if (m_pickedVertex != -1)
				bUpdate = true;
			if (bUpdate)
				repaint();
		}
	}

	/**
	  * Returns true if Canvas has the given pick listener, else false.
	  * @param plist PvPickListenerIf
	  * @return boolean
	  */
	public boolean hasPickListener(PvPickListenerIf plist) {
		if (m_pickListener == null)
			return false;
		return m_pickListener.contains(plist);
	}

	/** removes the pickListener.
	  * @param plist PvPickListenerIf
	  * @return boolean
	  */
	public boolean removePickListener(PvPickListenerIf plist){
		if (m_pickListener == null)
			return false;
		return m_pickListener.removeElement(plist);
    }

	/** Recenter. */
	public void center() {
		if (m_scene == null)
			return;
		PdVector[] bounds = m_scene.getBounds();

		if (bounds == null)
			return;
		PdVector vector = new PdVector(3);

		vector.blend(0.5, bounds[0], 0.5, bounds[1]);
		m_currentCamera.setInterest(vector);
		m_currentCamera.updatePanels(m_currentCamera);
		if (getTransformationMode() != TRANSFORM_CAMERA)
			m_modelCamera.setCurrentView(
				m_currentCamera.m_view, m_currentCamera.m_viewInv);
		updateCameraListener(MOUSE_PICKED);
	}

	/**
	  * Handles the event of key released.
	  * @param event KeyEvent
	  */
	public void keyReleased(KeyEvent event) {
		// Releasing Shift alone keeps the temporary mode.
		if (event.getKeyCode() == KeyEvent.VK_SHIFT)
			return;
		m_prevKey = -1;
		// Every other key release returns to the major mode, so the letter keys select modes only
		// while held.
		setMinorMode(m_modeMajor);
		m_currentCamera.mousePressed(m_mousePos.x, m_mousePos.y);
		if (m_currentCamera != null) m_currentCamera.setMode(m_mode);
		if (getTransformationMode() != TRANSFORM_CAMERA) m_modelCamera.setMode(m_mode);
		PsDebug.showStatus(m_majorModeMessage[m_mode]);
		bDrag=false;
		if (event.isShiftDown()) {
			return;
		}
		switch (event.getKeyCode()) {
			case KEY_A: { 
				glowVertices(false);
				showMagnet(false);
				break;
			}
			case KEY_M:
			case KEY_U:
			case KEY_X: {
				repaint();
				break;
			}
			case KEY_P: {
				showMagnet(false);
				break;
			}
			case KEY_E: {
				if (m_currentGeom == null) {
					PsDebug.warning("missing selected geometry");
					return;
				}
				// A new element needs at least two vertices. Fewer picks are dropped.
				if (m_newElement != null && m_newElement.getSize() > 1) {
					m_currentGeom.addGeometryElement(m_newElement);
					m_currentGeom.untagAllVertices();
					m_geomIf.update(m_geomIf);
				}
				m_newElement = null;
				glowVertices(false);
				break;
			}
		}
	}

	/** Returns value of far clip plane when clipping is enabled. */
	public double getFarClip() {
		return m_currentCamera.m_farClip.getValue();
	}

	/** Sets the value of far clip plane when clipping is enabled. */
	public void setFarClip(double farClip) {
		m_currentCamera.m_farClip.setValue(farClip);
	}

	/**
	  * Selects a new geometry.
	  * @param geom PgGeometryIf - the geometry to be selected.
	  * @return boolean
	  */
	public boolean selectGeometry(PgGeometryIf geom) {
		// null clears the selection. An unregistered geometry is refused.
		if (geom != null && containsGeometry(geom) == false)
            	return false;
		setCurrentGeometry(m_scene.getGeometry(geom));
		if (m_currentGeom != null) {
			// The model camera takes over the new geometry's matrices. A geometry without them
			// drops back to mode 0.
			if (getTransformationMode() == TRANSFORM_MODEL) {
				if (!m_currentGeom.hasModelMatrix())
					setTransformationMode(TRANSFORM_CAMERA);
				else
					m_modelCamera.setModelMatrix(
						m_currentGeom.getModelMatrix());
			}
			else if (getTransformationMode() == TRANSFORM_AMBIENT) {
				if (!m_currentGeom.hasAmbientMatrix())
					setTransformationMode(TRANSFORM_CAMERA);
				else {
					m_modelCamera.setAmbientMatrix(
						m_currentGeom.getAmbientMatrix(),
							m_currentGeom.getAmbientInvMatrix());
				}
			}
			setAmbientSpace(m_currentGeom.getAmbientSpace());
			setAmbientProjection(m_currentGeom.getAmbientProjection());

			// Update dimension of coordinate frame.

			if (isShowingFrame() &&
				m_ambientDim != m_coordFrame.getDimOfVertices()) {
				updateCoordFrame(m_ambientDim, m_ambientSpace, m_ambientProj);
				update(m_coordFrame);
			}
		}
		if (m_viewer != null)
			m_viewer.setGeometry(geom);
		m_scene.selectGeometry(m_currentGeom);
		m_currentCamera.updatePanels(m_currentCamera);
		return true;
	}

	/**
	  * Removes all non special geometries registered in this canvas.
	  */
	public void removeGeometries() {
		PvGeometry[] geometries = getGeometryContainers();
		if (geometries == null)
			return;

		for (int i = 0; i < geometries.length; i++) {
			// Special geometries are kept because getGeometryContainers leaves them out.
			geometries[i].getGeometry().removeDisplay(this);
			m_scene.removeGeometry(geometries[i]);
		}
		setCurrentGeometry(null);
	}

	/** Returns true if automatic rotation is enabled, else false. */
	public boolean isEnabledAnimation() {
		return hasPaintTag(PAINT_ANIMATION);
	}

	/** Get window position. */
	public  Point getPosition(int width, int height) {
		Component frame = hasParentFrame();
		if (frame == null)
			return new Point(0, 0);
		return frame.getLocation();
	}

	/** Set drawing order. */
	public void setDrawingOrder(int drawingOrder, PgGeometryIf geom){
		if (containsGeometry(geom) == false) {
			if (geom != null)
				PsDebug.warning("geometry="+geom.getName()+
					" not registered in listener");
			return;
		}
		PvGeometry pvg = m_scene.getGeometry(geom);
		// The container is removed and added again so the scene re-sorts it by its new drawing
		// order.
		m_scene.removeGeometry(pvg);
		pvg.setDrawingOrder(drawingOrder);
		m_scene.addGeometry(pvg);
	}

	/** Set window position. */
	public  void setPosition(int width, int height) {
		Component frame = hasParentFrame();
		if (frame == null)
			return;
		frame.setLocation(width, height);
	}

	/** Get the current camera. */
	public PvCameraIf getCamera() {
		return m_currentCamera;
	}

	/** Get the requested camera. */
    public PvCameraIf getCamera(int camera_type){
		if (camera_type < 0 || PvDisplayIf.CAMERA_NAME.length <= camera_type) {
			PsDebug.warning("camera type out of range = "+camera_type);
			return m_currentCamera;
		}
		return (PvCamera)(m_camera.get(PvDisplayIf.CAMERA_NAME[camera_type]));
	}

	/**
	  * Checks whether cameratype is valid and selects it.
	  * @param camera_type int
	  * @return boolean
	  */
	public boolean selectCamera(int camera_type) {
		if (camera_type < 0 || PvDisplayIf.CAMERA_NAME.length <= camera_type)
			return false;

		// A camera of a valid type is created on first use.
		if (getCamera(camera_type) == null)
			addCamera(PvDisplayIf.CAMERA_NAME[camera_type],
				new PvCamera(this, camera_type));

		// Select current camera and inform camera panel.

		m_currentCamera = (PvCamera)getCamera(camera_type);
		// The camera takes the current offscreen and pick sizes, so it matches the image even when
		// selected after a resize.
		m_currentCamera.resizeImage(m_widthOff, m_heightOff);
		m_currentCamera.resizeImagePick(m_widthPick, m_heightPick);
		m_currentCamera.setMode(m_mode);

		if (getTransformationMode() != TRANSFORM_CAMERA)
			m_modelCamera.setCurrentView(
				m_currentCamera.m_view, m_currentCamera.m_viewInv);
		if (m_cameraPanel != null) {
			if (m_currentCamera.hasInspector("Info") == false)
				m_currentCamera.addInspector("Info", m_cameraPanel);
			else {
				m_cameraPanel.setParent(m_currentCamera);
				m_cameraPanel.update(m_currentCamera);
			}
		}
		updateCameraListener(MOUSE_PICKED);
		m_cameraDefault = camera_type;
		return true;
	}

	/** Returns true if axes has been created. */
	public boolean hasAxes() {
		if (m_axes == null)
			return false;
		else
			return true;
	}

	/**
	  * Return current ambient dimension.
	  * @return int
	  */
	protected int getAmbientDim() {
		return m_ambientDim;
	}

	/**
	  * Get mode for fitting the background image.
	  * @return int
	  */
	public int getImageFitMode() {
		return m_imageFitMode;
	}

	/**
	  * Set mode for fitting the background image.
	  * @param mode int
	  */
	public void setImageFitMode(int mode) {
		m_imageFitMode = mode;
	}

	/**
	  * Temporarily shows the vertices of the current geometry.
	  * @param flag boolean
	  */
	private void glowVertices(boolean flag) {
		if (m_bIsGlowingVertices == flag)
			return;
		if (m_currentGeom == null)
			return;
		// The visibility before glowing is saved only when glowing starts.
		if (flag)   // Save the state only when glowing starts.
			m_bSaveShowingVertices = m_currentGeom.getState(50);
		m_bIsGlowingVertices = flag;

		// Don't touch saved state.

		if (m_bSaveShowingVertices)
			return;
		else {
			m_currentGeom.setStateFromDisplay(50, flag);
			m_geomIf.update(null);
			this.repaint();
		}
	}

	/** Computes the anti aliased image from the enlarged offscreen image. */
	protected void updateMIS_aa(Graphics bufferGraphics) {

		/* Each target pixel is a weighted average of a 3x3 block of the
		   offscreen image:

		   [0,0] [0,1] [0,2]
		   [1,0] [1,1] [1,2]
		   [2,0] [2,1] [2,2]

		   new rgb = ( [0,0] + [0,2] + [2,0] + [2,2]
		             + ( [0,1] + [1,0] + [1,2] + [2,1] ) * 2
		             + [1,1] * 4 ) / 16
		*/

		if (m_pixAA == null || m_pixAA.getSize() != m_nWidth*m_nHeight)
			return;
		int[] pixel = PsImage.getPixels(m_imageOff);
		int[] data = m_pixAA.m_data;
		int index, i, j, row;

		// -------------- simple 2x2 average, not used
		if (false){
			row = 0;
			for (i=j=0; i<m_heightOff; i+=m_offFac) {
				for (index = row; index < row+m_widthOff; index+=m_offFac) {
					int r = (pixel[index]>>16)&255;
					int g = (pixel[index]>>8) &255;
					int b =  pixel[index]     &255;

					// 0,1

					r += (pixel[index+1]>>16)&255;
					g += (pixel[index+1]>>8) &255;
					b +=  pixel[index+1]     &255;

					// 1,0

					r += (pixel[index+m_widthOff]>>16)&255;
					g += (pixel[index+m_widthOff]>>8) &255;
					b +=  pixel[index+m_widthOff]     &255;

					// 1,1

					r += (pixel[index+m_widthOff+1]>>16)&255;
					g += (pixel[index+m_widthOff+1]>>8) &255;
					b +=  pixel[index+m_widthOff+1]     &255;

					// divide by 4

					r >>= 2;
					g >>= 2;
					b >>= 2;

					// make pixel word

					data[j++] = (255<<24) + ((r & 255)<<16) +
						((g & 255)<<8) + (b & 255);
				}
				row += 2*m_widthOff;
			}

			// weighted 3x3 average

		} else {
			// k spans two offscreen rows, so rows index, index+m_widthOff and index+k form the 3x3
			// block. The weights 4·1 + 4·2 + 1·4 add up to 16, so the shift by 4 divides by 16. A
			// channel sum is at most 255·16 = 4080, which fits an int easily.
			int k = m_widthOff*2, r, g, b;
			row = 0;

			// The loop steps through the enlarged image by m_offFac, so with m_offFac = 2 each
			// target pixel averages a 3x3 block that starts at every second offscreen pixel and
			// row.
			for (i=j=0; i<m_heightOff-2; i+=m_offFac) {
				for (index = row; index<row+m_widthOff-2; index+=m_offFac) {

					// corner 0,0

					r = (pixel[index]>>16)&255;
					g = (pixel[index]>>8) &255;
					b =  pixel[index]     &255;

					// corner 0,2

					r += (pixel[index+2]>>16)&255;
					g += (pixel[index+2]>>8) &255;
					b +=  pixel[index+2]     &255;

					// corner 2,0

					r += (pixel[index+k]>>16)&255;
					g += (pixel[index+k]>>8) &255;
					b +=  pixel[index+k]     &255;

					// corner 2,2

					r += (pixel[index+k+2]>>16)&255;
					g += (pixel[index+k+2]>>8) &255;
					b +=  pixel[index+k+2]     &255;

					// edge 0,1

					r += 2*((pixel[index+1]>>16)&255);
					g += 2*((pixel[index+1]>>8) &255);
					b += 2*( pixel[index+1]     &255);

					// edge 1,0

					r += 2*((pixel[index+m_widthOff]>>16)&255);
					g += 2*((pixel[index+m_widthOff]>>8) &255);
					b += 2*( pixel[index+m_widthOff]     &255);

					// edge 1,2

					r += 2*((pixel[index+m_widthOff+2]>>16)&255);
					g += 2*((pixel[index+m_widthOff+2]>>8) &255);
					b += 2*( pixel[index+m_widthOff+2]     &255);

					// edge 2,1

					r += 2*((pixel[index+1+k]>>16)&255);
					g += 2*((pixel[index+1+k]>>8) &255);
					b += 2*( pixel[index+1+k]     &255);

					// center

					r += 4*((pixel[index+m_widthOff+1]>>16)&255);
					g += 4*((pixel[index+m_widthOff+1]>>8) &255);
					b += 4*( pixel[index+m_widthOff+1]     &255);

					// now divide by 16

					r >>= 4;
					g >>= 4;
					b >>= 4;

					// make pixel word

					data[j++] = (255<<24) + ((r & 255)<<16) +
						((g & 255)<<8) + (b & 255);
				}
				// The last pixel of each target row is copied unfiltered from the end of the
				// second offscreen row, because the 3x3 block would run past the right edge there.
				data[j++] = pixel[row+k-1];
				row += k;
			}
			// The last target row is filled unfiltered from every second pixel of the offscreen
			// row after the last one processed.
			int kk = row+m_widthOff;
			for (index = 1; index<m_widthOff; index+=m_offFac)
				data[j++] = pixel[kk + index];
		}
		// setAnimated(true) in resizeImageAA is what lets newPixels push the changed array into
		// m_image.
		m_misAA.newPixels();
	}

	//----------------------------------------------------------------------------
	//  Misc methods
	//----------------------------------------------------------------------------

	/** Called when display received data from its producer. */
	public boolean update(Object obj) {
		// With updates disabled, data changes are ignored until the caller invokes update(this).
		if (!isEnabledUpdate()) {
			return true;
		}
		// The sleep control is read directly by the animation thread.
		if (obj == m_sleep) {
			// Only used by the animation thread, no redraw needed.
			return true;
		}

		//----- Check if this geometry is already registered by this listener
		//      and update it if its true

		PvGeometry[] geometries = getAllGeometryContainers();
		if (geometries != null && geometries.length > 0) {
			for (int i=0; i<geometries.length; i++) {
				if (geometries[i].getGeometry() == obj) {
					if(!geometries[i].getName().startsWith(
						geometries[i].getGeometry().getName()) &&
						m_infoPanel != null &&
						m_infoPanel.isShowing())
						m_infoPanel.update(this);
					synchronized (m_scene) {
						geometries[i].update(obj);
						if (m_currentGeom == geometries[i]) {
							if (isShowingBndBox()) {
								recomputeBndBox();
							}
							if(m_geomIf==null)
								setFrameTitle(null);
							else
								setFrameTitle(m_geomIf.getName());
							if (m_currentGeom.getAmbientSpace() != m_ambientSpace)
								setAmbientSpace(m_currentGeom.getAmbientSpace());
							if (m_currentGeom.getAmbientProjection() != m_ambientProj)
								setAmbientProjection(m_currentGeom.getAmbientProjection());
							if (m_cameraPanel != null && m_cameraPanel.isShowing())
								m_cameraPanel.update(m_currentCamera);
						}
						m_scene.update(geometries[i]);
						break;
					}
				}
			}
		}

		// Is there a geometry which needs zBuffer for proper rendering,
		// e.g. for translucent or textured objects.

		m_bShowTransparency = false;
		for (int i = 0; i < geometries.length; i++) {
			// Geometry state 73 forces the z-buffer on. m_bShowZBufferBecauseTransp records this
			// so the buffer is switched off again once no such geometry remains.
			if (geometries[i].getState(73)) {
				m_bShowTransparency = true;
				if (!isEnabledZBuffer()) {	
					setEnabledZBuffer(true);
					m_bShowZBufferBecauseTransp = true;
				}
				break;
			} else { 
				// Textured geometries also switch the z-buffer on, but they do not mark it for
				// later removal.
				if ((geometries[i].isShowingVertexTexture() ||
					geometries[i].isShowingElementTexture()) &&     
					!isEnabledZBuffer())                            
					setEnabledZBuffer(true);
			}
		}

		// Switch off a zBuffer which was only enabled for transparency.

		if (!m_bShowTransparency && m_bShowZBufferBecauseTransp && isEnabledZBuffer()) {
			setEnabledZBuffer(false);
			m_bShowZBufferBecauseTransp = false;
		}

		//----- Update the other children
		if (obj == this) {
			if (m_infoPanel != null && m_infoPanel.isShowing())
				m_infoPanel.update(this);
		} else if (obj == m_infoPanel) {
			// Nothing to do.
		} else if (obj == m_currentCamera) {
			updateCameraListener(MOUSE_PICKED);
		} else if (obj == m_backgroundColor ||
			obj == m_foregroundColor) {
			// Nothing to do.
		} else if (obj == m_height||obj == m_width) {
			// Changes to the width or height control resize the enclosing frame.
			setSizeWithinFrame(m_width.getValue(), m_height.getValue());
		}
		repaint();
		return true;
	}

	/**
	  * Returns whether automatic update is enabled.
	  * @return boolean
	  */
	public boolean isEnabledUpdate() {
		return m_bIsEnabledUpdate;
	}

	/**
	  * Updates the Canvas in response to a request by the windowing system.
	  */
	public void update(Graphics g) {
		if (!hasPaintTag(PAINT_ALL))
			return;
		m_bDrawing = true;

		// Update image offscreen.

		if (resizeImage()) {
			paintGeom(m_gOff);

			// Average image.

			if (isEnabledAntiAlias() && !hasPaintTag(PAINT_ZOOM))
				updateMIS_aa(g);

			// Repaint image.
			if (m_image != null) {
				g.drawImage(m_image, 0, 0, null);
			}

			// Redraw border on averaged image.

			if (isEnabledAntiAlias() && !hasPaintTag(PAINT_ZOOM) &&
				hasPaintTag(PAINT_BORDER) && !hasPaintTag(PAINT_ZOOM))
				PsPanel.drawBorder(g, 2, new Rectangle(
					0,0,m_widthOff,m_heightOff));
		}

		m_bDrawing = false;
	}

	/**
	  * Returns the requested transformation matrix.
	  * @param type int
	  * @return PdMatrix
	  */
	public PdMatrix getTransMatrix(int type) {

		// Transfer the local transformation to the current geometry.

		boolean bShowGeom =
			getTransformationMode() != TRANSFORM_CAMERA;
		// Reading any matrix first copies the model camera's matrices into the current geometry
		// and the special geometries.
		if (bShowGeom && m_currentGeom != null) {
			m_currentGeom.setModelMatrix(m_modelCamera.getModelMatrix());
			if (getTransformationMode() == TRANSFORM_AMBIENT) {
				m_currentGeom.setAmbientMatrix(
					m_modelCamera.getAmbientMatrix(),
						m_modelCamera.getAmbientInvMatrix());
				m_currentGeom.setAmbientProjection(m_ambientProj);
			}
		}

		// Update model matrix for special geometries.

		setEnabledModelOfSpecials(bShowGeom);

		boolean bShowSpecialGeom = true;
		if (isShowingBndBox())
			setEnabledModelOfSpecial(
				(PgGeometryIf)m_specialGeom.get(GEOM_BNDBOX), bShowSpecialGeom);
		if (isShowingAxes()) {
			setEnabledModelOfSpecial(
				(PgGeometryIf)m_specialGeom.get(GEOM_AXES), bShowSpecialGeom);
			setEnabledModelOfSpecial(
				(PgGeometryIf)m_specialGeom.get(GEOM_AXES+"_0"),
					bShowSpecialGeom);
			setEnabledModelOfSpecial(
				(PgGeometryIf)m_specialGeom.get(GEOM_AXES+"_1"),
					bShowSpecialGeom);
			setEnabledModelOfSpecial(
				(PgGeometryIf)m_specialGeom.get(GEOM_AXES+"_2"),
					bShowSpecialGeom);
		}
		// Type codes: 0/1 transform, 2 projection, 4 view, 8 model. 16/32, 64, 128 and 256 are
		// their inverses. 512 and 1024 are the ambient matrix and its inverse. Model and ambient
		// types return null without a model camera.
		switch (type) {
			case MATRIX_TRANS:
			case MATRIX_PROJVIEW: {
				return m_currentCamera.m_trans;
			}
			case MATRIX_PROJECT: {
				return m_currentCamera.m_proj;
			}
			case MATRIX_VIEW: {
				return m_currentCamera.m_view;
			}
			case MATRIX_MODEL: {
				if (m_modelCamera != null)
					return m_modelCamera.getModelMatrix();
				else
					return null;
			}
			case MATRIX_INV_TRANS:
			case MATRIX_INV_PROJVIEW: {
				return m_currentCamera.m_transInv;
			}
			case MATRIX_INV_PROJECT: {
				return m_currentCamera.m_projInv;
			}
			case MATRIX_INV_VIEW: {
				return m_currentCamera.m_viewInv;
			}
			case MATRIX_INV_MODEL: {
				if (m_modelCamera != null)
					return m_modelCamera.getModelInvMatrix();
				else
					return null;
			}
			case MATRIX_AMBIENT: {
				if (m_modelCamera != null)
					return m_modelCamera.getAmbientMatrix();
				else
					return null;
			}
			case MATRIX_INV_AMBIENT: {
				if (m_modelCamera != null)
					return m_modelCamera.getAmbientInvMatrix();
				else
					return null;
			}
		}
		PsDebug.warning("unknown matrix type.");
		return null;
	}

	/**
	  * Sets a transformation matrix of the current camera.
	  * @param type int
	  * @param trans PdMatrix - the new transformation matrix
	  */
	public void setTransMatrix(int type, PdMatrix trans) {
		switch (type) {
			case MATRIX_TRANS:
			case MATRIX_PROJVIEW: {
				m_currentCamera.m_trans.copy(trans);
				break;
			}
			case MATRIX_PROJECT: {
				m_currentCamera.m_proj.copy(trans);
				break;
			}
			case MATRIX_VIEW: {
				m_currentCamera.m_view.copy(trans);
				break;
			}
			case MATRIX_INV_TRANS:
			case MATRIX_INV_PROJVIEW: {
				m_currentCamera.m_transInv.copy(trans);
				break;
			}
			case MATRIX_INV_PROJECT: {
				m_currentCamera.m_projInv.copy(trans);
				break;
			}
			case MATRIX_INV_VIEW: {
				m_currentCamera.m_viewInv.copy(trans);
				break;
			}
			default: {
				PsDebug.warning("unknown matrix type.");
				break;
			}
		}
		updateCameraListener(MOUSE_PICKED);
	}

	/**
	  * Set new frame title.
	  * @param name String
	  */
	private void setFrameTitle(String name) {
		// An unchanged name does not touch the frame title.
		if (name != null && m_currentFrameName != null &&
			m_currentFrameName.equals(name))
			return;
		m_currentFrameName = name;
		Frame frame = hasParentFrame();
		if (frame == null)
			return;
		if (m_currentFrameName != null)
			frame.setTitle(PsConfig.getProgram()+" v"+
				PsConfig.getVersion()+": "+m_currentFrameName);
		else
			frame.setTitle(PsConfig.getProgram()+" v"+
				PsConfig.getVersion()+": ");
    }

	/**
	  * Returns the background image file.
	  * @return String
	  */
	public String getBackgroundImageFile() {
		return m_backgroundImage;
	}

	/**
	  * Enables/disables anti aliasing by rendering into an offscreen image
	  * of double size.
	  * @param bEnable boolean - enables or disables anti aliasing.
	  */
	public void setEnabledAntiAlias(boolean bEnable) {
		setPaintTag(PAINT_ANTIALIAS, bEnable);

		// Allocate big image.

		if (bEnable)
			m_offFac = 2;
		else {
			m_offFac = 1;
			m_pixAA  = null;
			m_misAA  = null;
		}
		resizeFonts();
		resizeImageOff();
		resizeImageAA();
	}

	private void updateCoordFrame(int ambientDim, int ambientSpace, int ambientProj) {
		if (m_coordFrame == null) {
			PsDebug.warning("missing coordinate frame, must call showFrame(true) before.");
			return;
		}
		m_coordFrame.setAmbientSpace(ambientSpace);
		m_coordFrame.setAmbientProjection(ambientProj);
		m_coordFrame.setDimOfVertices( ambientDim );
		m_coordFrame.setNumVertices( ambientDim+1 );
		m_coordFrame.setDimOfPolygons( 2 );
		m_coordFrame.setNumPolygons( ambientDim );
		// Vertex 0 is the origin and vertex i+1 the unit vector on axis i. Polygon i joins them.
		// Only seven axis names exist, so ambientDim must stay at 7 or below. setAmbientSpace
		// yields at most 5.
		String[] names = {"X", "Y", "Z", "T", "U", "V", "W"};
		for (int i=0; i<ambientDim; i++) {
			PdVector axis = m_coordFrame.getVertex( i+1 );
			axis.setEntry( i, 1. );
			axis.setName( names[i] );
			m_coordFrame.getPolygon( i ).set(0, i+1);
		}
	}

	/** Returns true if the camera listener is registered, else false. */
	public boolean hasCameraListener(PvCameraListenerIf camList) {
		if (m_cameraListener == null)
			return false;
		return(m_cameraListener.contains(camList));
    }

	/** Removes camera listener from the display. */
	public boolean removeCameraListener(PvCameraListenerIf camList) {
		if (m_cameraListener == null)
			return false;
		return(m_cameraListener.removeElement(camList));
    }

	/** recompute bounding box after modification of geometry. */      
	private void recomputeBndBox() {
		PgJvxSrc geomIf = (PgJvxSrc)m_specialGeom.get(GEOM_BNDBOX);

		// Do not compute the bounding box of the bounding box itself.

		if (m_currentGeom == null || m_currentGeom.getGeometry() == geomIf)
			return;

		// Compute bounding box.

		PdVector[] bounds = m_currentGeom.getBounds();
		if (bounds == null)
			return;
		if (geomIf.isShowingBackface())
			geomIf.showBackface(false);
		// Corners are built from the min (bounds[0]) and max (bounds[1]) coordinates of the
		// current geometry.
		geomIf.setVertex( 0, bounds[0] );
		geomIf.setVertex( 1, new PdVector(bounds[1].m_data[0],
			bounds[0].m_data[1], bounds[0].m_data[2]) );
		geomIf.setVertex( 2, new PdVector(bounds[1].m_data[0],
			bounds[1].m_data[1], bounds[0].m_data[2]) );
		geomIf.setVertex( 3, new PdVector(bounds[0].m_data[0],
			bounds[1].m_data[1], bounds[0].m_data[2]) );
		geomIf.setVertex( 4, new PdVector(bounds[0].m_data[0],
			bounds[0].m_data[1], bounds[1].m_data[2]) );
		geomIf.setVertex( 5, new PdVector(bounds[1].m_data[0],
			bounds[0].m_data[1], bounds[1].m_data[2]) );
		geomIf.setVertex( 6, bounds[1] );
		geomIf.setVertex( 7, new PdVector(bounds[0].m_data[0],
			bounds[1].m_data[1], bounds[1].m_data[2]) );
		geomIf.makeElementNormals();
		if (m_scene != null) {
			PvGeometry geom = m_scene.getGeometry(geomIf);
			if (geom != null)
				geom.update(geomIf);
		}
	}

	/** Enables/disables model transformation for special object. */
	private void setEnabledModelOfSpecial(PgGeometryIf geomIf, boolean enable) {
		if (geomIf == null)
			return;

		// Get geometry.

		PvGeometry geom = m_scene.getGeometry(geomIf);
		if (geom == null)
			return;

		// Unset matrices if not enabled.

		if (enable == false) {
			geom.setModelMatrix(null);
			geom.setAmbientMatrix(null, null);
			return;
		}

		// Use model and ambient matrices of current geometry or, if missing, of model camera.

		PdMatrix modelMatrix, ambientMatrix, ambientInvMatrix;
		ambientMatrix    = ambientInvMatrix = null;
		if (m_currentGeom != null) {
			if (getTransformationMode() == TRANSFORM_AMBIENT) {
				ambientMatrix    = m_currentGeom.getAmbientMatrix();
				ambientInvMatrix = m_currentGeom.getAmbientInvMatrix();
			}
			modelMatrix   = m_currentGeom.getModelMatrix();
		} else if (m_modelCamera != null) {
			if (getTransformationMode() == TRANSFORM_AMBIENT) {
				ambientMatrix    = m_modelCamera.getAmbientMatrix();
				ambientInvMatrix = m_modelCamera.getAmbientInvMatrix();
			}
			modelMatrix   = m_modelCamera.getModelMatrix();
		}
		else
			return;
		geom.setModelMatrix(modelMatrix);
		if (getTransformationMode() == TRANSFORM_AMBIENT) {
			geom.setAmbientMatrix(ambientMatrix, ambientInvMatrix);
			geom.setAmbientProjection(m_ambientProj);
		}
		else
			geom.setAmbientMatrix(null, null);

		// Get geometry in container.

		geomIf = geom.getGeometry();
		if (geomIf == null)
			return;

		geomIf.setModelMatrix(modelMatrix);
		if (getTransformationMode() == TRANSFORM_AMBIENT) {
			geomIf.setAmbientMatrix(ambientMatrix, ambientInvMatrix);
			geomIf.setAmbientProjection(m_ambientProj);
		}
		else
			geomIf.setAmbientMatrix(null, null);
	}

	//----------------------------------------------------------------------------
	//  Front end methods
	//----------------------------------------------------------------------------

	/**
	  * Add a geometry to the list of displayed geometries
	  * with the default drawing order 0.
	  * @param geom PgGeometryIf
	  */
	public boolean addGeometry(PgGeometryIf geom) {
		return addGeometry(geom, 0);
	}

	/**
	  * Add a geometry to the list of displayed geometries.
	  * @param geom PgGeometryIf
	  * @param drawingOrder int
	  */
	private boolean addGeometry(PgGeometryIf geom, int drawingOrder) {
		if (geom == null){
			PsDebug.warning("missing geometry.");
			return false;
		}

		// Register in container if not allready registered.

		if (containsGeometry(geom) == true)
			return true;

		geom.addDisplay(this);
		PvGeometry pvGeom = new PvGeometry(geom.getDimOfVertices());
        pvGeom.setDrawingOrder(drawingOrder);
        pvGeom.setDisplay(this);
		(pvGeom).setGeometry(geom);
		m_scene.addGeometry(pvGeom);

		// Select and center geometry.

		if (m_scene.m_numGeometries == 0 && drawingOrder != 0){
			setCurrentGeometry(pvGeom);
		}

		if (m_scene.m_numGeometries == 1 && drawingOrder == 0) {
			setCurrentGeometry(pvGeom);
			if (!m_bCentered){
				fit();
			}
		}
		return true;
	}

	/**
	  * Get the axis control panel.
	  * @return PsPanel
	  */
	public PsPanel getAxisPanel() {
		if (m_axes == null)
			showAxes(true);
		return m_axes.getControlPanel();
	}

	private boolean resizeImageOff() {
		// The offscreen image is m_offFac times the canvas. Example: 300x200 with anti aliasing
		// gives 600x400.
		if (m_widthOff == m_offFac*m_nWidth &&
			m_heightOff == m_offFac*m_nHeight)
			return true;
		m_widthOff      = m_offFac*m_nWidth;
		m_heightOff     = m_offFac*m_nHeight;

		m_currentCamera.resizeImage(m_widthOff, m_heightOff);

		if (getTransformationMode() != TRANSFORM_CAMERA)
			m_modelCamera.resizeImage(m_widthOff, m_heightOff);
		m_imageOff = createImage(m_widthOff, m_heightOff);

		if (isEnabledZBuffer())
			assureZBuffer(m_widthOff, m_heightOff);
		// createImage returns null while the component has no peer. The method then reports
		// failure, and m_gOff keeps its old value.
		if (m_imageOff == null)
			return false;
		m_gOff = m_imageOff.getGraphics();

		// Center geometry when not centered yet.

		if (m_currentGeom != null) {
			setFrameTitle(m_currentGeom.getGeometry().getName());
			// Centering happens once. m_bCentered blocks later automatic fits.
			synchronized (this) { if (!m_bCentered) {
				m_bCentered = true;
				fit();
				center();
			}}
		}
		m_bDrawing = true;
		paintGeom(m_gOff);
		m_bDrawing = false;
		return true;
	}

	/**
	  * Returns true, if using the tags display mode.
	  * @return boolean
	  */
	public boolean isEnabledTags() {
		return m_bEnableTag;
	}

	/**
	  * Sets a rotation angle for auto-rotation around an axis.
	  * @param axis PdVector vector of rotation axis.
	  * @param angle double the rotation angle.
	  */
	public void setAutoRotation(PdVector axis, double angle){
		if(PuReflect.makeRotation(m_currentCamera.m_incrView, axis, angle)){
			if (getTransformationMode() == TRANSFORM_CAMERA){
				m_currentCamera.m_incrViewInv.transpose(m_currentCamera.m_incrView);
			}else{
				m_modelCamera.m_incrModelInv.transpose(m_currentCamera.m_incrView);
			}
		}
	}

	/**
	  * Checks if position was changed.
	  * @param x int
	  * @param y int
	  * @return boolean
	  */
	protected boolean updatePosition(int x, int y) {
		//-- pick image not initialised yet
		if ( (m_widthPick == 0) || (m_heightPick == 0) ) {
			return false;
		}
		//-- check if mousePosition is changed
		if ( (m_mousePos.x == x) && (m_mousePos.y == y) ) {
			return false;
		}
		return true;
	}

	//----------------------------------------------------------------------------
	//  Mouse events
	//----------------------------------------------------------------------------

	/** Handle mouse clicks. */
	public void mouseClicked(MouseEvent event) {

		/* Pop-up menus are supposed to open on differing platforms on
		 * either (or both) mouse press and mouse release. */

		if (event.isPopupTrigger()) {
			showPopupMenu(event);
			return;
		}
	}

	/**
	  * Called when the mouse is pressed on the Canvas.
	  * @param event MouseEvent
	  */
	public void mousePressed(MouseEvent event) {

		/* Pop-up menus are supposed to open on differing platforms on either (or both) mouse press and mouse release. */

		if (event.isPopupTrigger()) {
			showPopupMenu(event);
			return;
		}

		//----- Switch off zBuffer while the mouse is pressed in fast zBuffer mode.

		if (m_bEnableFastZBuffer && isEnabledZBuffer()) {
			// Fast z-buffer mode turns depth buffering off while a button is down. mouseReleased
			// restores the saved state.
			m_bSaveEnableZBuffer = isEnabledZBuffer();
			setPaintTag(PAINT_ZBUFFER, false);
		}


		//----- Avoid giant mouse jumps on 1st invocation.

		m_bFirstAfterPick = true;
		m_bMouseShiftConstraint = false;

		if (event.isPopupTrigger()) {
			return;
		}

		//----- Reset top level flags.

		m_pickedVertex = -1;
		bDrag = false;

		//----- Give focus to this display now.

		if (m_viewer != null && m_viewer.hasDisplay(this)) {
			m_viewer.selectDisplay(this);
		}

		//----- Save mouse position.

		int x = event.getX();
		int y = event.getY();

		//----- check input parameters and mouse position.

		if (   m_bMouseInside == false || m_widthPick == 0 || m_heightPick == 0
			|| x < 0 || y < 0 || m_widthPick <= x || m_heightPick <= y) {
			return;
		}

		//-- mousePosition and markBox are initialised
		m_mousePos.x = x;
		m_mousePos.y = y;
		m_bMouseDown = true;
		xDown=x;
		yDown=y;

		m_markBox.m_data[0] = x;
		m_markBox.m_data[1] = y;
		m_markBox.m_data[2] = x;
		m_markBox.m_data[3] = y;

		//----- Stop animation thread during pick

		if (m_thread != null)
			stop();

		//-- Inform camera
		m_currentCamera.mousePressed(x, y);
		if (getTransformationMode() != TRANSFORM_CAMERA)
			m_modelCamera.mousePressed(x, y);

		updateCameraListener(MOUSE_PICKED);

		//----- Select the nearest geometry under the mouse when the
		//      control key is pressed.
		if (event != null && event.isControlDown()) {
			PvGeometry[] geometries = getAllGeometryContainers();
			if (geometries == null || geometries.length==0) {
				return;
			}
			// One entry per container. Hidden geometries and misses get Double.MAX_VALUE, so a
			// minimum equal to that value means nothing was hit.
			PdVector distances = new PdVector(geometries.length);

		//-- Compute distance of all visible geometries along the pick line

			for (int i=0; i<geometries.length; i++) {
				if (geometries[i].isVisible()) {
					PdVector[] ini = getWorldFromPickPos(x, y, 10000);
					getModelFromWorld(geometries[i],ini[0],ini[1]);

					ini[0].setSize(3);
					ini[1].setSize(3);
					ini[1].normalize();

					PvPickEvent pev =
						(geometries[i].getGeometry()).intersectionWithLine( ini[0], ini[1] );
					if (pev == null)
						distances.setEntry(i, Double.MAX_VALUE);
					else
						distances.setEntry(i, pev.getDistance());
				} else
					distances.setEntry(i, Double.MAX_VALUE);
			}

		//-- index of min

			int nearest = distances.indexOfMin();
			// Control-click selects the nearest hit geometry and ends the press handling.
			if ( distances.getEntry(nearest) != Double.MAX_VALUE) {
				selectGeometry(geometries[nearest].getGeometry());
				update(this);
				return;
			}
		}

		//----- Start simple picking depending on current picking mode.

		//-- ADD mode: pick a vertex or create a new one at the mouse position.

		if (m_mode == M_MODE_ADD || m_mode == M_MODE_ADD_ELEMENT) {

		//-- test if geometry selected

			if (m_currentGeom == null)
				return;

		//-- pick near vertex

			m_pickedVertex = m_currentGeom.pickVertex(pick2Offscreen(x, y));

		//-- if no nearest vertex

			if (m_pickedVertex == -1){
				// With no vertex near the mouse, a new one is created at screen depth 0, in model
				// coordinates.
				PdVector[] ini = getWorldFromPickPos(x, y, 0);
				getModelFromWorld(m_currentGeom,ini[0],ini[1]);

				m_pickedVertex = m_currentGeom.addGeometryVertex(ini[0]);
				PsDebug.showStatus(
					PsConfig.getMessage(true, 31000, "new vertex")+ "["+
					m_pickedVertex + "] = (" +
					ini[0].m_data[0]+","+ini[0].m_data[1]+","+ini[0].m_data[2]+","+
					ini[0].m_data[3]);
			} else
		//-- if nearest vertex
				m_pick.copyArray(m_currentGeom.m_vertexTrans[m_pickedVertex]);

		//-- Add picked vertex to m_newElement if available.

			if (m_newElement != null)
				m_newElement.addEntry(m_pickedVertex);

			if (m_geomIf != null)
				m_geomIf.update(m_geomIf);
			repaint();
		}

		//----- INITIAL PICK mode

		else if (m_mode == M_MODE_INITIAL_PICK) {
			if (m_pickListener == null || m_pickListener.size() == 0)
				return;

			PvPickEvent newEvent = getPickEvent(x, y);

			if (m_pickFocus != null)
				m_pickFocus.pickInitial(newEvent);
			else if (m_pickListener != null) {
				Enumeration myEnum = m_pickListener.elements();
				while (myEnum.hasMoreElements()) {
					((PvPickListenerIf)myEnum.nextElement()).pickInitial(newEvent);
				}
			}

		//----- DISPLAY PICK mode: pick of arbitrary geometry element here.

		} else if (m_mode == M_MODE_DISPLAY_PICK) {
			if (m_pickListener == null || m_pickListener.size() == 0)
				return;

			PvPickEvent newEvent = getPickEvent(x, y);

			// Launch picking action by looping over pickListeners.

			if (m_pickFocus != null)
				m_pickFocus.pickDisplay(newEvent);
			else if (m_pickListener != null) {
				Enumeration myEnum = m_pickListener.elements();
				while (myEnum.hasMoreElements())
					((PvPickListenerIf)myEnum.nextElement()).
						pickDisplay(newEvent);
			}

		//----- MARK_ELEMENT mode: toggle mark of the picked element.

		} else if (m_mode == M_MODE_MARK_ELEMENTS ||
			m_mode == M_MODE_UNMARK_ELEMENTS) {
			if (m_currentGeom == null)
				return;

			// Get element number.

			int elementInd = (getPickEvent(x, y)).getElementInd();

		//-- if not on element return

			if (elementInd == -1) return;

			P_Vector element = m_geomIf.getElement(elementInd);
			if (element == null)
				return;

		//-- Invert tags.

			if (element.hasTag(1))
				element.clearTag(1);
			else
				element.setTag(1);

		//-- Update geometry.

			m_geomIf.update(m_geomIf);
			bDrag = false;
			repaint();

		//----- PICK mode: pick vertex and inform listeners.

		} else if (m_mode == M_MODE_PICK) {
			if (m_currentGeom == null)
				return;
			m_pickedVertex = m_currentGeom.pickVertex(
				pick2Offscreen(x, y));
			if (m_pickedVertex == -1)
				return;
			m_pick.copyArray(m_currentGeom.m_vertexTrans[m_pickedVertex]);
			PdVector worldBase = m_currentGeom.getVertex(m_pickedVertex);
			if (m_pickFocus != null)
				m_pickFocus.pickVertex(m_geomIf, m_pickedVertex, worldBase);
			else if (m_pickListener != null) {
				Enumeration myEnum = m_pickListener.elements();
				while (myEnum.hasMoreElements())
					((PvPickListenerIf)myEnum.nextElement()).
						pickVertex(m_geomIf, m_pickedVertex, worldBase);
			}
			repaint();
		}
	}

	/**
	  * Called when mouse dragged inside Canvas.
	  * @param event MouseEvent
	  */
	public void mouseDragged(MouseEvent event) {

		//----- skip the first drag event after a press
		if (m_bFirstAfterPick) {
			// The skipped event also sleeps for the animation interval.
			m_bFirstAfterPick = false;
			try {
				Thread.sleep(m_sleep.getValue());
			} catch (InterruptedException e) {}
			return;
		}

		if (event.isPopupTrigger()) {
			return;
		}
		int x = event.getX();
		int y = event.getY();

		//----- Check input parameters and mouse position.

		if (updatePosition(x,y) == false)
			return;

		//----- Handle mouse dragging with shift key.

		if (event.isShiftDown()){

			//----- Get mouse constraint direction.

			if (!m_bMouseShiftConstraint) {
				// A mostly horizontal start fixes y, a mostly vertical start fixes x. The choice
				// is made once per press.
				if (Math.abs(x-xDown)>=Math.abs(y-yDown))
					m_mouseShiftConstraint = MOUSE_Y_CONSTRAINT;
				else
					m_mouseShiftConstraint = MOUSE_X_CONSTRAINT;
				m_bMouseShiftConstraint = true;
			}

			//----- Restrict input on constraint.

			if (!m_bMouseShiftConstraint || m_mode == M_MODE_MARK ||
				m_mode == M_MODE_UNMARK ||
				m_mode == M_MODE_MARK_ELEMENTS ||
				m_mode == M_MODE_UNMARK_ELEMENTS ||
				m_mode == M_MODE_SCALE_RECT);
			else if (m_mouseShiftConstraint == MOUSE_Y_CONSTRAINT)
				y = yDown;
			else
				x = xDown;
		}

		m_markBox.m_data[2] = x;
		m_markBox.m_data[3] = y;
		m_mousePos.x = x;
		m_mousePos.y = y;
		normalizedCoords(m_mouseNormPos, x,y, m_widthPick, m_heightPick);

		//----- ADD mode: left mouse button drags added new vertex.

		if (m_mode == M_MODE_ADD || m_mode == M_MODE_ADD_ELEMENT) {
			if (m_pickedVertex == -1 || m_currentGeom == null)
				return;

			// Set m_pickedVertex to last clicked vertex at new position.

			PdVector[] ini = getWorldFromPickPos(x, y, m_pick.getEntry(2));
			getModelFromWorld(m_currentGeom, ini[0], ini[1]);
			m_currentGeom.setGeometryVertex(m_pickedVertex,ini[0]);
			if (m_geomIf != null)
				m_geomIf.update(m_geomIf);
			PsDebug.showStatus(
				PsConfig.getMessage(true, 31000, "move vertex")+
				"["+m_pickedVertex+"] = (" +
				ini[0].m_data[0]+","+ini[0].m_data[1]+","+ini[0].m_data[2]+","+
				ini[0].m_data[3]);
			repaint();

		//----- INITIAL PICK mode: pick on dragging mouse.

		} else if (m_mode == M_MODE_INITIAL_PICK) {

			// Do not respond to events while drawing.

			if (m_bDrawing == true)
				return;

			if (m_pickListener != null && m_pickListener.size() > 0) {
				PvPickEvent newEvent = getPickEvent(x, y);

				if (m_pickFocus != null)
					m_pickFocus.dragInitial(newEvent);

				else if (m_pickListener != null) {
					Enumeration myEnum = m_pickListener.elements();
					while (myEnum.hasMoreElements())
						((PvPickListenerIf)myEnum.nextElement()).
							dragInitial(newEvent);
				}
			}
		} else if (m_mode == M_MODE_DISPLAY_PICK) {
			if (m_pickListener != null && m_pickListener.size() > 0) {
				PvPickEvent newEvent = getPickEvent(x, y);

				// Launch picking action by looping over pickListeners.

				if (m_pickFocus != null)
					m_pickFocus.dragDisplay(newEvent);
				else if (m_pickListener != null) {
					Enumeration myEnum = m_pickListener.elements();
					while (myEnum.hasMoreElements())
						((PvPickListenerIf)myEnum.nextElement()).
							dragDisplay(newEvent);
				}
			}

		//----- PICK mode: drag picked vertex, or all tagged vertices in tag mode.

		} else if (m_mode == M_MODE_PICK) {
			if (m_pickedVertex == -1 || m_currentGeom == null)
				return;
			if (! m_currentGeom.isVisible()) {
				return;
			}

			// Transform the point back to model coordinates.

			PdVector[] ini = getWorldFromPickPos(x, y, m_pick.getEntry(2));
			getModelFromWorld(m_currentGeom, ini[0], ini[1]);

			PiVector items = null;
			if (isEnabledTags() &&
				(items = m_currentGeom.getTaggedVertices())!=null &&
				items.getSize() != 0){

				// In tag mode all tagged vertices move by the offset of the picked vertex, cut
				// down to the vertex dimension.
				PdVector dVec = PdVector.copyNew(ini[0]);
				dVec.setSize(m_currentGeom.getDimOfVertices());
				dVec.sub(m_currentGeom.getVertex(m_pickedVertex));
				int size = items.getSize();
				for(int i=0; i<size; i++){
					int ind = items.getEntry(i);
					PdVector vec = m_currentGeom.getVertex(ind);
					vec.add(dVec);
					m_currentGeom.setGeometryVertex(ind,vec);
				}
			} else {
				m_currentGeom.setGeometryVertex(m_pickedVertex,ini[0]);
			}

			if (m_pickFocus != null)
				m_pickFocus.dragVertex(m_geomIf, m_pickedVertex, ini[0]);
			else if (m_pickListener != null) {
				Enumeration myEnum = m_pickListener.elements();
				while (myEnum.hasMoreElements())
					((PvPickListenerIf)myEnum.nextElement()).
						dragVertex(m_geomIf, m_pickedVertex, ini[0]);
			}
			if (m_geomIf != null)
				m_geomIf.update(m_geomIf);

		//----- Mark modes only update the mark box.

		} else if (m_mode == M_MODE_MARK ||
			m_mode == M_MODE_MARK_ELEMENTS ||
			m_mode == M_MODE_SCALE_RECT    ||
			m_mode == M_MODE_UNMARK ||
			m_mode == M_MODE_UNMARK_ELEMENTS)  {
			;

		//----- In all other modes the mouse movements causes rotation, translation
		//      or scaling.

		} else {
			if (getTransformationMode() == TRANSFORM_CAMERA) {
				// With a transformation mode other than 0, dragging moves the current geometry
				// through the model camera instead of the view.
				m_currentCamera.mouseDragged(x, y, m_bMouseShiftConstraint);
				m_currentCamera.updatePanels(m_currentCamera);
			}
			else {
				m_modelCamera.mouseDragged(x, y, m_bMouseShiftConstraint);
				m_modelCamera.updatePanels(m_modelCamera);
			}
			updateCameraListener(MOUSE_DRAGGED);
			bDrag = true;
		}
		repaint();
	}

	/**
	  * Returns whether magnet picking shall be shown.
	  * @return boolean
	  */
	public boolean isShowingMagnet() {
		return hasPaintTag(PAINT_MAGNET);
	}

	/**
	  * Sets whether magnet picking shall be shown or not.
	  * @param flag boolean
	  */
	public void showMagnet(boolean flag) {
		if (!flag && m_pickedVertex != -1 && m_currentGeom != null)
			m_currentGeom.releaseVertex(m_pickedVertex);
		m_pickedVertex = -1;
		setPaintTag(PAINT_MAGNET, flag);
	}

	/** Resize pick image size from actual Canvas frame size. */
	private void resizeImagePick() {
		if (m_widthPick == m_nWidth && m_heightPick == m_nHeight)
			return;
		m_widthPick  = m_nWidth;
		m_heightPick = m_nHeight;
		m_currentCamera.resizeImagePick(m_widthPick, m_heightPick);
		if (getTransformationMode() != TRANSFORM_CAMERA)
			m_modelCamera.resizeImagePick(m_widthPick, m_heightPick);
	}

	/**
	  * Add a camera with all its parameters.
	  * @param name String - name of camera.
	  * @param camera PvCamera
	  */
	public int addCamera(String name, PvCamera camera) {
		if (name == null || camera == null){
			PsDebug.warning("missing arguments", this);
			return -1;
		}

		// First check given name which should fit one of the standard types.

		int camera_type = -1;
		for (int i=0; i<PvDisplayIf.CAMERA_NAME.length; i++) {
			if (PvDisplayIf.CAMERA_NAME[i].equals(name)){
				camera_type = i;
				break;
			}
		}
		// Only names listed in CAMERA_NAME are accepted. Others return -1 and are not stored.
		if (camera_type == -1)
			return -1;

		m_camera.put(name, camera);
		camera.setParent(this);
		camera.setName(name);
		return camera_type;
	}

	/**
	  * Handles glowing bounding box options.
	  * @param flag boolean
	  */
	private void glowBndbox(boolean flag) {
		if (m_bIsGlowingBndbox == flag)
			return;

		// Same pattern as glowVertices: a box that was already shown is left alone when the glow
		// ends.
		if (flag)  // Save the state only when glowing starts.
			m_bSaveShowingBndbox = isShowingBndBox();
		m_bIsGlowingBndbox = flag;

		// Don't touch saved state.

		if (m_bSaveShowingBndbox)
			return;
		else {
			showBndBox(flag);
			repaint();
		}
	}

	/**
	  * Set the default mode to be used by the display.
	  * @param mode int
	  */
	public void setMajorMode(int mode) {
		m_defModeMajor = mode;
		setCurrentMajorMode(m_defModeMajor);
	}

	/**
	  * Get the current mode.
	  * @return int
	  */
	public int getMajorMode() {
		return m_mode;
	}

	/**
	  * Return current transformation mode, 0 means no local transformation.
	  * @return int
	  */
	protected int getTransformationMode() {
		return m_transformationMode;
	}

	/**
	  * Set m_transformationMode, create model camera if necessary.
	  * @param mode int
	  */
	protected void setTransformationMode(int mode) {
		m_transformationMode = mode;
		// Mode 0 discards the model camera. Other modes rebuild it from the current view and the
		// current geometry's matrices.
		if (m_transformationMode == TRANSFORM_CAMERA) {
			m_modelCamera = null;
			return;
		}

		if (m_modelCamera == null)
			m_modelCamera = new PvModelCamera(this);

		// Set mode and update modelCamera to view matrices of current camera.

		m_modelCamera.setTransformationMode(m_transformationMode);
		m_modelCamera.resizeImage(m_widthOff, m_heightOff);
		m_modelCamera.resizeImagePick(m_widthPick, m_heightPick);
		m_modelCamera.setMode(m_mode);
		m_modelCamera.setCurrentView(
			m_currentCamera.m_view,
				m_currentCamera.m_viewInv);

		if (m_currentGeom == null)
			return;

		// Update model transformation.

		if (m_transformationMode != TRANSFORM_CAMERA)
			m_modelCamera.setModelMatrix(m_currentGeom.getModelMatrix());

		// Update ambient transformation if available.

		if (m_transformationMode == TRANSFORM_AMBIENT) {
			m_modelCamera.setAmbientMatrix(
				m_currentGeom.getAmbientMatrix(),
					m_currentGeom.getAmbientInvMatrix());
		}

		// Check if coordinate frame needs to be resized.

		if (isShowingFrame() &&
			m_ambientDim != m_coordFrame.getDimOfVertices()) {
			updateCoordFrame(m_ambientDim, m_ambientSpace, m_ambientProj);
			update(m_coordFrame);
		}
	}

	/**
	  * Enables/disables z buffered image.
	  * @param bEnableZBuffer boolean
	  */
	public void setEnabledZBuffer(boolean bEnableZBuffer) {
		setPaintTag(PAINT_ZBUFFER, bEnableZBuffer);
		m_bSaveEnableZBuffer = bEnableZBuffer;
		if (bEnableZBuffer) {
			assureZBuffer(m_widthOff, m_heightOff);

		} else {
			m_zBuffer = null;
			if (m_scene != null)
				m_scene.resetMIS();
		}
	}

	/**
	  * Return image z buffer array.
	  * @return int[][]
	  */
	protected int[][] getZBuffer() {
		return m_zBuffer;
	}

	/** Reset zBuffer to maximal depth for all pixels. */
	protected void resetZBuffer(){
		assureZBuffer(m_widthOff, m_heightOff);
		for (int i = 0; i < m_heightOff; i++) {
			// Each row is reset by copying the template row that assureZBuffer keeps at index
			// m_heightOff. This needs the heightOff+1 layout.
			System.arraycopy(m_zBuffer[m_heightOff], 0, m_zBuffer[i], 0, m_widthOff);
		}
	}

	/**
	  * Enables/disables z buffered image only while the mouse is not pressed.
	  * @param bEnableFastZBuffer boolean
	  */
	public void setEnabledFastZBuffer(boolean bEnableFastZBuffer) {
		m_bEnableFastZBuffer = bEnableFastZBuffer;
	}

	private void assureZBuffer(int widthOff, int heightOff) {
		// A zero or negative size, for example before the first layout, leaves the buffer
		// unallocated.
		if (widthOff <= 0 || heightOff <= 0)
			return;
		// The buffer is reused only when both dimensions still match, so any resize reallocates
		// it.
		if (m_zBuffer != null && m_zBuffer.length  == heightOff+1 &&
			m_zBuffer[0].length == widthOff                )
			return;

		// heightOff+1 rows: rows 0..heightOff-1 are the depth buffer and row heightOff is a
		// template of Integer.MIN_VALUE, the farthest depth.
		m_zBuffer = new int[heightOff+1][widthOff]; // extra row holds the reset values
		for (int j=0; j<widthOff; j++) {
			m_zBuffer[heightOff][j] = Integer.MIN_VALUE;
		}
    }

	/**
	  * Returns minimum size of this Canvas.
	  * @return Dimension
	  */
	public Dimension getMinimumSize() {
		// The minimum and preferred sizes are both fixed at 350x350.
		Dimension min = super.getPreferredSize();
		min.width  = 350;
		min.height = 350;
		return min;
	}

	/**
	  * Returns preferred size of this Canvas.
	  * @return Dimension
	  */
	public Dimension getPreferredSize() {
		Dimension pre = super.getPreferredSize();
		pre.width  = 350;
		pre.height = 350;
		return pre;
	}

	/**
	  * Returns an array with all registered geometries except special ones.
	  * @return PvGeometry[]
	  */
	protected PvGeometry[] getGeometryContainers() {

		PvGeometry[] allGeometries = getAllGeometryContainers();
		if (allGeometries == null) {
			return null;
		}
		// Assumes every entry of m_specialGeom is registered in the scene. A negative count means
		// it is not.
		int nreal = allGeometries.length - m_specialGeom.size();
		if (nreal == 0)
			return null;
		else if (nreal < 0) {
			PsDebug.warning("special geometries not unregistered.");
			return null;
		}
		PvGeometry[] geometries = new PvGeometry[nreal];
		for (int i=0, j=0; i<allGeometries.length; i++) {
			// Hashtable.contains tests values, so this compares geometries, not key names.
			if (!m_specialGeom.contains(allGeometries[i].getGeometry())) {
				geometries[j++] = allGeometries[i];
			}

		}
		return geometries;
	}

	/**
	  * Resize anti aliased image when size changes.
	  */
	private void resizeImageAA() {
		// The averaged image has canvas size and wraps m_pixAA. Without anti aliasing, m_image is
		// simply the offscreen image.
		if (isEnabledAntiAlias() && !hasPaintTag(PAINT_ZOOM)) {
			// Create new image.

			if (m_pixAA != null && m_pixAA.getSize() == m_nWidth*m_nHeight)
				return;
			m_pixAA = new PiVector(m_nWidth*m_nHeight);
			m_misAA = new MemoryImageSource(m_nWidth, m_nHeight, m_pixAA.m_data, 0, m_nWidth);
			m_misAA.setAnimated(true);
			m_image = createImage(m_misAA);

			// Build anti aliased image.

			if (isEnabledAntiAlias() && !hasPaintTag(PAINT_ZOOM))
				updateMIS_aa(m_gOff);
		} else if (m_image != m_imageOff)
			m_image = m_imageOff;
	}

	private int[] getOffscreenFromWorld(PdVector v) {
		PdVector pCoords = PdVector.copyNew(v);
		int size = pCoords.getSize();
		// A 3D point is padded to homogeneous form with w = 1 so that the camera translation
		// applies.
		if(size!=4){
			pCoords.setSize(4);
			for(int i=size; i < 4; i++)
				pCoords.setEntry(i, 0.);
			pCoords.setEntry(3, 1.0);
		}
		// The result is truncated to integer offscreen pixels. The z entry is returned unrounded,
		// as an int.
		pCoords.leftMultMatrix(m_currentCamera.m_trans);
		return new int[]{
			(int)pCoords.getEntry(0), (int)pCoords.getEntry(1), (int)pCoords.getEntry(2)
		};
	}
}
