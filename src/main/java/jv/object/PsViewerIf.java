package jv.object;

import java.awt.event.KeyListener;

/**
 * This is the abstract interface class for main viewers.
 */
public interface PsViewerIf extends KeyListener {

  /** Shows/adds simple project (a geometry and/or a configuration with display) */
  public static final int PROJECT = 10;
  /** Shows object inspector  (project inspector) */
  public static final int OBJECT = 11;
  /** Shows object inspector with object information tab*/
  public static final int INFO = 12;
  /** Shows object inspector with material tab */
  public static final int MATERIAL = 13;
  /** Shows object inspector with texture tab*/
  public static final int TEXTURE = 14;
  /** Shows object inspector with configuration tab */
  public static final int CONFIG = 15;
  /** Shows light inspector */
  public static final int LIGHT = 16;
  /** Shows axis inspector */
  public static final int AXIS = 17;
  /** Shows camera inspector */
  public static final int CAMERA = 18;
  /** Shows display inspector */
  public static final int DISPLAY = 19;
  /** Loads resources tree of this object and its contents. */
  public static final int RSRC = 20;
  /** Shows about window. */
  public static final int ABOUT = 21;
  /** Shows about window of the applet. */
  public static final int ABOUT_APPLET = 22;
  /** Shows animation panel. */
  public static final int ANIMATION = 23;
  /** Shows object control panel window to browse project objects of this viewer.  */
  public static final int CONTROL = 24;
  /** Triggers console output window. */
  public static final int CONSOLE = 25;
  /** Displays the Viewer help. */
  public static final int HELP = 26;

  /** Creates new project. */
  public static final int NEW_PROJECT = 27;
  /** Adds a project. */
  public static final int ADD_PROJECT = 28;
  /** Creates new geometry. */
  public static final int NEW_GEOMETRY = 29;
  /** Adds a geometry. */
  public static final int ADD_GEOMETRY = 30;

  /** Imports vgp data file. */
  public static final int IMPORT_VGP = 31;
  /** Imports from disk. */
  public static final int IMPORT_DISK = 32;
  /** Imports jvd data file. */
  public static final int IMPORT_JVD = 312;

  /** Writes Movie.BYU format. */
  public static final int EXPORT_BYU = 33;
  /** Writes finite elements format. */
  public static final int EXPORT_FE = 34;
  /** Writes JVX xml file format. */
  public static final int EXPORT_JVX = 35;
  /** Writes small JVX xml file format. */
  public static final int EXPORT_JVX_SMALL = 351;
  /** Writes MGS format. */
  public static final int EXPORT_MGS = 36;
  /** Writes MPL format. */
  public static final int EXPORT_MPL = 37;
  /** Writes WaveFront .obj file. */
  public static final int EXPORT_OBJ = 38;
  /** Writes OFF format. */
  public static final int EXPORT_OFF = 39;
  /** Writes VRML format. */
  public static final int EXPORT_VRML = 40;
  /** Writes gif format of active displays. */
  public static final int EXPORT_GIF = 41;
  /** Writes gif animation of one active display. */
  public static final int EXPORT_GIF_ANIM = 42;
  /** Writes ppm format of active displays. */
  public static final int EXPORT_PPM = 43;
  /** Writes ppm animation of one active display. */
  public static final int EXPORT_PPM_ANIM = 44;
  /** Writes data in xml format. */
  public static final int EXPORT_XML = 45;
  /** Writes postscript eps format of active displays. */
  public static final int EXPORT_EPS = 46;
  /** Writes postscript format of active displays. */
  public static final int EXPORT_PS = 47;
  /** Writes data in jvd format. */
  public static final int EXPORT_JVD = 48;
  /** Writes html display data format. */
  public static final int EXPORT_HTML = 49;

  /** Prints view. */
  public static final int PRINT = 60;


  /** File menu. */
  public static final int MENU_FILE = 1;
    /** File menu items. */
    public static final int MENU_FILE_NEW = 10;
    /**
     * Item codes under MENU_FILE_NEW add one digit to its code 10, so 100..102 can be told apart
     * from the top-level menu codes 1..5 and the item codes 10..17.
     */
    public static final int MENU_FILE_NEW_PROJECT = 100;
    public static final int MENU_FILE_NEW_GEOMETRY = 101;
    public static final int MENU_FILE_NEW_DISPLAY = 102;
    /**
     * The "add" items follow the same scheme: parent code 11, item codes 110 and 111.
     */
    public static final int MENU_FILE_ADD = 11;
    public static final int MENU_FILE_ADD_PROJECT = 110;
    public static final int MENU_FILE_ADD_GEOMETRY = 111;
    /**
     * Import items extend parent code 12 to 120..123. These are not the IMPORT_* action codes
     * above, which use other values (31, 32, 312).
     */
    public static final int MENU_FILE_IMPORT = 12;
    public static final int MENU_FILE_IMPORT_VGP = 120;
    public static final int MENU_FILE_IMPORT_DISK = 121;
    public static final int MENU_FILE_IMPORT_JVD = 122;
    public static final int MENU_FILE_IMPORT_SER = 123;
    /**
     * Export items add two digits to parent code 13 (1300..1311) to leave room for more than ten
     * formats. The EXPORT_* action codes are a separate set.
     */
    public static final int MENU_FILE_EXPORT = 13;
    public static final int MENU_FILE_EXPORT_BYU = 1300;
    public static final int MENU_FILE_EXPORT_FE = 1301;
    public static final int MENU_FILE_EXPORT_JVX = 1302;
    public static final int MENU_FILE_EXPORT_JVX_SMALL = 1303;
    public static final int MENU_FILE_EXPORT_MGS = 1304;
    public static final int MENU_FILE_EXPORT_MPL = 1305;
    public static final int MENU_FILE_EXPORT_OBJ = 1306;
    public static final int MENU_FILE_EXPORT_OFF = 1307;
    public static final int MENU_FILE_EXPORT_VRML = 1308;
    public static final int MENU_FILE_EXPORT_GIF = 1309;
    public static final int MENU_FILE_EXPORT_PPM = 1310;
    public static final int MENU_FILE_EXPORT_JVD = 1311;
    /**
     * Print items extend parent code 14 to 140 and 141.
     */
    public static final int MENU_FILE_PRINT = 14;
    public static final int MENU_FILE_PRINT_EPS = 140;
    public static final int MENU_FILE_PRINT_PS = 141;
    /**
     * Submit, close and exit have no subitems, so they keep two-digit codes.
     */
    public static final int MENU_FILE_SUBMIT = 15;
    public static final int MENU_FILE_CLOSE = 16;
    public static final int MENU_FILE_EXIT = 17;
  /** Inspector menu. */
  public static final int MENU_INSPECTOR = 2;
    /** Inspector menu items. */
    public static final int MENU_INSPECTOR_PROJECT = 21;
    /**
     * The object inspector's tab items extend its code 22 to 220..223, in the order of the
     * INFO..CONFIG action codes 12..15.
     */
    public static final int MENU_INSPECTOR_OBJECT = 22;
    public static final int MENU_INSPECTOR_OBJECT_INFO = 220;
    public static final int MENU_INSPECTOR_OBJECT_MATERIAL = 221;
    public static final int MENU_INSPECTOR_OBJECT_TEXTURE = 222;
    public static final int MENU_INSPECTOR_OBJECT_CONFIG = 223;
    public static final int MENU_INSPECTOR_LIGHT = 23;
    public static final int MENU_INSPECTOR_AXIS = 24;
    public static final int MENU_INSPECTOR_CAMERA = 25;
    public static final int MENU_INSPECTOR_DISPLAY = 26;
  /**
   * The method menu is listed with the top-level codes, but its items have no codes here.
   */
  public static final int MENU_METHOD = 3;
  /** Window menu. */
  public static final int MENU_WINDOW = 4;
    /** Window menu item.
     * Shows animation window. */
    public static final int MENU_WINDOW_ANIMATION = 40;
    /** Window menu item.
     * Triggers console window of this viewer. */
    public static final int MENU_WINDOW_CONSOLE = 41;
    /** Window menu item.
     * Network configuration window. */
    public static final int MENU_WINDOW_NETWORK = 42;
  /** Help menu. */
 public static final int MENU_HELP = 5;
    /**
     * Help items take codes 51..56 under help menu code 5.
     */
    public static final int MENU_HELP_VIEWER = 51;
    /** Provides system info. */
    public static final int MENU_HELP_SYSTEM = 52;
    public static final int MENU_HELP_FONTS = 53;
    /**
     * The resources entry is a menu code. The action code RSRC (20) is a different value.
     */
    public static final int MENU_HELP_RSRC = 54;
    public static final int MENU_HELP_APPLET = 55;
    public static final int MENU_HELP_ABOUT = 56;

  /** Triggers a viewer to add (data of new) project with given geometry and
   * given configuration.
   * @param action action type.
   * @param geomUrl URL of geometry file.
   * @param configUrl configuration file of project.
   * @param passWord password of project.
   */
  public boolean addProject(String action, String geomUrl, String configUrl, String passWord[]);

  /** Triggers the export of a model to a file format.
   * @param filename filename or URL to be written.
   * @param action action type integer, possible types are EXPORT_XXXX.
   */
  public boolean export(int action, String filename);

  /** Triggers the export of an image file format of model in actual view.
   * @param filename filename or URL to be written.
   * @param action action type integer, possible types are EXPORT_XXXX.
   * @param width width of image.
   * @param height height of image.
   */
  public boolean export(int action, String filename, int width, int height);

}
