package jv.viewer;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;

import jv.object.PsConfig;
import jv.object.PsViewerIf;

/**
 * The class PvControlMenu is the menu bar prepared for the main viewer.
 */
class PvControlMenu extends MenuBar {

	/**m_control: Viewer main control.*/
	protected PvControl m_control;

	// members for menus of menu bar
	protected Menu m_mFile;						// File menu
		protected Menu m_mFile_New;				// File New menu
			protected MenuItem m_mFile_New_Project;	// Create new project
			protected MenuItem m_mFile_New_Geometry;	// Erzeuge neue Geometriebeschreibung
			protected MenuItem m_mFile_New_Display;	// Erzeuge neue Displaybeschreibung
		protected Menu m_mFile_Open;					// File open menu
			protected MenuItem m_mFile_Open_Model;		// Open model
			protected MenuItem m_mFile_Open_Disk;		// Open model from local or remote disk
			protected MenuItem m_mFile_Open_Deserialize;	// Read VisualObject from persistent file 
			protected MenuItem m_mFile_Open_DisplaySettings;	// Read Display settings 
		protected Menu m_mFile_Save;					// File save menu
			protected MenuItem m_mFile_Save_BYU;		// Save geometry as byu file
			protected MenuItem m_mFile_Save_FE;			// Save geometry as FE-list file
			protected MenuItem m_mFile_Save_JVX;		// Save geometry as jvx file
			protected MenuItem m_mFile_Save_JVX_SMALL;		// Save geometry as jvx-small
			protected MenuItem m_mFile_Save_MGS;		// Save geometry as mgs file
			protected MenuItem m_mFile_Save_MPL;		// Save geometry as mpl file
			protected MenuItem m_mFile_Save_OBJ;		// Save geometry as obj file
			protected MenuItem m_mFile_Save_OFF;		// Save geometry as off file
			protected MenuItem m_mFile_Save_VRML;		// Save geometry as VRML file
			protected MenuItem m_mFile_Save_HTML;		// Save geometry as html file
			protected MenuItem m_mFile_Save_GIF;		// Save display as gif file
			protected MenuItem m_mFile_Save_GIF_ANIM;	// Save display as gif animation
			protected MenuItem m_mFile_Save_PPM;		// Save display as ppm file
			protected MenuItem m_mFile_Save_PPM_ANIM;	// Save display as ppm animation
			protected Menu m_mFile_Save_Serialize;
				protected MenuItem m_mFile_Save_Serialize_Applet;	// Save Applet as serialized Applet 
				protected MenuItem m_mFile_Save_Serialize_Display;	// Save display stat as serialized file 
				protected MenuItem m_mFile_Save_Serialize_Geometry;	// Save geometry as serialized file 
				protected MenuItem m_mFile_Save_Serialize_Project;	// Save project as serialized file 
			protected MenuItem m_mFile_Save_EPS;	// Save display as eps file
			protected MenuItem m_mFile_Save_PS;		// Save display as ps file
			protected MenuItem m_mFile_Save_JVD;		// Save geometry as jvd file
		protected MenuItem m_mFile_Print;			// Drucke interaktiv
		protected MenuItem m_mFile_Submit;			// File submit button
		protected MenuItem m_mFile_Close;			// Close Viewer  
		protected MenuItem m_mFile_Exit;			// Exit Viewer 
	protected Menu m_mInspector;				// Inspector menu
		protected MenuItem m_mInspector_Project;	// Inspector Project
		protected Menu m_mInspector_Object;		// Inspector Object
			protected MenuItem m_mInspector_Object_Info;
			protected MenuItem m_mInspector_Object_Material;
			protected MenuItem m_mInspector_Object_Texture;
			protected MenuItem m_mInspector_Object_Config;
		protected MenuItem m_mInspector_Light;		// Inspector Backgound Light Setup
		protected MenuItem m_mInspector_Axis;		// Inspector Axis
		protected MenuItem m_mInspector_Camera;	// Inspector Camera
		protected MenuItem m_mInspector_Display;	// Inspector Display
	protected Menu m_mMethod;					// Methodenmenu
	protected Menu m_mWindow;					// windows menu
		protected MenuItem m_mWindow_Animation;	// Animationspanel
		protected MenuItem m_mWindow_Console;		// Console
		protected MenuItem m_mWindow_Network;		// Network
	protected Menu m_mHelp;					// Help menu
		protected Menu m_mHelp_Language;	// Language menu
			protected MenuItem m_mHelp_Language_English;	// Language selection
			protected MenuItem m_mHelp_Language_German;		// Language selection
			protected MenuItem m_mHelp_Language_French;		// Language selection
			protected MenuItem m_mHelp_Language_Portuguese;	// Language selection
		protected MenuItem m_mHelp_Viewer;			// Help Viewer
		protected MenuItem m_mHelp_SystemProp;		// Help System Property List
		protected MenuItem m_mHelp_Fonts;			// Show Fonts
		protected MenuItem m_mHelp_Garbage;	// Garbage collect	
		protected MenuItem m_mHelp_Rsrc;	// Resources	
		protected MenuItem m_mHelp_Applet;	// Applet Info	
		protected MenuItem m_mHelp_About;	// About box	
/**
 * newMenu: add a new menu to menu bar with given label.
 */
private Menu newMenu(MenuBar _menu,String _label)		{
	// Adds to the given bar through its overridden add(Menu), so the menu gets FONT_MENU. Every call
	// passes this bar.
	Menu item =  new Menu(_label);
	_menu.add(item);
	return item;
}
/**
 * newMenu: add a new submenu to menu with given label.
 */
private Menu newMenu(Menu _menu,String _label)		{
	// Goes through add(Menu, MenuItem) so the submenu gets FONT_MENU like the other entries; it gets
	// no listener.
	Menu item =  new Menu(_label);
	add(_menu,item);
	return item;
}
/**
 * isMenuEnabled: find whether menu entry is enabled.
 */
public  boolean isMenuEnabled(int _action)	{
	// Action codes map to entries by number: menus use one digit, their entries two (File Print
	// 14, Inspector 21 to 26, Window 40 to 42), Inspector Object entries three digits from 220,
	// File New entries 100 to 102. Any other code returns false, and so do Print and Light, whose
	// entries are never created.
	switch(_action) {
		case PsViewerIf.MENU_FILE_PRINT : return m_mFile_Print != null && m_mFile_Print.isEnabled();
		case PsViewerIf.MENU_INSPECTOR_PROJECT : return m_mInspector_Project.isEnabled();
		case PsViewerIf.MENU_INSPECTOR_OBJECT : return m_mInspector_Object.isEnabled();
		case PsViewerIf.MENU_INSPECTOR_OBJECT_INFO : return m_mInspector_Object_Info.isEnabled();
		case PsViewerIf.MENU_INSPECTOR_OBJECT_MATERIAL : return m_mInspector_Object_Material.isEnabled();
		case PsViewerIf.MENU_INSPECTOR_OBJECT_TEXTURE : return m_mInspector_Object_Texture.isEnabled();
		case PsViewerIf.MENU_INSPECTOR_OBJECT_CONFIG : return m_mInspector_Object_Config.isEnabled();
		case PsViewerIf.MENU_INSPECTOR_LIGHT : return m_mInspector_Light != null && m_mInspector_Light.isEnabled();
		case PsViewerIf.MENU_INSPECTOR_AXIS : return m_mInspector_Axis.isEnabled();
		case PsViewerIf.MENU_INSPECTOR_CAMERA : return m_mInspector_Camera.isEnabled();
		case PsViewerIf.MENU_INSPECTOR_DISPLAY : return m_mInspector_Display.isEnabled();
		case PsViewerIf.MENU_METHOD : return m_mMethod.isEnabled();
		case PsViewerIf.MENU_WINDOW : return m_mWindow.isEnabled();
		case PsViewerIf.MENU_WINDOW_ANIMATION : return m_mWindow_Animation.isEnabled();
		case PsViewerIf.MENU_WINDOW_CONSOLE : return m_mWindow_Console.isEnabled();
		case PsViewerIf.MENU_WINDOW_NETWORK : return m_mWindow_Network.isEnabled();
		case PsViewerIf.MENU_FILE_NEW_PROJECT : return m_mFile_New_Project.isEnabled();
		case PsViewerIf.MENU_FILE_NEW_GEOMETRY : return m_mFile_New_Geometry.isEnabled();
		case PsViewerIf.MENU_FILE_NEW_DISPLAY : return m_mFile_New_Display.isEnabled();
		// Resources exists only in an application, so outside one this reports false without
		// touching the field, which stays null.
		case PsViewerIf.MENU_HELP_RSRC : return  (!PsConfig.isApplication()) ? false : m_mHelp_Rsrc.isEnabled();
	}
	return false;
}
/**
 * Constructor.
 */
public PvControlMenu( final PvControl _control )	{
	// The control must be set before init(), since every entry registers it as its action
	// listener.
	m_control = _control;
	// reset the font of the menu bar
	setFont(PsConfig.getFont(PsConfig.FONT_MENU));
	// now init the menu
	init();
}
/**
 * Overwritten method for font adaption.
 */
public Menu add(Menu _menu) {
	// set font of the menu
	_menu.setFont(PsConfig.getFont(PsConfig.FONT_MENU));
	// Setting the font before adding keeps each top-level menu in the same font as the bar.
	return super.add(_menu);
}
/**
 * Add a MenuItem to given menu with fontspec adaption.
 */
public MenuItem add ( Menu _menu, MenuItem _mitem ) {
	// set font of the menu item
	_mitem.setFont ( PsConfig.getFont(PsConfig.FONT_MENU) );
	// Font is set before adding, so an entry is never shown in a different font.
	return _menu.add ( _mitem );
}
/**
 * newMenuItem: add a new menuItem to menu with given label.
 */
private MenuItem newMenuItem(Menu _menu,String _label)		{
	MenuItem item =  new MenuItem(_label);
	// Every entry reports to the main control, which must tell entries apart by source or command,
	// since all share one listener.
	item.addActionListener(m_control);
	add(_menu,item);
	return item;
}
/**
 * enableMenu: enable/disable menu entry.
 */
public  void enableMenu(int _action, boolean _enable)	{
	// Uses the same action codes as isMenuEnabled; an unknown code, and Print or Light, which are
	// never created, is silently ignored. A new code must be added to both switches.
	switch(_action) {
		case PsViewerIf.MENU_FILE_PRINT :	if(m_mFile_Print != null) m_mFile_Print.setEnabled(_enable); return;
		case PsViewerIf.MENU_INSPECTOR_PROJECT :	m_mInspector_Project.setEnabled(_enable); return;
		case PsViewerIf.MENU_INSPECTOR_OBJECT :	m_mInspector_Object.setEnabled(_enable); return;
		case PsViewerIf.MENU_INSPECTOR_OBJECT_INFO : m_mInspector_Object_Info.setEnabled(_enable); return;
		case PsViewerIf.MENU_INSPECTOR_OBJECT_MATERIAL : m_mInspector_Object_Material.setEnabled(_enable); return;
		case PsViewerIf.MENU_INSPECTOR_OBJECT_TEXTURE : m_mInspector_Object_Texture.setEnabled(_enable); return;
		case PsViewerIf.MENU_INSPECTOR_OBJECT_CONFIG : m_mInspector_Object_Config.setEnabled(_enable); return;
		case PsViewerIf.MENU_INSPECTOR_LIGHT : if(m_mInspector_Light != null) m_mInspector_Light.setEnabled(_enable); return;
		case PsViewerIf.MENU_INSPECTOR_AXIS : m_mInspector_Axis.setEnabled(_enable); return;
		case PsViewerIf.MENU_INSPECTOR_CAMERA : m_mInspector_Camera.setEnabled(_enable); return;
		case PsViewerIf.MENU_INSPECTOR_DISPLAY : m_mInspector_Display.setEnabled(_enable); return;
		case PsViewerIf.MENU_METHOD :	m_mMethod.setEnabled(_enable); return;
		case PsViewerIf.MENU_WINDOW :	m_mWindow.setEnabled(_enable); return;
		case PsViewerIf.MENU_WINDOW_ANIMATION :  m_mWindow_Animation.setEnabled(_enable); return;
		case PsViewerIf.MENU_WINDOW_CONSOLE :  m_mWindow_Console.setEnabled(_enable); return;
		case PsViewerIf.MENU_WINDOW_NETWORK :  m_mWindow_Network.setEnabled(_enable); return;
		case PsViewerIf.MENU_FILE_NEW_PROJECT :	m_mFile_New_Project.setEnabled(_enable); return;
		case PsViewerIf.MENU_FILE_NEW_GEOMETRY :	m_mFile_New_Geometry.setEnabled(_enable); return;
		case PsViewerIf.MENU_FILE_NEW_DISPLAY :	m_mFile_New_Display.setEnabled(_enable); return;
		// The field is created only in an application, so elsewhere the request is ignored;
		// without the check this would throw a NullPointerException.
		case PsViewerIf.MENU_HELP_RSRC :	if(PsConfig.isApplication()) m_mHelp_Rsrc.setEnabled(_enable); return;
	}
	return;
}
/**
 * init: create the menus and their entries.
 */
protected void init()	{
	// create the menu
	// Menu File
	m_mFile = newMenu(this,PsConfig.getMessage(false,21000, "mFile"));
	// Every label comes from PsConfig.getMessage with code 21000 and a key named after the field,
	// so renaming a key changes the text shown.
	m_mFile_New = newMenu(m_mFile,PsConfig.getMessage(false,21000, "mFile_New"));
	m_mFile_New_Project = newMenuItem(m_mFile_New,PsConfig.getMessage(false,21000, "mFile_New_Project"));
	// Stays disabled until enableMenu(MENU_FILE_NEW_PROJECT, true) is called.
	m_mFile_New_Project.setEnabled(false);	// initially disabled
	m_mFile_New_Geometry = newMenuItem(m_mFile_New,PsConfig.getMessage(false,21000, "mFile_New_Geometry"));
	m_mFile_New_Display = newMenuItem(m_mFile_New,PsConfig.getMessage(false,21000, "mFile_New_Display"));

	m_mFile_Open = newMenu(m_mFile,PsConfig.getMessage(false,21000, "mFile_Open"));
	m_mFile_Open_Model = newMenuItem(m_mFile_Open,PsConfig.getMessage(false,21000, "mFile_Open_Model"));
	// Disk, Deserialize and DisplaySettings exist only in an application; outside one these fields
	// stay null, so code that uses them must check PsConfig.isApplication() first.
	if(PsConfig.isApplication()) {
		m_mFile_Open_Disk = newMenuItem(m_mFile_Open,PsConfig.getMessage(false,21000, "mFile_Open_Disk"));
		m_mFile_Open_Deserialize = newMenuItem(m_mFile_Open,PsConfig.getMessage(false,21000, "mFile_Open_Deserialize"));
		m_mFile_Open_DisplaySettings = newMenuItem(m_mFile_Open,PsConfig.getMessage(false,21000, "mFile_Open_DisplaySettings"));
	}

	m_mFile_Save = newMenu(m_mFile,PsConfig.getMessage(false,21000, "mFile_Save"));
	m_mFile_Save_BYU = newMenuItem(m_mFile_Save,PsConfig.getMessage(false,21000, "mFile_Save_BYU"));
	m_mFile_Save_FE = newMenuItem(m_mFile_Save,PsConfig.getMessage(false,21000, "mFile_Save_FE"));
	m_mFile_Save_JVX = newMenuItem(m_mFile_Save,PsConfig.getMessage(false,21000, "mFile_Save_JVX"));
	m_mFile_Save_JVX_SMALL = newMenuItem(m_mFile_Save,PsConfig.getMessage(false,21000, "mFile_Save_JVX_SMALL"));
	m_mFile_Save_MGS = newMenuItem(m_mFile_Save,PsConfig.getMessage(false,21000, "mFile_Save_MGS"));
	m_mFile_Save_MPL = newMenuItem(m_mFile_Save,PsConfig.getMessage(false,21000, "mFile_Save_MPL"));
	m_mFile_Save_OBJ = newMenuItem(m_mFile_Save,PsConfig.getMessage(false,21000, "mFile_Save_OBJ"));
	m_mFile_Save_OFF = newMenuItem(m_mFile_Save,PsConfig.getMessage(false,21000, "mFile_Save_OFF"));
	m_mFile_Save_VRML = newMenuItem(m_mFile_Save,PsConfig.getMessage(false,21000, "mFile_Save_VRML"));
	// The HTML, image, animation and serialize entries are built only in an application and stay
	// null otherwise. The Applet and Project serialize fields are never created here.
	if(PsConfig.isApplication()) {
		// "-" as a MenuItem label is shown by AWT as a separator. It gets no listener, so it fires
		// no action.
		add(m_mFile_Save,new MenuItem("-"));
		m_mFile_Save_HTML = newMenuItem(m_mFile_Save,PsConfig.getMessage(false,21000, "mFile_Save_HTML"));
		add(m_mFile_Save,new MenuItem("-"));
		m_mFile_Save_GIF = newMenuItem(m_mFile_Save,PsConfig.getMessage(false,21000, "mFile_Save_GIF"));
		m_mFile_Save_GIF_ANIM = newMenuItem(m_mFile_Save,PsConfig.getMessage(false,21000, "mFile_Save_GIF_ANIM"));
		m_mFile_Save_PPM = newMenuItem(m_mFile_Save,PsConfig.getMessage(false,21000, "mFile_Save_PPM"));
		m_mFile_Save_PPM_ANIM = newMenuItem(m_mFile_Save,PsConfig.getMessage(false,21000, "mFile_Save_PPM_ANIM"));
		add(m_mFile_Save,new MenuItem("-"));
		m_mFile_Save_Serialize = newMenu(m_mFile_Save, PsConfig.getMessage(false,21000, "mFile_Save_Serialize"));
		m_mFile_Save_Serialize_Display = newMenuItem(m_mFile_Save_Serialize, PsConfig.getMessage(false,21000, "mFile_Save_Serialize_Display"));
		m_mFile_Save_Serialize_Geometry = newMenuItem(m_mFile_Save_Serialize, PsConfig.getMessage(false,21000, "mFile_Save_Serialize_Geometry"));
	}
	// This separator is added in every mode; outside an application it follows VRML directly.
	add(m_mFile_Save,new MenuItem("-"));
	m_mFile_Save_EPS = newMenuItem(m_mFile_Save,PsConfig.getMessage(false,21000, "mFile_Save_EPS"));
	m_mFile_Save_PS = newMenuItem(m_mFile_Save,PsConfig.getMessage(false,21000, "mFile_Save_PS"));
	add(m_mFile_Save,new MenuItem("-"));
	m_mFile_Save_JVD = newMenuItem(m_mFile_Save,PsConfig.getMessage(false,21000, "mFile_Save_JVD"));

	add(m_mFile,new MenuItem("-"));
	// Print is never created, so action 14 reports false and is ignored in both switches.
	m_mFile_Submit = newMenuItem(m_mFile,PsConfig.getMessage(false,21000, "mFile_Submit"));
	m_mFile_Close = newMenuItem(m_mFile,PsConfig.getMessage(false,21000, "mFile_Close"));
	// Exit is only offered in an application; otherwise the field stays null and only Close ends
	// the viewer.
	if(PsConfig.isApplication()) {
		m_mFile_Exit = newMenuItem(m_mFile,PsConfig.getMessage(false,21000, "mFile_Exit"));
	}

	// Menu Inspector
	m_mInspector = newMenu(this,PsConfig.getMessage(false,21000, "mInspector"));
	m_mInspector_Project = newMenuItem(m_mInspector,PsConfig.getMessage(false,21000, "mInspector_Project"));
	m_mInspector_Object = newMenu(m_mInspector,PsConfig.getMessage(false,21000, "mInspector_Object"));
	m_mInspector_Object_Info     = newMenuItem(m_mInspector_Object,PsConfig.getMessage(false,21000, "mInspector_Object_Info"));
	m_mInspector_Object_Material = newMenuItem(m_mInspector_Object,PsConfig.getMessage(false,21000, "mInspector_Object_Material"));
	m_mInspector_Object_Texture  = newMenuItem(m_mInspector_Object,PsConfig.getMessage(false,21000, "mInspector_Object_Texture"));
	// Texture and Config start disabled and are turned on through action codes 222 and 223.
	m_mInspector_Object_Texture.setEnabled(false);
	m_mInspector_Object_Config =  newMenuItem(m_mInspector_Object,PsConfig.getMessage(false,21000, "mInspector_Object_Config"));
	m_mInspector_Object_Config.setEnabled(false); // initially disabled
	// Unlike the other labels this one is looked up with true and the plain key "Axis". The Light
	// inspector field is never created, so action 23 is ignored and always reports false.
	m_mInspector_Axis = newMenuItem(m_mInspector,PsConfig.getMessage(true,21000, "Axis"));
	m_mInspector_Camera = newMenuItem(m_mInspector,PsConfig.getMessage(false,21000, "mInspector_Camera"));
	m_mInspector_Display = newMenuItem(m_mInspector,PsConfig.getMessage(false,21000, "mInspector_Display"));

	// Menu Methods
	m_mMethod = newMenu(this,PsConfig.getMessage(false,21000, "mMethod"));

	// Menu Window
	m_mWindow = newMenu(this,PsConfig.getMessage(false,21000, "mWindow"));
	m_mWindow_Animation = newMenuItem(m_mWindow,PsConfig.getMessage(false,21000, "mWindow_Animation"));
	m_mWindow_Console = newMenuItem(m_mWindow,PsConfig.getMessage(false,21000, "mWindow_Console"));
	m_mWindow_Network = newMenuItem(m_mWindow,PsConfig.getMessage(false,21000, "mWindow_Network"));
	// Network starts disabled and is turned on through enableMenu(MENU_WINDOW_NETWORK, true).
	m_mWindow_Network.setEnabled(false);

	// Menu Help
	m_mHelp = newMenu(this,PsConfig.getMessage(false,21000, "mHelp"));
	m_mHelp_Language = newMenu(m_mHelp, PsConfig.getMessage(false,21000, "mHelp_Language"));
	// Disabling the parent menu blocks its four entries, though each still gets a listener and
	// keeps its own enabled state.
	m_mHelp_Language.setEnabled(false);	// language selection disabled
	m_mHelp_Language_English = newMenuItem(m_mHelp_Language, PsConfig.getMessage(false,21000, "mHelp_Language_English"));
	m_mHelp_Language_German = newMenuItem(m_mHelp_Language, PsConfig.getMessage(false,21000, "mHelp_Language_German"));
	m_mHelp_Language_French = newMenuItem(m_mHelp_Language, PsConfig.getMessage(false,21000, "mHelp_Language_French"));
	m_mHelp_Language_Portuguese = newMenuItem(m_mHelp_Language, PsConfig.getMessage(false,21000, "mHelp_Language_Portuguese"));
	m_mHelp_Viewer = newMenuItem(m_mHelp,PsConfig.getMessage(false,21000, "mHelp_Viewer"));
	m_mHelp_Fonts = newMenuItem(m_mHelp,PsConfig.getMessage(false,21000, "mHelp_Fonts"));
	m_mHelp_Garbage =  newMenuItem(m_mHelp,PsConfig.getMessage(false,21000, "mHelp_Garbage"));
	m_mHelp_SystemProp = newMenuItem(m_mHelp,PsConfig.getMessage(false,21000, "mHelp_SystemProp"));
	add(m_mHelp,new MenuItem("-"));
	// Resources is only built in an application and starts disabled until
	// enableMenu(MENU_HELP_RSRC, true) is called.
	if(PsConfig.isApplication()) {
		m_mHelp_Rsrc =  newMenuItem(m_mHelp,PsConfig.getMessage(false,21000, "mHelp_Rsrc"));
		m_mHelp_Rsrc.setEnabled(false); // initially disabled
	}
	m_mHelp_Applet =   newMenuItem(m_mHelp,PsConfig.getMessage(false,21000, "mHelp_Applet"));
	m_mHelp_About =   newMenuItem(m_mHelp,PsConfig.getMessage(false,21000, "mHelp_About"));
}
}
