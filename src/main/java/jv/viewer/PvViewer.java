package jv.viewer;

import com.wolfram.jlink.StdLink;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import jv.anim.PsAnimation;
import jv.anim.PsKeyframe;
import jv.anim.PsTimeListenerIf;
import jv.loader.PSGr;
import jv.loader.PgFileDialog;
import jv.loader.PgLoader;
import jv.loader.PjImportModel;
import jv.loader.PjImportModel_Dialog;
import jv.loader.PsCategoryList_IP;
import jv.loader.PsXmlLoader;
import jv.loader.PvDisplayOption;
import jv.number.PdColor;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsConsole;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsMainFrame;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.object.PsUtil;
import jv.objectGui.PsMultiLineLabel;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.rsrc.PsJavaView;
import jv.vecmath.PdVector;

import jvx.rsrc.PsModelInfo;

/**
 * Main class to browse and compute 3D geometries.
 * 
 * The viewer typically holds one current PjProject instance. The viewer can hold several
 * PjProject representatives which can be instantiated upon request.
 * 
 * The viewer typically operates on one current PvDisplay which is typically shown in some
 * Frame. The viewer can hold several PvDisplay instances.
 * 
 * Depending on the current project a number of menus in the viewer are enabled with
 * project specific options. The current project and the registered projects can be
 * switched through the menu.
 */
public final class PvViewer extends PsObject implements PvViewerIf, KeyListener,
    WindowListener, Serializable {

  /**
   * Category, menu entry name, corresponding qualified class name.
   */
  private static final String[][] PROJECTS = {
      {
          PsConfig.getMessage(false, 18000, "Curves"),
          PsConfig.getMessage(false, 78000, "ClassicCurves"),
          "vgp.curve.surface.PjSurfCurve"
      },
      {
          PsConfig.getMessage(false, 18000, "Curves"),
          PsConfig.getMessage(false, 78000, "Geodesics"),
          "vgp.curve.geodesic.PjGeodesic"
      },
      {
          PsConfig.getMessage(false, 18000, "Curves"),
          PsConfig.getMessage(false, 78000, "TorusKnots"),
          "vgp.tutor.torusknot.PjTorusKnot"
      },
      {
          PsConfig.getMessage(false, 18000, "Curves"),
          PsConfig.getMessage(false, 78000, "CycloidCurves"),
          "vgp.curve.cycloid.PjCycloid"
      },
      {
          PsConfig.getMessage(false, 18000, "Curves"),
          PsConfig.getMessage(false, 78000, "ElasticCurves"),
          "vgp.curve.elastic.PjElasticCurve"
      },
      {
          PsConfig.getMessage(false, 18000, "Games"),
          PsConfig.getMessage(false, 78000, "Game of Life"),
          "vgp.game.life.PjLife"
      },
      {
          PsConfig.getMessage(false, 18000, "Games"),
          PsConfig.getMessage(false, 78000, "Minesweeper"),
          "vgp.game.mines.PjMinesweeper"
      },
      {
          PsConfig.getMessage(false, 18000, "Images"),
          PsConfig.getMessage(false, 78000, "MandelbrotSet"),
          "vgp.tutor.fractal.PjFractalImage"
      },
      {
          PsConfig.getMessage(false, 18000, "Images"),
          PsConfig.getMessage(false, 78000, "TexturedCube"),
          "vgp.tutor.texture.PjTextureCube"
      },
      {
          PsConfig.getMessage(false, 18000, "Maps"),
          PsConfig.getMessage(false, 78000, "ConformalMaps"),
          "vgp.discrete.conformal.PjConformal"
      },
      {
          PsConfig.getMessage(false, 18000, "Maps"),
          PsConfig.getMessage(false, 78000, "ConjugateMaps"),
          "vgp.discrete.conjugate.PjConjugate"
      },
      {
          PsConfig.getMessage(false, 18000, "Maps"),
          PsConfig.getMessage(false, 78000, "HarmonicMaps"),
          "vgp.discrete.harmonic.PjHarmonic"
      },
      {
          PsConfig.getMessage(false, 18000, "Models"),
          PsConfig.getMessage(false, 18000, "BrowseModels"),
          "jv.loader.PjImportModel"
      },
      {
          PsConfig.getMessage(false, 18000, "Models"),
          PsConfig.getMessage(false, 78000, "ModelFromURL"),
          "vgp.tutor.model.PjModel"
      },
      {
          PsConfig.getMessage(false, 18000, "Models"),
          PsConfig.getMessage(false, 78000, "KeyframeAnimation"),
          "vgp.tutor.key.PjKeyframe"
      },
      {
          PsConfig.getMessage(false, 18000, "Numeric"),
          PsConfig.getMessage(false, 78000, "ODESolver"),
          "vgp.tutor.ode.PjExprOde"
      },
      {
          PsConfig.getMessage(false, 18000, "Numeric"),
          PsConfig.getMessage(false, 78000, "EnergyMinimization"),
          "vgp.discrete.harmonic.PjHarmonic"
      },
      {
          PsConfig.getMessage(false, 18000, "Numeric"),
          PsConfig.getMessage(false, 78000, "RootFinder"),
          "vgp.tutor.rootFinder.PjRootFinder"
      },
      {
          PsConfig.getMessage(false, 18000, "Surfaces"),
          PsConfig.getMessage(false, 78000, "ClassicSurfaces"),
          "vgp.surface.common.PjSurface"
      },
      {
          PsConfig.getMessage(false, 18000, "Surfaces"),
          PsConfig.getMessage(false, 78000, "DiscreteCatenoid"),
          "vgp.discrete.catenoid.PjCatenoid"
      },
      {
          PsConfig.getMessage(false, 18000, "Surfaces"),
          PsConfig.getMessage(false, 78000, "Weierstrass"),
          "vgp.minimal.weier.PjWeierstrass"
      },
      {
          PsConfig.getMessage(false, 18000, "Surfaces"),
          PsConfig.getMessage(false, 78000, "ParametrizedSurface"),
          "vgp.tutor.parm.PjParmSurface"
      },
      {
          PsConfig.getMessage(false, 18000, "Surfaces"),
          PsConfig.getMessage(false, 78000, "PlatonicSolids"),
          "vgp.discrete.platonic.PjPlatonic"
      },
      {
          PsConfig.getMessage(false, 18000, "Tutor"),
          PsConfig.getMessage(false, 78000, "FirstProject"),
          "vgp.tutor.firstProject.MyProject"
      },
      {
          PsConfig.getMessage(false, 18000, "Tutor"),
          PsConfig.getMessage(false, 78000, "LSystem"),
          "vgp.tutor.lsystem.PjLSystem"
      },
      {
          PsConfig.getMessage(false, 18000, "Tutor"),
          PsConfig.getMessage(false, 78000, "CameraEvents"),
          "vgp.tutor.eventCamera.PjEventCamera"
      },
      {
          PsConfig.getMessage(false, 18000, "Tutor"),
          PsConfig.getMessage(false, 78000, "PickEvents"),
          "vgp.tutor.pick.PjPickEvent"
      },
      {
          PsConfig.getMessage(false, 18000, "Tutor"),
          PsConfig.getMessage(false, 78000, "PolygonSet"),
          "vgp.tutor.polygonSet.PjPolygonSet"
      },
      {
          PsConfig.getMessage(false, 18000, "Tutor"),
          PsConfig.getMessage(false, 78000, "RivaraBisection"),
          "vgp.tutor.rivara.PjRivara"
      },
      {
          PsConfig.getMessage(false, 18000, "Tutor"),
          PsConfig.getMessage(false, 78000, "ScalarField"),
          "vgp.tutor.height.PjHeight"
      },
      {
          PsConfig.getMessage(false, 18000, "Tutor"),
          PsConfig.getMessage(false, 78000, "TextureMaps"),
          "vgp.tutor.texture.PjTexturedSurface"
      },
      {
          PsConfig.getMessage(false, 18000, "Tutor"),
          PsConfig.getMessage(false, 78000, "4DCube"),
          "vgp.tutor.transform.PjTransform"
      },
      {
          PsConfig.getMessage(false, 18000, "Tutor"),
          PsConfig.getMessage(false, 78000, "VectorField"),
          "vgp.tutor.vectorField.PjVectorField"
      },
      {
          PsConfig.getMessage(false, 18000, "Vector"),
          PsConfig.getMessage(false, 78000, "TangentialFields"),
          "vgp.vector.vectorField.PjVectorField"
      },
      {
          PsConfig.getMessage(false, 18000, "Vector"),
          PsConfig.getMessage(false, 78000, "HodgeDecomposition"),
          "vgp.vector.hodge.PjHodge"
      },
      {
          PsConfig.getMessage(false, 18000, "Vector"),
          PsConfig.getMessage(false, 78000, "LineIntegralConv"),
          "vgp.vector.lic.PjLIC"
      },
  };

  /**
   * Category, geometry name, qualified name
   */
  private static final String[][] GEOMETRIES = {
      {
          PsConfig.getMessage(true, 15000, "Empty Class"),
          PsConfig.getMessage(false, 15000, "Point Set"),
          "jv.geom.PgPointSet"
      },
      {
          PsConfig.getMessage(true, 15000, "Empty Class"),
          PsConfig.getMessage(false, 15000, "Polygon"),
          "jv.geom.PgPolygon"
      },
      {
          PsConfig.getMessage(true, 15000, "Empty Class"),
          PsConfig.getMessage(false, 15000, "Polygon Set"),
          "jv.geom.PgPolygonSet"
      },
      {
          PsConfig.getMessage(true, 15000, "Empty Class"),
          PsConfig.getMessage(false, 15000, "Element Set"),
          "jv.geom.PgElementSet"
      }
  };

  /*
   * Instance Variables
   */

  protected PsJavaView m_jvRsrc;
  protected Applet m_applet;
  protected Frame m_frame;
  protected String[][] m_parm;

  // list of displays and frames
  protected Vector m_displayVector;
  /**
   * The main display is never removed when a new project replaces the scene; it is only emptied.
   */
  protected PvDisplayIf m_mainDisplay; // original display during init
  protected PvDisplayIf m_display; // current display
  // control
  protected PvControl m_control;
  protected boolean m_controlShow = false;
  protected transient Dialog m_help;
  protected transient PsDialog m_importModelDialog;

  // Defaults
  protected int[] m_controlSize = { 5, 5, 370, 730 };
  /**
   * Each window setting holds {x, y, width, height}; x and y are offsets added to the control
   * location, not absolute screen positions.
   */
  protected int[] m_aboutSize = { 10, 10, 400, 450 };
  protected int[] m_helpSize = { 10, 10, 450, 550 };
  protected int[] m_consoleSize = { 10, 10, 500, 350 };
  protected int[] m_animationSize = { 10, 10, 400, 300 };
  protected int[] m_newProjectSize = { 10, 10, 400, 400 };
  protected int[] m_importModelSize = { 10, 10, 400, 400 };
  protected int[] m_exportBounds = { 10, 10, 400, 600 };

  // remember directories
  protected String m_imageDirName = null;
  protected String m_importDirName = null;
  protected String m_exportDirName = null;
  protected String m_serialDirName = null;

  // maintain geometries and project lists
  protected Hashtable m_geometryCategory;
  protected Hashtable m_geometryClass;
  protected Hashtable m_projectCategory; // category with project name
  protected Hashtable m_projectList; // project instances of known project
  protected Hashtable m_projectClass; // class name with project name
  protected Hashtable m_projectParms;

  protected PjProject m_currentProject;
  protected PgGeometryIf m_currentGeometry;
  
  // Panel to be shown when control is showing
  private int m_showPanel = -1;

  // Dialog is up.
  private boolean m_bShowingDialog = false;

  // Applet is started.
  private boolean m_bStarted = false;

  // maintain frames
  protected Vector m_frameVector;

  // Flag whether jvx.jar is loaded.
  protected boolean m_bHasArchiveJvx = false;
  private boolean m_bIsArchiveTestedJvx = false;

  /**
   * Show a specified dialog.
   * 
   * @param index
   *          index of dialog
   */
  public boolean showDialog(int index) {
    PgFileDialog dlgfile = null;
    String fileName = null;
    Dialog aboutDlg = null;

    // Determine where to locate dialogs and panels.
    Point pt;
    // When the control window is showing, its location anchors all dialogs, and its current size
    // is stored so later placements use the real control height.
    if ((m_control != null) && m_control.isShowing()) {
      pt = m_control.getLocation();
      Dimension dim = m_control.getSize();
      m_controlSize[2] = dim.width;
      m_controlSize[3] = dim.height;
    } else {
      // Without a visible control the stored control position is used, so dialogs still open near
      // where the control was last placed.
      pt = new Point(m_controlSize[0], m_controlSize[1]);
    }

    // Mark start of dialog.
    m_bShowingDialog = true;

    // Switch between indices of different dialogs.
    switch (index) {
    case RSRC:
      if (m_jvRsrc != null) {
        m_jvRsrc.showInfoPanel();
      }
      break;
    case ABOUT:
      aboutDlg = getAboutDialog();
      aboutDlg.setLocation(pt.x + m_aboutSize[0], pt.y + m_aboutSize[1]);
      aboutDlg.setSize(m_aboutSize[2], m_aboutSize[3]);
      aboutDlg.validate();
      aboutDlg.setModal(true);
      aboutDlg.setVisible(true);
      break;
    case ABOUT_APPLET:
      aboutDlg = getAboutAppletDialog();
      aboutDlg.setLocation(pt.x + m_aboutSize[0] + 20, pt.y + m_aboutSize[1] + 20);
      aboutDlg.setSize(m_aboutSize[2], m_aboutSize[3]);
      aboutDlg.validate();
      aboutDlg.setModal(true);
      aboutDlg.setVisible(true);
      break;

    case ANIMATION: {
      Component anim = null;
      if (m_currentProject != null && m_currentProject.hasAnimation()) {
        anim = m_currentProject.getAnimation().getAnimationPanel();
      }
      if (anim == null && m_currentGeometry != null) {
        // Search for a time listener among the ancestors of the current geometry.
        PsUpdateIf geom = m_currentGeometry;
        while (geom != null && !(geom instanceof PsTimeListenerIf)) {
          geom = geom.getFather();
        }
        if (geom != null) {
          PsTimeListenerIf time = (PsTimeListenerIf) geom;
          if (time.hasAnimation()) {
            anim = time.getAnimation().getAnimationPanel();
          }
        }
      }
      if (anim == null) {
        PsDebug.warning("missing animation");
        m_bShowingDialog = false;
        return false;
      }
      // The panel is aligned with the bottom of the control; with a control height of 730 and an
      // animation height of 300 it starts 430 pixels below the control top.
      anim.setLocation(pt.x, pt.y + m_controlSize[3] - m_animationSize[3]);
      anim.setSize(m_animationSize[2], m_animationSize[3]);
      anim.setVisible(true);
      break;
    }

    case CONTROL:
      if (m_control == null) {
        m_control = getControl();
        if (m_control == null) {
          PsDebug.warning("missing control panel");
          m_bShowingDialog = false;
          return false;
        }
      }
      m_control.setVisible(true);
      // bring display onto top
      if (PsConfig.isApplication() && m_display != null) {
        Frame frm = m_display.getFrame();
        if (frm != null) {
          frm.toFront();
        }
      }
      break;

    case CONSOLE:
      boolean bShowingConsole = PsDebug.hasConsole();
      PsConsole console = PsDebug.getConsole();
      if (console == null) {
        PsDebug.error("missing console panel", this);
        m_bShowingDialog = false;
        return false;
      }

      if (!bShowingConsole) {
        if ((m_control != null) && m_control.isShowing()) {
          console.setLocation(pt.x, pt.y + m_controlSize[3]);
        } else {
          console.setLocation(m_consoleSize[0], m_consoleSize[1]);
        }
        console.setSize(m_consoleSize[2], m_consoleSize[3]);
      }
      console.setVisible(true);
      // bring display onto top
      if (PsConfig.isApplication() && m_display != null) {
        Frame frm = m_display.getFrame();
        if (frm != null) {
          frm.toFront();
        }
      }
      break;

    case HELP:
      if (!PsConfig.isApplication() && m_applet != null) {
        // Applets show the help page in the browser if it is available.
        try {
          // In applets the help page is first opened as a stream to check that it exists; only
          // then is it shown in the browser, otherwise the code falls through to the built-in help
          // dialog.
          URL url = new URL(PsConfig.getCodeBase() + PsConfig.HELP_HTML);
          url.openConnection();
          url.openStream().close();
          m_applet.getAppletContext().showDocument(url, "Help on Viewer");
          break;
        } catch (Exception e) {
          PsDebug.warning("file not found = " + PsConfig.HELP_HTML);
        }
      }
      if (m_help == null) {
        m_help = getHelpDialog();
      }
      // The help dialog is placed relative to the console size; with the default 500 x 350 it
      // opens 250 pixels right and 70 pixels down from the anchor point.
      m_help.setLocation(pt.x + m_consoleSize[2] / 2, pt.y + m_consoleSize[3] / 5);
      m_help.setSize(m_helpSize[2], m_helpSize[3]);
      m_help.setVisible(true);
      break;

    case NEW_PROJECT:
    case ADD_PROJECT:

      // Get project categories and entries.
      String[] projcategories = getCategories(m_projectCategory);
      String[][] projentries = getEntries(m_projectCategory, projcategories);
      if (projentries == null) {
        PsDebug.warning("no registered projects");
        break;
      }

      PsCategoryList_IP projList = new PsCategoryList_IP();
      projList.addProjectCheckboxes();
      projList.setCategories(projcategories, projentries);
      PsDialog cldialog;
      if (index == ADD_PROJECT) {
        projList.setTitle("Project is added to current scene");
        cldialog = new PsDialog(PsConfig.getFrame(), "Select Add Project", true);
      } else {
        projList.setTitle("New project replaces current scene");
        cldialog = new PsDialog(PsConfig.getFrame(), "Select New Project", true);
      }
      cldialog.setLayout(new BorderLayout());
      cldialog.add("Center", projList);
      cldialog.add("South", cldialog.getBottomButtons(PsDialog.BUTTON_OK|PsDialog.BUTTON_CANCEL));
      cldialog.setLocation(pt.x + m_newProjectSize[0], pt.y + m_newProjectSize[1]);
      cldialog.setSize(m_newProjectSize[2], m_newProjectSize[3]);
      cldialog.validate();
      cldialog.setVisible(true);

      // Read the user choice of dialog.
      if (cldialog.getUserAction() == PsDialog.BUTTON_OK) {
        String entry = projList.getSelectedEntry();
        if (entry == null || entry.equals("")) {
          m_bShowingDialog = false;
          return false;
        }
        // Closing the scene removes every project instance and every display except the main
        // display, which is emptied and reset instead.
        if (projList.isClosing()) {
          Enumeration<String> e = m_projectList.keys();
          while (e.hasMoreElements()) {
            String name = e.nextElement();
            removeProject(name);
          }
          if (m_displayVector != null) {
            // removeDisplay takes displays out of the vector, so a copy is enumerated.
            Enumeration<?> de = ((Vector<?>) m_displayVector.clone()).elements();
            while (de.hasMoreElements()) {
              PvDisplayIf display = (PvDisplayIf) de.nextElement();
              // Do not release mainDisplay
              if (m_mainDisplay != null && m_mainDisplay == display) {
                selectDisplay(display);
                m_mainDisplay.removeGeometries();
                m_mainDisplay.setMajorMode(PvDisplayIf.MODE_ORBIT);
                m_mainDisplay.init();
              } else {
                removeDisplay(display);
              }
            }
          }
        }
        if (!selectProject(entry)) {
          m_bShowingDialog = false;
          return false;
        }
        // show project name in title of all frames
        if (PsConfig.isApplication()) {
          // Only the frame that holds the main display gets the project name in its title; other
          // display frames keep their titles.
          Enumeration<?> fe = m_frameVector.elements();
          while (fe.hasMoreElements()) {
            Frame frm = (Frame) fe.nextElement();
            PvDisplayIf display = getDisplayOfFrame(frm);
            if (display != null && display == m_mainDisplay) {
              frm.setTitle(PsConfig.getProgram() + " v" + PsConfig.getVersion()
                  + ": " + m_currentProject.getName());
            }
          }
        } // if app

      } else { // if cancelled.
        m_bShowingDialog = false;
        return false;
      }
      break;

    case NEW_GEOMETRY:
    case ADD_GEOMETRY:

      // Get geometry categories and entries.
      String[] geocategories = getCategories(m_geometryCategory);
      String[][] geoentries = getEntries(m_geometryCategory, geocategories);
      if (geoentries == null) {
        PsDebug.warning("no registered geometrys");
        break;
      }

      PsCategoryList_IP geoList = new PsCategoryList_IP();
      geoList.addProjectCheckboxes();
      geoList.setCategories(geocategories, geoentries);
      PsDialog geodlg;
      if (index == ADD_GEOMETRY) {
        geoList.setTitle("New geometry is added to current scene");
        geodlg = new PsDialog(PsConfig.getFrame(), "Select Add Geometry",
            true);
      } else {
        geoList.setTitle("New geometry replaces current scene");
        geodlg = new PsDialog(PsConfig.getFrame(), "Select New Geometry",
            true);
      }
      geodlg.setLayout(new BorderLayout());
      geodlg.add("Center", geoList);
      geodlg.add("South", geodlg.getBottomButtons(PsDialog.BUTTON_OK|PsDialog.BUTTON_CANCEL));
      geodlg.setLocation(pt.x + m_newProjectSize[0], pt.y + m_newProjectSize[1]);
      geodlg.setSize(m_newProjectSize[2], m_newProjectSize[3]);
      geodlg.validate();
      geodlg.setVisible(true);

      // Read the user choice of dialog.
      if (geodlg.getUserAction() == PsDialog.BUTTON_OK) {
        String entry = geoList.getSelectedEntry();
        if (entry == null || entry.equals("")) {
          m_bShowingDialog = false;
          return false;
        }
        PgGeometryIf g = getGeometry(entry);
        if (g != null) {
          // A missing display is created here, and newDisplay also selects it, so m_display is set
          // for the lines below.
          if (m_display == null) {
            PsDebug.warning("missing display.");
            newDisplay(g.getName());
          }
          if (geoList.isClosing()) {
            Enumeration<String> e = m_projectList.keys();
            while (e.hasMoreElements()) {
              String name = e.nextElement();
              PjProject project = getProject(name);
              project.removeGeometries();
            }
            m_display.removeGeometries();
          }
          // New geometry is to be added to current project and display.
          if (m_currentProject != null) {
            // With a current project the new geometry becomes its parent target and one of its
            // geometries before it is shown in the display.
            m_currentProject.setParent(g);
            m_currentProject.addGeometry(g);
          }
          m_display.addGeometry(g);
          m_display.selectGeometry(g);
          m_display.update(m_display);

          // Show geometry panel for geometries with tag 7.
          if (((PgGeometry) g).hasTag(7)) {
            showPanel(CONFIG);
          }
        } else {
          PsDebug.warning("failed to create geometry.");
          m_bShowingDialog = false;
          return (false);
        }
      } else { // if cancelled.
        m_bShowingDialog = false;
        return (false);
      }
      break;

    case IMPORT_VGP:
      // see if importModelDialog is showing
      if (m_importModelDialog != null && m_importModelDialog.isShowing()) {
        break;
      }
      PjImportModel imp = new PjImportModel();
      m_importModelDialog = new PjImportModel_Dialog(PsConfig.getFrame());
      m_importModelDialog.setParent(imp);
      m_importModelDialog.update(imp);
      m_importModelDialog.setLocation(pt.x + m_importModelSize[0], pt.y
          + m_importModelSize[1]);
      m_importModelDialog
          .setSize(m_importModelSize[2], m_importModelSize[3]);
      // With a current project the dialog is non-modal and the import goes through the project.
      if (m_currentProject != null) {
        imp.setParentProject(m_currentProject);
        m_importModelDialog.setVisible(true);
      } else { // if no current project import in current display.
        // Without a project the dialog is modal, so setVisible returns only after the user has
        // confirmed or cancelled and the result can be read below.
        m_importModelDialog.setModal(true);
        if (m_display != null && imp.getGeometry() != null) {
          imp.setDisplay(m_display);
          m_importModelDialog.setVisible(true);
          imp.removeDisplay(m_display);
          // On cancel every geometry the import placed in the display is taken out again.
          if (imp.getConfirm() == PjImportModel.CONFIRM_CANCEL) {
            int ng = imp.getNumGeometries();
            for (int i = 0; i < ng; i++) {
              m_display.removeGeometry(imp.getGeometry(i));
            }
            m_display.update(m_display);
          } else {
            PgGeometryIf g = imp.getGeometry(0);
            m_display.selectGeometry(g);
          }
          // The display is fitted only when the imported geometry is the only one in it, so an
          // existing view is not changed by an addition.
          if (m_display.getNumGeometries() == 1) {
            m_display.fit();
          }
        } else {
          PsDebug.warning("no project or display available to add geometry.");
          m_bShowingDialog = false;
          return (false);
        }
      }
      break;

    case IMPORT_DISK:
    case IMPORT_JVD:
      String fextimp = "*";
      if (index == IMPORT_JVD) {
        fextimp = "jvd";
      }
      if (m_importDirName == null) {
        m_importDirName = PsConfig.getCodeBase() + "models/";
      }
      PgFileDialog dlgOpenFile = new PgFileDialog(PsConfig.getFrame(), "Open Geometry",
          FileDialog.LOAD);
      dlgOpenFile.setDirectory(m_importDirName);
      dlgOpenFile.setExtension(fextimp);
      dlgOpenFile.setVisible(true);
      String fileNameImport = dlgOpenFile.getFile();
      if (fileNameImport != null) {
        String dirName = dlgOpenFile.getDirectory();
        m_importDirName = dirName;
        String fullName = dirName + fileNameImport;
        fullName.trim();
        // Files ending in "jvd" hold display settings, not geometry; only the first option set is
        // applied to the current display.
        if (fullName.endsWith("jvd")) {
          // Load a viewer view with old-style loader.
          BufferedReader reader = PsUtil.open(fullName);
          if (reader == null) {
            PsDebug.warning("could not open file = " + fullName);
            break;
          }
          PvDisplayOption[] options = PgLoader.loadDisplay(reader, "jvd");
          try {
            reader.close();
          } catch (IOException e) {
          }
          if (options == null) {
            PsDebug.warning("error when reading file = " + fullName);
            break;
          }
          if (m_display != null) {
            options[0].configure(m_display);
            m_display.update(m_display);
          }
        } else {
          // Load any geometry with new general loader.
          PjImportModel model = new PjImportModel();
          // When a project is current the loaded model is handed to the project, and the display
          // is filled directly only when no project exists.
          if (m_currentProject != null) {
            model.setParentProject(m_currentProject);
          }
          if (model.load(fullName) && m_currentProject == null
              && m_display != null) {
            int ng = model.getNumGeometries();
            for (int i = 0; i < ng; i++) {
              m_display.addGeometry(model.getGeometry(i));
            }
            // ng is checked because getGeometry(0) is only valid when at least one geometry was
            // loaded.
            if (ng != 0) {
              m_display.selectGeometry(model.getGeometry(0));
            }
            if (m_display.getNumGeometries() == 1) {
              m_display.fit();
            }
            m_display.update(m_display);
          }
        }
      }
      break;

    case EXPORT_BYU:
    case EXPORT_FE:
    case EXPORT_JVX:
    case EXPORT_MGS:
    case EXPORT_MPL:
    case EXPORT_OBJ:
    case EXPORT_OFF:
    case EXPORT_VRML:
    case EXPORT_JVD:
    case EXPORT_HTML:
    case EXPORT_JVX_SMALL:

      // Current support file extensions.
      String fext;
      if (index == EXPORT_BYU) {
        fext = "byu";
      } else if (index == EXPORT_FE) {
        fext = "fe";
      } else if (index == EXPORT_JVX) {
        fext = "jvx";
      } else if (index == EXPORT_JVX_SMALL) {
        fext = "jvx";
      } else if (index == EXPORT_MGS) {
        fext = "mgs";
      } else if (index == EXPORT_MPL) {
        fext = "mpl";
      } else if (index == EXPORT_OBJ) {
        fext = "obj";
      } else if (index == EXPORT_OFF) {
        fext = "off";
      } else if (index == EXPORT_VRML) {
        fext = "wrl";
      } else if (index == EXPORT_JVD) {
        fext = "jvd";
      } else if (index == EXPORT_HTML) {
        fext = "html";
      } else {
        fext = "jvx";
      }

      // Only applications ask for a file name, otherwise a default name is used.
      if (PsConfig.isApplication()) {
        if (m_exportDirName == null) {
          m_exportDirName = PsConfig.getCodeBase() + "models/";
        }
        dlgfile = new PgFileDialog(PsConfig.getFrame(), "Save",
            FileDialog.SAVE);
        dlgfile.setDirectory(m_exportDirName);
        dlgfile.setExtension(fext);
        dlgfile.setVisible(true);
        fileName = dlgfile.getFullFileName();
        if (fileName == null) {
          m_bShowingDialog = false;
          return false;
        }
        m_exportDirName = dlgfile.getDirectory();
      }
      if (fileName == null) {
        fileName = "javaview." + fext;
      }
      export(index, fileName);
      break;

    case EXPORT_GIF:
    case EXPORT_GIF_ANIM:
    case EXPORT_PPM:
    case EXPORT_PPM_ANIM:
      // The image cases check for an application and then fall through into the shared EPS and PS
      // code on purpose; there is no break before the next labels.
      if (!PsConfig.isApplication()) {
        PsDebug.warning("cannot export image in applet mode.");
        m_bShowingDialog = false;
        return false;
      }
    case EXPORT_EPS:
    case EXPORT_PS:

      // Current support file extensions.
      String ext;
      if (index == EXPORT_GIF) {
        ext = "gif";
      } else if (index == EXPORT_GIF_ANIM) {
        ext = "001.gif";
      } else if (index == EXPORT_PPM) {
        ext = "ppm";
      } else if (index == EXPORT_PPM_ANIM) {
        ext = "001.ppm";
      } else if (index == EXPORT_PS) {
        ext = "ps";
      } else if (index == EXPORT_EPS) {
        ext = "eps";
      } else {
        ext = "ppm";
      }

      // Only applications ask for a file name, otherwise a default name is used.
      if (m_imageDirName == null) {
        m_imageDirName = PsConfig.getCodeBase() + "images/";
      }
      if (PsConfig.isApplication()) {
        dlgfile = new PgFileDialog(PsConfig.getFrame(), "Save Image",
            FileDialog.SAVE);
        dlgfile.setDirectory(m_imageDirName);
        dlgfile.setExtension(ext);
        dlgfile.setVisible(true);
        fileName = dlgfile.getFullFileName();
        if (fileName == null) {
          m_bShowingDialog = false;
          return false;
        }
        m_imageDirName = dlgfile.getDirectory();
      }
      if (fileName == null) {
        fileName = "javaview." + ext;
      }

      // export to a series of image files if ".001.xxx" is to be exported.
      if (index == EXPORT_GIF_ANIM || index == EXPORT_PPM_ANIM) {
        PsAnimation anim = null;
        // might export animation of current geometry.
        if (m_currentProject != null && m_currentProject.hasAnimation()) {
          anim = m_currentProject.getAnimation();
        }
        if (anim == null && m_currentGeometry != null) {
          // Search for a time listener among the ancestors of the current geometry.
          PsUpdateIf obj = m_currentGeometry;
          while (obj != null && !(obj instanceof PsTimeListenerIf)) {
            obj = obj.getFather();
          }
          if (obj != null) {
            anim = ((PsTimeListenerIf) obj).getAnimation();
          }
        }
        // A running animation is stopped first so the time is set only by this loop while frames
        // are written.
        if (anim != null && anim.isRunning()) {
          anim.stop();
        }
        double mint = 0;
        double maxt = 1;
        double incr = 1;
        int num = 100;
        if (anim != null) {
          mint = anim.getMinTime();
          maxt = anim.getMaxTime();
          incr = anim.getTimePageIncr();
          // The frame count includes both ends of the time range; with min 0, max 10 and page
          // increment 0.5 this gives 1 + 20 = 21 images.
          num = 1 + (int) (((maxt - mint) / incr));
          // File names carry a three-digit counter from 001, so at most 999 frames fit before the
          // numbering would gain a fourth digit.
          if (num > 999) {
            PsDebug.warning("too many images, 999 < num = " + num);
            m_bShowingDialog = false;
            return (false);
          }
        } else if (m_display == null) {
          PsDebug.warning("missing display");
          m_bShowingDialog = false;
          return (false);
        }
        String extFunc;
        if (index == EXPORT_GIF_ANIM) {
          extFunc = "gif";
        } else {
          extFunc = "ppm";
        }
        // Strip the numbering suffix from the base name.
        String fileBaseName = PsUtil.getFileBaseName(dlgfile.getFile());
        if (fileBaseName.endsWith("001")) {
          fileBaseName = PsUtil.getFileBaseName(fileBaseName);
        }
        // With an animation each frame moves the time by one page increment from the minimum time;
        // without one the display turns by one auto-rotation step per frame for the default 100
        // frames.
        for (int i = 0; i < num; i++) {
          if (anim != null) {
            anim.setTime(mint);
            mint += incr;
          } else if (m_display != null) {
            m_display.incrementAutoRotation();
          }
          String funcName;
          // The counter is padded to three digits: i = 0 gives "001", i = 8 gives "009", i = 9
          // gives "010", i = 98 gives "099" and i = 99 gives "100".
          if (i < 9) {
            funcName = fileBaseName + ".00" + (i + 1) + "." + extFunc;
          } else if (i < 99) {
            funcName = fileBaseName + ".0" + (i + 1) + "." + extFunc;
          } else {
            funcName = fileBaseName + "." + (i + 1) + "." + extFunc;
          }
          // Each frame is written into the remembered image directory with its numbered name, and
          // the first failing frame aborts the whole series.
          boolean export = export(index, m_imageDirName + "/" + funcName);
          if (!export) {
            PsDebug.warning("error during animation export.");
            m_bShowingDialog = false;
            return false;
          }
        }
      } else { // not animation
        // Export single image
        m_bShowingDialog = false;
        return export(index, fileName);
      }
      break;
    default:
      PsDebug.warning("invalid dialog index = " + index);
      m_bShowingDialog = false;
      return false;
    }
    m_bShowingDialog = false;
    return true;
  }

  public PsDialog getDialog(int index) {
    PsDialog dialog = null;
    switch (index) {
    case CONSOLE:
      dialog = PsDebug.getConsole();
      break;
    case ANIMATION:
      if (m_currentProject != null && m_currentProject.getAnimation() != null) {
        dialog = m_currentProject.getAnimation().getAnimationPanel();
      }
      break;

    default:
      PsDebug.warning("invalid dialog index");
      dialog = null;
      break;
    }
    return dialog;
  }

  /**
   * Get all different string entries for the given categories. 
   */
  private static String[][] getEntries(Hashtable table, String[] categories) {
    // (Re)check for correct categories.
    if (table == null || categories == null) {
      return null;
    }

    // Entries are aligned with the categories: entries[i] holds the sorted names filed under
    // categories[i], and can be empty.
    String[][] entries = new String[categories.length][];
    String[] array;
    String testEntry;
    int index;
    int size = table.size();
    for (int i = 0; i < categories.length; i++) {
      array = new String[size];
      index = 0;
      // Check all entries for valid category.
      Enumeration<?> keys = table.keys();
      while (keys.hasMoreElements()) {
        testEntry = (String) keys.nextElement();
        if (((String) table.get(testEntry)).equals(categories[i])) {
          array[index++] = testEntry;
        }
      }
      entries[i] = new String[index];
      // Copy entries of valid category.
      if (index != 0) {
        for (int j = 0; j < index; j++) {
          entries[i][j] = array[j];
        }
        // Sort entries of current category.
        PuString.sort(entries[i]);
      }
    }
    return entries;
  }

  /**
   * Get number of active displays.
   * 
   * @return number of active displays.
   */
  private int getNumDisplays() {
    if (m_displayVector == null) {
      return 0;
    }
    return m_displayVector.size();
  }

  /**
   * Create a dialog that shows information about the program.
   * 
   * @return dialog, showing the about dialog
   */
  protected static Dialog getAboutDialog() {
    PsDialog aboutDlg = new PsDialog(PsConfig.getFrame(), PsConfig.getMessage(false,
        24000, "aboutJavaView"), true);
    aboutDlg.setLayout(new BorderLayout());
    Component lab;

    // Add header with Program and version.
    Panel authorPanel = new Panel();
    authorPanel.setLayout(new PsStackLayout(2));
    lab = new Label(PsConfig.getProgram() + "\u00a9  " + PsConfig.getMessage(false, 12000, "Version")
        + " " + PsConfig.getVersion(), Label.CENTER);
    lab.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
    authorPanel.add(lab);
    PsMultiLineLabel auxLabel = new PsMultiLineLabel();
    auxLabel.setText(PsConfig.getHomepage() + "\n" + PsConfig.getEmail() + "\n"
        + "\n\n");
    auxLabel.setAlignment(Label.CENTER);
    authorPanel.add(auxLabel);
    aboutDlg.add("North", authorPanel);

    // Add panels with author and contributors.
    Panel tmpPan = new Panel();
    tmpPan.setLayout(new BorderLayout());
    Panel namePan = new Panel();
    namePan.setLayout(new PsStackLayout(2));
    Label header = new Label(PsConfig.getMessage(false, 12000, "Authors"),
        Label.CENTER);
    header.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
    namePan.add(header);
    // Display authors side by side.
    Panel nameSidePan = new Panel(new GridLayout(2, 2));
    lab = null;
    for (int i = 0; i < PsConfig.AUTHOR.length; i++) {
      lab = new Label(PsConfig.AUTHOR[i], Label.CENTER);
      nameSidePan.add(lab);
    }
    namePan.add(nameSidePan);
    // Display additional contributors.
    namePan.add(new Label(""));
    header = new Label(PsConfig.getMessage(false, 12000, "Contributors"),
        Label.CENTER);
    header.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
    namePan.add(header);
    tmpPan.add("North", namePan);

    TextArea textArea = new TextArea("", 10, 80);
    textArea.setEditable(false);
    String[] contributor = PsConfig.getContributors();
    if (contributor != null) {
      for (int i = 0; i < contributor.length; i++) {
        textArea.append(contributor[i] + "\n");
      }
    }
    tmpPan.add("Center", textArea);
    aboutDlg.add("Center", tmpPan);

    // Add bottomPanel.
    aboutDlg.add("South", aboutDlg.getBottomButtons(PsDialog.BUTTON_CLOSE));
    aboutDlg.pack();
    return (aboutDlg);
  }

  public boolean hideDialog(int index) {
    switch (index) {
    case ANIMATION:
      Component anim = null;
      if (m_currentProject != null && m_currentProject.getAnimation() != null) {
        anim = m_currentProject.getAnimation().getAnimationPanel();
      }
      if (anim == null) {
        return true;
      }
      anim.setVisible(false);
      break;

    case CONTROL:
      m_controlShow = false;
      if (m_control != null) {
        m_control.setVisible(false);
      }
      break;

    case CONSOLE:
      if (PsDebug.hasConsole()) {
        PsDebug.getConsole().setVisible(false);
      }
      break;

    case HELP:
      if (m_help != null) {
        m_help.setVisible(false);
      }
      break;

    default:
      return false;
    }
    return true;
  }

  /**
   * Create a dialog that shows information about the version of the applet.
   * 
   * @return dialog, showing the about dialog
   */
  protected static Dialog getAboutAppletDialog() {
    PsDialog aboutDlg = new PsDialog(PsConfig.getFrame(), PsConfig.getMessage(false,
        24000, "aboutApplet"), true);
    aboutDlg.setLayout(new BorderLayout());
    Component lab;

    // Add header with Program and version.
    Panel authorPanel = new Panel();
    authorPanel.setLayout(new GridLayout(4, 1));
    lab = new Label(PsConfig.getProgram() + "\u00a9 " + PsConfig.getMessage(false, 13000, "and"),
        Label.CENTER);
    lab.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
    authorPanel.add(lab);
    lab = new Label(PsConfig.getProject(), Label.CENTER);
    lab.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
    authorPanel.add(lab);
    authorPanel.add(new Label(PsConfig.getMessage(false, 12000, "Version") + " " + PsConfig.getVersion(),
        Label.CENTER));
    authorPanel.add(new Label("", Label.CENTER));
    aboutDlg.add("North", authorPanel);

    // Add panel with applet info.
    String message = null;
    if (PsConfig.getApplet() != null) {
      message = PsConfig.getApplet().getAppletInfo();
    }
    if (message == null) {
      PsDebug.warning("missing applet info");
      message = PsConfig.getMessage(false, 28000, "missingAppletInfo");
    }
    // Replace \r in message.
    if (message != null) {
      message = message.replace('\r', ' ');
    }
    PsMultiLineLabel auxLabel = new PsMultiLineLabel(message);
    Panel tmpPan = new PsPanel();
    tmpPan.add(auxLabel);
    aboutDlg.add("Center", tmpPan);

    // Add bottomPanel.
    aboutDlg.add("South", aboutDlg.getBottomButtons(PsDialog.BUTTON_CLOSE));
    aboutDlg.pack();
    return aboutDlg;
  }

  public void keyPressed(KeyEvent evt) {
    int key = evt.getKeyCode();
    switch (key) {
    case KeyEvent.VK_F1:
      showDialog(CONTROL);
      return;
    case KeyEvent.VK_F2:
      hideDialog(CONTROL);
      return;
    case KeyEvent.VK_F3:
      showDialog(CONSOLE);
      return;
    case KeyEvent.VK_F4:
      showDialog(ANIMATION);
      return;
    }

    // F1 to F4 work without modifiers; all other shortcuts need Ctrl.
    if (!evt.isControlDown()) {
      return;
    }

    switch (key) {
    case KeyEvent.VK_D:
      showDialog(CONSOLE);
      break;
    case KeyEvent.VK_C:
      showPanel(CAMERA);
      showDialog(CONTROL);
      break;
    case KeyEvent.VK_P:
      // Ctrl+Shift+P releases the project panel instead of showing it.
      if (evt.isShiftDown() && m_control != null) {
        m_control.releasePanel(PROJECT);
        break;
      }
      if (isEnabledPanel(PROJECT)) {
        showPanel(PROJECT);
        showDialog(CONTROL);
      }
      break;
    case KeyEvent.VK_A:
      showDialog(ANIMATION);
      break;
    case KeyEvent.VK_I:
      if (isEnabledPanel(INFO)) {
        showPanel(INFO);
        showDialog(CONTROL);
      }
      break;
    case KeyEvent.VK_T:
      if (isEnabledPanel(TEXTURE)) {
        showPanel(TEXTURE);
        showDialog(CONTROL);
      }
      break;
    case KeyEvent.VK_M:
      if (isEnabledPanel(MATERIAL)) {
        showPanel(MATERIAL);
        showDialog(CONTROL);
      }
      break;
    case KeyEvent.VK_F:
      if (isEnabledPanel(CONFIG)) {
        showPanel(CONFIG);
        showDialog(CONTROL);
      }
      break;
    case KeyEvent.VK_V:
      if (isEnabledPanel(DISPLAY)) {
        showPanel(DISPLAY);
        showDialog(CONTROL);
      }
      break;
    case KeyEvent.VK_K:
      // add an animation.
      if (m_currentGeometry != null) {
        // If current geometry has already a keyframe animation father.
        PgGeometry geom = (PgGeometry) m_currentGeometry;
        PsUpdateIf frame = geom.getFather();
        // If the geometry already sits under a keyframe, a copy is added as a key at the current
        // animation time.
        if (frame != null && frame instanceof PsKeyframe) {
          PsKeyframe key2 = (PsKeyframe) frame;
          key2.addKey((PgGeometry) geom.clone(), key2.getAnimation()
              .getTime());

          // Add keyframe animation as child of geometry.
        } else {
          // Otherwise a new keyframe starts with a copy of the geometry at time 0 and keeps the
          // geometry itself as its dynamic part.
          PsKeyframe key2 = new PsKeyframe();
          key2.setTime(0);
          key2.addKey((PgGeometry) geom.clone(), 0);
          key2.setDynamic(geom);
          // put into new project.
          String projectName = "Animation of " + geom.getName();
          // Without a current project one is created and selected, so the keyframe always has a
          // project to live in.
          if (m_currentProject == null) {
            PjProject pro = new PjProject(projectName);
            addProject(pro);
            selectProject(projectName);
          }
          m_currentProject.addGeometry(key2);
          // get or create new animation.
          PsAnimation anim;
          // An existing project animation is reused; a new one is named after the project.
          if (m_currentProject.hasAnimation()) {
            anim = m_currentProject.getAnimation();
          } else {
            anim = new PsAnimation();
            anim.setName(projectName);
            m_currentProject.setAnimation(anim);
          }
          anim.addTimeListener(key2);
          anim.enableKeys(true);
          // store animation in new project.
          m_currentProject.setAnimation(anim);
          enableMenu(MENU_WINDOW_ANIMATION, true);
          showDialog(ANIMATION);
        }
      }
      break;
    case KeyEvent.VK_N:
      showDialog(NEW_GEOMETRY);
      break;

    // File menu.
    case KeyEvent.VK_O:
      if (PsConfig.isApplication()) {
        showDialog(IMPORT_DISK);
      } else {
        showDialog(IMPORT_VGP);
      }
      break;
    case KeyEvent.VK_S:
      showDialog(EXPORT_JVX);
      break;

    case KeyEvent.VK_X:
      // close program
      if (evt.isShiftDown()) {
        destroy();
      }
      break;
    // Unhandled keys return early and leave the focus where it is.
    default:
      return;
    }
    // Keep viewer in focus for consecutive key evts.
    if (m_display != null) {
      PvDisplay dpy = (PvDisplay) m_display;
      dpy.requestFocus();
    }
    return;
  }

  /**
   * Get display of frame
   */
  private PvDisplayIf getDisplayOfFrame(Frame fr) {
    // Only direct children, and the direct children of an applet child, are searched; the first
    // display found is returned.
    Component[] comps = fr.getComponents();
    Applet appl;
    for (int i = 0; i < comps.length; i++) {
      if (comps[i] instanceof PvDisplayIf) {
        return (PvDisplayIf) comps[i];
      } else if (comps[i] instanceof Applet) {
        appl = (Applet) comps[i];
        Component[] applComps = appl.getComponents();
        for (int j = 0; j < applComps.length; j++) {
          if (applComps[j] instanceof PvDisplayIf) {
            return (PvDisplayIf) applComps[j];
          }
        }
      }
    }
    return null;
  }

  public boolean hasProject(String projectName) {
    return m_projectList.containsKey(projectName);
  }

  /**
   * Remove project from list and reject it if current project.
   */
  public boolean removeProject(String name) {
    if (name == null) {
      PsDebug.warning("missing project name");
      return false;
    }
    // Obtain project instance.
    PjProject project = getProject(name);
    if (project == null) {
      PsDebug.warning("missing project = " + name);
      return (false);
    }

    // Reject current project.
    if (m_currentProject == project) {
      if (m_control != null) {
        m_control.removeProject(m_currentProject);
      }
      m_currentProject = null;
    }
    m_projectList.remove(name);
    project.dispose();
    return (true);
  }

  public void windowOpened(WindowEvent evt) {
  }

  public void windowDeiconified(WindowEvent evt) {
  }

  /**
   * Select the window when activated that holds as component the current display.
   */
  public void windowActivated(WindowEvent evt) {

    // Query event source whether from window activation.
    if (!(evt.getSource() instanceof Frame)) {
      return;
    }

    // Ignore the control window and activations while a dialog is up.
    Frame frm = (Frame) evt.getSource();
    // Activations of the control window and those while a dialog is up do not change the current
    // display.
    if (frm == m_control || m_bShowingDialog) {
      return;
    }

    // Determine display of activated frame.
    PvDisplayIf display = getDisplayOfFrame(frm);
    if (display == null) {
      return;
    }

    // Select display of activated frame.
    selectDisplay(display);
  }

  /**
   * Enable menu properties.
   */
  public void enableMenu(int index, boolean flag) {
    if (m_control != null) {
      m_control.enableMenu(index, flag);
    }
  }

  /**
   * Serialize selection for checked menu items.
   */
  protected void serialize(String name) {
    Object obj = null;

    // Determine which object to serialize.
    if (name.equalsIgnoreCase(PsConfig.getMessage(false, 21000, "mFile_Save_Serialize_Display"))) {
      obj = getDisplay();
    } else if (name.equalsIgnoreCase(PsConfig.getMessage(false, 21000, "mFile_Save_Serialize_Geometry"))) {
      obj = getDisplay().getSelectedGeometry();
    } else if (name.equalsIgnoreCase(PsConfig.getMessage(false, 21000, "mFile_Save_Serialize_Applet"))) {
      obj = getApplet();
    } else if (name.equalsIgnoreCase(PsConfig.getMessage(false, 21000, "mFile_Save_Serialize_Project"))) {
      obj = m_currentProject;
    } else {
      PsDebug.warning("Serialization target not found, name = " + name);
      return;
    }
    if (obj == null) {
      PsDebug.warning("missing object to serialize.");
      return;
    }

    // Applets cannot serialize.
    if (!PsConfig.isApplication()) {
      return;
    }

    // Open dialog to ask for file name.
    PgFileDialog dlg = new PgFileDialog(PsConfig.getFrame(),
        PsConfig.getMessage(true, 24000, "Serialization"), FileDialog.SAVE);
    dlg.setFile(obj.getClass().getName() + ".ser");
    if (m_exportDirName == null) {
      m_exportDirName = PsConfig.getCodeBase() + "dev/models/serialized/";
    }
    dlg.setDirectory(m_exportDirName);
    dlg.setExtension("ser");
    dlg.setVisible(true);
    String fileName = dlg.getFullFileName();
    if (fileName == null) {
      return;
    }
    m_exportDirName = dlg.getDirectory();

    // Serialize object.
    try (FileOutputStream out = new FileOutputStream(fileName)) {
      ObjectOutputStream outstream = new ObjectOutputStream(out);
      outstream.writeObject(obj);
      outstream.flush();
      outstream.close();
      out.close();
    } catch (NotSerializableException nx) {
      PsDebug.message(nx.toString());
    } catch (IOException iox) {
      PsDebug.message(iox.toString());
    }
  }

  /**
   * export to image or VRML now with options
   * 
   * @param index
   *          index of dialog
   * @param fileName
   *          name of file
   * @return true when export is successful, false otherwise
   */
  public boolean export(int index, String fileName) {
    if (m_display == null) {
      return false;
    }

    // Prepare display option buffer.
    PvDisplayOption option = null;
    switch (index) {
    case EXPORT_OFF:
    case EXPORT_JVD:
    case EXPORT_HTML:
      if (m_display != null) {
        option = new PvDisplayOption();
        option.setOptions(m_display);
      }
      break;
    }

    // Export to vector graphics or VRML file, i.e. list structure.
    switch (index) {
    case EXPORT_BYU:
    case EXPORT_FE:
    case EXPORT_JVX:
    case EXPORT_MGS:
    case EXPORT_MPL:
    case EXPORT_OBJ:
    case EXPORT_OFF:
    case EXPORT_VRML:
    case EXPORT_HTML:
    case EXPORT_JVX_SMALL:
      // Options are only filled for OFF, JVD and HTML; all other formats pass a null option.
      PgLoader.setDisplayOption(option);
      // The small-size flag is set on every call, so a former small export does not affect the
      // next one.
      PgLoader.setEnabledSmallSize(EXPORT_JVX_SMALL == index);
      PgLoader.save(m_display.getGeometries(), fileName);
      break;

    case EXPORT_GIF:
    case EXPORT_GIF_ANIM:
    case EXPORT_PPM:
    case EXPORT_PPM_ANIM:
      // The border is hidden while the image is grabbed and switched on again afterwards, whatever
      // it was before.
      m_display.setPaintTag(PvDisplayIf.PAINT_BORDER, false);
      ((PvDisplay) m_display).update(m_display.getGraphics());
      PgLoader.save(m_display.getImage(), fileName);
      m_display.setPaintTag(PvDisplayIf.PAINT_BORDER, true);
      ((PvDisplay) m_display).update(m_display.getGraphics());
      break;

    case EXPORT_EPS:
    case EXPORT_PS:
      String jobname;
      if (m_currentGeometry != null) {
        jobname = m_currentGeometry.getName();
      } else {
        jobname = PsConfig.getProgram();
      }
      Dimension dim = m_display.getSize();
      PSGr gr = new PSGr(m_display.getGraphics(), jobname, dim.width, dim.height);
      PvDisplay dpy = (PvDisplay) m_display;
      // Anti-aliasing is turned off for the PostScript paint and turned on again afterwards only
      // if it was on before.
      boolean bAntiAlias = dpy.isEnabledAntiAlias();
      if (bAntiAlias) {
        dpy.setEnabledAntiAlias(false);
      }
      boolean bBorder = dpy.hasPaintTag(PvDisplayIf.PAINT_BORDER);
      boolean bPainters = dpy.isEnabledNewZBuffer();
      dpy.setPaintTag(PvDisplayIf.PAINT_BORDER, false);
      // Zoomed vector output is used only when the picture has no z-buffer, texture or shown
      // background image; the same test below undoes it.
      if (!dpy.isEnabledZBuffer() && !dpy.m_scene.m_bUseTexture
          && !(dpy.isShowingBackImage() && dpy.getBackgroundImage() != null)) {
        dpy.setPaintTag(PvDisplayIf.PAINT_ZOOM, true);
        gr.setZoom(PvDisplay.PS_ZOOM);
      }
      // use the new z-buffer while painting if z-buffer or texture is enabled
      if (dpy.isEnabledZBuffer() || dpy.m_scene.m_bUseTexture) {
        dpy.setEnabledNewZBuffer(true);
      }
      dpy.paintGeom(gr);
      if (dpy.isEnabledZBuffer() || dpy.m_scene.m_bUseTexture) {
        dpy.setEnabledNewZBuffer(bPainters);
      }
      if (!dpy.isEnabledZBuffer() && !dpy.m_scene.m_bUseTexture
          && !(dpy.isShowingBackImage() && dpy.getBackgroundImage() != null)) {
        gr.setZoom(1.f);
        dpy.setPaintTag(PvDisplayIf.PAINT_ZOOM, false);
      }
      // The border tag is restored to the value saved before painting.
      dpy.setPaintTag(PvDisplayIf.PAINT_BORDER, bBorder);
      if (bAntiAlias) {
        dpy.setEnabledAntiAlias(true);
      }
      String s = gr.toString();
      // Only PS output gets a final showpage so a printer emits the page; EPS output ends without
      // it.
      if (index == EXPORT_PS) {
        s = s + "showpage";
      }
      PgLoader.save(s, fileName);
      break;

    case EXPORT_JVD:
      PvDisplayOption[] buffer = new PvDisplayOption[1];
      buffer[0] = option;
      PgLoader.saveDisplay(buffer, fileName);
      break;

    default:
      PsDebug.warning("invalid dialog index = " + index);
      return false;
    }
    return true;
  }

  /**
   * export display in figure format with custom dimensions
   * 
   * @param index
   *          index of dialog
   * @param fileName
   *          name of file
   * @param width
   *          export width
   * @param height
   *          export height when -1 compute proportional height
   * @return true when export is successful, false otherwise
   */
  public boolean export(int index, String fileName, int width, int height) {
    PvDisplayIf display = getDisplay();
    if (display == null) {
      return false;
    }
    Dimension size = display.getSize();
    // A height of -1 keeps the aspect ratio; a 400 x 300 display exported at width 800 gets height
    // 600.
    if (height == -1) {
      height = (int) (width * (float) size.height / size.width);
    }
    // The display is resized only for the export and always set back to its former size, whether
    // or not the export succeeded.
    display.setSizeWithinFrame(width, height);
    boolean check = export(index, fileName);
    display.setSizeWithinFrame(size.width, size.height);
    return check;
  }

  /**
   * export geometry of display in string form for diverse graphics formats.
   * 
   * @param index
   *          index of dialog
   * @return export string, null if invalid index
   */
  public String export(int index) {
    String format = null;
    switch (index) {
    case EXPORT_BYU:
      format = "byu";
      break;
    case EXPORT_FE:
      format = "fe";
      break;
    case EXPORT_JVX:
      format = "jvx";
      break;
    case EXPORT_MGS:
      format = "mgs";
      break;
    case EXPORT_MPL:
      format = "mpl";
      break;
    case EXPORT_OBJ:
      format = "obj";
      break;
    case EXPORT_OFF:
      format = "off";
      break;
    case EXPORT_VRML:
      format = "wrl";
      break;
    }

    // Export to vector graphics or VRML file, i.e. list structure.
    if (format != null) {
      // Retrieve geometries to print out.
      PgGeometryIf[] geom = null;
      if (m_display != null) {
        PgGeometryIf[] disp = m_display.getGeometries();
        if (disp == null) {
          return null;
        }
        // Only visible geometries are exported: a first pass counts them and a second pass fills
        // an array of exactly that length.
        int nvisible = 0;
        for (int i = 0; i < disp.length; i++) {
          if (disp[i].isVisible()) {
            nvisible++;
          }
        }
        geom = new PgGeometryIf[nvisible];
        int count = 0;
        for (int i = 0; i < disp.length; i++) {
          if (disp[i].isVisible()) {
            geom[count++] = disp[i];
          }
        }
      } else {
        geom = new PgGeometryIf[1];
        geom[0] = m_currentGeometry;
      }
      return PgLoader.saveToString(geom, format);

    } else {
      // special PostScript export.
      String templateName = null;
      switch (index) {
      case EXPORT_EPS:
        templateName = "eps";
        break;
      case EXPORT_PS:
        templateName = "ps";
        break;
      default:
        PsDebug.warning("invalid dialog index = " + index);
        return null;
      }
      if (templateName != null) {
        String jobname;
        if (m_currentGeometry != null) {
          jobname = m_currentGeometry.getName();
        } else {
          jobname = PsConfig.getProgram();
        }
        Dimension dim = m_display.getSize();
        PSGr gr = new PSGr(m_display.getGraphics(), jobname, dim.width, dim.height);
        PvDisplay dpy = (PvDisplay) m_display;
        if (!dpy.isEnabledClip()) {
          if (!dpy.isEnabledZBuffer() && !dpy.m_scene.m_bUseTexture) {
            dpy.setPaintTag(PvDisplayIf.PAINT_ZOOM, true);
            gr.setZoom(PvDisplay.PS_ZOOM);
          }
          // Paint on white background and restore the background color afterwards.
          Color bc = dpy.getBackgroundColor();
          dpy.setBackgroundColor(Color.white);
          dpy.paintGeom(gr);
          dpy.setBackgroundColor(bc);
          if (!dpy.isEnabledZBuffer() && !dpy.m_scene.m_bUseTexture) {
            gr.setZoom(1.f);
            dpy.setPaintTag(PvDisplayIf.PAINT_ZOOM, false);
          }
        } else {
          PsDebug
              .warning("PostScript export temporarily does not print high resolution when clipping enabled.\n\tDisable clipping in ->Panel->Camera->Clipping and print again.");
          dpy.paintGeom(gr);
        }
        String s = gr.toString();
        if (index == EXPORT_PS) {
          s = s + "showpage";
        }
        return s;
      }
    }
    return null;
  }

  /**
   * Get table of project class names by project name.
   */
  public Hashtable getProjectClasses() {
    return m_projectClass;
  }

  /**
   * Get the current display, creating a first display if none exists.
   */
  public PvDisplayIf getDisplay() {
    // The first request creates a display named "DisplayAWT", registers it, attaches it to the
    // current project and selects it.
    if (m_display == null) {
      m_display = new PvDisplay(this);
      addDisplay("DisplayAWT", m_display);
      if (m_currentProject != null && m_currentProject.hasDisplay(m_display) == false) {
        m_currentProject.setDisplay(m_display);
      }
      selectDisplay(m_display);
    }

    return m_display;
  }

  /**
   * Select display to be the new current display of the viewer.
   * 
   * @return boolean for success, false occurs for invalid display
   */
  public boolean selectDisplay(PvDisplayIf display) {
    if (display == null) {
      PsDebug.warning("missing argument display");
      return false;
    }
    if (!hasDisplay(display)) {
      PsDebug.warning("display with name = " + display.getName() + " not found.");
      return false;
    }

    m_display = display;
    if (m_control != null && m_control.getDisplay() != m_display) {
      m_control.setDisplay(m_display);
    }

    // Check selected geometry of current display.
    if (m_display.getSelectedGeometry() != null
        && m_display.getSelectedGeometry() != m_currentGeometry) {
      setGeometry(m_display.getSelectedGeometry());
    }
    // The first display ever selected becomes the main display; later selections do not replace
    // it.
    if (m_mainDisplay == null) {
      m_mainDisplay = m_display;
    }
    return true;
  }

  /**
   * Get all displays for updating.
   */
  public PvDisplayIf[] getDisplays() {
    if (m_displayVector == null) {
      return null;
    }
    PvDisplayIf[] disp = new PvDisplayIf[m_displayVector.size()];
    int count = 0;
    Enumeration<?> e = m_displayVector.elements();
    while (e.hasMoreElements()) {
      disp[count++] = (PvDisplayIf) e.nextElement();
    }
    return disp;
  }

  /**
   * Get applet reference.
   */
  public Applet getApplet() {
    return m_applet;
  }

  public void keyTyped(KeyEvent evt) {
  }

  /**
   * Destroy application. Note that destroy also called by applet viewer or browser.
   */
  public void destroy() {
    // stop runs first so the control, help dialog and project are shut down before the frames go
    // away.
    stop();
    if (m_currentProject != null) {
      m_currentProject.dispose();
      m_currentProject = null;
    }
    if (PsConfig.getFrame() != null) {
      PsConfig.getFrame().dispose();
    }
    // close all frames of displays.
    if (m_frameVector != null) {
      Frame fr;
      Enumeration<?> fe = m_frameVector.elements();
      while (fe.hasMoreElements()) {
        fr = (Frame) fe.nextElement();
        fr.setVisible(false);
        fr.dispose();
      }
    }
    PsDebug.disposeConsole();

    // Do not exit when running under a J/Link connection; StdLink may be missing.
    if (PsConfig.isApplication()) {
      try {
        if (StdLink.getLink() != null) {
          return;
        }
      } catch (NoClassDefFoundError ncdfe) {
      }
      System.exit(0);
    }
  }

  /**
   * Get all different string categories for the geometries
   */
  private static String[] getCategories(Hashtable table) {
    if (table == null || table.size() == 0) {
      return null;
    }

    // The array is sized for the worst case where every value is a distinct category; only the
    // first index slots are used.
    String[] array = new String[table.size()];
    int index = 0;
    Enumeration<?> elements = table.elements();
    String testEntry;
    while (elements.hasMoreElements()) {
      testEntry = (String) elements.nextElement();
      boolean bFound = false;
      for (int i = 0; i < index; i++) {
        if (array[i].equals(testEntry)) {
          bFound = true;
          break;
        }
      }
      if (!bFound) {
        array[index++] = testEntry;
      }
    }

    // Return if group set is empty.
    if (index == 0) {
      return null;
    }

    // Copy group set.
    String[] groups = new String[index];
    for (int i = 0; i < index; i++) {
      groups[i] = array[i];
    }

    // Sort group set.
    PuString.sort(groups);
    return groups;
  }

  /**
   * Get viewer frame used by stand alone applications.
   * 
   * @return frame, may return null
   */
  public Frame getFrame() {
    return m_frame;
  }

  /**
   * Select frame holding corresponding display as current display.
   */
  protected boolean selectFrame(Frame fr) {
    if (!hasFrame(fr)) {
      PsDebug.warning("frame not found.");
      return false;
    }
    PvDisplayIf display = getDisplayOfFrame(fr);
    if (display != null && hasDisplay(display)) {
      selectDisplay(display);
    }
    return true;
  }

  public void keyReleased(KeyEvent evt) {
  }

  public void windowClosed(WindowEvent evt) {
  }

  /**
   * Select a geometry for viewer panel display.
   */
  public void setGeometry(PgGeometryIf pgi) {
    m_currentGeometry = pgi;
    if (m_control != null) {
      m_control.setGeometry(pgi);
    }
  }

  /**
   * Get geometry from geometry registration.
   */
  public PgGeometryIf getGeometry(String name) {
    PgGeometryIf instance = null;
    // Check parameters
    String className = (String) m_geometryClass.get(name);
    if (className != null && !className.startsWith("jvx.geom.PwParmCurve")
        && !className.startsWith("jvx.geom.PwParmSurface")
        && !className.startsWith("jvx.geom.PwPlatonic")) {
      // creates and initializes items
      instance = (PgGeometryIf) PsUtil.newInstance(className);
    }
    if (instance == null) {
      PsDebug.warning("could not create instance of " + name, this);
      return null;
    }
    // The geometry name gets the value of PsObject.getNumObjects() appended.
    instance.setName(name + PsObject.getNumObjects());

    return instance;
  }

  /**
   * Print parameter list, i.e. run through all parameters in m_parm.
   */
  public void printParameter() {
    if (m_parm == null) {
      // A lookup with any name forces the lazy load of the parameter table.
      getParameter("Nothing");
    }
    if (m_parm == null) {
      PsDebug.message("empty parameter list.");
      return;
    }
    PsDebug.message("parameter list:");
    for (int i = 0; i < m_parm.length; i++) {
      PsDebug.message("\t Parameter = " + m_parm[i][0] + ", Value = " + getParameter(m_parm[i][0]));
    }
  }

  public boolean addProject(String name, String className, String parms[]) {
    return (addProject(null, name, className, parms));
  }

  /**
   * Add project instance.
   */
  public boolean addProject(PjProject project) {
    if (project == null) {
      PsDebug.warning("missing project");
      return false;
    }
    project.setViewer(this);
    String name = project.getName();
    if (name == null) {
      PsDebug.warning("missing project name");
      return false;
    }
    // A project added as an instance replaces any instance already stored under the same name and
    // registers no class for it.
    m_projectList.put(name, project);
    return true;
  }

  /**
   * Add project and register class.
   */
  public boolean addProject(String category, String name, String className, String parms[]) {
    // Project names are the keys of all project tables, so a name may be registered only once
    // while the same class may appear under several names.
    if (name == null || className == null) {
      PsDebug.warning("missing name or class");
      return false;
    }

    // Protect name against duplication.
    if (m_projectClass.containsKey(name)) {
      PsDebug.warning("project name already exists, name = " + name
          + "\n\texisting name belong to class = "
          + m_projectClass.get(name));
      return false;
    }

    // Register new project.
    if (category == null) {
      category = "Default";
    }
    m_projectCategory.put(name, category);
    m_projectClass.put(name, className);
    enableMenu(MENU_FILE_NEW_PROJECT, true);
    enableMenu(MENU_FILE_ADD_PROJECT, true);

    // Optionally register new parameter setting.
    if (parms != null) {
      m_projectParms.put(name, parms);
    }
    return true;
  }

  public void init() {
    super.init();

    // Create display vector here, since it might have been destroyed.
    m_displayVector = new Vector();

    // Create frame vector.
    m_frameVector = new Vector();

    // Register first frame.
    Frame frm = PsConfig.getFrame();
    if (frm != null) {
      addFrame(frm);
    }

    // Check viewer parameters.
    String jvfile = getParameter("jv-rsrc");
    if (jvfile != null && !jvfile.equals("")) {
      jvfile = PsConfig.getCodeBase() + jvfile;
      m_jvRsrc = new PsJavaView();
      if (m_jvRsrc.read(jvfile)) {
        // The resource file supplies window settings by index; these replace the built-in defaults
        // only when the file was read successfully.
        m_aboutSize = m_jvRsrc.getWindowSize(2);
        m_animationSize = m_jvRsrc.getWindowSize(5);
        m_consoleSize = m_jvRsrc.getWindowSize(4);
        m_controlSize = m_jvRsrc.getWindowSize(1);
        m_exportBounds = m_jvRsrc.getWindowSize(8);
        m_helpSize = m_jvRsrc.getWindowSize(3);
        m_importModelSize = m_jvRsrc.getWindowSize(7);
        m_newProjectSize = m_jvRsrc.getWindowSize(6);
      }
    }

    // Register project classes.
    String restrict = getParameter("menu-new-project");
    // Projects are registered for applications, and for applets only when menu-new-project is
    // "enable".
    boolean bProjectsMenu = (PsConfig.isApplication() || (restrict != null
        && restrict.equalsIgnoreCase("enable"))) ? true : false;
    if (PROJECTS != null && bProjectsMenu) {
      for (int i = 0; i < PROJECTS.length; i++) {
        addProject(PROJECTS[i][0], PROJECTS[i][1], PROJECTS[i][2], null);
      }
    }
    // Register geometry classes.
    if (GEOMETRIES != null) {
      for (int i = 0; i < GEOMETRIES.length; i++) {
        addGeometry(GEOMETRIES[i][0], GEOMETRIES[i][1], GEOMETRIES[i][2]);
      }
    }
  }
  
  public void windowIconified(WindowEvent e) {
  }

  /**
   * Show some controlpanel.
   */
  public boolean showPanel(int index) {
    // The panel index is remembered so a control created later opens on this panel.
    m_showPanel = index;
    if (m_control != null) {
      return (m_control.showPanel(index));
    }
    return true;
  }

  /**
   * Enable or disable a panel of the control.
   */
  public boolean enablePanel(int index, boolean flag) {
    // Without a control every panel counts as enabled and enabling reports success.
    if (m_control == null) {
      return true;
    }

    return (m_control.enablePanel(index, flag));
  }

  /**
   * Get panel of the control, creating the control if needed.
   */
  public Panel getPanel(int index) {
    // Asking for a panel creates the control if none exists.
    if (m_control == null) {
      m_control = getControl();
    }
    return m_control.getPanel(index);
  }

  /**
   * Return current project.
   */
  public PjProject getCurrentProject() {
    return m_currentProject;
  }

  /**
   * Stop applet.
   */
  public void stop() {
    
    // Clearing the flag keeps selectProject from starting projects while the viewer is stopped.
    m_bStarted = false;
    
    if (m_help != null) {
      m_help.dispose();
      m_help = null;
    }
    // The control is disposed and dropped here, and getControl builds a new one on the next
    // request.
    if (m_control != null) {
      m_control.dispose();
      m_control = null;
    }
    if (m_currentProject != null) {
      m_currentProject.stop();
    }
    if (PsDebug.hasConsole()) {
      PsDebug.getConsole().setVisible(false);
    }
  }

  /**
   * Get number of frames.
   */
  public int getNumFrames() {
    return m_frameVector.size();
  }

  /**
   * Create control panel as an additional window.
   */
  private PvControl getControl() {
    if (m_control == null) {
      
      m_control = new PvControl(this);
      if (m_control == null) {
        PsDebug.error("missing control panel", this);
        return null;
      }
      // The submit menu stays disabled unless the jvx archive can be found.
      if (!hasArchive("jvx")) {
        enableMenu(MENU_FILE_SUBMIT, false);
      }
      // Set initial geometry.
      m_control.addWindowListener(this);
      m_control.addKeyListener(this);
      if (m_display != null) {
        m_control.setDisplay(m_display);
      }
      m_control.setProject(m_currentProject);
      // A control created before any geometry was chosen takes the selected geometry of the
      // current display.
      if (m_currentGeometry == null && m_display != null) {
        setGeometry(m_display.getSelectedGeometry());
      }
      m_control.setGeometry(m_currentGeometry);

      // Enable New or Add menu in control panel.
      if (m_projectClass != null && m_projectClass.size() > 0) {
        String pat = getParameter("menu-new-project");
        boolean bProjectsMenu = (pat == null || "enable".equalsIgnoreCase(pat)) ? true : false;
        if (bProjectsMenu) {
          enableMenu(MENU_FILE_NEW_PROJECT, true);
          enableMenu(MENU_FILE_ADD_PROJECT, true);
        }
      }
      if (m_jvRsrc != null) {
        enableMenu(MENU_HELP_RSRC, true);
      }

      if (m_showPanel != -1) {
        m_control.showPanel(m_showPanel);
      }
    }
    return m_control;
  }

  /**
   * Handle window closing event
   */
  public void windowClosing(WindowEvent evt) {

    // Query event source whether from window activation.
    if (!(evt.getSource() instanceof Frame)) {
      return;
    }

    // Check whether control window is to be removed.
    Frame frm = (Frame) evt.getSource();
    // Closing the control only removes the control; closing a display frame unregisters it
    // together with its display.
    if (frm == m_control) {
      removeControl();

      // Check whether window holds one of the displays.
    } else {
      Enumeration<?> fe = m_frameVector.elements();
      while (fe.hasMoreElements()) {
        Frame fr = (Frame) fe.nextElement();
        if (frm == fr) {
          removeFrame(frm);
          break;
        }
      }
    }

    // Test whether last frame is removed.
    // But leave if control is showing.
    if (PsConfig.isApplication() && getNumFrames() == 0
        && (m_control == null || !m_control.isShowing())) {
      destroy();
    }
  }

  /**
   * Check whether display is registered with viewer.
   * 
   * @param display
   *          to be looked up in list.
   * @return true if registered, false otherwise
   */
  public boolean hasDisplay(PvDisplayIf display) {
    if (m_displayVector == null) {
      return false;
    }
    return m_displayVector.contains(display);
  }

  /**
   * Remove display from list.
   * 
   * @param display
   *          to be removed from list.
   */
  public boolean removeDisplay(PvDisplayIf display) {
    if (display == null) {
      PsDebug.warning("missing argument display");
      return false;
    }

    if (!hasDisplay(display)) {
      PsDebug.warning("display with name = " + display.getName() + " not found.");
      return false;
    }
    Frame fr = display.getFrame();
    // A display inside a registered frame is removed by removing and disposing its frame, which
    // also drops the display from the list.
    if (hasFrame(fr)) {
      removeFrame(fr);
      fr.dispose();
    } else {
      m_displayVector.removeElement(display);
    }
    return true;
  }

  /**
   * Get selected display.
   * 
   * @return selected display
   */
  public PvDisplayIf getSelectedDisplay() {
    return m_display;
  }

  /**
   * Update viewer state to refresh panels.
   * 
   * @param update
   *          update of some viewer state
   */
  public boolean update(Object update) {

    // Updates from the current project are ignored.
    if (update == m_currentProject) {
      return true;
    }

    return super.update(update);
  }

  /**
   * Start applet.
   */
  public void start() {
    
    m_bStarted = true;
    
    if (m_currentProject != null) {
      m_currentProject.start();
    }
    String str;

    // Show animation.
    str = getParameter("Animation");
    if (str != null && str.equalsIgnoreCase("Show")) {
      showDialog(ANIMATION);
    }

    // Show panel flag.
    str = getParameter("Panel");
    if (str != null) {
      showPanel(getPanelId(str));
    }

    // Control panel flag.
    str = getParameter("Control");
    if (str != null && str.equalsIgnoreCase("Show")) {
      showDialog(CONTROL);
    }

    // Display options.
    boolean bUpdateCamera = false;
    if ((str = getParameter("Axes")) != null) {
      m_mainDisplay.showAxes(str.equalsIgnoreCase("Show"));
      bUpdateCamera = true;
    }
    if ((str = getParameter("Background")) != null) {
      m_mainDisplay.setBackgroundColor(PdColor.parseColor(str));
      bUpdateCamera = true;
    }
    if ((str = getParameter("BackgroundImage")) != null) {
      m_mainDisplay.setBackgroundImage(str);
      m_mainDisplay.showBackImage(true);
      bUpdateCamera = true;
    }
    if ((str = getParameter("Border")) != null) {
      m_mainDisplay.setPaintTag(PvDisplayIf.PAINT_BORDER, str.equalsIgnoreCase("Show"));
      bUpdateCamera = true;
    }
    if ((str = getParameter("BoundingBox")) != null) {
      m_mainDisplay.showBndBox(str.equalsIgnoreCase("Show"));
      bUpdateCamera = true;
    }
    if ((str = getParameter("Copyright")) != null) {
      ((PvDisplay) m_mainDisplay).showCopyright(str.equalsIgnoreCase("Show"));
      bUpdateCamera = true;
    }
    if ((str = getParameter("Depthcue")) != null) {
      m_mainDisplay.showDepthcue(str.equalsIgnoreCase("Show"));
      bUpdateCamera = true;
    }
    if ((str = getParameter("EdgeAura")) != null) {
      m_mainDisplay.showEdgeAura(str.equalsIgnoreCase("Show"));
      bUpdateCamera = true;
    }
    if ((str = getParameter("Frame")) != null) {
      m_mainDisplay.showFrame(str.equalsIgnoreCase("Show"));
      bUpdateCamera = true;
    }
    if ((str = getParameter("Sorting")) != null) {
      m_mainDisplay.setEnabledPainters(str.equalsIgnoreCase("Show"));
      bUpdateCamera = true;
    }

    // Display view.
    if ((str = getParameter("Interest")) != null) {
      PdVector vec = PsXmlLoader.parsePdVector(str);
      if (vec != null) {
        // Setting an explicit interest point or distance turns off auto-centering so the given
        // view is kept.
        m_mainDisplay.setAutoCenter(false);
        m_mainDisplay.getCamera().setInterest(vec);
      }
      // The camera update is requested even when the vector did not parse, so one update at the
      // end covers all changed settings.
      bUpdateCamera = true;
    }
    if ((str = getParameter("ViewDir")) != null) {
      PdVector vec = PsXmlLoader.parsePdVector(str);
      if (vec != null) {
        m_mainDisplay.getCamera().setViewDir(vec);
      }
      bUpdateCamera = true;
    }
    if ((str = getParameter("UpDir")) != null) {
      PdVector vec = PsXmlLoader.parsePdVector(str);
      // The up vector is applied only when normalize reports success.
      if (vec != null && vec.normalize()) {
        m_mainDisplay.getCamera().setUpVector(vec);
      }
      bUpdateCamera = true;
    }
    if ((str = getParameter("Roll")) != null) {
      double roll = PgLoader.parseDouble(str);
      // A roll or distance of 0 is not applied; only non-zero values change the camera.
      if (roll != 0) {
        m_mainDisplay.getCamera().setRoll(roll);
      }
      bUpdateCamera = true;
    }
    if ((str = getParameter("Distance")) != null) {
      double dist = PgLoader.parseDouble(str);
      if (dist != 0) {
        m_mainDisplay.setAutoCenter(false);
        m_mainDisplay.getCamera().setDist(dist);
      }
      bUpdateCamera = true;
    }
    if ((str = getParameter("ZBuffer")) != null) {
      m_mainDisplay.setEnabledZBuffer(str.equalsIgnoreCase("Show"));
      bUpdateCamera = true;
    }
    if ((str = getParameter("FastZBuffer")) != null) {
      ((PvDisplay) m_mainDisplay).setEnabledFastZBuffer(str.equalsIgnoreCase("Show"));
      bUpdateCamera = true;
    }
    if ((str = getParameter("NewZBuffer")) != null) {
      ((PvDisplay) m_mainDisplay).setEnabledNewZBuffer(str.equalsIgnoreCase("Show"));
      bUpdateCamera = true;
    }

    // Auto rotation axis, rotating by 0.02*PI per step.
    if ((str = getParameter("AutoRotate")) != null) {
      PdVector dir;
      String str2 = getParameter("RotDir");
      // With RotDir set, a direction that does not parse leaves the auto-rotation unchanged;
      // without RotDir the y axis is used.
      if (str2 != null) {
        dir = PsXmlLoader.parsePdVector(str2);
        if (dir != null) {
          m_mainDisplay.setAutoRotation(dir, 0.06283185307179587);
        }
      } else {
        dir = new PdVector(0, 1, 0);
        m_mainDisplay.setAutoRotation(dir, 0.06283185307179587);
      }
      // The rotation axis is set for any AutoRotate value, but the animation only starts for
      // "Show".
      if (str.equalsIgnoreCase("Show")) {
        m_mainDisplay.setEnabledAnimation(true);
        m_mainDisplay.start();
      }
    } 
    // The camera is updated once after all parameters, not after each one.
    if (bUpdateCamera) {
      m_mainDisplay.update(m_mainDisplay.getCamera());
    }
  }

  /**
   * Check for the existence of the jvx package by looking for one of its classes.
   * The result is cached after the first test.
   * 
   * @param archiveId
   *          name of package
   * @return true if jar library package exists, false otherwise
   */
  protected boolean hasArchive(String archiveId) {
    // Only the jvx archive is tested and the argument is not consulted; the result is cached after
    // the first call.
    if (m_bIsArchiveTestedJvx) {
      return (m_bHasArchiveJvx);
    }
    m_bIsArchiveTestedJvx = true;
    m_bHasArchiveJvx = PsUtil.newInstance("jvx.rsrc.PsModelInfo") != null;
    return (m_bHasArchiveJvx);
  }

  /**
   * Check whether frame is registered with viewer.
   * 
   * @param frm
   *          to be looked up in list.
   * @return true if registered, false otherwise
   */
  private boolean hasFrame(Frame frm) {
    if (m_frameVector != null && m_frameVector.contains(frm)) {
      return true;
    }
    return false;
  }

  /**
   * Remove frame from list and remove this as listener of it.
   * 
   * @param frm
   *          to be removed from list.
   */
  protected boolean removeFrame(Frame frm) {

    if (!hasFrame(frm)) {
      PsDebug.warning("frame not found.");
      return false;
    }

    // Removing a frame also removes the display it holds from the display list.
    PvDisplayIf display = getDisplayOfFrame(frm);
    if (display != null) {
      m_displayVector.removeElement(display);
    }
    frm.removeWindowListener(this);
    m_frameVector.removeElement(frm);
    return true;
  }

  /**
   * Get a tagged applet parameter.
   * 
   * @param name
   *          identification of parameter
   * @return string value of parameter
   */
  public String getParameter(String name) {
    // Allow case insensitive parameter access.
    name = name.toLowerCase();

    // Get parameters from the html applet specification.
    if (m_parm == null && m_applet != null) {
      m_parm = m_applet.getParameterInfo();
      if (m_parm != null) {
        for (int i = 0; i < m_parm.length; i++) {
          m_parm[i][0] = m_parm[i][0].toLowerCase();
        }
        // Take current values from applet parameters.
        if (!PsConfig.isApplication()) {
          for (int i = 0; i < m_parm.length; i++) {
            String value;
            value = m_applet.getParameter(m_parm[i][0]);
            if (value != null) {
              m_parm[i][2] = value;
            }
          }
        } else {
          // Take current values from system properties in applications.
          for (int i = 0; i < m_parm.length; i++) {
            String value;
            value = System.getProperty(m_parm[i][0]);
            if (value != null) {
              m_parm[i][2] = value;
            }
          }
        }
      }
    }

    // Search parameters from applet setting.
    if (m_parm != null) {
      for (int i = 0; i < m_parm.length; i++) {
        if (m_parm[i][0].equalsIgnoreCase(name)) {
          // Each table row holds the name at index 0 and the value at index 2; table values are
          // trimmed, fallback values are returned as they come.
          return m_parm[i][2].trim();
        }
      }
    }
    // Names not in the table are still looked up directly, so undeclared parameters can be read;
    // null means not found anywhere.
    if (!PsConfig.isApplication() && m_applet != null) {
      String value = m_applet.getParameter(name);
      if (value != null) {
        return value;
      }
    }
    // System properties for stand alone application.
    if (PsConfig.isApplication()) {
      String value = System.getProperty(name);
      if (value != null) {
        return value;
      }
    }

    // Parameter not found.
    return null;
  }

  /**
   * Create a dialog that shows help about the viewer.
   * 
   * @return Dialog, showing the viewer help dialog
   */
  protected static Dialog getHelpDialog() {
    PsDialog helpDlg = new PsDialog(PsConfig.getFrame(), "JavaView: "
        + PsConfig.getMessage(false, 24000, "ViewerHelp"), false);
    helpDlg.setLayout(new BorderLayout());

    // Create header.
    Panel tmpPan = new Panel();
    tmpPan.setLayout(new GridLayout(2, 1));
    Label lab = new Label(PsConfig.getMessage(false, 24000, "KeyboardShortcuts"),
        Label.LEFT);
    lab.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
    tmpPan.add(lab);
    tmpPan.add(new Label(PsConfig.getMessage(false, 28000, "WhileFocus"),
        Label.LEFT));
    helpDlg.add("North", tmpPan);
    // Create home help page.
    TextArea textArea = new TextArea();
    textArea.setEditable(false);
    textArea.setText(PsConfig.getMessage(false, 28000, "explanation"));
    helpDlg.add("Center", textArea);
    helpDlg.add("South", helpDlg.getBottomButtons(PsDialog.BUTTON_CLOSE));
    helpDlg.pack();

    // Return result.
    return helpDlg;
  }

  /**
   * Show the model info dialog of the jvx package.
   */
  protected void submit() {
    PsModelInfo modelInfo = (PsModelInfo) PsUtil.newInstance("jvx.rsrc.PsModelInfo");
    if (modelInfo == null) {
      PsDebug
          .warning("missing class PsModelInfo, probably jvx.jar not available.");
      return;
    }
    modelInfo.showDialog(true, this);
  }

  /**
   * Add geometry to lists and register as menu items.
   */
  public boolean addGeometry(String category, String name, String className) {
    if (name == null || className == null) {
      PsDebug.warning("missing name or class");
      return false;
    }

    // Create hashtables if not already done.
    if (m_geometryCategory == null) {
      m_geometryCategory = new Hashtable();
    }
    if (m_geometryClass == null) {
      m_geometryClass = new Hashtable();
    }

    // Protect name against duplication.
    if (m_geometryClass.containsKey(name)) {
      PsDebug.warning("geometry name already exists, name = " + name
          + "\n\texisting name belong to class = "
          + m_geometryClass.get(name));
      return false;
    }

    // Register new geometry.
    if (category == null) {
      category = "Default";
    }
    m_geometryCategory.put(name, category);
    m_geometryClass.put(name, className);
    // Add New or Add menu item.
    enableMenu(MENU_FILE_NEW_GEOMETRY, true);
    enableMenu(MENU_FILE_ADD_GEOMETRY, true);

    return true;
  }

  /**
   * Check whether menu or dialog panel is enabled.
   * 
   * @param index
   *          index of a menu or control panel selection.
   */
  public boolean isEnabledPanel(int index) {
    if (m_control == null) {
      return true;
    }
    return m_control.isEnabledPanel(index);
  }

  /**
   * Get project from lists and register project instance for later access.
   */
  public PjProject getProject(String name) {
    // Registered projects are created only on first request and then cached under the registry
    // name.
    PjProject project = (PjProject) m_projectList.get(name);
    if (project == null) {
      String className = (String) m_projectClass.get(name);
      if (className != null) {
        project = (PjProject) PsUtil.newInstance(className);
      }
      if (project == null) {
        PsDebug.warning("could not create instance of " + name, this);
        return null;
      }
      project.setViewer(this);
      m_projectList.put(name, project);
    }
    return project;
  }

  /**
   * Make the named project the current project.
   */
  public boolean selectProject(String name) {
    if (name == null) {
      PsDebug.warning("missing project name");
      return false;
    }

    // Selecting the project that is already current does nothing; any other selection first stops
    // the old project.
    if (m_currentProject != null) {
      if (name.equals(m_currentProject.getName())) {
        return true;
      }
      m_currentProject.stop();
    }

    PjProject project = getProject(name);

    if (project == null) {
      PsDebug.error("could not find project " + name, this);
      return false;
    } else {
      // In applets the project receives the applet parameter table before it becomes current.
      if (m_applet != null) {
        project.setParameter(m_applet.getParameterInfo());
      }
    }

    m_currentProject = project;
    m_currentProject.setParent(this);

    // Project needs a display in order to register geometries in it.
    if (m_display != null) {
      if (m_currentProject.hasDisplay(m_display)) {
        m_currentProject.selectDisplay(m_display);
      } else {
        m_currentProject.setDisplay(m_display);
      }
    }

    if (m_control != null) {
      m_control.setProject(m_currentProject);
    }

    // Start project only if viewer is started.
    if (m_bStarted) {
      m_currentProject.start();
    }
    return true;
  }

  /**
   * Constructor for stand alone viewer.
   */
  public PvViewer() {
    this(null, null);
    
    // A standalone viewer counts as started at once, so projects selected later start immediately.
    m_bStarted = true;
  }

  /**
   * Do nothing.
   */
  public void windowDeactivated(WindowEvent e) {
  }

  /**
   * Constructor of viewer.
   * 
   * @param applet
   *          applet reference when running in applet mode, null for stand alone
   * @param frame
   *          frame of the viewer, may be null
   */
  public PvViewer(Applet applet, Frame frame) {
    m_applet = applet;
    m_frame = frame;

    m_projectCategory = new Hashtable();
    m_projectClass = new Hashtable();
    m_projectList = new Hashtable();
    m_projectParms = new Hashtable();

    setName(PsConfig.getMessage(false, 12000, "ViewerOf")
        + " " + PsConfig.getProgram());
    // PsConfig is set up before any parameter lookup or dialog below, and init runs last so the
    // tables created above exist when projects register.
    PsConfig.init(applet, this, frame);
    if (frame != null) {
      PvDisplay.setDefaultSize(frame.getSize());
    } else if (applet != null) {
      PvDisplay.setDefaultSize(applet.getSize());
    }

    if (PsDebug.isNotify()) {
      printParameter();
    }

    // Create and show the console if flag set
    if ("Show".equalsIgnoreCase(getParameter("Console"))) {
      showDialog(CONSOLE);
    }

    init();
  }

  /**
   * Get panel index by name.
   * 
   * @param name
   *          name of panel
   * @return panel index, -1 if not found
   */
  protected static int getPanelId(String name) {
    if ("Project".equalsIgnoreCase(name)) {
      return PROJECT;
    }
    if ("Info".equalsIgnoreCase(name)) {
      return INFO;
    }
    if ("Material".equalsIgnoreCase(name)) {
      return MATERIAL;
    }
    if ("Config".equalsIgnoreCase(name)) {
      return CONFIG;
    }
    if ("Texture".equalsIgnoreCase(name)) {
      return TEXTURE;
    }
    if ("Camera".equalsIgnoreCase(name)) {
      return CAMERA;
    }
    if ("Display".equalsIgnoreCase(name)) {
      return DISPLAY;
    }

    PsDebug.warning("panel not found = " + name);
    return -1;
  }

  /**
   * Remove current control panel.
   */
  private void removeControl() {
    m_control.removeWindowListener(this);
    m_control.dispose();
    m_control = null;
  }

  /**
   * Add projects from applet parameters.
   */
  public void addProjects() {
    String info;
    int count = 1;
    // Parameters Project1, Project2 and so on are read in order, and the first missing number ends
    // the list.
    while ((info = getParameter("Project" + count)) != null) {
      count++;
      // Extract project name and class.
      StringTokenizer token = new StringTokenizer(info, ";");
      int numParms = token.countTokens() - 2;
      String projName;
      String projClass;
      String[] projParms = new String[numParms];
      projName = token.nextToken().trim();
      projClass = token.nextToken().trim();
      for (int i = 0; i < numParms; i++) {
        projParms[i] = token.nextToken();
        projParms[i] = projParms[i].trim();
      }
      addProject(projName, projClass, projParms);
    }

    // Select initial project if set.
    String projName = getParameter("Select");
    if (projName != null) {
      selectProject(projName);
    }
  }

  /**
   * Get hashtable of project instances.
   */
  public Hashtable getProjectInstances() {
    return m_projectList;
  }

  /**
   * Create a new display within a frame and take project and geometry content of current
   * display.
   * 
   * @return name of new display.
   */
  public String newDisplay() {
    PvDisplayIf current = m_display;
    PvDisplayIf disp = newDisplay(null);
    if (disp == null) {
      return null;
    }

    // Populate project if set.
    if (m_currentProject != null) {
      PvDisplayIf display = m_currentProject.getDisplay();
      m_currentProject.setDisplay(disp);
      if (display != null) {
        m_currentProject.selectDisplay(display);
      }

      // Take geometries otherwise.
    } else if (current != null) {
      PgGeometryIf[] geometries = current.getGeometries();
      if (geometries != null) {
        for (int i = 0; i < geometries.length; i++) {
          disp.addGeometry(geometries[i]);
        }
        if (m_currentGeometry != null && disp.containsGeometry(m_currentGeometry)) {
          disp.selectGeometry(m_currentGeometry);
        }
      }
    }
    // Take over defaults.
    if (current != null) {
      ((PvDisplay) disp).m_sceneDefaults = ((PvDisplay) current).m_sceneFlags;
      ((PvDisplay) disp).m_sceneFlags = ((PvDisplay) current).m_sceneFlags;
      disp.setBackgroundColor(current.getBackgroundColor());
      disp.setForegroundColor(current.getForegroundColor());
      disp.setMajorMode(current.getMajorMode());
      disp.selectCamera(((PvDisplay) current).getCurrentCameraType());
      // init runs after the settings are copied so the new display starts from the current
      // display's colours, mode and camera type.
      disp.init();
    }
    disp.update(disp);
    return disp.getName();
  }

  /**
   * Create a new display within a frame.
   * 
   * @return displayIf
   */
  public PvDisplayIf newDisplay(String name) {
    PvDisplayIf pdi = newDisplay(name, true);
    // Position frame.
    Component frame = pdi.getFrame();
    // ndisp counts the displays already registered other than the new one; it is 0 for the first
    // display, which opens at (50,50).
    int ndisp = getNumDisplays() - 1;
    if (ndisp > 0) {
      // Extra display frames are tiled three per row in 400 x 300 cells; ndisp 1, 2, 3 and 4 give
      // corners (5,5), (405,5), (805,5) and (5,305).
      frame.setBounds(new Rectangle(5 + 400 * ((ndisp - 1) % 3), 5 + 300
          * ((ndisp - 1) / 3), 400, 300));
    } else {
      frame.setBounds(new Rectangle(50, 50, 400, 300));
    }
    frame.setVisible(true);
    return pdi;

  }

  /**
   * Create a new display within or without a frame. Reference to this display is kept in
   * viewer.
   * 
   * @param name
   *          name of the new display
   * @param bNewFrame
   *          whether in new or in current frame.
   * @param bSelect
   *          implies selection of new display as main display
   * @return PvDisplayIf new display.
   */
  public PvDisplayIf newDisplay(String name, boolean bNewFrame, boolean bSelect) {

    // Create new display.
    int ndisp = getNumDisplays();
    if (name == null) {
      // A default name carries the display count before adding, so with one display already
      // present the new one is "DisplayAWT1".
      name = "DisplayAWT" + String.valueOf(ndisp);
    }
    PvDisplayIf pdi = new PvDisplay(this);

    addDisplay(name, pdi);
    if (bSelect) {
      selectDisplay(pdi);
    }

    // Create new frame.
    if (bNewFrame) {
      // With a new frame the display is packed into it and the frame registered; without one the
      // caller has to place the display component.
      PsMainFrame frm = new PsMainFrame((Component) pdi, name, null);
      frm.pack();
      pdi.setFrame(frm);
      addFrame(frm);
    }
    return pdi;
  }

  /**
   * Create a new display within or without a frame. Reference to this display is kept in
   * viewer.
   * 
   * @param name
   *          name of the new display
   * @param bNewFrame
   *          whether in new or in current frame.
   * @return display of frame
   */
  public PvDisplayIf newDisplay(String name, boolean bNewFrame) {
    return newDisplay(name, bNewFrame, true);
  }

  /**
   * Add display in list. Display must be active component.
   * 
   * @param name
   *          name of the display
   * @param pdi
   *          display to be added to list.
   * @return boolean for success, false occurs for invalid display
   */
  public boolean addDisplay(String name, PvDisplayIf pdi) {
    if (pdi == null) {
      PsDebug.warning("missing argument display");
      return false;
    }
    if (m_displayVector == null) {
      PsDebug.error("missing instance variable m_displayVector.", this);
      return false;
    }
    if (hasDisplay(pdi)) {
      PsDebug.warning("display with name = " + name + " already registered.");
    }

    // The viewer becomes the parent and key listener of every display added, so shortcuts work
    // while the display has focus.
    pdi.setParent(this);
    pdi.addKeyListener(this);
    pdi.setName(name);
    m_displayVector.addElement(pdi);
    return true;
  }

  /**
   * open dialog to deserialize an object (project, geometry, display, applet).
   */
  protected void deserialize() {
    PgFileDialog dlg = new PgFileDialog(PsConfig.getFrame(),
        PsConfig.getMessage(true, 24000, "Load Serialized Object"), FileDialog.LOAD);
    if (m_serialDirName == null) {
      m_serialDirName = PsConfig.getCodeBase() + "dev/models/serialized/";
    }
    dlg.setDirectory(m_serialDirName);
    dlg.setExtension("ser");
    dlg.setVisible(true);
    String fileName = dlg.getFullFileName();
    if (fileName == null) {
      return;
    }
    m_serialDirName = dlg.getDirectory();

    // open and deserialize file
    Object obj = null;
    try (FileInputStream stream = new FileInputStream(fileName)) {
      ObjectInputStream instream = new ObjectInputStream(stream);
      obj = instream.readObject();
    } catch (Exception ex) {
      PsDebug.message(ex.toString());
    }
    if (obj == null) {
      PsDebug.warning("object not loaded.");
      return;
    }
    String name = dlg.getFile();

    // Register new object.
    if (obj instanceof PvDisplay) {
      PvDisplayIf pdi = (PvDisplayIf) obj;
      pdi.setName(name);
      PvDisplay display = (PvDisplay) pdi;
      // A restored display is linked back to this viewer, and its property objects are attached to
      // it as their parent again.
      display.m_viewer = this;
      display.m_backgroundColor.setParent(display);
      display.m_foregroundColor.setParent(display);
      display.m_sleep.setParent(display);
      display.m_width.setParent(display);
      display.m_height.setParent(display);
      addDisplay(name, pdi);
      selectDisplay(pdi);

      // create a new window with new display.
      PsMainFrame frm = new PsMainFrame(name, null);
      frm.add("Center", (Component) pdi);
      pdi.setFrame(frm);
      frm.pack();
      frm.setBounds(new Rectangle(50, 50, 400, 300));
      frm.setVisible(true);
      addFrame(frm);

    } else if (obj instanceof PgGeometryIf) {
      // A restored geometry is copied before it is added, and named after the file it came from.
      PgGeometryIf instance = (PgGeometryIf) ((PsObject) obj).clone();
      instance.setName(name);
      PvDisplayIf display = getDisplay();
      display.addGeometry(instance);
      display.selectGeometry(instance);
      display.update(display);

    } else if (obj instanceof Applet) {
      Applet applet = (Applet) obj;
      applet.setName(name);
      PsMainFrame frm = new PsMainFrame(applet, name, null);
      applet.init();
      String osname = System.getProperty("os.name");
      if (osname != null) {
        // On Windows a restored applet frame also gets a fixed position; elsewhere only its size
        // is set.
        if (osname.toLowerCase().startsWith("win")) {
          frm.setBounds(new Rectangle(420, 5, 640, 550));
        } else {
          frm.setSize(640, 550);
        }
      }
      frm.setVisible(true);

    } else if (obj instanceof PjProject) {
      PjProject project = (PjProject) obj;
      // A restored project is named after its file and becomes the current project.
      project.setName(name);
      addProject(project);
      selectProject(name);
    }
  }

  /**
   * Add frame to vector of frames and register this as its window listener.
   * 
   * @param fr
   *          to be added to list.
   */
  protected boolean addFrame(Frame fr) {
    // A frame is registered only once; a second addFrame returns false and adds no second
    // listener.
    if (hasFrame(fr)) {
      PsDebug.warning("frame already used.");
      return false;
    }
    m_frameVector.addElement(fr);
    fr.addWindowListener(this);
    return true;
  }
} // End of class PvViewer
