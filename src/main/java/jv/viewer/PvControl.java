package jv.viewer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsMainFrame;
import jv.object.PsPanel;
import jv.object.PsUtil;
import jv.object.PsViewerIf;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;

/**
 * Class inspection window .
 */
final class PvControl extends PsMainFrame implements ActionListener {
  
    private static final int NUM_PANELS= 9;

    private static final int PROJECT_ARR= 0;
    private static final int INFO_ARR= 1;
    private static final int MATERIAL_ARR= 2;
    private static final int TEXTURE_ARR= 3;
    private static final int CONFIG_ARR= 4;
    private static final int LIGHT_ARR= 5;
    private static final int AXIS_ARR= 6;
    private static final int CAMERA_ARR= 7;
    private static final int DISPLAY_ARR= 8;

   /**
    * Names of inspector panels corresponding to associated menu items and
    * array order.
    */
   protected static final String m_panelName[]= {
        PsConfig.getMessage(false, 24000, "Project"),
        PsConfig.getMessage(true, 24000, "Info"),
        PsConfig.getMessage(true, 24000, "Material"),
        PsConfig.getMessage(true, 24000, "Texture"),
        PsConfig.getMessage(true, 24000, "Config"),
        PsConfig.getMessage(true, 24000, "Light"),
        PsConfig.getMessage(true, 24000, "Axis"),
        PsConfig.getMessage(true, 24000, "Camera"),
        PsConfig.getMessage(true, 24000, "Display")};

    /** List of previous panels registered under the names above.*/
    protected Panel m_oldPanel[]= new Panel[ NUM_PANELS];

    /**
    * Panel status for external manipulation: 
    *   m_bPanelOutside[i]== true : panel outside control
    *   m_bPanelOutside[i]== false: panel inside control.
    */
   protected boolean m_bPanelOutside[]= new boolean[ NUM_PANELS];

   /** Card layout . */
   protected CardLayout m_crd;

   /** Inspector panel , contains inspector frames.*/
   protected Panel m_inspector;

   /**
    * Position of active panel in the panel array.
    */
   protected int m_currentPanel_Id;

   /** Current active (showing) panel.*/
   protected Panel m_currentPanel;

   /** Flag for first showing.*/
   private boolean m_firstShowing;

   /** Menu bar for control window.*/
   protected PvControlMenu m_menuBar;

   /** Viewer controlled. */
   protected PvViewer m_viewer;

   /** Project controlled. */
   protected PjProject m_project;

   /** Geometry controlled. */
   protected PgGeometryIf m_geometry;

   /** Display controlled. */
   protected PvDisplayIf m_display;

   
   //_____________________________________________________________
   // Actions
   // The following allow the controller to set active panel
   // for project, geometry, and display.
   //_____________________________________________________________

   /**
    * Set active project to given project. 
    * @param project PjProject to be set active.
    */
   protected void setProject( PjProject project) {
      // A null project disables the project menu but leaves the project card in the inspector;
      // removeProject is what clears it.
      if( project == null) {
         enableMenu( PsViewerIf.MENU_INSPECTOR_PROJECT, false);
         m_project= null;
         return;
      }
      // Setting the same project again returns before the menu updates, so the animation menu
      // state (40) is not refreshed in that case.
      if( m_project == project) return;
      enableMenu( PsViewerIf.MENU_INSPECTOR_PROJECT, true);
      m_project= project;
      m_currentPanel_Id= PROJECT_ARR;
      if( isShowing()) {
         addInspectorPanel( m_currentPanel_Id, m_project.getInfoPanel());
         m_crd.show( m_inspector, m_panelName[ m_currentPanel_Id]);
      }
      enableMenu( PsViewerIf.MENU_WINDOW_ANIMATION, m_project.hasAnimation());
   }

   /**
    * Get active display.
    * @return PvDisplay active display.
    */
   protected PvDisplayIf getDisplay() {
      return m_display;
   }

   /**
    * Set active display to given display. 
    * @param display PvDisplay to be set active.
    */
   protected void setDisplay( PvDisplayIf display) {
      // When the display changes, all four display-owned cards are dropped. If the current panel
      // was one of them, it is re-shown at once so that it is rebuilt from the new display.
      if( m_display == display) return;
      m_display= display;
      removeInspectorPanel( DISPLAY_ARR);
      if( isShowing() && m_currentPanel_Id == DISPLAY_ARR) 
         showPanel( PsViewerIf.DISPLAY);
      removeInspectorPanel( CAMERA_ARR);
      if( isShowing() && m_currentPanel_Id == CAMERA_ARR) 
         showPanel( PsViewerIf.CAMERA);
      removeInspectorPanel( LIGHT_ARR);
      if( isShowing() && m_currentPanel_Id == LIGHT_ARR) 
         showPanel( PsViewerIf.LIGHT);
      removeInspectorPanel( AXIS_ARR);
      if( isShowing() && m_currentPanel_Id == AXIS_ARR) 
         showPanel( PsViewerIf.AXIS);
   }


   /**
    * Get constant id of menu associated to given panel
    * @param panelId int id of panel (class constant)
    * @return int id of corresponding menu
    */
   protected int getMenuIdOfPanel( int panelId) {
      // This maps panel ids to menu ids. Id 11 and unknown ids yield -1, which makes enablePanel
      // and isEnabledPanel report false.
      int menuId= -1;
      switch( panelId) {
      case PsViewerIf.PROJECT : 
         menuId= PsViewerIf.MENU_INSPECTOR_PROJECT;   
         break;
      case PsViewerIf.INFO : 
         menuId= PsViewerIf.MENU_INSPECTOR_OBJECT_INFO;   
         break;
      case PsViewerIf.MATERIAL : 
         menuId= PsViewerIf.MENU_INSPECTOR_OBJECT_MATERIAL;   
         break;
      case PsViewerIf.TEXTURE : 
         menuId= PsViewerIf.MENU_INSPECTOR_OBJECT_TEXTURE;   
         break;
      case PsViewerIf.CONFIG : 
         menuId= PsViewerIf.MENU_INSPECTOR_OBJECT_CONFIG;   
         break;
      case PsViewerIf.LIGHT : 
         menuId= PsViewerIf.MENU_INSPECTOR_LIGHT;   
         break;
      case PsViewerIf.AXIS : 
         menuId= PsViewerIf.MENU_INSPECTOR_AXIS;   
         break;
      case PsViewerIf.CAMERA : 
         menuId= PsViewerIf.MENU_INSPECTOR_CAMERA;   
         break;
      case PsViewerIf.DISPLAY : 
         menuId= PsViewerIf.MENU_INSPECTOR_DISPLAY;   
         break;
      }
      return menuId;
   }

   /**
    * Add inspector panel.
    */
   private void addInspectorPanel( int panelPosition, Panel newPanel) {
      // A null panel leaves the existing card at this position untouched.
      if( newPanel == null) return;
      // Re-adding the same panel is skipped, so repeated showPanel calls do not remove and
      // re-insert the card.
      if( m_oldPanel[ panelPosition] == newPanel) return;
      if( m_oldPanel[ panelPosition] != null) {
         m_inspector.remove( m_oldPanel[ panelPosition]);
         m_oldPanel[ panelPosition]= newPanel;
      } else m_oldPanel[ panelPosition]= newPanel;
      // The card is registered under m_panelName[panelPosition]. m_crd.show must use the same
      // name, so that array and the *_ARR constants must stay in the same order.
      m_inspector.add( m_panelName[ panelPosition], newPanel);
      m_inspector.validate();
   }  

   //_____________________________________________________________
   // Creation and initialization
   //_____________________________________________________________

   /**
    * Create frame for inspectors.
    */
   public PvControl( PvViewer viewer) {
      super( PsConfig.getProgram() +" v" 
             + PsConfig.getVersion() + " - " 
             + PsConfig.getMessage(false, 24000, "Control"), 
             null);
      m_viewer= viewer;
      addKeyListener( m_viewer);
      m_firstShowing= true;
      m_currentPanel_Id= 0;
      init();
   }

   /**
    * Call super method
    * When first showing update all panels and show first panel.
    */
   public void setVisible( boolean state) {
      // Panels are only fetched and added the first time the window is shown. Panel setters called
      // before that only record the object, because they check isShowing().
      if( state && m_firstShowing) {
         m_firstShowing= false;
         // Chose panel ID and panel to show.
         m_currentPanel= assurePanelAtPosition( m_currentPanel_Id);
         // The current position is unusable when it has no panel or its panel was taken out with
         // getPanel(); in that case another position is searched for.
         if( m_currentPanel == null || m_bPanelOutside[ m_currentPanel_Id]) {
            int i= 1;
            do {
               enablePanel( PvViewer.getPanelId( m_panelName[ m_currentPanel_Id]), false);
               // Steps one position forward at a time, wrapping modulo NUM_PANELS; e.g. from
               // CAMERA_ARR (7) it tries 8, 0, 1. Each failed position has its menu disabled
               // before moving on.
               m_currentPanel_Id= (m_currentPanel_Id+1) % NUM_PANELS;
               m_currentPanel= assurePanelAtPosition( m_currentPanel_Id);
            } while( (m_currentPanel == null || m_bPanelOutside[ m_currentPanel_Id])
                    && ++i <= NUM_PANELS);
            // The search ends after at most NUM_PANELS tries. If none of them yields a panel, the
            // window is not shown at all and m_firstShowing stays false, so later calls fall
            // through to super.setVisible.
            if( m_currentPanel == null) {
               PsDebug.error( "missing panel = " + m_panelName[ m_currentPanel_Id], this);
               return;
            }
         }
         // Make sure that method menu of control window is set correctly
         if( m_geometry != null)
            m_geometry.fillMethodMenu( m_menuBar.m_mMethod);

         addInspectorPanel( m_currentPanel_Id, m_currentPanel); 
         m_crd.show( m_inspector, m_panelName[ m_currentPanel_Id]);
         pack();
         // m_controlSize holds x, y, width and height. They are applied after pack() so that the
         // stored size overrides the packed size.
         setLocation( m_viewer.m_controlSize[0], m_viewer.m_controlSize[1]); 
         setSize( m_viewer.m_controlSize[2], m_viewer.m_controlSize[3]); 
         super.setVisible( true);
      } else super.setVisible( state);
   } 

   /**
    * Return the panel registered at position 'posId', or obtain it
    * from the inspector in charge.
    * @param posId int position ID, e.g. see PROJECT_ARR
    */
   private Panel assurePanelAtPosition( int posId) {
      // A cached panel is returned without checking whether the project, geometry or display that
      // produced it is still current. Setters therefore must call removeInspectorPanel when their
      // object changes.
      if( m_oldPanel[ posId] != null) return m_oldPanel[ posId];
      PsPanel panel= null;
      switch( posId) {
         case PROJECT_ARR: 
            // project inspector
            if( m_project == null) return null;
            panel= m_project.getInfoPanel();
         break;
         case INFO_ARR:
            // shows the object (info inspector)
            if( m_geometry== null) return null;
            // The first argument selects the kind of inspector and the second is a name suffix.
            // Both strings are passed through unchanged.
            panel= m_geometry.assureInspector( "Info", "_IP");
         break;
         case MATERIAL_ARR:
            // shows the object (material inspector)
            if( m_geometry== null) return null;
            panel= m_geometry.assureInspector( "Material", "_MP");
         break;
         case TEXTURE_ARR:
            // shows the object (texture inspector)
            if( m_geometry== null) return null;
            panel= m_geometry.assureInspector( "Texture", "_TP");
         break;
         case CONFIG_ARR:
            // shows the object (config inspector)
            if( m_geometry== null) return null;
            panel= m_geometry.assureInspector( "Config", "_CP");
         break;
         case LIGHT_ARR:
            // shows the light inspector
            if( m_display== null) return null;
            // Light and axis panels are only obtained through the concrete PvDisplay class, so any
            // other PvDisplayIf implementation causes a ClassCastException here.
            panel= ((PvDisplay )m_display).getLightPanel();
         break;
         case AXIS_ARR:
            // shows the axis inspector
            if( m_display== null) return null;
            panel= ((PvDisplay )m_display).getAxisPanel();
         break;
         case CAMERA_ARR:
            // shows the camera inspector
            if( m_display== null) return null;
            panel= m_display.getCameraPanel();
         break;
         case DISPLAY_ARR:
            // shows the display inspector
            if( m_display== null) return null;
            panel= m_display.getInfoPanel();
         break;
         default:
            PsDebug.warning( "index of panel = " + posId + " not found");
            return null;
      }
      return panel;
   }


   //_____________________________________________________________
   // Clean-up and resetting
   //_____________________________________________________________

   /**
    * Clean-up memory on corresponding objects.
    */
   protected void removeProject( PjProject project) {
      // Only the currently registered project can be removed. The geometry cards are removed as
      // well because they belong to the project's geometry.
      if( project == null) return;
      if( m_project != project) {
         PsDebug.warning( "project = " + project.getName() + " not registered");
         return;
      }
      removeInspectorPanel( INFO_ARR);
      removeInspectorPanel( MATERIAL_ARR);
      removeInspectorPanel( TEXTURE_ARR);
      removeInspectorPanel( CONFIG_ARR);
      removeInspectorPanel( PROJECT_ARR);
      // These assignments repeat what removeInspectorPanel already did, and they have no further
      // effect.
      m_oldPanel[ INFO_ARR]= null;
      m_oldPanel[ MATERIAL_ARR]= null;
      m_oldPanel[ TEXTURE_ARR]= null;
      m_oldPanel[ CONFIG_ARR]= null;
      m_oldPanel[ PROJECT_ARR]= null;
      if( m_menuBar != null && m_menuBar.m_mMethod != null)
         m_menuBar.m_mMethod.removeAll();
      m_project= null;
      m_geometry= null;
   }

   
   /**
    * Set language in control.
    */
   private void setLanguage( String language) {
      // The menu bar is rebuilt in the new language, and the method menu has to be refilled into
      // the new menu bar. Cached cards are dropped so they are recreated with new labels the next
      // time they are shown.
      PsConfig.setLanguage( language);
      // new menus in new language.
      m_menuBar= new PvControlMenu( this);
      if( m_geometry != null)
         m_geometry.fillMethodMenu( m_menuBar.m_mMethod);
      setMenuBar( m_menuBar);

      // all panels in new language
      if( hasInspectorPanel( PROJECT_ARR))
         removeInspectorPanel( PROJECT_ARR);
      if( hasInspectorPanel( INFO_ARR))
         removeInspectorPanel( INFO_ARR);
      if( hasInspectorPanel( MATERIAL_ARR))
         removeInspectorPanel( MATERIAL_ARR);
      if( hasInspectorPanel( TEXTURE_ARR))
         removeInspectorPanel( TEXTURE_ARR);
      if( hasInspectorPanel( CONFIG_ARR))
         removeInspectorPanel( CONFIG_ARR);

      if( hasInspectorPanel( LIGHT_ARR))
         removeInspectorPanel( LIGHT_ARR);
      if( hasInspectorPanel( AXIS_ARR))
         removeInspectorPanel( AXIS_ARR);
      if( hasInspectorPanel( CAMERA_ARR))
         removeInspectorPanel( CAMERA_ARR);
      if( hasInspectorPanel( DISPLAY_ARR))
         removeInspectorPanel( DISPLAY_ARR);

      // show current panel again
      if( !isVisible()) return;
      if(      m_currentPanel_Id== PROJECT_ARR) 
         showPanel( PsViewerIf.PROJECT);
      else if( m_currentPanel_Id== INFO_ARR) 
         showPanel( PsViewerIf.INFO);
      else if( m_currentPanel_Id== MATERIAL_ARR) 
         showPanel( PsViewerIf.MATERIAL);
      else if( m_currentPanel_Id== TEXTURE_ARR) 
         showPanel( PsViewerIf.TEXTURE);
      else if( m_currentPanel_Id== CONFIG_ARR) 
         showPanel( PsViewerIf.CONFIG);
      else if( m_currentPanel_Id== LIGHT_ARR) 
         showPanel( PsViewerIf.LIGHT);
      else if( m_currentPanel_Id== AXIS_ARR) 
         showPanel( PsViewerIf.AXIS);
      else if( m_currentPanel_Id== CAMERA_ARR) 
         showPanel( PsViewerIf.CAMERA);
      else if( m_currentPanel_Id== DISPLAY_ARR) 
         showPanel( PsViewerIf.DISPLAY);
   }


   //__________________________________________________________________
   // Data flow
   //__________________________________________________________________

   /**
    * Get notification from control sources, e.g. object, viewer, or panel.
    * @return true   if message is processed
    *         false  else
    */
   public boolean update( Object source) {
      // Every notification is forwarded to the viewer with this control as the source; the
      // original source is ignored.
      if( m_viewer != null) return m_viewer.update( this);
      return false;
   }


   /**
    * Implement action performed event for main menu.
    */
   public void actionPerformed( ActionEvent evt) {
      String cmd= evt.getActionCommand();
      Object source= evt.getSource();
      // Menu items are identified by object identity with the fields of the current menu bar.
      // Events from a replaced menu bar therefore match nothing.
      if( m_menuBar== null || source== null) return;
      
      ////////// File Menu ///////////
      if( source== m_menuBar.m_mFile_New_Project) 
         m_viewer.showDialog( PsViewerIf.NEW_PROJECT); 
      else if( source== m_menuBar.m_mFile_New_Geometry) 
         m_viewer.showDialog( PsViewerIf.NEW_GEOMETRY); 
      else if( source== m_menuBar.m_mFile_New_Display) 
         m_viewer.newDisplay();
      else if( source== m_menuBar.m_mFile_Open_Model) 
         m_viewer.showDialog( PsViewerIf.IMPORT_VGP); 
      else if( source== m_menuBar.m_mFile_Open_Disk) 
         m_viewer.showDialog( PsViewerIf.IMPORT_DISK); 
      else if( source== m_menuBar.m_mFile_Open_Deserialize) 
         m_viewer.deserialize(); 
      else if( source== m_menuBar.m_mFile_Open_DisplaySettings) 
         m_viewer.showDialog( PsViewerIf.IMPORT_JVD); 
      else if( source== m_menuBar.m_mFile_Save_BYU) 
         m_viewer.showDialog( PsViewerIf.EXPORT_BYU); 
      else if( source== m_menuBar.m_mFile_Save_FE) 
         m_viewer.showDialog( PsViewerIf.EXPORT_FE); 
      else if( source== m_menuBar.m_mFile_Save_JVX) 
         m_viewer.showDialog( PsViewerIf.EXPORT_JVX); 
      else if( source== m_menuBar.m_mFile_Save_JVX_SMALL) 
         m_viewer.showDialog( PsViewerIf.EXPORT_JVX_SMALL); 
      else if( source== m_menuBar.m_mFile_Save_MGS) 
         m_viewer.showDialog( PsViewerIf.EXPORT_MGS); 
      else if( source== m_menuBar.m_mFile_Save_MPL) 
         m_viewer.showDialog( PsViewerIf.EXPORT_MPL); 
      else if( source== m_menuBar.m_mFile_Save_OBJ) 
         m_viewer.showDialog( PsViewerIf.EXPORT_OBJ); 
      else if( source== m_menuBar.m_mFile_Save_OFF) 
         m_viewer.showDialog( PsViewerIf.EXPORT_OFF); 
      else if( source== m_menuBar.m_mFile_Save_VRML) 
         m_viewer.showDialog( PsViewerIf.EXPORT_VRML); 
      else if( source== m_menuBar.m_mFile_Save_GIF) 
         m_viewer.showDialog( PsViewerIf.EXPORT_GIF); 
      else if( source== m_menuBar.m_mFile_Save_GIF_ANIM) 
         m_viewer.showDialog( PsViewerIf.EXPORT_GIF_ANIM); 
      else if( source== m_menuBar.m_mFile_Save_PPM) 
         m_viewer.showDialog( PsViewerIf.EXPORT_PPM); 
      else if( source== m_menuBar.m_mFile_Save_PPM_ANIM) 
         m_viewer.showDialog( PsViewerIf.EXPORT_PPM_ANIM); 
      else if( source== m_menuBar.m_mFile_Save_Serialize_Applet
               || source== m_menuBar.m_mFile_Save_Serialize_Display
               || source== m_menuBar.m_mFile_Save_Serialize_Geometry
               || source== m_menuBar.m_mFile_Save_Serialize_Project)
         m_viewer.serialize( cmd);
      else if( source== m_menuBar.m_mFile_Save_HTML) 
         m_viewer.showDialog( PsViewerIf.EXPORT_HTML); 
      else if( source== m_menuBar.m_mFile_Save_EPS) 
         m_viewer.showDialog( PsViewerIf.EXPORT_EPS); 
      else if( source== m_menuBar.m_mFile_Save_PS) 
         m_viewer.showDialog( PsViewerIf.EXPORT_PS); 
      else if( source== m_menuBar.m_mFile_Print) 
         m_viewer.showDialog( PsViewerIf.PRINT); 
      else if( source== m_menuBar.m_mFile_Save_JVD) 
         m_viewer.showDialog( PsViewerIf.EXPORT_JVD); 
      else if( source== m_menuBar.m_mFile_Submit) 
         m_viewer.submit(); 
      else if( source== m_menuBar.m_mFile_Close) 
         setVisible( false);
      else if( source== m_menuBar.m_mFile_Exit) { 
         m_viewer.destroy();
      
      ///////////// Inspector Menu ////////////    
      } else if( source== m_menuBar.m_mInspector_Project) 
         showPanel( PsViewerIf.PROJECT);
      else if( source== m_menuBar.m_mInspector_Object_Info) 
         showPanel( PsViewerIf.INFO);
      else if( source== m_menuBar.m_mInspector_Object_Material) 
         showPanel( PsViewerIf.MATERIAL);
      else if( source== m_menuBar.m_mInspector_Object_Texture) 
         showPanel( PsViewerIf.TEXTURE);
      else if( source== m_menuBar.m_mInspector_Object_Config) 
         showPanel( PsViewerIf.CONFIG);
      else if( source== m_menuBar.m_mInspector_Light) 
         showPanel( PsViewerIf.LIGHT);
      else if( source== m_menuBar.m_mInspector_Axis) 
         showPanel( PsViewerIf.AXIS);
      else if( source== m_menuBar.m_mInspector_Camera) 
         showPanel( PsViewerIf.CAMERA);
      else if( source== m_menuBar.m_mInspector_Display) 
         showPanel( PsViewerIf.DISPLAY);
      
      /////////     Window Menu   ////////////
      else if( source== m_menuBar.m_mWindow_Animation) 
         m_viewer.showDialog( PsViewerIf.ANIMATION); 
      else if( source== m_menuBar.m_mWindow_Console) 
         m_viewer.showDialog( PsViewerIf.CONSOLE); 
      
      ///////////     Help Menu    //////////////
      else if( source== m_menuBar.m_mHelp_Garbage) {
         Runtime rt = Runtime.getRuntime();
         PsDebug.message( "free memory (before gc) = " + String.valueOf(rt.freeMemory()));
         System.gc();
         PsDebug.message( "free memory (after gc)  = " + String.valueOf(rt.freeMemory()));
      
      } else if( source== m_menuBar.m_mWindow_Network) {
         PsDebug.warning( "network viewer not implemented yet.");
      
      } else if( source== m_menuBar.m_mHelp_Rsrc) 
         m_viewer.showDialog( PsViewerIf.RSRC); 
      else if( source== m_menuBar.m_mHelp_About) 
         m_viewer.showDialog( PsViewerIf.ABOUT); 
      else if( source== m_menuBar.m_mHelp_Applet) 
         m_viewer.showDialog( PsViewerIf.ABOUT_APPLET); 
      else if( source== m_menuBar.m_mHelp_Language_English) 
         setLanguage( "en");
      else if( source== m_menuBar.m_mHelp_Language_German) 
         setLanguage( "de");
      else if( source== m_menuBar.m_mHelp_Language_French) 
         setLanguage( "fr");
      else if( source== m_menuBar.m_mHelp_Language_Portuguese) 
         setLanguage( "pt");
      else if( source== m_menuBar.m_mHelp_Viewer) 
         m_viewer.showDialog( PsViewerIf.HELP);
      
      /**
       * General window/example for displaying system fonts.
       * This can be used as reference to display or test the fonts 
       * available for a system.
       */
      else if( source== m_menuBar.m_mHelp_Fonts) {
         // Applets cannot create the font window locally, so they open an HTML page through the
         // applet context. Opening the connection and stream first makes an unreachable page fail
         // here with IOException.
         if( !PsConfig.isApplication()) {
            try{
               URL url= new URL( PsConfig.getCodeBase()+"jars"+"/"+"systemFonts.html");
               url.openConnection();
               url.openStream().close();
               PsConfig.getApplet().getAppletContext().showDocument(
                  url, PsConfig.getMessage(true, 24000, "SystemFonts"));
            } catch( MalformedURLException ex){
               PsDebug.warning( "MalformedURLException when accessing HTML font page.");
            } catch( IOException el){
               PsDebug.warning( "IOException, no connection to HTML font page.");
            }
            return;
         }
         
         // The class is loaded by name, so a missing class gives null instead of a link error.
         Component canvas= (Component)PsUtil.newInstance("jvx.thirdParty.fonts.SystemFonts");
         if( canvas== null) {
            PsDebug.warning( "could not create font canvas.\n\t " +
                             "Probably, class is not contained in current archive.");
            return;
         }
         PsDialog dlg= new PsDialog(
            PsConfig.getFrame(), PsConfig.getMessage(false, 24000, "fontExample"), true);
         dlg.setLayout( new BorderLayout());
         dlg.setSize( 400, 700);
         dlg.add( "Center", canvas);
         dlg.add( "South", dlg.getBottomButtons( PsDialog.BUTTON_CLOSE));
         dlg.setVisible( true);
         
      } else if( source== m_menuBar.m_mHelp_SystemProp) {
         PsDialog dlg= new PsDialog(
            PsConfig.getFrame(), "System Properties and Applet Parameters", true);
         ScrollPane scroller= new ScrollPane();
         Panel panel= new Panel();
         panel.setFont( PsConfig.getFont(PsConfig.FONT_FIXED));
         panel.setLayout( new BorderLayout());
         Hashtable props= PsConfig.getProperties();
         Container namePanel= new Panel();
         // Both grids use the same row count, which keeps each name aligned with its value row.
         namePanel.setLayout( new GridLayout( props.size(),1));
         Container valuePanel= new Panel();
         valuePanel.setLayout( new GridLayout( props.size(),1));    
         Enumeration e_props= props.keys();
         while( e_props.hasMoreElements()) {
            String name= (String)e_props.nextElement();
            String value  = String.valueOf( props.get( name));
            TextField tf;
            // The line separator's real value would be invisible in a text field, so an escaped
            // form is shown instead.
            if( name.equals( "line.separator"))
               tf= new TextField( "\\n\n");
            else tf= new TextField( value+"\n");
            namePanel.add(  new Label(name));
            valuePanel.add( tf);
         }
         panel.add( "North", new Label("Note, property values are currently not editable."));
         panel.add( "West", namePanel);
         panel.add( "Center", valuePanel);

         scroller.add( panel);
         dlg.setLayout( new BorderLayout());
         dlg.add( "Center", scroller);
         dlg.add( "South", dlg.getBottomButtons( PsDialog.BUTTON_CLOSE));
         dlg.setSize( 500, 600);
         dlg.setVisible( true);
      }
   }

   
   //_________________________________________________________________
   // Panel handling
   //_________________________________________________________________
   
   /**
    * Release control panel with specified id back to the control window
    * and enable the corresponding menu.
    * @param panelId int id of panel
    * @return Panel associated control panel if it exists else null.
    */
   protected Panel releasePanel( int panelId) {
      // The panel id must be known here as well. A -1 position would throw in
      // assurePanelAtPosition.
      Panel panel= assurePanelAtPosition( getPanelPosition( panelId));
      if( panel == null) return null;
      enablePanel( panelId, true);
      // panel may be repositioned
      m_bPanelOutside[ getPanelPosition( panelId)]= false;
      return panel;
   }


   /**
    * Set active geometry to given geometry. 
    * @param geom PgGeometry geometry to be set active.
    */
   protected void setGeometry( PgGeometryIf geom) {   
      // A null geometry disables the object menus and drops the object cards. A visible object
      // card is replaced by the camera inspector.
      if( geom== null) {
         enableMenu( PsViewerIf.MENU_INSPECTOR_OBJECT, false);
         removeInspectorPanel( INFO_ARR);
         removeInspectorPanel( MATERIAL_ARR);
         removeInspectorPanel( TEXTURE_ARR);
         removeInspectorPanel( CONFIG_ARR);
         if( isShowing()) {
            if( m_currentPanel_Id== INFO_ARR
             || m_currentPanel_Id== MATERIAL_ARR
             || m_currentPanel_Id== TEXTURE_ARR 
             || m_currentPanel_Id== CONFIG_ARR) 
               showPanel( PsViewerIf.CAMERA);
            // release method menu
            if( m_menuBar.m_mMethod != null)
               m_menuBar.m_mMethod.removeAll();
         }
         m_geometry= null; 
         return;
      }
      // The same geometry is ignored, so the method menu is not refilled twice.
      if( m_geometry== geom) return;
      enableMenu( PsViewerIf.MENU_INSPECTOR_OBJECT, true);
      m_geometry= geom;
      // recreate menu for new geometry
      if( m_menuBar.m_mMethod != null) {
         m_menuBar.m_mMethod.removeAll();
         m_geometry.fillMethodMenu( m_menuBar.m_mMethod);
      }
      // some new inspectors may be available, old ones garbage.
      removeInspectorPanel( INFO_ARR);
      removeInspectorPanel( MATERIAL_ARR);
      removeInspectorPanel( TEXTURE_ARR);
      removeInspectorPanel( CONFIG_ARR);
      // enable object inspector menus depending on configurability of geometry
      enableMenu( PsViewerIf.MENU_INSPECTOR_OBJECT_CONFIG, m_geometry.isConfigurable(7));
      enableMenu( PsViewerIf.MENU_INSPECTOR_OBJECT_INFO, m_geometry.isConfigurable(4));
      enableMenu( PsViewerIf.MENU_INSPECTOR_OBJECT_MATERIAL, m_geometry.isConfigurable(5));
      enableMenu( PsViewerIf.MENU_INSPECTOR_OBJECT_TEXTURE, m_geometry.isConfigurable(6));

      // When hidden, the current card is rebuilt at the next showing rather than now.
      if( !isShowing()) return;
      boolean isError= false;
      if( m_currentPanel_Id== INFO_ARR) 
         isError= !showPanel( PsViewerIf.INFO);
      else if( m_currentPanel_Id== MATERIAL_ARR) 
         isError= !showPanel( PsViewerIf.MATERIAL);
      else if( m_currentPanel_Id== TEXTURE_ARR) 
         isError= !showPanel( PsViewerIf.TEXTURE);
      else if( m_currentPanel_Id== CONFIG_ARR) 
         isError= !showPanel( PsViewerIf.CONFIG);
      else if( m_project != null && m_currentPanel_Id== PROJECT_ARR) 
         isError= !showPanel( PsViewerIf.PROJECT);
      else if( m_display != null && m_currentPanel_Id== LIGHT_ARR) 
         isError= !showPanel( PsViewerIf.LIGHT);
      else if( m_display != null && m_currentPanel_Id== AXIS_ARR) 
         isError= !showPanel( PsViewerIf.AXIS);
      else if( m_display != null && m_currentPanel_Id== CAMERA_ARR) 
         isError= !showPanel( PsViewerIf.CAMERA);
      else if( m_display != null && m_currentPanel_Id== DISPLAY_ARR) 
         isError= !showPanel( PsViewerIf.DISPLAY);
      else {
         PsDebug.warning( "missing panel[" + m_currentPanel_Id+ "]"
            + " in geom = " + m_geometry.getName());
         isError= true;
      }
      // The camera is the fallback. If showPanel(CAMERA) also fails, the current position still ends
      // up as CAMERA_ARR.
      if( isError) {
         // if error happens, try to switch to camera inspector
         showPanel( PsViewerIf.CAMERA);
      }
   }


   /**
    * Set menu status of control window.
    * @param id       int menu constant as defined in PsConfig
    * @param state    true   active menu
    *                 false  inactive menu
    */
   protected void enableMenu( int id, boolean state) {
      if( m_menuBar== null) return;
      m_menuBar.enableMenu( id, state);
   }


   //_________________________________________________________________
   // Control
   //_________________________________________________________________


   /**
    * Initialize controller window.
    */
   public void init() {
      // create inspector panel
      setFont( PsConfig.getFont(PsConfig.FONT_TEXT));
      // Every panel starts inside the control window.
      for( int i=0; i<NUM_PANELS; i++)
         m_bPanelOutside[ i]= false;
      m_inspector= new Panel();
      m_inspector.addKeyListener( m_viewer);
      add( "Center", m_inspector);
      m_crd= new CardLayout();
      // The card layout must be installed before any card is added by addInspectorPanel.
      m_inspector.setLayout( m_crd);
      m_menuBar= new PvControlMenu( this);
      setMenuBar( m_menuBar);
   }


   /**
    * get control panel with specified id. Also disable corresponding menu. 
    * To be showed again this panel must be released before.
    * @param panelId int id of panel
    * @return Panel associated control panel if it exists else null.
    */
   public Panel getPanel( int panelId) {
      // The panel is marked as outside, and its menu is disabled, until releasePanel is called.
      // While marked, showPanel refuses it and the first showing skips it.
      Panel panel= assurePanelAtPosition( getPanelPosition( panelId));
      if( panel == null) return null;
      enablePanel( panelId, false);
      // panel may be repositioned
      m_bPanelOutside[ getPanelPosition( panelId)]= true;
      return panel;
   }


   /**
    * Enable or disable the menu item corresponding to the panel with specified id.
    * @param panelId int id of panel
    * @return boolean false if no menu is associated to the panel
    */
   protected boolean enablePanel( int panelId, boolean state) {
      int menuId= getMenuIdOfPanel( panelId);
      if( menuId == -1) return false;
      enableMenu( menuId, state);
      return true;
   }


   /**
    * show given panel. Panel is known by index in internal array.
    * Panels currently outside the control window are not shown. 
    * @param panelId int id of panel, e.g. 16 for the light inspector
    */
   public boolean showPanel( int panelId) {
      // Only ids 10 and 12..19 map to a position. Any other id gives -1, and indexing with it
      // throws ArrayIndexOutOfBoundsException, so callers must pass a known id.
      if( m_bPanelOutside[ getPanelPosition( panelId)]) return false;
      // The position is recorded even when the window is hidden, so the first setVisible(true)
      // opens this panel.
      m_currentPanel_Id= getPanelPosition( panelId);
      if( !m_firstShowing) {
         m_currentPanel= assurePanelAtPosition( m_currentPanel_Id);
         if( m_currentPanel== null) return false;
         boolean uptodate= true;
         Component cont= m_currentPanel.getParent();
         // The panel is already showing in some other container, so it is pulled back into the
         // inspector and its menu is enabled again. The former parent, cont, is validated
         // afterwards because it just lost a child.
         if( m_currentPanel.isShowing() && m_inspector!= cont) {
            uptodate= false;
            enablePanel( panelId, true);
            PsDebug.warning( 
               "Requested panel is not associated to control window", m_currentPanel);
         }
         addInspectorPanel( m_currentPanel_Id, m_currentPanel); 
         m_crd.show( m_inspector, m_panelName[ m_currentPanel_Id]);
         if( !uptodate)
            cont.validate();
         ((PsPanel)m_currentPanel).update( ((PsPanel)m_currentPanel).getFather());
      }
      return true;
   }


   /**
    * Return whether the menu item associated to given panel is enabled.
    * @param panelId int id of panel, e.g. 16 for the light inspector
    */
   protected boolean isEnabledPanel( int panelId) {
      int menuId= getMenuIdOfPanel( panelId);
      if( menuId == -1) return false;
      return isEnabledMenu( menuId);
   }


   /**
    * remove control panel.
    * method called to remove panel from inspector.
    * @param panelPosition int position of panel in array
    */
   private void removeInspectorPanel( int panelPosition) {
      // Removing an empty position is a no-op, so setters can call this unconditionally.
      if( m_oldPanel[ panelPosition]== null) return; 
      m_inspector.remove( m_oldPanel[ panelPosition]);
      m_oldPanel[ panelPosition]= null;
   }


   /**
    * has control panel.
    * @param panelPosition int position of panel in array
    * @return boolean true   if panel exists
    *                 false  if not
    */
   private boolean hasInspectorPanel( int panelPosition) {
      if( m_oldPanel[ panelPosition]== null) return false; 
      return true;
   }


   /**
    * determines whether a given menu is enabled or not.
    * @param id int menu id 
    * @return boolean true   if menu is enabled
    *                 false  else, or if there is no menu bar
    */
   protected boolean isEnabledMenu( int id) {
      if( m_menuBar== null) return false;
      return m_menuBar.isMenuEnabled( id);
   }
   
   /**
    * Determine position of given panel id in list.
    */
   private static int getPanelPosition( int panelId) {
      // This is the inverse of the position mapping used by showPanel and setLanguage. Id 11 is
      // not mapped and yields -1.
      if( panelId==PsViewerIf.PROJECT) return PROJECT_ARR;
      if( panelId==PsViewerIf.INFO) return INFO_ARR;
      if( panelId==PsViewerIf.MATERIAL) return MATERIAL_ARR;
      if( panelId==PsViewerIf.TEXTURE) return TEXTURE_ARR;
      if( panelId==PsViewerIf.CONFIG) return CONFIG_ARR;
      if( panelId==PsViewerIf.LIGHT) return LIGHT_ARR;
      if( panelId==PsViewerIf.AXIS) return AXIS_ARR;
      if( panelId==PsViewerIf.CAMERA) return CAMERA_ARR;
      if( panelId==PsViewerIf.DISPLAY) return DISPLAY_ARR;
      return -1;
   }
}
