package jv.project;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Interface for display used by the geometry viewer.
 * A display needs to convert tool interaction into operations on cameras.
 * 
 */
public interface PvDisplayIf extends PsUpdateIf, KeyListener, MouseListener, MouseMotionListener {

	// constants for the display major modes
	// they represent the operations performed with mouse activities
	/** Orbit - change viewing direction */
	public static final int MODE_ORBIT = 0;
	/** Scale - change image scaling */
	public static final int MODE_SCALE = 1;
	/** Scale rectangle - zoom into defined rectangle*/
	public static final int MODE_SCALE_RECT = 2;
	/** Translate - change the translation in the display plane*/
	public static final int MODE_TRANS = 3;
	/** Translate in z direction - forward and backward motion */
	public static final int MODE_TRANS_Z = 4;
	/** Pick - pick next clicked geometry */
	public static final int MODE_PICK = 5;
	/** Intial pick - pick clicked geometry before mouse moving */
	public static final int MODE_INITIAL_PICK = 6;
	/** Highlight - highlight clicked geometry */
	public static final int MODE_HIGHLIGHT = 7;
	/** Pick and Display - pick and select next clicked geometry*/
	public static final int MODE_DISPLAY_PICK = 8;
	/** Mark - mark clicked geometry */
	public static final int MODE_MARK = 9;
	/** Mark Elements - mark clicked vertices, edges or faces */
	public static final int MODE_MARK_ELEMENTS = 10;
	/** Unmark Elements - unmark clicked vertices, edges or faces */
	public static final int MODE_UNMARK_ELEMENTS = 11;
	/** Unmark - unmark clicked geometry */
	public static final int MODE_UNMARK = 12;
	/** Add - add the next picked geometry */
	public static final int MODE_ADD = 13;
	/** Delete - delete the next picked geometry */
	public static final int MODE_DELETE = 14;
	/** Duplicate - duplicate the next picked geometry */
	public static final int MODE_DUPLICATE = 15;
	/** Add element - add a clicked vertex, edge or face */
	public static final int MODE_ADD_ELEMENT = 16;
	
	// camera types
	/** Perspective Viewer */
	public static final int CAMERA_PERSPECTIVE = 0;
	/** Orthogonal Viewer in XY-Plane */
	public static final int CAMERA_ORTHO_XY = 1;
	/** Orthogonal Viewer in XZ-Plane */
	public static final int CAMERA_ORTHO_XZ = 2;
	/** Orthogonal Viewer in YZ-Plane */
	public static final int CAMERA_ORTHO_YZ = 3;
	/** Image Viewer */
	public static final int CAMERA_MODEL = 4;
	
	/** Names of the cameras */
	public static final String CAMERA_NAME[] = {
		PsConfig.getMessage(true, 24000, "Perspective"),
		PsConfig.getMessage(true, 24000, "X-Y Projection"),
		PsConfig.getMessage(true, 24000, "X-Z Projection"),
		PsConfig.getMessage(true, 24000, "Y-Z Projection"),
	};
	
	// selector for matrix to transform with
	public static final int TRANSFORM_CAMERA 	= 0;
	/**
	 * These selectors choose which matrix a transform applies to; the values are plain indices,
	 * not bit flags.
	 */
	public static final int TRANSFORM_MODEL 	= 1;
	public static final int TRANSFORM_AMBIENT 	= 2; 
	
	// how to resize the image
	public static final int IMAGE_CENTER = 0;
	/**
	 * These are the values taken by setImageFitMode and returned by getImageFitMode.
	 */
	public static final int IMAGE_TESSELATE = 1;
	public static final int IMAGE_RESIZE = 2;
	
	// matrices for viewing
	public static final int MATRIX_TRANS 			= 0x0000;
	/**
	 * Except MATRIX_TRANS, which is 0, each matrix constant is a distinct single bit, but
	 * getTransMatrix and setTransMatrix take one value per call.
	 */
	public static final int MATRIX_PROJVIEW 		= 0x0001;
	public static final int MATRIX_PROJECT			= 0x0002;
	public static final int MATRIX_VIEW 			= 0x0004;
	public static final int MATRIX_MODEL 			= 0x0008;
	/**
	 * Each inverse matrix flag is its forward flag shifted left by five bits, e.g.
	 * MATRIX_INV_PROJVIEW 0x0020 is MATRIX_PROJVIEW 0x0001 shifted by five places;
	 * MATRIX_INV_TRANS takes the bit below them, since MATRIX_TRANS is 0.
	 */
	public static final int MATRIX_INV_TRANS 		= 0x0010;
	public static final int MATRIX_INV_PROJVIEW 	= 0x0020;
	public static final int MATRIX_INV_PROJECT		= 0x0040;
	public static final int MATRIX_INV_VIEW 		= 0x0080;
	public static final int MATRIX_INV_MODEL 		= 0x0100;
	/**
	 * The ambient pair comes after the inverse group, so it does not follow the four-bit shift
	 * between forward and inverse flags.
	 */
	public static final int MATRIX_AMBIENT 			= 0x0200;
	public static final int MATRIX_INV_AMBIENT 		= 0x0400;

	// mode bitflags for selective repaint of the display canvas
	public static final int PAINT_ALL 				= 0x0001;
	/**
	 * Paint tags are single bits, so several can be combined with bitwise OR and checked one at a
	 * time with hasPaintTag.
	 */
	public static final int PAINT_BACKGROUND		= 0x0002;
	public static final int PAINT_BORDER			= 0x0004;
	public static final int PAINT_ZOOM				= 0x0008;
	public static final int PAINT_CROSS 			= 0x0010;
	public static final int PAINT_BACKIMAGE 		= 0x0020;
	public static final int PAINT_ANTIALIAS 		= 0x0040;
	public static final int PAINT_BNDBOX	 		= 0x0080;
	public static final int PAINT_INFO 				= 0x0100;
	public static final int PAINT_FRAME 			= 0x0200;
	public static final int PAINT_AXES	 			= 0x0400;
	/**
	 * Adding a tag needs the next free bit; reusing a value would make two tags test as the same
	 * one.
	 */
	public static final int PAINT_SINGLE 			= 0x0800;
	public static final int PAINT_MAGNET 			= 0x1000;
	public static final int PAINT_CLEAR_SCREEN 		= 0x2000;
	public static final int PAINT_CENTER 			= 0x4000;
	
	/**
	 * returns whether edges shall be shown only 
	 * when dragging the mouse while the shift key is pressed
	 * @return flag indicating which mode is used
	 */	
	boolean isShowingEdgesOnce();
	
	/**
	 * enables only edges 
	 * when dragging the mouse while the shift key is pressed
	 * @param showEdgesOnce flag indicating which mode is used
	 */	
	void showEdgesOnce(boolean showEdgesOnce);
	
	/**
	 * Set auto center option.
	 *@param value if true then 
	 * auto center active which means that the aspect is changed
	 */
	public void setAutoCenter(boolean value);
	
	/**
	 * Add a camera listener to the list of updaters.
	 *@param l the new listener
	 */
	public void addCameraListener(PvCameraListenerIf l);
	
	
	/**
	 * Get number of geometries.
	 *@return int number of geometries
	 */	
	public int getNumGeometries();

	/**
	 * Is background image shown.
	 *@return boolean true if showing background image.
	 */	
	public boolean isShowingBackImage();

	/**
	 * show background image.
	 *
	 */	
	public void showBackImage(boolean state);
		
	/**
	 * Get the background image m_imageBg (e.g. gradient image) or null.
	 *@return Image actual background image
	 */	
	public Image getBackgroundImage();
	
	/**
	 * Get whether clipping planes are enabled.
	 *@return boolean true if clip.
	 */	
	public boolean isEnabledClip();
		
	/**
	 * Get whether clipping is active.
	 *@return boolean true if clip.
	 */	
	public boolean isClip();
	
	/** 
	 * Fit view by putting the bounding box into view.
	 * This is done by modifying the translation matrix 
	 * and the zoom factor. The viewing direction is taken over.
	 */

	public void fit();

	/** 
	 * Is depthcueing enabled.
	 *@return true if depthcueing is enabled.
	 */
	public boolean isShowingDepthcue();
	
	/** 
	 * Is showing bounding box.
	 *@return true if showing box
	 */
	public boolean isShowingBndBox();
	
	/** 
	 * Show bounding box.
	 * @param flag if true bounding box will be shown.
	 */
	public void showBndBox(boolean flag);
	
	/** 
	 * Show/Hide depththeque.
	 * @param flag if true depthcueing will be shown.
	 */
	public void showDepthcue(boolean flag);
	
	/**
	 * Set the background image.
	 * @param image the image.
	 */
	public void setBackgroundImage(Image image);
	
	/**
	 * Does the list contain the given geometry.
	 *@param geom the geometry.
	 *@return boolean true, if list contains geometry
	 */	
	public boolean containsGeometry(PgGeometryIf geom);
	
	/**
	 * Load background image.
	 *@param url image url.
	 */
	public void setBackgroundImage(String url);

	/**
	 * Get info panel.
	 *@return PsPanel the info panel
	 */
	public PsPanel getInfoPanel();
	
	/**
	 * Set the extend of the viewport within the Frame.
	 * Add the insets of the frame to the frame width 
	 * and height. 
	 *@param ViewerWidth the width of this viewport.
	 *@param ViewerHeight the height of the viewport.
	 */
	public void setSizeWithinFrame(int ViewerWidth, int ViewerHeight);
	
	/**
	 * set the specified picklistener associated with that viewer.
	 * This listener will exclusively receive pick events.
	 *@param ref the requesting picker.
	 */
	public void requestPickFocus(PvPickListenerIf ref);
	
	/** 
	 * Increment the auto rotation of the view according to time slice 
	 * since last call.
	 *@return boolean if a time error has occurred.
	 */
	public boolean incrementAutoRotation();
	
	/**
	 * Animation here means the display repaints continuously, as described for isEnabledAnimation.
	 */
	void setEnabledAnimation(boolean flag);
	
	/**
	 * The camera array is indexed by the CAMERA_ constants, and CAMERA_NAME has no entry for
	 * CAMERA_MODEL.
	 */
	public PvCameraIf[] getCameras();
	
	/**
	 * Return the background color.
	 *@return Color
	 */
	public Color getBackgroundColor();
		
	/**
	 * Set the background color.
	 *@param c background Color
	 */
	public void setBackgroundColor(Color c);
	
	/**
	 * Does this display have the given paint tag.
	 * This means that this tag is currently active, for instance 
	 * if the display is just painting info and therefore has the 
	 * PAINT_INFO tag active.
	 *@param paintTag the paint tag to check
	 *@return true if has tag
	 */
	boolean hasPaintTag(int paintTag);
		
	/**
	 * Return whether to show edge aura.
	 *@return boolean if true edges will be shown in second color.
	 */	
	public boolean isShowingEdgeAura();
	
	/**
	 * Specify whether to show edge aura.
	 * This draws the edges in a second thicker color.
	 *@param state if true edges will be shown in second color.
	 */	
	public void showEdgeAura(boolean state);
	
	/**
	 * Returns the size of this component.
	 *@return size 
	 */
	public Dimension getSize();

	/**
	 * Get whether zbuffer is enabled.
	 *@return boolean true if zbuffer.
	 */	
	public boolean isEnabledZBuffer();
	
	/**
	 * Show axes option.
	 *@return boolean if true axes will be shown.
	 */	
	public boolean isShowingAxes();

	/**
	 * Set show axes option.
	 *@param state if true axes will be shown.
	 */	
	public void showAxes(boolean state);
	
	/**
	 * Enable or disable painter events.
	 *@param enabled flag indicating whether event handler is indeed enabled.
	 */
	public void setEnabledPainters(boolean enabled);

	/**
	 * Show grid option.
	 *@return boolean if true grid will be shown.
	 */	
	public boolean isShowingGrid();

	/**
	 * Set show grid option.
	 *@param state if true grid will be shown.
	 */	
	public void showGrid(boolean state);
	
	/**
	 * Enable or disable viewer events.
	 *@param enabled flag indicating whether event handler is indeed enabled.
	 */
	public void setEnabledUpdate(boolean enabled);

	/**
	 * Does the list contain the given listener.
	 *@param l the listener.
	 *@return boolean true, if list contains listener
	 */	
	public boolean hasPickListener(PvPickListenerIf l);
	
	/**
	 * Remove a pick listener from the list of updaters.
	 *@param l the listener to remove
	 *@return boolean true if it was removed from the list
	 */
	public boolean removePickListener(PvPickListenerIf l);
	
	/**
	 * Get all geometries of this display.
	 *@return PgGeometryIf[] the geometries.
	 */	
	public PgGeometryIf[] getGeometries();

	/**
	 * Remove a key listener from the list of updaters.
	 *@param l the listener
	 */
	public void removeKeyListener(KeyListener l);
	
	/**
	 * Get whether to show frame.
	 *@return boolean true if frame should be shown.
	 */	
	public boolean isShowingFrame();
	
	/**
	 * Show/Hide frame.
	 *@param state if true frame will be shown.
	 */	
	public void showFrame(boolean state);

	/**
	 * Get the frame.
	 *@return Frame the associated frame
	 */
	public Frame getFrame();

	/**
	 * Set the frame.
	 *@param frame 
	 */
	public void setFrame(Frame frame);
	
	/**
	 * Get far clipping plane of volume, i.e. the bounding box 
	 * defined by right, left, top, bottom, far and near clip.
	 *@return far clipping plane of volume
	 */	
	public double getFarClip();
	
	/**
	 * Set far clipping plane of volume, i.e. the bounding box 
	 * defined by right, left, top, bottom, far and near clip.
	 *@param farClip far clipping plane of volume
	 */	
	public void setFarClip(double farClip);

	/**
	 * Get the graphics context.
	 *@return Graphics active graphics, might be null if not used yet.
	 */
	public java.awt.Graphics getGraphics();

	/**
	 * Select the specified geometry as selected; if it is not in the list 
	 * it is added.
	 *@param geom geometry to select
	 *@return true if it was selected
	 */
	public boolean selectGeometry(PgGeometryIf geom);
	
	/**
	 * Add a pick listener to the list of updaters.
	 *@param l the new listener
	 */
	public void addPickListener(PvPickListenerIf l);

	/**
	 * Add a key listener to the list of updaters.
	 *@param l the new listener
	 */
	public void addKeyListener(KeyListener l);

	/**
	 * Remove all geometries from this viewer.
	 */
	public void removeGeometries();

	/**
	 * Get whether animation (ie. automatical continous repainting).
	 *@return boolean true if animation is enabled.
	 */	
	public boolean isEnabledAnimation();

	/**
	 * get whether to show copyright message.
	 *@return boolean true if the copyright message should be shown.
	 */	
	public boolean isShowingCopyright();

	/**
	 * Set the drawing order of the geometries.
	 * For a given Geometry its new position is given.
	 *@param p new position
	 *@param geom the new geometry
	 */	
	public void setDrawingOrder(int p, PgGeometryIf geom);
	
	/**
	 * Show/Hide copyright.
	 *@param state if true copyright string will be shown.
	 */	
	public void showCopyright(boolean state);

	/**
	 * The initialization of the viewport.
	 */
	public void init();

	/**
	 * Remove the given geometry from this viewer.
	 *@param geom geometry to remove.
	 *@return true, if geometry was removed
	 */
	public boolean removeGeometry(PgGeometryIf geom);

	/**
	 * Return the selected Geometry. If there is no selected one the 
	 * first in the list May be null if the list is empty.
	 *@return PgGeometry selected geometry
	 */
	public PgGeometryIf getSelectedGeometry();
		
	/**
	 * Return the panel for camera settings of this display.
	 *@return the camera panel of this display
	 */
	public PsPanel getCameraPanel();

		
	/**
	 * Get the current camera.
	 *@return PvCamera current active camera
	 */
	public PvCameraIf getCamera();

	/**
	 * Get the camera for given identifier.
	 *@param i number of camera (0 is perspective view)
	 *@return PvCamera the camera or null if not present
	 */
	public PvCameraIf getCamera(int i);

	/**
	 * Select the camera given by the id.
	 *@param id identifier of camera
	 *@return true if it was selected
	 */
	public boolean selectCamera(int id);
	
	/**
	 * Stop this viewer.
	 */
	public void stop();

	/**
	 * Enable or disable painter events.
	 *@returns flag indicating whether painter event handler is indeed enabled.
	 */
	public boolean isEnabledPainters();

	/**
	 * Get the image fit mode.
	 * IMAGE_CENTER: Image will be shown only once and centered 
	 * 		within the component.
	 * IMAGE_TESSELATE: Image will be shown repetitive to tessellate 
	 *		the whole component.
	 * IMAGE_RESIZE: Image will be resized to fit the actual size 
	 * 		of the component.
	 *@return the mode.
	 */
	public int getImageFitMode();
	
	/**
	 * Set the image fit mode.
	 *@param ImageMode mode IMAGE_CENTER, IMAGE_TESSELATE, IMAGE_RESIZE
	 */
	public void setImageFitMode(int ImageMode);
	
	/**
	 * Update the panel with given flag.
	 *@param src source requesting update
	 */	
	public boolean update(Object src);

	/**
	 * Are viewer events enabled.
	 *@return boolean true if events are enabled.
	 */	
	public boolean isEnabledUpdate();
	
	/**
	 * Get the given matrix type.
	 * The matrices depend on the current camera.
	 *@param whichMatrix the matrix, e.g. MATRIX_PROJVIEW
	 *@return matrix the matrix of proper type.
	 */
	public PdMatrix getTransMatrix(int whichMatrix);

	/**
	 * Set the given matrix type.
	 * The matrices depend on the current camera.
	 * This call may modify 2 matrices, i.e. for 
	 * MATRIX_PROJVIEW it sets also MATRIX_PROJECT.
	 * @param whichMatrix the matrix, no effect for MATRIX_TRANS
	 *@param mat the matrix to set
	 */
	public void setTransMatrix(int whichMatrix, PdMatrix mat);

	/**
	 * Start this viewer.
	 */
	public void start();

	/**
	 * Enable/Disable antialiasing.
	 *@param flag true if antialiasing should be enabled.
	 */
	public void setEnabledAntiAlias(boolean flag);
	
	/**
	 * Return the name of this viewer.
	 *@return String the viewer name.
	 */
	public String getName();
	
	/**
	 * Set the name of this viewer.
	 *@param name of viewer
	 */	
	public void setName(String name);

	/**
	 * Does the list contain the given listener.
	 *@param l the listener.
	 *@return boolean true, if list contains listener
	 */	
	public boolean hasCameraListener(PvCameraListenerIf l);
	
	/**
	 * Remove a viewer listener from the list of updaters.
	 *@param l the listener to remove
	 *@return boolean true if it was removed from the list
	 */
	public boolean removeCameraListener(PvCameraListenerIf l);

	/**
	 * Enable/Disable clipping.
	 *@param flag true if clipping planes should be enabled. 
	 */
	public void setEnabledClip(boolean flag);
	
	/**
	 * Enable/Disable clipping.
	 *@param flag true if clipping planes should be enabled. 
	 */
	public void enableClip(boolean flag);
	
	/**
	 * Get near clipping plane of volume, i.e. the bounding box 
	 * defined by right, left, top, bottom, far and near clip.
	 *@return near clipping plane of volume
	 */	
	public double getNearClip();
		
	/**
	 * Set near clipping plane of volume, i.e. the bounding box 
	 * defined by right, left, top, bottom, far and near clip.
	 *@param nearClip near clipping plane of volume
	 */	
	public void setNearClip(double nearClip);

	/**
	 * Get the Image for the frame.
	 *@return Image the actual image
	 */	
	public Image getImage();

	/**
	 * Add the given geometry to this viewer.
	 *@param geom geometry to add.
	 *@return boolean true if the geometry was added.
	 */
	public boolean addGeometry(PgGeometryIf geom);

	/**
	 * Give specified pickfocus up so that another picklistener 
	 * may receive picks.
	 */
	public void releasePickFocus();

	/**
	 * Set auto rotation and repaint if y-axis differs from zero.
	 *@param axis dimensionized rotation axis of viewer
	 */
	public void setAutoRotation(PdVector axis, double speed);
	
	/**
	 * Show/Hide magnet.
	 *@param state if true magnet will be shown.
	 */	
	public void showMagnet(boolean state);
	
	/**
	 * Get whether to show magnet.
	 *@return boolean true if magnet should be shown.
	 */	
	public boolean isShowingMagnet();

	/**
	 * Return the foreground color.
	 *@return Color
	 */
	public Color getForegroundColor();
		
	/**
	 * Set the foreground color.
	 *@param c foreground Color
	 */
	public void setForegroundColor(Color c);
	
	/**
	 * Set the paint mode of this display.
	 * This means that this mode is used if the display paints, for instance 
	 * if it paints bounding box, info only etc.
	 *@param paintTag the paint tag to set
	 *@param state true if set to true
	 */
	void setPaintTag(int paintTag, boolean state);
	
	/**
	 * Does this viewer contain the given camera.
	 *@param cameraId identifier of the specified camera.
	 *@return boolean if viewer contains the camera.
	 */
	public boolean hasCamera(int cameraId);
	
	/**
	 * Remove camera from this viewer.
	 *@param cameraId identifier of the specified camera.
	 *@return boolean true if viewer contained the camera.
	 */
	public boolean removeCamera(int cameraId);
	
	/**
	 * Set a tool mode for this display. 
	 *@param mode major operation mode, i.e. MODE_ORBIT, MODE_PICK
	 */
	public void setMajorMode(int mode);
	
	/**
	 * Get the tool modus of this display. 
	 * @return mode MODE_ORBIT, MODE_PICK.
	 */
	public int getMajorMode();
	
	/**
	 * Enable/Disable z-buffer.
	 *@param flag true if z-buffer should be enabled. 
	 */
	public void setEnabledZBuffer(boolean flag);

	/**
	 * Get whether antialias is enabled.
	 *@return boolean true if antialias is enabled.
	 */	
	public boolean isEnabledAntiAlias();
	
	
	
}
