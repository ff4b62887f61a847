package jv.loader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.io.Serializable;
import java.util.Hashtable;

import jv.number.PdColor;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.viewer.PvCamera;
import jv.viewer.PvDisplay;

/**
 * Settings of a display: colours, background image, show and enable flags,
 * major mode, camera and the position and size of its window.
 * Settings are kept as text under the names of KEYS; a setting that is not
 * present is left unchanged when the options are applied to a display.
 * Serializable, since javaview keeps the options of its display file.
 * @see PvDisplayLoader
 */
public class PvDisplayOption implements Serializable {

	/** Names of all settings, in the order they are written. */
	static final String[] KEYS = {
		"windowPosition", "windowSize",
		"backgroundColor", "foregroundColor",
		"backgroundImage", "showBackImage", "imageFitMode",
		"showAxes", "showBndBox", "showDepthcue", "showEdgeAura", "showFrame",
		"showGrid", "showCopyright", "showMagnet",
		"enableZBuffer", "enablePainters", "enableAntiAlias",
		"majorMode",
		"cameraType", "interest", "viewDir", "upVector", "distance", "roll"
	};

	/** Settings as text, indexed by name. */
	protected Hashtable m_option = new Hashtable();

	/** Create empty options which change nothing when applied. */
	public PvDisplayOption() {
	}

	/** Get setting as text, or null if not set. */
	protected String get(String key) {
		return (String)m_option.get(key);
	}

	/** Set setting as text; null removes it. */
	protected void set(String key, String value) {
		// Hashtable rejects null values with NullPointerException, so null is turned into removal.
		if (value == null)
			m_option.remove(key);
		else
			m_option.put(key, value);
	}

	/**
	 * Capture the settings of a display.
	 * @param display display to read from
	 */
	public void setOptions(PvDisplayIf display) {
		// There is no window when the display is not an AWT Component or has no Window ancestor.
		// Earlier size and position values are then kept.
		Window win = getWindow(display);
		if (win != null) {
			Point p = win.getLocation();
			setWindowPosition(p.x, p.y);
			Dimension d = win.getSize();
			setWindowSize(d.width, d.height);
		}
		set("backgroundColor", toString(display.getBackgroundColor()));
		set("foregroundColor", toString(display.getForegroundColor()));
		// The background image is captured only for a PvDisplay; for other displays an earlier
		// value is kept.
		if (display instanceof PvDisplay)
			set("backgroundImage", ((PvDisplay)display).m_backgroundImage);
		set("showBackImage", String.valueOf(display.isShowingBackImage()));
		set("imageFitMode", String.valueOf(display.getImageFitMode()));
		set("showAxes", String.valueOf(display.isShowingAxes()));
		set("showBndBox", String.valueOf(display.isShowingBndBox()));
		set("showDepthcue", String.valueOf(display.isShowingDepthcue()));
		set("showEdgeAura", String.valueOf(display.isShowingEdgeAura()));
		set("showFrame", String.valueOf(display.isShowingFrame()));
		set("showGrid", String.valueOf(display.isShowingGrid()));
		set("showCopyright", String.valueOf(display.isShowingCopyright()));
		set("showMagnet", String.valueOf(display.isShowingMagnet()));
		set("enableZBuffer", String.valueOf(display.isEnabledZBuffer()));
		set("enablePainters", String.valueOf(display.isEnabledPainters()));
		set("enableAntiAlias", String.valueOf(display.isEnabledAntiAlias()));
		set("majorMode", String.valueOf(display.getMajorMode()));
		// Precondition: the camera of the display is a PvCamera, otherwise this cast throws
		// ClassCastException.
		PvCamera camera = (PvCamera)display.getCamera();
		set("cameraType", String.valueOf(camera.getProjectionMode()));
		set("interest", toString(camera.getInterest()));
		set("viewDir", toString(camera.getViewDir()));
		set("upVector", toString(camera.getUpVector()));
		set("distance", String.valueOf(camera.getDist()));
		set("roll", String.valueOf(camera.getRoll()));
	}

	/**
	 * Apply the settings to a display. Settings not present are left unchanged.
	 * Window size and position are applied to the window of the display.
	 * @param display display to configure
	 */
	public void configure(PvDisplayIf display) {
		if (get("backgroundColor") != null)
			display.setBackgroundColor(PdColor.parseColor(get("backgroundColor")));
		if (get("foregroundColor") != null)
			display.setForegroundColor(PdColor.parseColor(get("foregroundColor")));
		if (get("imageFitMode") != null)
			display.setImageFitMode(getInt("imageFitMode"));
		// The image is set before it is shown. It is shown only if the display then holds an
		// image, so "true" without any image leaves it hidden.
		if (get("showBackImage") != null) {
			boolean flag = getBoolean("showBackImage");
			if (flag && get("backgroundImage") != null)
				display.setBackgroundImage(get("backgroundImage"));
			display.showBackImage(flag && display.getBackgroundImage() != null);
		}
		if (get("showAxes") != null)			display.showAxes(getBoolean("showAxes"));
		if (get("showBndBox") != null)		display.showBndBox(getBoolean("showBndBox"));
		if (get("showDepthcue") != null)		display.showDepthcue(getBoolean("showDepthcue"));
		if (get("showEdgeAura") != null)		display.showEdgeAura(getBoolean("showEdgeAura"));
		if (get("showFrame") != null)			display.showFrame(getBoolean("showFrame"));
		if (get("showGrid") != null)			display.showGrid(getBoolean("showGrid"));
		if (get("showCopyright") != null)	display.showCopyright(getBoolean("showCopyright"));
		if (get("showMagnet") != null)		display.showMagnet(getBoolean("showMagnet"));
		if (get("enableZBuffer") != null)	display.setEnabledZBuffer(getBoolean("enableZBuffer"));
		if (get("enablePainters") != null)	display.setEnabledPainters(getBoolean("enablePainters"));
		if (get("enableAntiAlias") != null)	display.setEnabledAntiAlias(getBoolean("enableAntiAlias"));
		if (get("majorMode") != null)
			display.setMajorMode(getInt("majorMode"));
		// The camera is selected before it is fetched below, so the vector, distance and roll
		// settings go to the newly selected camera.
		if (get("cameraType") != null)
			display.selectCamera(getInt("cameraType"));
		PvCameraIf cam = display.getCamera();
		// A missing or malformed value parses to null and leaves the camera unchanged. The number
		// of components is not checked here.
		PdVector v = PsXmlLoader.parsePdVector(get("interest"));
		if (v != null)
			cam.setInterest(v);
		v = PsXmlLoader.parsePdVector(get("viewDir"));
		if (v != null)
			cam.setViewDir(v);
		v = PsXmlLoader.parsePdVector(get("upVector"));
		if (v != null)
			cam.setUpVector(v);
		if (get("distance") != null)
			cam.setDist(PgLoader.parseDouble(get("distance")));
		if (get("roll") != null)
			cam.setRoll(PgLoader.parseDouble(get("roll")));
		// Window settings are applied last, and only when both a stored value and a window exist.
		Dimension d = getWindowSize();
		Point p = getWindowPosition();
		Window win = getWindow(display);
		if (d != null && win != null)
			win.setSize(d);
		if (p != null && win != null)
			win.setLocation(p);
	}

	/** Get position of window, or null if not set. */
	public Point getWindowPosition() {
		int[] v = parseInts(get("windowPosition"), 2);
		// For example, "100 50" gives Point(100, 50); extra numbers are ignored.
		return v == null ? null : new Point(v[0], v[1]);
	}
	/** Set position of window. */
	public void setWindowPosition(int x, int y) {
		set("windowPosition", x+" "+y);
	}
	/** Get size of window, or null if not set. */
	public Dimension getWindowSize() {
		int[] v = parseInts(get("windowSize"), 2);
		return v == null ? null : new Dimension(v[0], v[1]);
	}
	/** Set size of window. */
	public void setWindowSize(int width, int height) {
		set("windowSize", width+" "+height);
	}

	/** Window containing the display, or null. */
	private static Window getWindow(PvDisplayIf display) {
		if (!(display instanceof Component))
			return null;
		Component c = (Component)display;
		// Walks up the parents to the enclosing Window. Without one, c ends as null and the cast
		// returns null.
		while (c != null && !(c instanceof Window))
			c = c.getParent();
		return (Window)c;
	}
	private boolean getBoolean(String key) {
		// Any other text, e.g. "yes" or "1", counts as false; a missing key also gives false.
		return "true".equalsIgnoreCase(get(key));
	}
	private int getInt(String key) {
		// The cast truncates toward zero, so a value of 2.7 gives 2.
		return (int)PgLoader.parseDouble(get(key));
	}
	/** Parse n integers separated by blanks, null if fewer or malformed. */
	private static int[] parseInts(String str, int n) {
		PdVector v = PsXmlLoader.parsePdVector(str);
		if (v == null || v.getSize() < n)
			return null;
		int[] res = new int[n];
		for (int i=0; i<n; i++)
			res[i] = (int)v.m_data[i];
		return res;
	}
	/** Colour as "r g b", null if missing. */
	static String toString(Color c) {
		// For example, pure red gives "255 0 0"; alpha is not kept.
		return c == null ? null : c.getRed()+" "+c.getGreen()+" "+c.getBlue();
	}
	/** Vector as blank separated numbers. */
	private static String toString(PdVector v) {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<v.getSize(); i++) {
			if (i > 0)
				sb.append(' ');
			// Doubles are written in Java form, e.g. "1.0" or "2.5E-4", which Double.parseDouble
			// reads back.
			sb.append(v.m_data[i]);
		}
		return sb.toString();
	}
}
