import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;

import jv.anim.PsAnimation;
import jv.anim.PsKeyframe;
import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.loader.PjImportModel;
import jv.loader.PvDisplayLoader;
import jv.loader.PvDisplayOption;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsMainFrame;
import jv.object.PsUtil;
import jv.object.PsViewerIf;
import jv.objectGui.GuiStackLayout;
import jv.project.PgGeometry;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.project.PvPickListenerIf;
import jv.viewer.PvViewer;

/**
* this is the applet that launches the viewer applet PvViewer. Details about the
* viewer see the source of PvViewer or the JavaView manual. It is a utility
* encapsulating the viewer. It also loads a
* model if encountering the model name as applet parameter.
*/

public class javaview extends Applet implements Runnable {

	/**
	 * if running an application than instance of own applet is stored here,
	 * can store the applet as frame
	 */
	protected Frame m_frame = null;

	protected Point m_framePosition = null;

	protected Dimension m_frameSize = null;

	/**
	 * the viewer application
	 */
	protected PvViewer m_viewer;

	/**
	 * display used in applet.
	 */
	protected volatile PvDisplayIf m_disp;

	/**
	 * holds display options know from display file, default is null
	 */
	protected PvDisplayOption[] m_dispOption = null;

	////////////////////////////////////////////////////////////////
	// MISC FIELDS
	////////////////////////////////////////////////////////////////

	/**
	 * Draws a text string during paint method.
	 */
	private String m_drawString = "Initializing ...";

	////////////////////////////////////////////////////////////////
	// Stop, Paint and Destroy Methods
	////////////////////////////////////////////////////////////////

	/**
	 * Suspends the viewer animation thread if one is existing.
	 */
	public void stop() {
		if (m_viewer != null) {
			m_viewer.stop();
		}
	}

	/**
	 * launches the viewer animation thread
	 */
	public void startFromThread() {
		if (m_viewer != null) {
			m_viewer.start();
		}
	}

	public void paint(Graphics g) {
		g.setColor(Color.blue);
		g.drawString("" + PsConfig.getProgram() + " v." + PsConfig.getVersion(), 20, 40);
		g.drawString(m_drawString, 20, 60);

	}

	/**
	 * kills the viewer animation thread if one is existing.
	 */
	public void destroy() {
		if (m_viewer != null) {
			m_viewer.destroy();
		}
	}

	////////////////////////////////////////////////////////////////////
	// JavaView Specific Implementation
	////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////
	// ACCESS Methods
	////////////////////////////////////////////////

	/**
	 * gets the associated viewer application. With this viewer the projects can
	 * be selected and the viewer gui elements can be managed.
	 *
	 * @return viewer instance
	 */
	public PvViewer getViewer() {
		return m_viewer;
	}

	public boolean removePickListener(PvPickListenerIf listener) {
		if (m_disp == null) {
			PsDebug.warning("missing display, could not remove listener");
			return false;
		}
		return m_disp.removePickListener(listener);
	}

	/**
	 * draw a temporary status message onto the applet. Sets a string and
	 * invokes paint method.
	 *
	 * @param message
	 *            string to be drawn.
	 */
	private void drawMessage(String message) {
		m_drawString = message;
		repaint();
	}

	////////////////////////////////////////////
	// MAIN METHOD
	////////////////////////////////////////////
	/**
	 * main method that starts the application and the viewer encapsulated by
	 * this applet.
	 *
	 * @param arg
	 *            command line parameters.
	 */
	public static void main(String[] arg) {

		javaview applet = new javaview();
		// accessing environment variables works from application
		PsMainFrame frame = new PsMainFrame(applet, arg);

		frame.pack();
		// save if needed to change title of frame
		applet.m_frame = frame;
		// The viewer is created here, before init(), so parameters such as displayFile and Size
		// can be read from it while the frame is configured.
		applet.m_viewer = new PvViewer(applet, frame);
		applet.m_framePosition = new Point(375, 5);
		applet.m_frameSize = new Dimension(640, 512);

		String displayFile = applet.m_viewer.getParameter("displayFile");
		if (displayFile != null) {
			applet.m_dispOption = PvDisplayLoader.read(PsConfig.getCodeBase() + displayFile);
			// A display file counts as usable only if it yields at least one non-null option; only
			// the first entry supplies window position and size.
			if (applet.m_dispOption != null && applet.m_dispOption.length != 0 && applet.m_dispOption[0] != null) {
				applet.m_framePosition = applet.m_dispOption[0].getWindowPosition();
				applet.m_frameSize = applet.m_dispOption[0].getWindowSize();
			} else {
				// Cleared so that later code treats the display file as absent and run() rereads
				// it instead of using a partial result.
				applet.m_dispOption = null;
				PsDebug.warning("reading of display configuration failed, file = " + displayFile);
			}
		} else {
			String os = System.getProperty("os.name");
			if (os != null && os.toLowerCase().startsWith("win")) {
				applet.m_framePosition = new Point(375, 5);
			}
		}

		// read size and position of java view, possibly overwrites
		// configuration file
		if (applet.m_viewer != null) {
			try {
				String size = applet.m_viewer.getParameter("Size");
				if (size != null) {
					// Size is expected as "widthxheight", e.g. "640x512" gives Dimension(640,
					// 512); any other number of parts is reported and ignored.
					String[] subString = PuString.splitString(size, 'x');
					if (subString != null && subString.length == 2) {
						int dim0 = Integer.parseInt(subString[0]);
						int dim1 = Integer.parseInt(subString[1]);
						applet.m_frameSize = new Dimension(dim0, dim1);
						// overwrite potentially existing display configuration
						if (applet.m_dispOption != null) {
							// Safe to index [0] here because m_dispOption is only kept non-null
							// when its first entry exists; the Size parameter then wins over the
							// file.
							applet.m_dispOption[0].setWindowSize(dim0, dim1);
						}
					} else {
						PsDebug.warning("wrong format in size of display = " + size);
					}
				}
				String position = applet.m_viewer.getParameter("Position");
				if (position != null) {
					// Position uses the same "xxy" form, e.g. "375x5" gives Point(375, 5).
					String[] subString = PuString.splitString(position, 'x');
					if (subString != null && subString.length == 2) {
						int dim0 = Integer.parseInt(subString[0]);
						int dim1 = Integer.parseInt(subString[1]);
						applet.m_framePosition = new Point(dim0, dim1);
						// overwrite potentially existing display configuration
						if (applet.m_dispOption != null) {
							applet.m_dispOption[0].setWindowPosition(dim0, dim1);
						}
					} else {
						PsDebug.warning("wrong format in size of display = " + position);
					}
				}
			} catch (NumberFormatException e) {
				PsDebug.warning("wrong format in size/position of display");
			}
		}
		// Without a position only the size is applied and the frame keeps its default location.
		if (applet.m_framePosition != null) {
			frame.setBounds(new Rectangle(applet.m_framePosition, applet.m_frameSize));
		} else {
			frame.setSize(applet.m_frameSize);
		}
		// Must run after m_frame and m_viewer are set, because init() only creates a viewer when
		// none exists and run() uses m_frame to detect the application case.
		applet.init();
		frame.setVisible(true);

	} // main

	public void addPickListener(PvPickListenerIf listener) {
		// wait max 5s before giving up after 100ms waiting intervals
		// in order to be sure that m_disp has been initialized
		try {
			int incDuration = 100;
			int maxDuration = 5000;
			// Polls at most 5000 / 100 = 50 times, so the caller blocks up to about five seconds
			// waiting for run() on the viewer thread to assign m_disp; the loop stops early as
			// soon as it is set.
			for (int i = 0; m_disp == null && i < maxDuration / incDuration; i++) {
				Thread.sleep(incDuration);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (m_disp == null) {
			PsDebug.warning("missing display, could not register pick listener.");
			return;
		}
		m_disp.addPickListener(listener);
	}

	////////////////////////////////////////////////////////
	// Applet Methods
	////////////////////////////////////////////////////////
	/**
	 * returns info about this applet.
	 *
	 * @return text info.
	 */
	public String getAppletInfo() {
		return "Name: " + getClass().getName() + "\r\n" + "Author: " + "Jane Doe\r\n" + "Version: "
				+ "4.00\r\n"
				+ "Applet/Application for loading most JavaView projects,\r\n"
				+ "and optional Maple/Mathematica/DXF/WRL/etc parsing" + "\r\n";
	}

	/**
	 * The main applet thread, initializes the viewer, loads any static model
	 * (for simple, non animated applets), and initializes the viewer animation
	 * loop if an animation is running.
	 */
	public synchronized void run() {
		// run() depends on init() or main() having created the viewer.
		if (m_viewer == null) {
			PsDebug.error("must call init() before invoking this method, viewer not instantiated.");
			return;
		}
		// check if codeBase has been set as external parameter
		// this is only allowed for applications
		String codeBase = m_viewer.getParameter("CodeBase");
		// CodeBase is honoured only when running as an application; an empty value is ignored.
		if (m_frame != null && codeBase != null && !codeBase.equals("")) {
			PsDebug.message("encountered external parameter: codebase = " + codeBase, false);
			PsConfig.setCodeBase(codeBase);
		}
		//////////////////////////////////////////////////////////
		// configure viewer and display
		//////////////////////////////////////////////////////////

		// The following block searches for a 'filename' parameter
		// in embedded html OBJECT or EMBED statements with the
		// 'Model=filename' construct. The file extension will be
		// used to decide the proper geometry format.
		// Model can also denote regular expresssion for model sequence,
		// for instance Model="Catenoid.*.vrml"
		//
		// Model and Project are mutually exclusive parameters.
		// If Model exists, then JavaView will try to load that model.
		// Otherwise a Project parameter must be set
		// and the corresponding project will be displayed.

		String displayFile = m_viewer.getParameter("displayFile");
		// m_disp is assigned on the viewer thread; addPickListener waits for this assignment.
		m_disp = m_viewer.getDisplay();
		if (displayFile != null) {
			// With a display file the view is positioned by that file, so auto-centering is
			// disabled.
			m_disp.setAutoCenter(false);
		}

		// flag to determine if there is at least one
		// geometry has been created
		boolean hasDefaultGeometry = true;
		// flag to determine if a display has been set
		boolean hasDisplayDefault = true;

		// Test for animation
		String animation = m_viewer.getParameter("Animate");
		if (animation != null && animation.equalsIgnoreCase("show")) {
			PsDebug.message("Animation parameter encountered...", false);
			PgLoader.setAnimation(true);
		}

		String modelFileName = m_viewer.getParameter("Model");
		String projectName = m_viewer.getParameter("Project");
		// A model name containing ".*." is read as a keyframe sequence, e.g. "Catenoid.*.vrml"
		// with FirstKey=1 and LastKey=5; both keys default to 1 and keep the default if parsing
		// fails.
		if (modelFileName != null && modelFileName.indexOf(".*.") > -1) {
			// Turned off so the keyframe loader controls animation instead of the Animate flag.
			PgLoader.setAnimation(false);
			String firstKey = m_viewer.getParameter("FirstKey");
			String lastKey = m_viewer.getParameter("LastKey");
			int first = 1;
			int last = 1;
			try {
				if (firstKey != null) {
					first = Integer.parseInt(firstKey);
				}
				if (lastKey != null) {
					last = Integer.parseInt(lastKey);
				}
			} catch (NumberFormatException e) {
				PsDebug.warning("wrong format in FirstKey=" + firstKey + ", or in LastKey=" + lastKey);
			}
			PsKeyframe[] keyfr = PgLoader.readAnimation(null, first, last, modelFileName);
			if (keyfr != null && keyfr.length != 0) {
				int nb_frames = keyfr.length;
				for (int i = 0; i < nb_frames; i++) {
					m_disp.addGeometry(keyfr[i].getDynamic());
				}
				// The first keyframe becomes the selected geometry after all frames are added.
				m_disp.selectGeometry(keyfr[0].getDynamic());

				// ??? need to set animation panel generated at animation
				// generating time
				String name = PsUtil.getFileName(modelFileName);
				PsAnimation anim = new PsAnimation();
				anim.setName(name);
				anim.enableKeys(true);
				for (int i = 0; i < nb_frames; i++) {
					anim.addTimeListener(keyfr[i]);
				}
				String animationPanelAtStartup = m_viewer.getParameter("Animation");
				// The animation panel is shown unless the Animation parameter is present and not
				// "show".
				if (animationPanelAtStartup == null || animationPanelAtStartup.equalsIgnoreCase("show")) {
					anim.getAnimationPanel().setVisible(true);
				}
				anim.update(anim);
				hasDefaultGeometry = false;
			} else {
				PsDebug.warning("failed loading animation = " + modelFileName);
			}
		} else if (modelFileName != null) {
			PjImportModel importProject = new PjImportModel();
			if( displayFile != null)
				importProject.setEnabledAutoFit( false);
			m_viewer.addProject(importProject);
			m_viewer.selectProject(importProject.getName());
			drawMessage("Loading " + modelFileName + " ...");
			if (!PsConfig.isApplication()) {
				// Relative model names are resolved against the code base; names with an http, https,
				// ftp or file prefix are used as given.
				if (!modelFileName.startsWith("http:") && !modelFileName.startsWith("https:") && !modelFileName.startsWith("ftp:") && !modelFileName.startsWith("file:")) {
					modelFileName = PsConfig.getCodeBase() + modelFileName;
				}
				importProject.setFileName(modelFileName);
				// A project panel replaces the default layout, so hasDisplayDefault is cleared to
				// keep the display from being added twice.
				if ("Show".equalsIgnoreCase(getParameter("ProjectPanel"))) {
					// Set up applet layout with small info panel
					if ("Small".equalsIgnoreCase(getParameter("ProjectPanelType"))) {
						importProject.setTypeOfInfoPanel(PjImportModel.SMALL_INFO_PANEL);
						setLayout(new BorderLayout());
						add((Component)m_disp, "Center");
						add(m_viewer.getPanel(PsViewerIf.PROJECT), "South");
					}
					// Set up large applet layout with big info panel
					else {
						setLayout(new GuiStackLayout(0));
						add("FILL WIDE*5",(Component)m_disp);
						add("FILL WIDE*4", m_viewer.getPanel(PsViewerIf.PROJECT));
					}
					m_viewer.showPanel(PsViewerIf.MATERIAL);
					hasDisplayDefault = false;
				}
			} else {
				importProject.setFileName(modelFileName);
				if (importProject.load(modelFileName)) {
					PsConfig.getFrame().setTitle(modelFileName);
				}
				// The file name is reset after a direct load in the application.
				importProject.setFileName(null);
			}
			hasDefaultGeometry = false;
		} else if (projectName == null) {

			// Read geometry given as parameter in the embedded html
			// OBJECT (or EMBED) statement. Supported parameter names
			// are 'file', 'mathematica', 'maple' and 'javaview'.
			// The 'file' parameter reads from standard input and is
			// only used by the application; its format may be given
			// by the 'format' parameter.
			String param[][] = { {"file", "mgs"}, {"mathematica", "mgs"}, {"maple", "mpl"}, {"javaview", "jvx"}};
			for (int i = 0; i < param.length; i++) {
				BufferedReader ioStream = null;
				String geoString = m_viewer.getParameter(param[i][0]);
				if (geoString != null) {
					// Reading "file" from standard input is allowed only in the application;
					// applets skip this entry.
					if (param[i][0].equalsIgnoreCase("file")) {
						if (m_frame == null) // not running as application
							continue;
						String formatString = m_viewer.getParameter("format");
						if (formatString != null)
							param[0][1] = formatString;
						ioStream = new BufferedReader(new InputStreamReader(System.in));
					} else
						ioStream = new BufferedReader(new StringReader(geoString));
				}
				if (ioStream != null) {
					// The second column of the table names the format passed to the loader, e.g.
					// "jvx" for the javaview parameter.
					PgGeometry[] geo = PgLoader.load(null, ioStream, param[i][1]);
					if (geo != null) {
						for (int j = 0; j < geo.length; j++)
							m_disp.addGeometry(geo[j]);
						hasDefaultGeometry = false;
						PvDisplayOption dispOption = PgLoader.getDisplayOption();
						if (dispOption != null)
							dispOption.configure(m_disp);
					}
				}
			} // for each format
		}
		////////////////////////////////////////////////////
		// project specified
		else {
			PjProject project = (PjProject) PsUtil.newInstance(projectName);
			if (project == null) {
				PsDebug.warning("cannot find project = " + projectName);
			} else {
				m_viewer.addProject(project);
				m_viewer.selectProject(project.getName());
				m_viewer.showPanel(PsViewerIf.PROJECT);
				hasDefaultGeometry = false;
			}
		}

		// Animation mode is a loader-wide setting, so it is switched off again after the models of
		// this run are loaded.
		if (animation != null) // manually turn off again for other geometries
			PgLoader.setAnimation(false);

		////////////////////////////////////////////////////
		// create default object if none specified
		////////////////////////////////////////////////////

		if (hasDefaultGeometry) {
			int dim = 3;
			PgElementSet geom = new PgElementSet(dim);
			geom.setName("Snail");
			geom.computeSnail(20, 15, 2.);
			geom.makeVertexNormals();
			geom.makeElementNormals();
			geom.makeElementColorsFromXYZ();
			geom.showElementColors(true);
			m_disp.addGeometry(geom);
			m_disp.selectGeometry(geom);
		}
		// Only applied when no project-panel layout was built above.
		if (hasDisplayDefault) {
			setLayout(new BorderLayout());
			add("Center", (Component)m_disp);
		}
		////////////////////////////////////////////////
		//initialize the Display appearance from FILE
		////////////////////////////////////////////////
		if (displayFile != null) {
			// The application path in main() may already have read the display file; otherwise it
			// is read here.
			if (m_dispOption == null)
				m_dispOption = PvDisplayLoader.read(PsConfig.getCodeBase() + displayFile);
			if (m_dispOption != null && m_dispOption.length != 0 && m_dispOption[0] != null) {
				m_dispOption[0].configure(m_disp);
				m_disp.update(m_disp);
			} else {
				PsDebug.warning("reading of display configuration failed, file = " + displayFile);
			}
		}

		// Layout changes made on this thread take effect only after validate(), and the viewer
		// thread starts only once configuration is complete.
		validate();
		m_viewer.showPanel(PsViewerIf.MATERIAL);
		// Launch animation thread of the viewer with the starter
		// of the applet.
		startFromThread();
	}

	/**
	 * initialize applet. This is the basic applet method. Creates new viewer
	 * and the first gui components, the size of the
	 * constructed element depends on the applet tags called. At the end it
	 * creates the separate viewer thread - see operator run().
	 */
	public void init() {
		// In a browser an early repaint shows the status text before the viewer is ready.
		if (m_frame == null) // not running as application
			repaint();
		drawMessage("Loading viewer ...");

		// main() creates the viewer with its frame beforehand; in a browser m_frame is null and
		// the viewer is created here.
		if (m_viewer == null) {
			m_viewer = new PvViewer(this, m_frame);
		}

		/////////////////////////////////////////////////////////////////////
		// Make new thread, give it a (default) priority and run it
		/////////////////////////////////////////////////////////////////////
		Thread viewerThread = new Thread(this, "JavaView: inititialize applet");
		viewerThread.setPriority(Thread.NORM_PRIORITY);
		// Loading runs on a separate thread so init() returns promptly; run() is synchronized, so
		// a second start waits for the first to finish.
		viewerThread.start();
	}
}
